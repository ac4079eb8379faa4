package app.core.objects;

import java.util.ArrayList;

/**
 * Layout facts of one line in an action list: how deep it is nested, the types of the blocks that
 * are open around it (0 if, else and event body, 1 repeat, 2 file-if, 4 hold key), whether it
 * sticks to the line above, and an error code (0 none, 10 else without if, 11 if without end,
 * 30 hold key without its end).
 */
public class ActionListItemInfo {

	private int level = 0;
	private boolean stickToTop = false;
	private int errorCode = 0;
	private ArrayList<Integer> levelTypes = new ArrayList<>();

	public ActionListItemInfo() {
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isStickToTop() {
		return stickToTop;
	}

	public void setStickToTop(boolean stickToTop) {
		this.stickToTop = stickToTop;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Stores a copy, because the caller keeps changing its list while it walks the actions.
	 */
	public void copyLevelTypes(ArrayList<Integer> levelTypes) {
		this.levelTypes = new ArrayList<>(levelTypes);
	}

	public ArrayList<Integer> getLevelTypes() {
		return levelTypes;
	}
}
