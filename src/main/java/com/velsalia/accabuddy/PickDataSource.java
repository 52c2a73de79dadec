package com.velsalia.accabuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps Pick_Table. Call open() before any other method and close() when done.
 */
public class PickDataSource
{
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	/**
	 * cursorToPick reads these columns by index: 0 id, 1 acca, 2 fixture, 3 outcome name. Keep the
	 * two in the same order.
	 */
	private String[] columns = new String[]{
			"_id", "accaid", "fixtureid",
			"outcome"
	};

	/**
	 * @param context a context
	 */
	public PickDataSource(Context context)
	{
		dbHelper = new DBHelper(context);
	}

	public void open()
	{
		database = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Creates and inserts a pick into the database
	 *
	 * @param accaId    the ID of the acca the pick will belong to
	 * @param fixtureId the ID of the fixture to pick
	 * @param outcome   the prediction for the fixture, result, over, under etc.
	 * @return the created Pick object
	 */
	public Pick createPick(final long accaId, final long fixtureId, final MatchOutcome outcome)
	{
		/*** Create a new entry in the database using a ContentValues instance */
		final ContentValues values = new ContentValues();
		values.put("accaid", accaId);
		values.put("fixtureid", fixtureId);
		// The outcome is stored by enum name, so renaming a MatchOutcome constant stops existing
		// rows from loading.
		values.put("outcome", outcome.name());

		// The returned row id is used to read the row back, so the returned Pick carries its
		// database id.
		final long insertId = database.insert("Pick_Table", null, values);

		/*** Run a query to get the pick info from the database */
		final Cursor cursor
				= database
				.query("Pick_Table", columns, "_id" + " = " + insertId, null, null,
						null, null
				);

		/* Move to the 1st row in the cursor and create a Pick from it */
		cursor.moveToFirst();
		final Pick newPick = cursorToPick(cursor);
		cursor.close();
		// Derived fields are filled from the fixture before the pick is returned.
		newPick.updatePickData();

		return newPick;
	}

	/**
	 * Removes a pick from the database
	 *
	 * @param pick the pick to remove; its ID is used to find the row
	 */
	public void deletePick(final Pick pick)
	{
		final long p_id = pick.getId();
		database.delete("Pick_Table", "_id" + " = " + p_id, null);
	}

	/**
	 * Removes a all the picks from the database
	 */
	public void deleteAllPicks()
	{
		// Deletes every pick across all accas.
		database.delete("Pick_Table", null, null);
	}

	/**
	 * Removes all picks belonging to an acca from the database
	 *
	 * @param acca Acca whose picks are removed. The ID of the Acca is used to delete associated picks.
	 */
	public void deletePicksForAcca(final Acca acca)
	{
		final long a_id = acca.getId();
		database.delete("Pick_Table", "accaid" + " = " + a_id, null);
	}

	/**
	 * Returns all the picks in the database
	 *
	 * @return List<Pick>
	 */
	public List<Pick> getAllPicks()
	{
		List<Pick> picks = new ArrayList<Pick>();

		Cursor cursor
				= database
				.query("Pick_Table", columns, null, null, null, null, null);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				final Pick pick = cursorToPick(cursor);
				// Every pick triggers its own fixture lookup.
				pick.updatePickData();
				picks.add(pick);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return picks;
	}

	/**
	 * Returns all the picks for a particular acca
	 *
	 * @param acca Acca object to retrieve picks for. The ID of the Acca is used to build query.
	 * @return List<Pick>
	 */
	public List<Pick> getPicksforAcca(Acca acca)
	{
		List<Pick> picks = new ArrayList<Pick>();

		Cursor cursor
				= database
				.query("Pick_Table", columns, "accaid" + " = " + acca.getId(), null, null, null, null);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				final Pick pick = cursorToPick(cursor);
				pick.updatePickData();
				picks.add(pick);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return picks;
	}

	/**
	 * Checks if a fixture is in an Acca
	 *
	 * @param acca    the Acca to query
	 * @param fixture the Fixture to check
	 * @return the pick for the fixture if it is in the acca, otherwise null
	 */
	public Pick isFixtureInAcca(Acca acca, Fixture fixture)
	{
		List<Pick> picks = new ArrayList<Pick>();
		// Loads all of the acca's picks, including their fixture lookups, then scans them. If a
		// fixture appears twice, the first match is returned.
		picks = getPicksforAcca(acca);

		for (Pick pick : picks)
		{
			if (fixture.getId() == pick.getFixture_id())
			{
				return pick;
			}
		}
		return (null);
	}

	/**
	 * Update the outcome of a pick
	 *
	 * @param pick the pick object to be updated
	 * @return updated pick
	 */
	public Pick updatePick(Pick pick)
	{
		ContentValues newVals
				= new ContentValues();
		newVals.put("outcome", pick.getOutcome().name());
		database
				.update("Pick_Table", newVals, "_id" + " ='" + pick.getId() + "'", null);
		return pick;
	}

	// Counts picks for a particular acca
	public int countPicks(Acca acca)
	{
		Cursor cursor
				= database
				.query("Pick_Table", columns, "accaid" + " = " + acca.getId(), null, null, null, null);
		// Zero when the acca has no picks.
		int count = cursor.getCount();
		cursor.close();
		return (count);
	}

	/**
	 * Gets a Pick row from SQLite database
	 *
	 * @param cursor a SQLite cursor containing the current row
	 * @return The Pick found at the current cursor position
	 */
	private static Pick cursorToPick(Cursor cursor)
	{
		final Pick pick = new Pick();
		pick.setId(cursor.getLong(0));
		pick.setAcca_id(cursor.getLong(1));
		pick.setFixture_id(cursor.getLong(2));
		// valueOf throws IllegalArgumentException if the stored text is not a current MatchOutcome
		// name.
		pick.setOutcome(MatchOutcome.valueOf(cursor.getString(3)));

		return pick;
	}
}
