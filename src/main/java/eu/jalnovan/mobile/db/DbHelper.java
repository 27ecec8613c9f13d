/*
 * Keeps alerts, account events and per-language alert texts and communication types in a local
 * SQLite database, with one table per kind and language. Alerts are stored as text rows keyed by
 * id. The text and type tables map an integer id to a description. Each load and save method works
 * on a database handed in by the caller; when given null, it opens the helper's own database and
 * closes it afterwards. Loaded text maps carry the language code under key 0. Every schema upgrade
 * drops and recreates all tables, and an in-memory snapshot is taken first only when going from
 * version 1 to 2.
 */
package eu.jalnovan.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.jalnovan.mobile.model.core.AlertEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper
{
	private final String accountEventsTable = "account_events";
	private final String alertTextsDeTable = "alert_texts_de";
	private final String alertTextsNlTable = "alert_texts_nl";
	private final String alertTextsEnTable = "alert_texts_en";
	private final String commTypesDeTable = "comm_types_de";
	private final String commTypesNlTable = "comm_types_nl";
	private final String commTypesEnTable = "comm_types_en";
	private final String alertsTable = "alerts";
	private final String idColumn = "id";
	private final String dataColumn = "data";
	private final String descriptionColumn = "description";
	/**
	 * Filled only during an upgrade from version 1 to 2; otherwise it stays null.
	 */
	private DbSnapshot contents;
	private final String tag = getClass().getSimpleName();
	
	public DbHelper(Context context)
	{
		// Version 3 is the schema version: a device holding an older version gets onUpgrade, and a
		// fresh install gets onCreate.
		super(context, "jalnovan.db", null, 3);
	}

	/**
	 * Picks the table whose name ends with the given language code; falls back to the English table of the same kind.
	 */
	private String tableForLanguage(String lang, boolean commTypes)
	{
		// The code after the last underscore is compared with lang. For example, "comm_types_nl"
		// yields "nl", so lang "nl" returns that table, while lang "fr" matches none and falls
		// through to the English table.
		String[] tables;
		
		if(commTypes)
			tables = new String[]{commTypesDeTable, commTypesNlTable, commTypesEnTable};
		else
			tables = new String[]{alertTextsEnTable, alertTextsDeTable, alertTextsNlTable};
		
		for(String table : tables)
		{
			if(lang.equals(table.substring(table.lastIndexOf("_") + 1, table.length())))
				return table;
		}
		
		return commTypes ? commTypesEnTable : alertTextsEnTable;
	}
	
	/**
	 * Runs the statements in array order on the given database; a failing statement throws and the
	 * ones after it are not run.
	 */
	private synchronized void execAll(String[] sql, SQLiteDatabase db)
	{
		for(String s : sql)
		{
			db.execSQL(s);
		}
	}
	
	private String createAlertsTable()
	{
		// The id column is the primary key, so replace() in saveAlerts overwrites a stored alert
		// with the same pid instead of adding a row.
		return "create table if not exists " + alertsTable + "(" + idColumn + " integer primary key, " + dataColumn + " text not null);";
	}
	
	private void dropAllTables(SQLiteDatabase db)
	{
		execAll(new String[]{
			"DROP TABLE IF EXISTS " + alertsTable,
			"DROP TABLE IF EXISTS " + accountEventsTable,
			"DROP TABLE IF EXISTS " + alertTextsDeTable,
			"DROP TABLE IF EXISTS " + alertTextsNlTable,
			"DROP TABLE IF EXISTS " + alertTextsEnTable,			
			"DROP TABLE IF EXISTS " + commTypesDeTable,
			"DROP TABLE IF EXISTS " + commTypesNlTable,
			"DROP TABLE IF EXISTS " + commTypesEnTable
		}, db);
	}
	
	private String createAccountEventsTable()
	{
		return "create table if not exists " + accountEventsTable + "(id integer primary key autoincrement, " + dataColumn + " text not null);";
	}
	
	private String createAlertTextsDeTable()
	{
		return "create table if not exists " + alertTextsDeTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	private String createAlertTextsNlTable()
	{
		return "create table if not exists " + alertTextsNlTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	private String createAlertTextsEnTable()
	{
		return "create table if not exists " + alertTextsEnTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	private String createCommTypesDeTable()
	{
		return "create table if not exists " + commTypesDeTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	private String createCommTypesNlTable()
	{
		return "create table if not exists " + commTypesNlTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	private String createCommTypesEnTable()
	{
		return "create table if not exists " + commTypesEnTable + "(" + idColumn + " integer primary key, " + descriptionColumn + " text not null);";
	}
	
	/**
	 * Every statement uses if not exists, so on a database that already has some of the tables
	 * only the missing ones are created.
	 */
	private String[] createAllTables()
	{
		return new String[]{
			createAlertsTable(),
			createAccountEventsTable(),
			createAlertTextsDeTable(),
			createAlertTextsNlTable(),
			createAlertTextsEnTable(),
			createCommTypesDeTable(),
			createCommTypesNlTable(),
			createCommTypesEnTable()
		};
	}
	
	public synchronized ArrayList<AlertEntry> loadAlerts(SQLiteDatabase database)
	{
		// Uses the caller's database if one is given; otherwise it opens a writable one and closes
		// only that one at the end, leaving a caller's handle open.
		SQLiteDatabase localDb = null;
		ArrayList<AlertEntry> results = new ArrayList<>();
		
		if(database == null)
			localDb = getWritableDatabase();
		else
			localDb = database;
		
		Cursor c = localDb.query(alertsTable, null, null, null, null, null, null);
		
		if(c.moveToFirst())
		{
			try
			{
				while(!c.isAfterLast())
				{
					// Column 1 is the data column holding each alert as text. One entry that fails
					// to parse ends the loop, and the entries read before it are still returned.
					results.add(AlertEntry.fromJson(c.getString(1)));
					c.moveToNext();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		c.close();
		
		if(database == null)
			localDb.close();
		
		return results;
	}
	
	public synchronized HashMap<Integer, String> loadCommTypes(String lang, SQLiteDatabase database)
	{
		SQLiteDatabase localDb = null;
		HashMap<Integer, String> results = new HashMap<>();
		
		// Key 0 holds the language code rather than a description, which is why the log line
		// subtracts one; a stored row with id 0 would overwrite it.
		results.put(0, lang);
		
		if(database == null)
			localDb = getReadableDatabase();
		else
			localDb = database;
			
		String table = tableForLanguage(lang, true);		
		Cursor c = localDb.query(table, null, null, null, null, null, null);
		
		if(c.moveToFirst())
		{			
			while(!c.isAfterLast())
			{
				results.put(c.getInt(0), c.getString(1));
				c.moveToNext();
			}
		}
		
		c.close();
		
		if(database == null)
			localDb.close();
			
		Log.d("DBHelper", "read " + (results.size() - 1) + " language entries from table " + table);
		
		return results;
	}
		
	/**
	 * Drops all tables.
	 */
	public synchronized void clearAll()
	{
		// Drops every table and then recreates them empty through onCreate, so the schema stays in
		// place with no rows.
		execAll(new String[]{
			"DROP TABLE IF EXISTS " + alertsTable,
			"DROP TABLE IF EXISTS " + accountEventsTable,
			"DROP TABLE IF EXISTS " + alertTextsDeTable,
			"DROP TABLE IF EXISTS " + alertTextsNlTable,
			"DROP TABLE IF EXISTS " + alertTextsEnTable,
			"DROP TABLE IF EXISTS " + commTypesDeTable,
			"DROP TABLE IF EXISTS " + commTypesNlTable,
			"DROP TABLE IF EXISTS " + commTypesEnTable
		}, getWritableDatabase());
		onCreate(getWritableDatabase());
	}
	
	public synchronized void saveAlerts(ArrayList<AlertEntry> entries, SQLiteDatabase database)
	{
		SQLiteDatabase localDb = null;
		
		if(database == null)
			localDb = this.getWritableDatabase();
		else
			localDb = database;
		
		// An empty list writes nothing; each entry is stored as its string form under its pid.
		for(AlertEntry entry : entries)
		{
			
			ContentValues cv = new ContentValues();

			cv.put(idColumn, entry.getPid());
			cv.put(dataColumn, entry.toString());
			localDb.replace(alertsTable, null, cv);
		}
		
		if(database == null)
			localDb.close();
	}

	public synchronized void saveAlertTexts(HashMap<Integer, String> entries, SQLiteDatabase database, String lang)
	{
		SQLiteDatabase localDb = null;
		
		// The table is picked by language before any database is opened, so an unknown code writes
		// into the English table.
		String table = tableForLanguage(lang, false);
		
		if(database == null)
			localDb = getWritableDatabase();
		else
			localDb = database;
		
		for(Map.Entry<Integer, String> e : entries.entrySet())
		{
			ContentValues cv = new ContentValues();

			cv.put(idColumn, e.getKey());
			cv.put(descriptionColumn, e.getValue());
			// replace() inserts or overwrites the row with this id, so saving the same id twice
			// keeps the latest description.
			localDb.replace(table, null, cv);
		}

		Log.d("DBHelper", "wrote " + entries.size() + " language entries into table " + table);
		
		if(database == null)
			localDb.close();
	}
	
	public synchronized HashMap<Integer, String> loadAlertTexts(String lang, SQLiteDatabase database)
	{
		SQLiteDatabase localDb = null;
		HashMap<Integer, String> results = new HashMap<>();

		results.put(0, lang);
		
		if(database == null)
			localDb = getReadableDatabase();
		else
			localDb = database;
			
		// Column 0 is the id and column 1 the description, matching the create statements above.
		String table = tableForLanguage(lang, false);		
		Cursor c = localDb.query(table, null, null, null, null, null, null);
		
		if(c.moveToFirst())
		{			
			while(!c.isAfterLast())
			{
				results.put(c.getInt(0), c.getString(1));
				c.moveToNext();
			}
		}
		
		c.close();
		
		if(database == null)
			localDb.close();
			
		Log.d("DBHelper", "read " + (results.size() - 1) + " language entries from table " + table);
		
		return results;
	}
	
	public synchronized void saveCommTypes(HashMap<Integer, String> entries, SQLiteDatabase database, String lang)
	{
		SQLiteDatabase localDb = null;
		
		String table = tableForLanguage(lang, true);
		
		if(database == null)
			localDb = this.getWritableDatabase();
		else
			localDb = database;
		
		for(Map.Entry<Integer, String> e : entries.entrySet())
		{
			ContentValues cv = new ContentValues();

			cv.put(idColumn, e.getKey());
			cv.put(descriptionColumn, e.getValue());
			localDb.replace(table, null, cv);
		}
		
		Log.d("DBHelper", "wrote " + entries.size() + " language entries into table " + table);
		
		if(database == null)
			localDb.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper calls this when the database has no schema yet; clearAll and onUpgrade
		// call it after dropping the tables.
		for(String s : createAllTables())
		{
			db.execSQL(s);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the exact pair 1 to 2 takes a snapshot; any other pair, such as 2 to 3 or 1 to 3,
		// goes straight to dropping.
		if(oldVersion == 1 && newVersion == 2)
		{
			Log.d(tag, "database upgrade started, v. 1 -> 2");
			contents = new DbSnapshot();
			
			// Each load is passed db, so it reads through the upgrade's open handle and neither
			// opens nor closes a database of its own.
			contents.setAlerts(loadAlerts(db));
			contents.setAlertTextsEn(loadAlertTexts("en", db));
			contents.setAlertTextsDe(loadAlertTexts("de", db));
			contents.setAlertTextsNl(loadAlertTexts("nl", db));
			
			contents.setCommTypesEn(loadCommTypes("en", db));
			contents.setCommTypesDe(loadCommTypes("de", db));
			contents.setCommTypesNl(loadCommTypes("nl", db));
		}
		
		// Every upgrade path ends here, so all stored rows are discarded and the tables are
		// recreated empty.
		dropAllTables(db);
		onCreate(db);
	}
}
