/*
 * Exercises CandidateMap lookups and the DBHelper history and related-word database that the
 * service creates on start.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;

public class MapAndHistoryTest extends KeyboardHarness {
	@Test
	public void mapsAreChosenByTheKeysFirstTwoCharacters() throws Exception {
		start();
		final CandidateMap map = service.mCandidateMap;
		// Lookups ignore the key's case ("HOU" finds the same as "hou") and return the candidates
		// joined into one string.
		assertEquals("學殼", map.lookUp("hok", false, false, false, false).toString());
		assertEquals("好號豪毫", map.lookUp("HOU", false, false, false, false).toString());
		assertEquals("唔", map.lookUp("m", false, false, false, false).toString());
		assertEquals("一壹", map.lookUp("1", false, false, false, false).toString());
		// With the first two flags set, the extra characters 蠔号蚝 are added after the plain ones.
		assertEquals("好號豪毫蠔号蚝", map.lookUp("hou", true, true, false, false).toString());
		// hasRareCharacters is static and reflects only the most recent lookup, so the "ge" lookup
		// below resets it.
		assertTrue(CandidateMap.hasRareCharacters);
		assertEquals("蠔蚝", map.lookUpRare("hou", true, false, false, false).toString());
		map.lookUp("ge", true, false, false, false);
		assertFalse(CandidateMap.hasRareCharacters);
		// An unknown key gives an empty result rather than null.
		assertEquals("", map.lookUp("hoz", false, false, false, false).toString());
		// This six-argument form also records the matched key in mCandidateKeyMapKeys.
		assertEquals("唔", map.lookUp("m", false, false, true, true, 1).toString());
		assertEquals("m", map.mCandidateKeyMapKeys.get(0));
	}

	@Test
	public void historyCountsRepeatsAndABrokenDatabaseIsRebuilt() throws Exception {
		start();
		final DBHelper db = service.mDBHelper;
		// Inserting returns a positive row id; the same candidate under the key in another case
		// returns -1, the value SQLiteDatabase.insert returns on failure.
		assertTrue(db.insertCandidateHistory("hou", "號", false) > 0);
		assertTrue(db.insertCandidateHistory("hou", "好", false) > 0);
		assertEquals(-1, db.insertCandidateHistory("HOU", "號", false));
		// After the update, 號 is the first row of the first query; with the third argument false,
		// both rows come back.
		db.updateCandidateHistory("HOU", "號", false);
		Cursor cursor = db.selectCandidateHistory("hou", "5", true, true);
		assertTrue(cursor.moveToFirst());
		assertEquals("號", cursor.getString(1));
		cursor = db.selectCandidateHistory("hou", "5", false, true);
		assertTrue(cursor.moveToFirst());
		assertEquals(2, cursor.getCount());
		// English entries match by prefix, so "hoe" finds hoenggong while "hou" finds nothing.
		db.insertCandidateHistory("hoenggong", "hoenggong", true);
		assertEquals("hoenggong", db.selectLikeEnglishCandidateHistory("hoe", true));
		assertNull(db.selectLikeEnglishCandidateHistory("hou", true));
		assertFalse(db.dbReCreated);
		// Dropping an index from the private mDB damages the schema; a new DBHelper then reports
		// that it recreated the database, starting from empty history that accepts inserts again.
		final android.database.sqlite.SQLiteDatabase raw = (android.database.sqlite.SQLiteDatabase) field(db, "mDB");
		raw.execSQL("DROP INDEX LAST_SELECT_IDX");
		db.cleanup();
		final DBHelper rebuilt = new DBHelper(app());
		assertTrue(rebuilt.dbReCreated);
		assertEquals(0, rebuilt.selectCandidateHistory("hou", "5", true, false).getCount());
		assertTrue(rebuilt.insertCandidateHistory("hou", "好", false) > 0);
	}
}
