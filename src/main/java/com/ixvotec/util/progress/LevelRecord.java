/*
 * One parsed level entry, its fields filled in stored order.
 */
package com.ixvotec.util.progress;

public class LevelRecord {
	public int mId;
	public int mMid;
	public int score;
	public int star;
	public int speed;
	public int unlockFlag;
}
