package com.ixrovo.braveheart;

/**
 * One saved skill row: actor id, skill position, status.
 */
public class SkillData {
	private final int actorId;
	private final int skillPos;
	private final int status;

	public SkillData(int actorId, int skillPos, int status) {
		this.actorId = actorId;
		this.skillPos = skillPos;
		this.status = status;
	}

	public int getActorId() {
		return actorId;
	}

	/**
	 * Spelled with a lower-case s; callers must use this exact name.
	 */
	public int getskillPos() {
		return skillPos;
	}

	public int getStatus() {
		return status;
	}
}
