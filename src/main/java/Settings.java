import javax.microedition.rms.RecordStore;

/**
 * On/off flags by index, one byte each in a record store, so that they hold at the next start.
 * Index 1 is the backlight. A new phone has every flag off.
 */
public final class Settings {

   // The row the options screen highlights, -1 for none.
   public static int selected = -1;

   private final static byte[] load() {
      byte[] flags = new byte[8];
      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         if (store.getNumRecords() > 0) {
            flags = store.getRecord(1);
         }
         store.closeRecordStore();
      }
      catch (Exception e) {
         DeviceFactory.report(e);
      }
      return flags;
   }

   public final static boolean isEnabled(int index) {
      return load()[index] != 0;
   }

   public final static void toggle(int index) {
      byte[] flags = load();
      flags[index] ^= 1;
      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, flags, 0, flags.length);
         }
         else {
            store.addRecord(flags, 0, flags.length);
         }
         store.closeRecordStore();
      }
      catch (Exception e) {
         DeviceFactory.report(e);
      }
   }

   public final static void select(int row) {
      selected = row;
   }
}
