/*
 * Immutable value for one row of the player table, built by GameDBHelper.getPlayers with the
 * columns in select order; each getter returns its constructor argument unchanged.
 */
package com.ixrovo.braveheart;

/**
 * One saved player row: actor id, level, exp, position.
 */
public class ExData {
	private final int actorId;
	private final int level;
	private final int exp;
	private final int position;

	public ExData(int actorId, int level, int exp, int position) {
		this.actorId = actorId;
		this.level = level;
		this.exp = exp;
		this.position = position;
	}

	public int getActorId() {
		return actorId;
	}

	public int getLevel() {
		return level;
	}

	public int getExp() {
		return exp;
	}

	public int getPosition() {
		return position;
	}
}
