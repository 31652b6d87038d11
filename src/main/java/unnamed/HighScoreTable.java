package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high-score table, best first, kept as one record in a record store. Until something is
 * saved it holds the default names with the default scores.
 */
public final class HighScoreTable
{
	private String storeName;

	private String[] names;

	private int[] scores;

	public HighScoreTable(String storeName, int rows)
	{
		this.storeName = storeName;
		names = new String[rows];
		scores = new int[rows];
		for (int i = 0; i < rows; i++)
		{
			// rows must not exceed the length of the default tables.
			names[i] = GlyphTables.defaultNames[i];
			scores[i] = GlyphTables.defaultScores[i];
		}
	}

	/**
	 * Reads the saved table. Without a store the table keeps what it holds.
	 */
	public final void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			// Record id 1 is the first record ever added to the store, the one save adds.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			for (int i = 0; i < names.length; i++)
			{
				// If the record ends early or fails to read, the rows read so far keep their new
				// values and the rest keep the old ones.
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		}
		catch (Exception e)
		{
			// No store yet: the defaults stay.
		}
	}

	public final String nameAt(int row)
	{
		return names[row];
	}

	public final int scoreAt(int row)
	{
		return scores[row];
	}

	/**
	 * The row a score would take, -1 where it beats no row.
	 */
	public final int rankOf(int score)
	{
		for (int i = 0; i < scores.length; i++)
		{
			// A score equal to an existing one ranks below it, and one equal to the last row does
			// not enter.
			if (score > scores[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the entry at its rank, drops the last row and saves the table.
	 */
	public final void insert(String name, int score)
	{
		int rank = rankOf(score);
		if (rank < 0)
		{
			return;
		}
		// Shifting from the bottom up overwrites the last row, which drops out.
		for (int i = names.length - 1; i > rank; i--)
		{
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[rank] = name;
		scores[rank] = score;
		save();
	}

	private void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < names.length; i++)
			{
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// If the save fails, the table in memory still holds the new entry.
			e.printStackTrace();
		}
	}
}
