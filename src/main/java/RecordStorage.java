/*
 * Persists the game's Score fields in a single 128-byte record of a MIDP record store, reached
 * through one shared instance. load reads the record, or writes the current values when the store
 * is empty or cannot be opened, and save deletes the whole store and writes a fresh record.
 * Deleting first means the record just added is the first in a new store, which is record 1, the
 * id readSettings reads.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage
{

	private static RecordStorage instance = new RecordStorage();
	private static String name = "JBRAVO";
	private RecordStore recordStore;

	public final void load()
	{

		loadSettings();
	}

	public final void save()
	{

		reset();
	}

	public static RecordStorage getInstance()
	{

		return instance;
	}

	private RecordStorage()
	{
	}

	private void loadSettings()
	{

		int i;
		try
		{

			recordStore = RecordStore.openRecordStore(name, true);
			i = recordStore.getNumRecords();
			recordStore.closeRecordStore();
		} catch(Exception exception)
		{

			// An open failure counts as empty, so the current Score values are written.
			i = 0;
		}
		if (i == 0)
		{

			writeSettings();
		} else
		{

			readSettings();
		}
	}

	private void reset()
	{

		deleteStore();
		writeSettings();
	}

	private static void deleteStore()
	{

		try
		{

			// listRecordStores returns null when this suite has no stores; failures such as a
			// missing store are ignored.
			if (RecordStore.listRecordStores() != null)
			{
				RecordStore.deleteRecordStore(name);
			}
			return;
		} catch(Exception exception)
		{
			return;
		}
	}

	private void writeSettings()
	{

		byte b[] = buildSettingsBytes();
		try
		{

			recordStore = RecordStore.openRecordStore(name, true);
			recordStore.addRecord(b, 0, b.length);
			recordStore.closeRecordStore();
			return;
		} catch(Exception exception)
		{
			return;
		}
	}

	// Record layout: byte 0 sound state, big-endian ints from offset 2, samples from offset 55.
	private void readSettings()
	{

		byte b[] = new byte[128];
		try
		{

			recordStore = RecordStore.openRecordStore(name, true);
			recordStore.getRecord(1, b, 0);
			recordStore.closeRecordStore();
		} catch(Exception exception)
		{
		}

		// If getRecord failed, the buffer stays zero and every field loads as 0 with sound off.
		Score.soundOn = b[0] > 0;
		Score.levelMusic = b[0] != 0 && b[0] == 1;
		Score.flags = readInt(b, 2);
		Score.slot = readInt(b, 6);
		Score.hearts = readInt(b, 10);
		Score.lives = readInt(b, 14);
		Score.score = readInt(b, 18);
		Score.highScore = readInt(b, 22);
		Score.language = readInt(b, 26);
		Score.levelHearts = readInt(b, 30);
		Score.gel = readInt(b, 34);
		Score.points = readInt(b, 38);
		Score.mask = readInt(b, 42);
		Score.heartsInRow = readInt(b, 46);
		Score.languageMenuVisits = readInt(b, 50);

		for (int i = 0; i < 15; i++)
		{

			Score.setSample(i, b[55 + i]);
		}
	}

	private byte[] buildSettingsBytes()
	{

		byte b[] = new byte[128];
		byte b2;
		// The sound byte is 0 for off, 1 for on with level music, 2 for on without it.
		if (!Score.soundOn)
		{
			b2 = 0;
		} else
		{
			if (Score.levelMusic)
			{
				b2 = 1;
			} else
			{
				b2 = 2;
			}
		}
		b[0] = b2;
		writeInt(Score.flags, b, 2);
		writeInt(Score.slot, b, 6);
		writeInt(Score.hearts, b, 10);
		writeInt(Score.lives, b, 14);
		writeInt(Score.score, b, 18);
		writeInt(Score.highScore, b, 22);
		writeInt(Score.language, b, 26);
		writeInt(Score.levelHearts, b, 30);
		writeInt(Score.gel, b, 34);
		writeInt(Score.points, b, 38);
		writeInt(Score.mask, b, 42);
		writeInt(Score.heartsInRow, b, 46);
		writeInt(Score.languageMenuVisits, b, 50);
		for (int j = 0; j < 15; j++)
		{

			b[55 + j] = (byte)(Score.getSample(j) & 0xff);
		}

		return b;
	}

	private static int toUnsigned(byte b)
	{

		if (b < 0)
		{
			// Maps a signed byte to 0 to 255, for example -12 to 244.
			return 256 + b;
		} else
		{
			return b;
		}
	}

	private static void writeInt(int i, byte bytes[], int j)
	{

		// 500 is stored as bytes 0, 0, 1, 244, most significant first.
		bytes[j + 0] = (byte)(i >> 24 & 0xff);
		bytes[j + 1] = (byte)(i >> 16 & 0xff);
		bytes[j + 2] = (byte)(i >> 8 & 0xff);
		bytes[j + 3] = (byte)(i & 0xff);
	}

	private int readInt(byte bytes[], int i)
	{

		return combineBytes(bytes[i], bytes[i + 1], bytes[i + 2], bytes[i + 3]);
	}

	private int combineBytes(byte b0, byte b1, byte b2, byte b3)
	{

		// 0, 0, 1, 244 gives 256 plus 244, which is 500; a leading 255 shifts into the sign bit,
		// so negative values round-trip.
		return (toUnsigned(b0) << 24) + (toUnsigned(b1) << 16) + (toUnsigned(b2) << 8) + toUnsigned(b3);
	}
}
