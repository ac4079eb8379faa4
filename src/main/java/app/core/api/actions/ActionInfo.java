/*
 * Holds the metadata for one entry in an action catalogue. An entry is either a category node,
 * created by the two constructors that set isCatNode, or an action entry identified by a type
 * string or a window class and optionally flagged as an event. Category numbers are the int
 * constants below. getCategoryName turns them into localized labels through Messages, and toString
 * joins that label with the entry name. The action, arguments, icon and category name are plain
 * fields filled by constructors or setters, and nothing here checks that they agree with each
 * other.
 */
package app.core.api.actions;

import app.frames.Messages;

import javafx.scene.image.ImageView;

public class ActionInfo {

	/**
	 * Category ids are matched in getCategoryName; any number without a case there, including
	 * plug-in ids, gets a "Plug-in" label instead.
	 */
	public static final int CAT_RUN = 1;
	public static final int CAT_NAV = 2;
	public static final int CAT_INPUT = 3;
	public static final int CAT_MEDIA = 4;
	public static final int CAT_UTILITY = 5;

	public static final int CAT_OBS = 6;
	public static final int CAT_SLOBS = 7;
	public static final int CAT_XSPLIT = 8;
	public static final int CAT_SPOTIFY = 9;
	public static final int CAT_TWITTER = 10;
	public static final int CAT_TWITCH = 11;
	public static final int CAT_LOGIC = 12;
	public static final int CAT_VISUALS = 13;
	public static final int CAT_HTTP = 14;
	public static final int CAT_PHILIPS_HUE = 15;
	public static final int CAT_FILE = 16;
	public static final int CAT_STATES = 17;
	
	/**
	 * Only the String-type constructors set this; entries built with a window class, and category
	 * nodes, keep it null.
	 */
	private String type;
	private int cat;
	/**
	 * Only used by getCategoryName for categories outside the built-in cases, and only set here by
	 * the five-argument constructor or setCatName.
	 */
	private String catName;
	private String name;
	private BaseAction action;
	private Class<?> actionWindowClass;
	/**
	 * True marks a grouping node rather than a selectable action; set by the two constructors
	 * without a type or window class.
	 */
	private boolean isCatNode;
	private ImageView catIcon;
	/**
	 * Stays null until setArguments is called; no constructor fills it.
	 */
	private Object[] arguments;
	private boolean isEvent = false;

	public ActionInfo(String name, int cat, String type) {
		this.type = type;
		this.name = name;
		this.cat = cat;
	}

	public ActionInfo(String name, int cat, String type, boolean isEvent) {
		this.type = type;
		this.name = name;
		this.cat = cat;
		this.isEvent = isEvent;
	}
	
	public ActionInfo(String name, int cat, Class<?> classOfWindowToShow) {
		this.actionWindowClass = classOfWindowToShow;
		this.name = name;
		this.cat = cat;
	}
	
	public ActionInfo(String name, int cat, String catName, Class<?> classOfWindowToShow, boolean isEvent) {
		this.actionWindowClass = classOfWindowToShow;
		this.name = name;
		this.cat = cat;
		this.catName = catName;
		this.isEvent = isEvent;
	}
	
	public ActionInfo(String name, int cat, Class<?> classOfWindowToShow, boolean isEvent) {
		this.actionWindowClass = classOfWindowToShow;
		this.name = name;
		this.cat = cat;
		this.isEvent = isEvent;
	}
	
	/**
	 * Category-node form: type, window class and icon all remain null.
	 */
	public ActionInfo(String name, int cat) {
		this.isCatNode = true;
		this.name = name;
		this.cat = cat;
	}

	public ActionInfo(String name, int cat, ImageView catIcon) {
		this.isCatNode = true;
		this.name = name;
		this.cat = cat;
		this.catIcon = catIcon;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BaseAction getAction() {
		return action;
	}

	public void setAction(BaseAction action) {
		this.action = action;
	}

	public boolean isCatNode() {
		return isCatNode;
	}

	public void setCatNode(boolean isCatNode) {
		this.isCatNode = isCatNode;
	}

	public ImageView getCatIcon() {
		return catIcon;
	}

	public void setCatIcon(ImageView catIcon) {
		this.catIcon = catIcon;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public Class<?> getActionWindowClass() {
		return actionWindowClass;
	}

	public void setActionWindowClass(Class<?> actionWindowClass) {
		this.actionWindowClass = actionWindowClass;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * entry.
	 */
	public Object[] getArgs() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public boolean isEvent() {
		return isEvent;
	}

	public void setEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	/**
	 * Built-in categories map to message keys. Any other number gets a plug-in label. For example,
	 * cat 9 with no catName gives "Plug-in (9)".
	 */
	public String getCategoryName() {
		switch (cat) {
			case ActionInfo.CAT_RUN:
				return Messages.getString("ActionCat.run");
			case ActionInfo.CAT_NAV:
				return Messages.getString("ActionCat.nav");
			case ActionInfo.CAT_INPUT:
				return Messages.getString("ActionCat.input");
			case ActionInfo.CAT_MEDIA:
				return Messages.getString("ActionCat.media");
			case ActionInfo.CAT_UTILITY:
				return Messages.getString("ActionCat.utility");
			case ActionInfo.CAT_TWITTER:
				return Messages.getString("ActionCat.twitter");
			case ActionInfo.CAT_VISUALS:
				return Messages.getString("ActionCat.visuals");
			case ActionInfo.CAT_HTTP:
				return Messages.getString("ActionCat.http");
			case ActionInfo.CAT_PHILIPS_HUE:
				return Messages.getString("ActionCat.philips_hue");
			case ActionInfo.CAT_STATES:
				return Messages.getString("ActionCat.states");
			case ActionInfo.CAT_OBS:
				return Messages.getString("ActionCat.obs");
			case ActionInfo.CAT_SLOBS:
				return Messages.getString("ActionCat.slobs");
			case ActionInfo.CAT_XSPLIT:
				return Messages.getString("ActionCat.xsplit");
			case ActionInfo.CAT_TWITCH:
				return Messages.getString("ActionCat.twitch");
			case ActionInfo.CAT_LOGIC:
				return Messages.getString("ActionCat.logic");
			case ActionInfo.CAT_FILE:
				return Messages.getString("ActionCat.file");
			default: {
				// A blank or whitespace-only catName falls back to the number, e.g. cat 42 with
				// catName "  " gives "Plug-in (42)", while catName "Lights" gives "Plug-in
				// (Lights)".
				if (catName == null || catName.trim().isEmpty()) {
					return "Plug-in (" + cat + ")";
				}
				return "Plug-in (" + catName + ")";
			}
		}
	}
	
	@Override
	public String toString() {
		// For example, cat 1 with name "Open" gives the run label, then " - Open"; a null name
		// prints as "null".
		return getCategoryName() + " - " + name;
	}
	
}
