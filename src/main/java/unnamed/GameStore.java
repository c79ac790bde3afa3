/*
 * Keeps keyed byte records in MIDP record stores, with one in-memory index table per storage type
 * that is itself saved as a single record of the main store. load must run first: it reads the
 * index record, drops expired type-2 entries, deletes records not starting with the version tag
 * until one does, and wipes every store if reading fails. The read and write methods look up an
 * entry by key and use the numbered data store held in its flags. saveAll writes all four tables
 * back and closes the stores.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStore
{

	/**
	 * Serves as the name of the index store, the version tag at the start of its index record, and
	 * the prefix of the data store names, so data store n is this name followed by n.
	 */
	private static final String RS_NAME = "chess4me1.0";
	private static final long THIRTY_DAYS_IN_MILLIS = 2592000000L;

	private static RecordStore store;
	/**
	 * Twelve lazily opened data stores; storage type t uses stores t, t+4 and t+8, so an entry's
	 * flags hold its store number and flags & 0x03 gives its type.
	 */
	private static RecordStore[] stores;
	/**
	 * One table per storage type, mapping a hash key to its SerialRecord entry.
	 */
	private static IntHashtable indexes[];
	/**
	 * Only its index field is used: the record id of the index record, or null when load found
	 * none, in which case saveAll adds a new record.
	 */
	private static SerialRecord header;
	/**
	 * Captured once at class initialisation; expiry checks and most new expiry times use this
	 * instead of the current time.
	 */
	private static final long startTime = GameEngine.getLastFrameTime();
	/**
	 * Shared by every loadRecordOfType call, so a returned buffer is rewrapped by the next call.
	 */
	private static final ByteBuffer buffer = new ByteBuffer(0);

	public static void load()
	{
		stores = new RecordStore[12];
		indexes = new IntHashtable[4];

		// Initial capacities are 4, 32 and 256 for types 0 to 2, then 4 for type 3.
		indexes[0] = new IntHashtable(4);
		indexes[1] = new IntHashtable(4 << 3);
		indexes[2] = new IntHashtable(4 << 6);
		indexes[3] = new IntHashtable(4);

		RecordEnumeration re = null;
		try
		{
			ByteBuffer reader = new ByteBuffer(0);
			store = openStore(RS_NAME);
			re = store.enumerateRecords(null, null, true);

			while (re.hasNextElement())
			{
				int id = re.nextRecordId();
				byte[] bytes = store.getRecord(id);

				if (bytes == null)
					continue;

				reader.wrap(bytes);
				String version = reader.readUTF();

				if (RS_NAME.equals(version))
				{
					// Tables are read from index 3 down to 0, the same order saveAll writes them
					// in.
					int i = indexes.length;

					while (--i >= 0)
					{
						int k = reader.readShort();

						while (--k >= 0)
						{
							int hash = reader.readInt();
							int index = reader.readInt();
							int code = reader.readShort();
							long time = reader.readLong();
							byte dbFlags = reader.readByte();

							// Only entries in type-2 stores (2, 6, 10) whose expiry time is before
							// start are dropped, and their data record is deleted too.
							if ((dbFlags & 0x03) == 2 && startTime > time)
							{
								deleteRecordById(getStore(dbFlags), index);
								continue;
							}

							indexes[i].put(hash, new SerialRecord(index, code, time, dbFlags));
						}
					}

					// remember the id of the index record so saveAll can overwrite it
					header = new SerialRecord(id, 0, 0, (byte) 0);
					return;
				}

				deleteRecordById(store, id);
			}

		}
		catch (Exception e)
		{
			// Any read failure discards all saved state: the tables are emptied and the main and
			// all twelve data stores are deleted.
			TextLog.reset();
			int t = indexes.length;
			while (--t >= 0)
			{
				indexes[t].clear();
			}
			deleteStore(store, RS_NAME);
			int k = stores.length;
			while (--k >= 0)
			{
				deleteStore(stores[k], RS_NAME + k);
			}
			e.printStackTrace();
		}

		finally
		{
			if (re != null)
				re.destroy();
			// The main store stays closed after loading; saveAll reopens it.
			closeStore(store);
		}
	}

	public static ByteBuffer loadRecord(int hash)
	{
		return loadRecordOfType(hash, (byte) 1);
	}

	public static ByteBuffer loadRecordOfType(int hash, byte storageType)
	{
		SerialRecord rec;

		// Unknown keys return null without touching any store.
		if ((rec = (SerialRecord) indexes[storageType].get(hash)) == null)
			return null;

		try
		{
			buffer.wrap(getStore(rec.flags).getRecord(rec.index));

			// storage type 2 entries get their expiry renewed on access
			if (storageType == 2)
			{
				// Renewal here uses the current frame time, while writes use the start time.
				rec.timestamp = GameEngine.getLastFrameTime() + THIRTY_DAYS_IN_MILLIS;
			}
			return buffer;
		}
		catch (RecordStoreException ex)
		{
			// A record that cannot be read is removed from its store and from the index.
			deleteRecordById(stores[rec.flags], rec.index);
			indexes[storageType].remove(hash);
			ex.printStackTrace();
			return null;
		}
	}

	public static void saveRecord(int hash, byte[] data, byte storageType)
	{
		writeRecord(hash, data, 0, storageType, 0, data.length);
	}

	public static void saveRecordAt(int hash, byte[] data, int code, byte storageType)
	{
		// Null data only renews the expiry of an existing entry; nothing is written and a missing
		// key is ignored.
		if (data == null)
		{
			SerialRecord rec;

			if ((rec = (SerialRecord) indexes[storageType].get(hash)) != null)
			{
				rec.timestamp = startTime + THIRTY_DAYS_IN_MILLIS;
			}
			return;
		}
		writeRecord(hash, data, code, storageType, 0, data.length);
	}

	private static void writeRecord(int hash, byte[] data, int code, byte storageType, int offset, int length)
	{
		// reuse the existing record for this key if there is one
		SerialRecord rec = (SerialRecord) indexes[storageType].get(hash);
		byte storeNumber = storageType;

		// Retries until a write succeeds or every store of the type is full. Example for type 1:
		// tries store 1, then 5, then 9; 13 is past the twelve stores, so it gives up silently.
		for (;;)
		{
			try
			{
				if (rec != null)
				{
					getStore(rec.flags).setRecord(rec.index, data, 0, length);
					rec.code = (short) code;
					rec.timestamp = startTime + THIRTY_DAYS_IN_MILLIS;
					break;
				}

				RecordStore s = getStore(storeNumber);
				int id = s.addRecord(data, 0, length);
				indexes[storageType].put(hash, new SerialRecord(id, code, startTime + THIRTY_DAYS_IN_MILLIS, storeNumber));
				break;
			}
			catch (RecordStoreFullException ide)
			{
				// store full: drop the old record, or try the next store of this type
				if (rec != null)
				{
					// An overwrite that does not fit deletes the old record, then falls through to
					// adding a new one starting at the type's first store.
					deleteRecordById(getStore(rec.flags), rec.index);
					rec = null;
					continue;
				}

				storeNumber += indexes.length;
				if (storeNumber >= stores.length)
					break;
			}
			catch (RecordStoreException ide)
			{
				ide.printStackTrace();
				break;
			}
		}
	}

	private static RecordStore getStore(int i)
	{
		if (stores[i] == null)
		{
			stores[i] = openStore(RS_NAME + i);
		}
		return stores[i];
	}

	private static void deleteRecordById(RecordStore s, int id)
	{
		try
		{
			s.deleteRecord(id);
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	private static void deleteStore(RecordStore s, String name)
	{
		closeStore(s);
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	private static void closeStore(RecordStore s)
	{
		try
		{
			if (s != null)
			{
				s.closeRecordStore();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	// creates new RecordStore by name if not present
	private static RecordStore openStore(String name)
	{
		RecordStore s = null;
		try
		{
			// Opening without create first separates a missing store, which is then created, from
			// other failures, which delete the store by name, report the error and return null.
			s = RecordStore.openRecordStore(name, false);
		}
		catch (RecordStoreNotFoundException ex)
		{
			try
			{
				s = RecordStore.openRecordStore(name, true);
			}
			catch (RecordStoreException ez)
			{
				GameEngine.gameEngineImpl.postError((byte) -10, name, ez);
			}
		}
		catch (Throwable e)
		{
			deleteStore(null, name);
			GameEngine.gameEngineImpl.postError((byte) -7, "error at opening rms", e);
		}
		return s;
	}

	public static void saveAll()
	{
		store = openStore(RS_NAME);
		ByteBuffer writer;
		(writer = new ByteBuffer(10000)).writeUTF(RS_NAME);

		// Entries use the layout load reads: a short count, then hash, record id, code, expiry
		// time and store number for each.
		int i = indexes.length;
		while (--i >= 0)
		{
			IntHashtable table = indexes[i];
			int[] keys = table.keys();
			writer.writeShort(keys.length);
			int k = keys.length;

			while (--k >= 0)
			{
				int key = keys[k];
				writer.writeInt(key);
				SerialRecord rec = (SerialRecord) table.get(key);
				writer.writeInt(rec.index);
				writer.writeShort(rec.code);
				writer.writeLong(rec.timestamp);
				writer.writeByte(rec.flags);
			}
		}

		try
		{
			// Overwrites the index record found by load when there is one, so only one index
			// record exists.
			if (header == null)
			{
				store.addRecord(writer.buffer, 0, writer.getPosition());
			}
			else
			{
				store.setRecord(header.index, writer.buffer, 0, writer.getPosition());
			}
		}
		catch (Throwable ide)
		{
			ide.printStackTrace();
		}
		finally
		{
			// Stores are closed even if the write fails.
			int k = stores.length;

			while (--k >= 0)
			{
				closeStore(stores[k]);
			}
			closeStore(store);
		}
	}

	public static int getRecordSlot(int resKey, byte category)
	{
		SerialRecord srec;
		if ((srec = (SerialRecord) indexes[category].get(resKey)) != null)
		{
			if (category == 2)
			{
				srec.timestamp = startTime + THIRTY_DAYS_IN_MILLIS;
			}
			// Returns the entry's code, or 0 for a missing key; a stored code of 0 looks the same.
			return srec.code;
		}
		return 0;
	}

	public static boolean isExpired(int key)
	{
		SerialRecord srec;
		if ((srec = (SerialRecord) indexes[1].get(key)) != null)
		{
			// Only type-1 entries are checked; a missing key counts as expired, and so does an
			// expiry equal to the start time.
			return startTime >= srec.timestamp ? true : false;
		}
		return true;
	}

	public static void expire(int key)
	{
		SerialRecord srec;
		if ((srec = (SerialRecord) indexes[1].get(key)) != null)
		{
			srec.timestamp = 0L; // always expired
		}
	}

}
