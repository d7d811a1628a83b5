/*
 * Opens the game's SQLite save and reads it back as typed values. Each getter runs a fixed select
 * through readRows, which turns the cursor into an int matrix ordered by rowid, then maps each row
 * to a value object column by column. An empty table yields null rather than an empty list. Any
 * version change drops all four tables and recreates them, so saved progress is lost on upgrade.
 */
package com.ixrovo.braveheart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The game's saved progress: level, players, skills and weapons. Each list comes back in insertion
 * order, or null when its table holds no row.
 */
public class GameDBHelper extends SQLiteOpenHelper {

	public GameDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables have no key or constraint, so duplicate rows are kept and the getters return
		// all of them.
		db.execSQL("create table level (level integer)");
		db.execSQL("create table player (actor_id integer, level integer, exp integer, position integer)");
		db.execSQL("create table skill (actor_id integer, skill_pos integer, status integer)");
		db.execSQL("create table weapon (sort integer, suit integer, grade integer, level integer, pos integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists level");
		db.execSQL("drop table if exists player");
		db.execSQL("drop table if exists skill");
		db.execSQL("drop table if exists weapon");
		// Recreates the empty schema after the drops; without it the next read would fail on
		// missing tables.
		onCreate(db);
	}

	/** The level saved last; 1 when none is saved. */
	public int getCurrentLevel() {
		int[][] rows = readRows("select level from level", 1);
		// Takes the last row, so with levels 1, 3, 2 inserted in that order the result is 2.
		return rows == null ? 1 : rows[rows.length - 1][0];
	}

	public ArrayList<ExData> getPlayers() {
		int[][] rows = readRows("select actor_id, level, exp, position from player", 4);
		if (rows == null) {
			return null;
		}
		ArrayList<ExData> players = new ArrayList<ExData>();
		for (int[] row : rows) {
			players.add(new ExData(row[0], row[1], row[2], row[3]));
		}
		return players;
	}

	public ArrayList<SkillData> getSkills() {
		int[][] rows = readRows("select actor_id, skill_pos, status from skill", 3);
		if (rows == null) {
			return null;
		}
		ArrayList<SkillData> skills = new ArrayList<SkillData>();
		for (int[] row : rows) {
			skills.add(new SkillData(row[0], row[1], row[2]));
		}
		return skills;
	}

	public ArrayList<Weapon> getWeapons() {
		int[][] rows = readRows("select sort, suit, grade, level, pos from weapon", 5);
		if (rows == null) {
			return null;
		}
		ArrayList<Weapon> weapons = new ArrayList<Weapon>();
		for (int[] row : rows) {
			weapons.add(new Weapon(row[0], row[1], row[2], row[3], row[4]));
		}
		return weapons;
	}

	/** The rows of the query in insertion order, columns as ints; null when there is none. */
	private int[][] readRows(String select, int columns) {
		// The select must carry no order by or limit of its own, since order by rowid is appended
		// to its text.
		Cursor cursor = getReadableDatabase().rawQuery(select + " order by rowid", null);
		try {
			if (cursor.getCount() == 0) {
				return null;
			}
			int[][] rows = new int[cursor.getCount()][columns];
			// j reads the select's columns by position, so columns must match the number of
			// columns the select lists.
			for (int i = 0; cursor.moveToNext(); i++) {
				for (int j = 0; j < columns; j++) {
					rows[i][j] = cursor.getInt(j);
				}
			}
			return rows;
		} finally {
			cursor.close();
		}
	}
}
