package com.velsalia.accabuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps Acca_Table. Call open() before any other method and close() when done.
 */
public class AccaDataSource
{
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private Context context;

	public AccaDataSource(Context context)
	{
		this.context = context;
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
	 * Creates and inserts an acca, stamped with the current time
	 *
	 * @param name the acca's name
	 * @return the created Acca, carrying its database id
	 */
	public Acca createAcca(final String name)
	{
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lmdate", System.currentTimeMillis());

		final Acca acca = new Acca();
		acca.setId(database.insert("Acca_Table", null, values));
		acca.setName(name);
		return acca;
	}

	/**
	 * Removes an acca and all its picks from the database
	 */
	public void deleteAcca(final Acca acca)
	{
		database.delete("Acca_Table", "_id = ?", new String[]{String.valueOf(acca.getId())});

		final PickDataSource pickSource = new PickDataSource(context);
		pickSource.open();
		pickSource.deletePicksForAcca(acca);
		pickSource.close();
	}

	/**
	 * Returns all the accas in the order they were created
	 */
	public List<Acca> getAllAccas()
	{
		final List<Acca> accas = new ArrayList<Acca>();
		final Cursor cursor = database.query("Acca_Table", new String[]{"_id", "name"}, null, null, null, null, "_id");
		while (cursor.moveToNext())
		{
			final Acca acca = new Acca();
			acca.setId(cursor.getLong(0));
			acca.setName(cursor.getString(1));
			accas.add(acca);
		}
		cursor.close();
		return accas;
	}

	public int countAccas()
	{
		return (int) DatabaseUtils.queryNumEntries(database, "Acca_Table");
	}
}
