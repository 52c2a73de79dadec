/*
 * Defines the app's SQLite schema of five tables (accas, regions, competitions, fixtures and
 * picks) and publishes each table and column name as a constant, so other code builds queries from
 * the same strings. SQLiteOpenHelper calls onCreate when the database file is first made, and
 * calls onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops every table,
 * marks fixture data as needing a refresh through Info, and then rebuilds the tables with
 * onCreate. startTx, commitTx and endTx act on the database field and are meant to be called in
 * that order.
 */
package com.velsalia.accabuddy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Each table name is followed by its column names, indented beneath it, and every table keys
	 * on an "_id" integer autoincrement primary key.
	 */
	public static final String 	ACCA_TABLE				= "Acca_Table";
		public static final String 	ACCA_COLUMN_ID			= "_id";
		public static final String 	ACCA_COLUMN_NAME		= "name";
		public static final String 	ACCA_COLUMN_LMDATE		= "lmdate";
	public static final String	REGION_TABLE			= "Region_Table";
		public static final String 	RGN_COLUMN_ID			= "_id";
		public static final String 	RGN_COLUMN_NAME			= "name";
		public static final String 	RGN_COLUMN_SHORTCODE	= "shortcode";
	public static final String	COMPETITION_TABLE		= "Competition_Table";
		public static final String 	COMP_COLUMN_ID			= "_id";
		/**
		 * Holds a Region_Table _id, but no foreign key is declared, so only the code that writes
		 * rows keeps this link valid; the same holds for compid, accaid and fixtureid.
		 */
		public static final String 	COMP_COLUMN_RGN_ID		= "regionid";
		public static final String 	COMP_COLUMN_NAME		= "name";
		public static final String 	COMP_COLUMN_SHORTCODE	= "shortcode";
	public static final String	FIXTURE_TABLE			= "Fixture_Table";
		public static final String 	FXT_COLUMN_ID			= "_id";
		public static final String 	FXT_COLUMN_COMP_ID		= "compid";
		/**
		 * Stored as text, unlike the integer _id of the row.
		 */
		public static final String 	FXT_COLUMN_MATCH_ID		= "matchid";
		public static final String 	FXT_COLUMN_DATE			= "matchdate";
		public static final String 	FXT_COLUMN_KICKOFF		= "kickofftime";
		public static final String 	FXT_COLUMN_HOMETEAM		= "hometeam";
		public static final String 	FXT_COLUMN_HOMESCORE	= "homescore";
		public static final String 	FXT_COLUMN_AWAYTEAM		= "awayteam";
		public static final String 	FXT_COLUMN_AWAYSCORE	= "awayscore";
		public static final String 	FXT_COLUMN_PLAYTIME		= "playtime";
		public static final String 	FXT_COLUMN_MATCHSTATE	= "matchstate";
	public static final String	PICK_TABLE				= "Pick_Table";
		public static final String 	PICK_COLUMN_ID			= "_id";
		public static final String 	PICK_COLUMN_ACCA_ID		= "accaid";
		public static final String 	PICK_COLUMN_FXT_ID		= "fixtureid";
		public static final String 	PICK_COLUMN_OUTCOME		= "outcome";

	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade wipes all five
	 * tables.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "AccaBuddy.db";
	

	/**
	 * Kept so that onUpgrade can reach Info.
	 */
	Context context;
	SQLiteDatabase database;

	public DBHelper(Context context) {
		// Passing a null factory uses the default cursor, and SQLiteOpenHelper opens the file only
		// on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context; 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" means running onCreate again cannot fail on a table that already exists.
		db.execSQL("CREATE TABLE if not exists " + ACCA_TABLE + " ("
				+ ACCA_COLUMN_ID  		+ " integer PRIMARY KEY autoincrement,"
				+ ACCA_COLUMN_NAME 		+ " text not null,"
				+ ACCA_COLUMN_LMDATE	+ " integer not null" + ");"
			);
		db.execSQL("CREATE TABLE if not exists " + REGION_TABLE + " ("
				+ RGN_COLUMN_ID  		+ " integer PRIMARY KEY autoincrement,"
				+ RGN_COLUMN_NAME 		+ " text not null,"
				+ RGN_COLUMN_SHORTCODE	+ " text not null" + ");"
			);
		db.execSQL("CREATE TABLE if not exists " + COMPETITION_TABLE + " ("
				+ COMP_COLUMN_ID  		+ " integer PRIMARY KEY autoincrement,"
				+ COMP_COLUMN_RGN_ID 	+ " integer not null,"
				+ COMP_COLUMN_NAME 		+ " text not null,"
				+ COMP_COLUMN_SHORTCODE	+ " text not null" + ");"
			);
		// Every column is not null, so an insert must supply all eleven values, including scores
		// before a match has started.
		db.execSQL("CREATE TABLE if not exists " + FIXTURE_TABLE + " ("
				+ FXT_COLUMN_ID  		+ " integer PRIMARY KEY autoincrement,"
				+ FXT_COLUMN_COMP_ID 	+ " integer not null,"
				+ FXT_COLUMN_MATCH_ID 	+ " text not null,"
				+ FXT_COLUMN_DATE 		+ " integer not null,"
				+ FXT_COLUMN_KICKOFF 	+ " integer not null,"
				+ FXT_COLUMN_HOMETEAM 	+ " text not null,"
				+ FXT_COLUMN_HOMESCORE 	+ " integer not null,"
				+ FXT_COLUMN_AWAYTEAM 	+ " text not null,"
				+ FXT_COLUMN_AWAYSCORE 	+ " integer not null,"
				+ FXT_COLUMN_PLAYTIME 	+ " text not null,"
				+ FXT_COLUMN_MATCHSTATE + " text not null" + ");" 
			);
		db.execSQL("CREATE TABLE if not exists " + PICK_TABLE + " ("
				+ PICK_COLUMN_ID  		+ " integer PRIMARY KEY autoincrement,"
				+ PICK_COLUMN_ACCA_ID 	+ " integer not null,"
				+ PICK_COLUMN_FXT_ID 	+ " integer not null,"
				+ PICK_COLUMN_OUTCOME 	+ " text not null" + ");" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading destroys all existing data
		db.execSQL("DROP TABLE IF EXISTS " + ACCA_TABLE); 
		db.execSQL("DROP TABLE IF EXISTS " + REGION_TABLE); 
		db.execSQL("DROP TABLE IF EXISTS " + COMPETITION_TABLE); 
		db.execSQL("DROP TABLE IF EXISTS " + FIXTURE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PICK_TABLE);
		// Flag data as requiring refresh
		Info.getInstance(context).setValidFixtureData(false);
		// Must come after the drops, or "if not exists" would keep the old tables with their old
		// schema.
		onCreate(db);
	}

	// Helper function to start transactions manually via the helper
	public void startTx() {
		// Each startTx must be paired with one endTx, even when the work in between fails.
		database.beginTransaction();
	}

	// Helper function to mark successful transactions manually via the helper
	public void commitTx() {
		// Only marks the transaction; nothing is committed until endTx.
		database.setTransactionSuccessful();
	}

	// Helper function to end transactions manually via the helper
	public void endTx() {
		// Commits if commitTx ran since startTx and rolls back otherwise.
		database.endTransaction();
	}
}
