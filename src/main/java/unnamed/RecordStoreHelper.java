package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Helper methods for reading, writing, creating and deleting record stores.
 */
public final class RecordStoreHelper {
	/** The record store that is currently around for use */
	public static RecordStore store;

	/**
	 * Read a record from the record store with the given name.
	 * 
	 * @param storeName
	 *            Name of the record store
	 */
	public static byte[] readRecord(String storeName, int recordNum) {
		byte[] result = null;
		try {
			// With the create flag false a missing store throws, so the method returns null.
			store = RecordStore.openRecordStore(storeName, false);
			store.getNumRecords();
			// Record IDs start at 1; an ID not in the store throws and also yields null.
			result = store.getRecord(recordNum);
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			e.printStackTrace();
			// The store stays open no longer than the failed call.
			try { if (store != null) store.closeRecordStore(); } catch (Exception e2) { }
			store = null;
		}
		return result;
	}

	/**
	 * Write the record, usually this is to update it.
	 * 
	 * @param recordElement
	 *            The record to be written into
	 * @param storeName
	 *            The name of the store
	 * @param recordNum
	 *            The number of the record to be modified.Records start from
	 *            1.
	 */
	public static boolean writeRecord(byte[] recordElement, String storeName,
			int recordNum) {
		// open up the store
		try {
			store = RecordStore.openRecordStore(storeName, false);
			// The record's whole content is replaced by recordElement; a missing store or record
			// ID returns false.
			store.setRecord(recordNum, recordElement, 0, recordElement.length);
			store.closeRecordStore();
			store = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The store stays open no longer than the failed call.
			try { if (store != null) store.closeRecordStore(); } catch (Exception e2) { }
			store = null;
		}
		return false;
	}

	/**
	 * Create records.
	 * 
	 * @param storeName
	 *            The name of the store
	 * @param numOfRecords
	 *            Number of records that to be created
	 */
	public static boolean createRecords(String storeName, int numOfRecords) {
		// Each added record is 1024 zero bytes.
		byte[] record = new byte[1024];
		try {

			// The store is created if missing; records are appended to any already there, so
			// repeated calls grow it.
			store = RecordStore.openRecordStore(storeName, true);
			for (int i = 0; i < numOfRecords; i++) {
				store.addRecord(record, 0, record.length);
			}
			store.closeRecordStore();
			store = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The store stays open no longer than the failed call.
			try { if (store != null) store.closeRecordStore(); } catch (Exception e2) { }
			store = null;
		}
		return false;
	}

	/**
	 * Whether the file with name as storeName exists or not
	 * 
	 * @param storeName
	 *            The name of the store
	 * @return true if the store exists
	 */
	public static boolean exists(String storeName) {
		String[] rmsStores;
		try {
			if ((rmsStores = RecordStore.listRecordStores()) == null) {
				return false;
			}
			for (int i = 0; i < rmsStores.length; i++) {
				// Names must match exactly, case included.
				if (rmsStores[i].compareTo(storeName) == 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Delete the store
	 * 
	 * @param storeName
	 *            The name of the store
	 */
	public static void deleteStore(String storeName) {
		// A store that does not exist is left alone without any error.
		if (exists(storeName)) {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
