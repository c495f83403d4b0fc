/*
 * Stores which candidate a user picked for each typed key, and which word followed which, in a
 * local SQLite file, with a use stamp and a use count on every row. The constructor opens the
 * file, checks its table and index layout, deletes and rebuilds the file when the check fails,
 * then compiles the reusable write and lookup statements. Callers record picks with the insert and
 * update methods, read them back as cursors or single strings, and prune with the delete methods,
 * which compare stamps taken from the shared counter mCurrentTime. beginTransaction and
 * commitTransaction let a caller group several writes.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.Locale;

public class DBHelper {
	private static final String DB_NAME = "SOFT_KEYBOARD";
	/**
	 * onUpgrade only handles the 1→3 and 2→3 paths; any other starting version leaves the schema
	 * as it is, and checkHealth then fails it so the file is rebuilt.
	 */
	private static final int DB_VERSION = 3;

	private static final String DB_TABLE_CANDIDATE_HISTORY = "CANDIDATE_HISTORY";
	/**
	 * Candidate cursors return the key in column 0 and the candidate in column 1.
	 */
	private static final String[] DB_TABLE_CANDIDATE_HISTORY_COLS = { "CANDIDATE_KEY", "CANDIDATE" };

	private static final String DB_TABLE_RELATED_WORD = "RELATED_WORD";
	private static final String[] DB_TABLE_RELATED_WORD_COLS = { "CHILD" };

	private SQLiteDatabase mDB;
	/**
	 * Reused buffer for WHERE text, cleared at the start of each select, so two selects must not
	 * build their clauses at the same time.
	 */
	private StringBuilder mArgument;

	/**
	 * Logical clock for LAST_SELECT and LAST_UPDATE: each insert or update pre-increments it, so
	 * stamps rise within an instance, e.g. 100 gives 101 to an insert and 102 to the next update.
	 * It starts at 0 unless the caller sets it.
	 */
	public long mCurrentTime;

	/**
	 * Set by reCreateDB so callers can tell that earlier history was wiped.
	 */
	public boolean dbReCreated = false;

	/**
	 * onCreate builds the version-1 table and then runs both upgrade steps, so a new file ends
	 * with the same layout as an upgraded one.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();

			try {
				db.execSQL("CREATE TABLE CANDIDATE_HISTORY(" +
						"CANDIDATE_KEY TEXT NOT NULL," +
						"CANDIDATE TEXT NOT NULL," +
						"LAST_SELECT INTEGER NOT NULL" +
						");");
				db.execSQL("CREATE INDEX LAST_SELECT_IDX ON CANDIDATE_HISTORY(LAST_SELECT);");
				db.execSQL("CREATE UNIQUE INDEX CANDIDATE_KEY_CANDIDATE_IDX ON CANDIDATE_HISTORY(CANDIDATE_KEY,CANDIDATE);");

				// Must run before upgradeDBFrom2To3, which alters the RELATED_WORD table created
				// here.
				upgradeDBFrom1To2(db);
				upgradeDBFrom2To3(db);

				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each path runs in its own transaction, so a failing step rolls back the whole
			// upgrade.
			if (oldVersion == 1 && newVersion == 3) {
				db.beginTransaction();

				try {
					upgradeDBFrom1To2(db);

					upgradeDBFrom2To3(db);

					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
			}
			else if (oldVersion == 2 && newVersion == 3) {
				db.beginTransaction();

				try {
					upgradeDBFrom2To3(db);
					
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
			}
		}

		private void upgradeDBFrom1To2(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE RELATED_WORD(" +
					"PARENT TEXT NOT NULL," +
					"CHILD TEXT NOT NULL," +
					"LAST_UPDATE INTEGER NOT NULL" +
					");");
			db.execSQL("CREATE INDEX RELATED_WORD_LAST_UPDATE_IDX ON RELATED_WORD(LAST_UPDATE);");
			db.execSQL("CREATE UNIQUE INDEX RELATED_WORD_PARENT_CHILD_IDX ON RELATED_WORD(PARENT,CHILD);");
		}

		private void upgradeDBFrom2To3(SQLiteDatabase db) {
			// Existing rows get count 1 and a null type, so the English prefix lookups, which need
			// type 'E', never return rows from before this step.
			db.execSQL("ALTER TABLE CANDIDATE_HISTORY ADD COLUMN SELECT_COUNT INTEGER NULL DEFAULT 1");
			db.execSQL("ALTER TABLE CANDIDATE_HISTORY ADD COLUMN INPUT_METHOD_TYPE TEXT NULL");
			db.execSQL("ALTER TABLE RELATED_WORD ADD COLUMN UPDATE_COUNT INTEGER NULL DEFAULT 1");

			db.execSQL("CREATE UNIQUE INDEX CANDIDATE_KEY_LAST_TYPE_CANDIDATE_IDX ON CANDIDATE_HISTORY(CANDIDATE_KEY, LAST_SELECT DESC, INPUT_METHOD_TYPE, CANDIDATE);");
			db.execSQL("CREATE UNIQUE INDEX CANDIDATE_KEY_COUNT_LAST_TYPE_CANDIDATE_IDX ON CANDIDATE_HISTORY(CANDIDATE_KEY, SELECT_COUNT DESC, LAST_SELECT DESC, INPUT_METHOD_TYPE, CANDIDATE);");
			db.execSQL("CREATE UNIQUE INDEX RELATED_WORD_PARENT_LAST_CHILD_IDX ON RELATED_WORD(PARENT, LAST_UPDATE DESC, CHILD);");
			db.execSQL("CREATE UNIQUE INDEX RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX ON RELATED_WORD(PARENT, UPDATE_COUNT DESC, LAST_UPDATE DESC, CHILD);");
		}
	}

	/**
	 * These wrappers turn any failure of a Cursor call into CursorException, so callers catch one
	 * checked type.
	 */
	public static void cursorClose(Cursor cursor) throws CursorException {
		try {
			cursor.close();
		}
		catch (Throwable t) {
			throw new CursorException();
		}
	}

	public static String cursorGetString(Cursor cursor, int columnIndex) throws CursorException {
		try {
			return cursor.getString(columnIndex);
		}
		catch (Throwable t) {
			throw new CursorException();
		}
	}

	public static boolean cursorIsFirst(Cursor cursor) throws CursorException {
		try {
			return cursor.isFirst();
		}
		catch (Throwable t) {
			throw new CursorException();
		}
	}

	public static boolean cursorMoveToFirst(Cursor cursor) throws CursorException {
		try {
			return cursor.moveToFirst();
		}
		catch (Throwable t) {
			throw new CursorException();
		}
	}

	public static boolean cursorMoveToNext(Cursor cursor) throws CursorException {
		try {
			return cursor.moveToNext();
		}
		catch (Throwable t) {
			throw new CursorException();
		}
	}

	/**
	 * Open and health check come first, because establishDb compiles its statements only after any
	 * rebuild, against the database that will really be used.
	 */
	public DBHelper(Context context) {
		this.mArgument = new StringBuilder();

		this.establishDb(context);
		this.setDBAsAsynchronous();
	}

	/**
	 * Each stays null if compiling fails, and the methods using it then return -1, null or
	 * nothing.
	 */
	private SQLiteStatement insertCandidateHistorySQL;
	private SQLiteStatement updateCandidateHistorySQL;
	private SQLiteStatement insertRelatedWordSQL;
	private SQLiteStatement updateRelatedWordSQL;
	private SQLiteStatement deleteOldRelatedWordSQL;
	private SQLiteStatement deleteOldCandidateHistorySQL;
	private SQLiteStatement selectEnglishCandidateHistoryLikeSortBySelectCountSQL;
	private SQLiteStatement selectEnglishCandidateHistoryLikeSortByLastSelectSQL;

	/**
	 * Does nothing when a transaction is already open, so nesting is not counted and a single
	 * commitTransaction ends it.
	 */
	public void beginTransaction() {
		if (this.mDB != null && !this.mDB.inTransaction()) {
			try {
				this.mDB.beginTransaction();
			}
			catch (Throwable t) {}
		}
	}

	private boolean checkHealth() {
		if (this.mDB == null) {
			return false;
		}
		else {
			if (!this.checkTableStructure(DBHelper.DB_TABLE_CANDIDATE_HISTORY, 5)) {
				return false;
			}
			if (!this.checkTableStructure(DBHelper.DB_TABLE_RELATED_WORD, 4)) {
				return false;
			}
			/*
			 * index structure
			 * db version 1
			 * LAST_SELECT_IDX : 1
			 * CANDIDATE_KEY_CANDIDATE_IDX : 2
			 * db version 2
			 * RELATED_WORD_LAST_UPDATE_IDX : 1
			 * RELATED_WORD_PARENT_CHILD_IDX : 2
			 * db version 3
			 * CANDIDATE_KEY_LAST_TYPE_CANDIDATE_IDX : 4
			 * CANDIDATE_KEY_COUNT_LAST_TYPE_CANDIDATE_IDX : 5
			 * RELATED_WORD_PARENT_LAST_CHILD_IDX : 3
			 * RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX : 4
			 */
			if (!this.checkIndexStructure("LAST_SELECT_IDX", 1)) {
				return false;
			}
			if (!this.checkIndexStructure("CANDIDATE_KEY_CANDIDATE_IDX", 2)) {
				return false;
			}
			if (!this.checkIndexStructure("RELATED_WORD_LAST_UPDATE_IDX", 1)) {
				return false;
			}
			if (!this.checkIndexStructure("RELATED_WORD_PARENT_CHILD_IDX", 2)) {
				return false;
			}
			if (!this.checkIndexStructure("CANDIDATE_KEY_LAST_TYPE_CANDIDATE_IDX", 4)) {
				return false;
			}
			if (!this.checkIndexStructure("CANDIDATE_KEY_COUNT_LAST_TYPE_CANDIDATE_IDX", 5)) {
				return false;
			}
			if (!this.checkIndexStructure("RELATED_WORD_PARENT_LAST_CHILD_IDX", 3)) {
				return false;
			}
			if (!this.checkIndexStructure("RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX", 4)) {
				return false;
			}

			// Probe queries with key "A" and limit "1": only whether a cursor comes back matters,
			// not its rows.
			Cursor cusor = this.selectCandidateHistory("A", "1", true, false);
			if (cusor == null) {
				return false;
			}
			else {
				cusor.close();
			}

			cusor = this.selectRelatedWord("A", "1", true);
			if (cusor == null) {
				return false;
			}
			else {
				cusor.close();
			}

			return true;
		}
	}

	private boolean checkIndexStructure(String index, int expectedColumnCount) {
		Cursor result = null;

		try {
			// The name goes straight into the SQL text; only the fixed names from checkHealth are
			// passed.
			result = this.mDB.rawQuery("PRAGMA index_info(" + index + ")", null);
		}
		catch (Throwable t) {}

		if (result != null) {
			if (result.getCount() != expectedColumnCount) {
				result.close();

				return false;
			}
			else {
				result.close();

				return true;
			}
		}
		else {
			return false;
		}
	}

	private boolean checkTableStructure(String table, int expectedColumnCount) {
		Cursor result = null;

		try {
			result = this.mDB.rawQuery("PRAGMA table_info(" + table + ")", null);
		}
		catch (Throwable t) {}

		if (result != null) {
			if (result.getCount() != expectedColumnCount) {
				result.close();

				return false;
			}
			else {
				result.close();

				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * After this mDB is null, so the select methods return null and the transaction methods do
	 * nothing.
	 */
	public void cleanup() {
		if (this.mDB != null) {
			try {
				this.mDB.close();
			}
			catch (Throwable t) {}

			this.mDB = null;
		}
	}

	/**
	 * If marking success fails, the transaction is still ended, which rolls the writes back.
	 */
	public void commitTransaction() {
		if (this.mDB != null && this.mDB.inTransaction()) {
			try {
				this.mDB.setTransactionSuccessful();
			}
			catch (Throwable t) {
				try {
					this.mDB.endTransaction();
				}
				catch (Throwable t2) {}

				return;
			}
			
			try {
				this.mDB.endTransaction();
			}
			catch (Throwable t) {}
		}
	}

	/*
	 * return value definition:
	 * 	-1 --> fail
	 * 	 1 --> success
	 */
	public int deleteOldCandidateHistory(long lastSelect) {
		// Removes rows whose LAST_SELECT is strictly below the argument, e.g. 500 removes a row
		// stamped 499 and keeps 500.
		if (this.deleteOldCandidateHistorySQL != null) {
			try {
				this.deleteOldCandidateHistorySQL.bindLong(1, lastSelect);
				this.deleteOldCandidateHistorySQL.execute();
			}
			catch (Throwable t) {
				return -1;
			}

			return 1;
		}
		else {
			return -1;
		}
	}

	/*
	 * return value definition:
	 * 	-1 --> fail
	 * 	 1 --> success
	 */
	public int deleteOldRelatedWord(long lastUpdate) {
		if (this.deleteOldRelatedWordSQL != null) {
			try {
				this.deleteOldRelatedWordSQL.bindLong(1, lastUpdate);
				this.deleteOldRelatedWordSQL.execute();
			}
			catch (Throwable t) {
				return -1;
			}

			return 1;
		}
		else {
			return -1;
		}
	}

	private void establishDb(Context context) {
		if (this.mDB == null) {
			try {
				// A failure here leaves mDB null, so checkHealth fails and reCreateDB builds the
				// file path itself.
				this.mDB = new DBOpenHelper(context).getWritableDatabase();
			}
			catch (Throwable t) {}
		}

		if (!this.checkHealth()) {
			this.reCreateDB(context);
		}

		if (this.mDB != null) {
			/*
			 * DB_TABLE_CANDIDATE_HISTORY(
			 * 	CANDIDATE_KEY TEXT NOT NULL,
			 * 	CANDIDATE TEXT NOT NULL,
			 * 	LAST_SELECT INTEGER NOT NULL,
			 * 	SELECT_COUNT INTEGER NULL DEFAULT 1,
			 * 	INPUT_METHOD_TYPE TEXT NULL)
			 * DB_TABLE_RELATED_WORD(
			 * 	PARENT TEXT NOT NULL,
			 * 	CHILD TEXT NOT NULL,
			 * 	LAST_UPDATE INTEGER NOT NULL,
			 * 	UPDATE_COUNT INTEGER NULL DEFAULT 1)
			 */
			try {
				// Counts start at 1. The unique index on key and candidate makes a second insert
				// of the same pair throw, and the insert methods then return -1, so a caller can
				// fall back to the update method.
				this.insertCandidateHistorySQL = this.mDB.compileStatement("INSERT INTO CANDIDATE_HISTORY(CANDIDATE_KEY, CANDIDATE, LAST_SELECT, SELECT_COUNT, INPUT_METHOD_TYPE) VALUES (?, ?, ?, 1, ?)");
				this.insertRelatedWordSQL = this.mDB.compileStatement("INSERT INTO RELATED_WORD(PARENT, CHILD, LAST_UPDATE, UPDATE_COUNT) VALUES (?, ?, ?, 1)");
				this.updateCandidateHistorySQL = this.mDB.compileStatement("UPDATE CANDIDATE_HISTORY SET LAST_SELECT = ?, SELECT_COUNT = SELECT_COUNT + 1, INPUT_METHOD_TYPE = ? WHERE CANDIDATE = ? AND CANDIDATE_KEY = ?");
				this.updateRelatedWordSQL = this.mDB.compileStatement("UPDATE RELATED_WORD SET LAST_UPDATE = ?, UPDATE_COUNT = UPDATE_COUNT + 1 WHERE PARENT = ? AND CHILD = ?");
				this.deleteOldRelatedWordSQL = this.mDB.compileStatement("DELETE FROM RELATED_WORD WHERE LAST_UPDATE < ?");
				this.deleteOldCandidateHistorySQL = this.mDB.compileStatement("DELETE FROM CANDIDATE_HISTORY WHERE LAST_SELECT < ?");
				// The two prefix lookups only see rows marked 'E' and return just the single top
				// candidate.
				this.selectEnglishCandidateHistoryLikeSortBySelectCountSQL = this.mDB.compileStatement("SELECT CANDIDATE FROM CANDIDATE_HISTORY WHERE CANDIDATE_KEY LIKE ? AND INPUT_METHOD_TYPE = 'E' ORDER BY SELECT_COUNT DESC, LAST_SELECT DESC LIMIT 1");
				this.selectEnglishCandidateHistoryLikeSortByLastSelectSQL = this.mDB.compileStatement("SELECT CANDIDATE FROM CANDIDATE_HISTORY WHERE CANDIDATE_KEY LIKE ? AND INPUT_METHOD_TYPE = 'E' ORDER BY LAST_SELECT DESC LIMIT 1");
			}
			catch (Throwable t) {}
		}
	}

	public long insertCandidateHistory(String key, String candidate, boolean isEnglish) {
		long result = -1;

		if (this.insertCandidateHistorySQL != null) {
			try {
				// Keys are lowercased with the US locale here and in every candidate lookup, so
				// stored and searched keys match whatever case was typed. The candidate text is
				// kept as given.
				this.insertCandidateHistorySQL.bindString(1, key.toLowerCase(Locale.US));
				this.insertCandidateHistorySQL.bindString(2, candidate);
				this.insertCandidateHistorySQL.bindLong(3, ++this.mCurrentTime);
				if (isEnglish) {
					// The type code is "E" for English and "C" otherwise; the chineseOnly filter
					// matches 'C' and the prefix lookups match 'E'.
					this.insertCandidateHistorySQL.bindString(4, "E");
				}
				else {
					this.insertCandidateHistorySQL.bindString(4, "C");
				}

				result = this.insertCandidateHistorySQL.executeInsert();
			}
			catch (Throwable t) {}
		}

		return result;
	}

	public long insertRelatedWord(String parent, String child) {
		long result = -1;

		if (this.insertRelatedWordSQL != null) {
			try {
				this.insertRelatedWordSQL.bindString(1, parent);
				this.insertRelatedWordSQL.bindString(2, child);
				this.insertRelatedWordSQL.bindLong(3, ++this.mCurrentTime);

				result = this.insertRelatedWordSQL.executeInsert();
			}
			catch (Throwable t) {}
		}

		return result;
	}

	/**
	 * With no open database, the path is assumed to be the app's default databases folder;
	 * otherwise the real path is used. Reopening after deletion runs onCreate. dbReCreated is set
	 * even if the reopen fails.
	 */
	private void reCreateDB(Context context) {
		String currentDBPath;
		if (this.mDB == null) {
			currentDBPath = "/data/data/" + context.getPackageName() + "/databases/" + DBHelper.DB_NAME;
		}
		else {
			currentDBPath = this.mDB.getPath();
			this.cleanup();
		}

		File dbFile = new File(currentDBPath);
		dbFile.delete();

		try {
			this.mDB = new DBOpenHelper(context).getWritableDatabase();
		}
		catch (Throwable t) {}

		this.dbReCreated = true;
	}

	public Cursor selectCandidateHistory(String key, String limit, boolean sortByCount, boolean chineseOnly) {
		Cursor result = null;
		if (this.mDB != null) {
			// Quotes are doubled because the key is placed inside a SQL string literal, e.g. don't
			// becomes don''t.
			key = key.replaceAll("'", "''").toLowerCase(Locale.US);

			this.mArgument.setLength(0);
			this.mArgument.append("CANDIDATE_KEY = '").append(key).append("'");

			if (chineseOnly) {
				this.mArgument.append(" and INPUT_METHOD_TYPE = 'C'");
			}

			String sortBy;

			if (sortByCount) {
				sortBy = "SELECT_COUNT DESC, LAST_SELECT DESC";
			}
			else {
				sortBy = "LAST_SELECT DESC";
			}

			try {
				result = this.mDB.query(DBHelper.DB_TABLE_CANDIDATE_HISTORY, DBHelper.DB_TABLE_CANDIDATE_HISTORY_COLS, this.mArgument.toString(), null, null, null, sortBy, limit);
			}
			catch (Throwable t) {}
		}

		return result;
	}

	public Cursor selectLikeCandidateHistory(String key, String limit, boolean sortByCount, boolean chineseOnly) {
		Cursor result = null;
		if (this.mDB != null) {
			key = key.replaceAll("'", "''").toLowerCase(Locale.US);

			this.mArgument.setLength(0);
			this.mArgument.append("CANDIDATE_KEY >= '").append(key).append("' and CANDIDATE_KEY <'").append(key).append("\u00FF'");

			if (chineseOnly) {
				this.mArgument.append(" and INPUT_METHOD_TYPE = 'C'");
			}

			String sortBy;

			if (sortByCount) {
				sortBy = "SELECT_COUNT DESC, LAST_SELECT DESC";
			}
			else {
				sortBy = "LAST_SELECT DESC";
			}

			try {
				result = this.mDB.query(DBHelper.DB_TABLE_CANDIDATE_HISTORY, DBHelper.DB_TABLE_CANDIDATE_HISTORY_COLS, this.mArgument.toString(), null, null, null, sortBy, limit);
			}
			catch (Throwable t) {}
		}

		return result;
	}

	/**
	 * A trailing % turns the key into a LIKE prefix. simpleQueryForString throws when no row
	 * matches, so the result is then null.
	 */
	public String selectLikeEnglishCandidateHistory(String key, boolean sortByCount) {
		String result = null;

		if (this.selectEnglishCandidateHistoryLikeSortBySelectCountSQL != null && this.selectEnglishCandidateHistoryLikeSortByLastSelectSQL != null) {
			if (sortByCount) {
				try {
					this.selectEnglishCandidateHistoryLikeSortBySelectCountSQL.bindString(1, key.toLowerCase(Locale.US) + "%");

					result = this.selectEnglishCandidateHistoryLikeSortBySelectCountSQL.simpleQueryForString();
				}
				catch (Throwable t) {}
			}
			else {
				try {
					this.selectEnglishCandidateHistoryLikeSortByLastSelectSQL.bindString(1, key.toLowerCase(Locale.US) + "%");

					result = this.selectEnglishCandidateHistoryLikeSortByLastSelectSQL.simpleQueryForString();
				}
				catch (Throwable t) {}
			}
		}

		return result;
	}

	public Cursor selectRelatedWord(String parent, String limit, boolean sortByCount) {
		Cursor result = null;
		if (this.mDB != null) {
			// Parents are not lowercased here or in insertRelatedWord and updateRelatedWord, so
			// related-word lookups match case exactly.
			parent = parent.replaceAll("'", "''");

			this.mArgument.setLength(0);
			this.mArgument.append("PARENT = '").append(parent).append("'");

			String sortBy;

			if (sortByCount) {
				sortBy = "UPDATE_COUNT DESC, LAST_UPDATE DESC";
			}
			else {
				sortBy = "LAST_UPDATE DESC";
			}

			try {
				result = this.mDB.query(DBHelper.DB_TABLE_RELATED_WORD, DBHelper.DB_TABLE_RELATED_WORD_COLS, this.mArgument.toString(), null, null, null, sortBy, limit);
			}
			catch (Throwable t) {}
		}

		return result;
	}

	private void setDBAsAsynchronous() {
		if (this.mDB != null) {
			try {
				// With synchronous off, SQLite does not wait for the disk to sync on writes.
				this.mDB.execSQL("PRAGMA synchronous=OFF");
			}
			catch (Throwable t) {}
		}
	}

	/**
	 * Raises SELECT_COUNT by one, restamps the row and overwrites its type with the latest one. If
	 * no row has this key and candidate, nothing changes and no error is reported.
	 */
	public void updateCandidateHistory(String key, String candidate, boolean isEnglish) {
		if (this.updateCandidateHistorySQL != null) {
			try {
				this.updateCandidateHistorySQL.bindLong(1, ++this.mCurrentTime);
				if (isEnglish) {
					this.updateCandidateHistorySQL.bindString(2, "E");
				}
				else {
					this.updateCandidateHistorySQL.bindString(2, "C");
				}
				this.updateCandidateHistorySQL.bindString(3, candidate);
				this.updateCandidateHistorySQL.bindString(4, key.toLowerCase(Locale.US));

				this.updateCandidateHistorySQL.execute();
			}
			catch (Throwable t) {}
		}
	}

	/**
	 * Same pattern for a parent and child pair: new stamp, UPDATE_COUNT raised by one, and no
	 * effect when the pair is absent.
	 */
	public void updateRelatedWord(String parent, String child) {
		if (this.updateRelatedWordSQL != null) {
			try {
				this.updateRelatedWordSQL.bindLong(1, ++this.mCurrentTime);
				this.updateRelatedWordSQL.bindString(2, parent);
				this.updateRelatedWordSQL.bindString(3, child);

				this.updateRelatedWordSQL.execute();
			}
			catch (Throwable t) {}
		}
	}
}
