/*
 * Immutable value for one row of the weapon table, filled by GameDBHelper.getWeapons in the order
 * sort, suit, grade, level, pos; its getters return the constructor's values unchanged.
 */
package com.ixrovo.braveheart;

/**
 * One saved weapon row: sort, suit, grade, level, pos.
 */
public class Weapon {
	private final int sort;
	private final int suit;
	private final int grade;
	private final int level;
	private final int pos;

	public Weapon(int sort, int suit, int grade, int level, int pos) {
		this.sort = sort;
		this.suit = suit;
		this.grade = grade;
		this.level = level;
		this.pos = pos;
	}

	public int getSort() {
		return sort;
	}

	public int getSuit() {
		return suit;
	}

	public int getGrade() {
		return grade;
	}

	public int getLevel() {
		return level;
	}

	public int getPos() {
		return pos;
	}
}
