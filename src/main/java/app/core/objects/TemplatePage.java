/*
 * Holds one page of a button grid: a fixed 15×15 array of TouchObject cells indexed [column][row],
 * of which most grid methods use only the first columns×rows, plus page-wide layout, navigation,
 * activation and graphics settings. fromJson and loadFromFile fill the page from JSON. They accept
 * either a flat list of touch objects or a nested 15×15 button array, and the presence of the
 * button array key decides which one is read. toJson always writes the nested 15×15 form, while
 * toJsonForMobile writes only the visible rows and columns and fewer settings. save writes a .tml
 * file named after the title and then posts a refresh event on its own thread, and create seeds a
 * new page with default buttons before saving.
 */
package app.core.objects;

import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicSetButtonState;
import app.categories.navigation.GoToPageAction;
import app.categories.navigation.OpenUrlAction;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.localevents.RefreshPageManagerEvent;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.Json;
import app.utils.PubSub;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance has every cell of both the flat list and the grid filled with a fresh
 * TouchObject, so grid methods call cell methods without null checks until cleanup sets both
 * structures to null.
 */
public class TemplatePage {
	/**
	 * JSON keys of the saved page format. Stored files depend on these exact strings, so changing
	 * one means existing files no longer supply that value.
	 */
	private static final String KEY_PERF_BACKGROUND_COLOR = "BG";
	private static final String KEY_PERF_BACKGROUND_IMAGE = "BGI";
	private static final String KEY_PERF_MAXIMIZE = "MAX";
	private static final String KEY_BUTTON_ARRAY = "BUTTONS";
	private static final String KEY_ID = "KEY_ID";
	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_ROWS = "KEY_ROWS";
	private static final String KEY_COLUMNS = "KEY_COLUMNS";
	private static final String KEY_TOUCH_OBJECTS = "KEY_TOUCH_OBJECTS";
	private static final String KEY_VERSION = "VERSION";
	private static final String KEY_BUTTON_MARGIN = "BTN_MARGIN";
	private static final String KEY_FIELD_MARGIN = "kFM";
	private static final String KEY_PAGE_ORIENTATION = "PO";
	private static final String KEY_GROUP_BUTTONS = "kGB";
	private static final String KEY_BLOCK_NAVIGATION = "kBN";
	private static final String KEY_ACTIVATION_TYPE = "kATY";
	private static final String KEY_ACTIVATION_TOKEN = "kATO";
	private static final String KEY_EXIT_NAVIGATION_ANIMATION = "kENA";
	private static final String KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID = "GUid";
	private static final String KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA = "GUdata";

	/**
	 * Size of the flat list, 10 × 11 = 110 entries. The constructor creates it at this size and
	 * both cleanup methods walk exactly this many entries.
	 */
	public static final int COUNT_TOUCH_OBJECTS = 10 * 11;

	/**
	 * Return codes shared by fromJson and loadFromFile.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR_LOADING_FROM_FILE_CORRUPT_JSON = 301;
	public static final int ERROR_LOADING_FROM_FILE_GENERIC = 302;
	public static final int ERROR_LOADING_FROM_FILE_FILE_DOES_NOT_EXIST = 303;

	/**
	 * Flat list used by the older page format. Serialization and the grid methods work on
	 * buttonCollection instead.
	 */
	private ArrayList<TouchObject> touchObjects;
	/**
	 * Indexed [x][y], that is [column][row], and always 15 in both dimensions whatever rows and
	 * columns say.
	 */
	private TouchObject[][] buttonCollection = new TouchObject[15][15];

	private String title;
	private String id;
	/**
	 * The same 2 × 4 defaults are used by fromJson when the keys are missing.
	 */
	private int rows = 2;
	private int columns = 4;
	/**
	 * A new page starts with GREY282828, while fromJson falls back to GREY1E1E1E when the color
	 * key is absent.
	 */
	private Color backgroundColor = ColorUtil.GREY282828;
	private boolean shouldMaximizeButtons = false;
	private boolean shouldGroupButtons = false;
	private double buttonMargin = 1;
	private int fieldMargin = 0;

	/**
	 * Activation modes. getActivationTypeString and setActivationByName map them to localized
	 * labels, and any value not listed is shown and stored as none.
	 */
	public static final int ACTIVATION_TYPE_NONE = 0;
	public static final int ACTIVATION_TYPE_FILENAME = 1;
	public static final int ACTIVATION_TYPE_TITLE = 2;
	public static final int ACTIVATION_DEFAULT = 3;
	public static final int ACTIVATION_BLOCK = 4;

	private String backgroundName = "";
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT = 2;
	private int orientation = ORIENTATION_LANDSCAPE;

	/**
	 * Set to true by fromJson when the page was read from the flat list format.
	 */
	private boolean isOldPage = false;

	private int activationType = ACTIVATION_TYPE_NONE;
	private String activationToken = "";

	private int pageNavigationExitAnimationId = 0;
	private boolean shouldBlockPageNavigation = false;

	/**
	 * Keeps -1 and "" unless fromJson finds the matching keys or a setter is called.
	 */
	private int graphicsUpgradeId = -1;
	private String graphicsUpgradeData = "";

	public TemplatePage() {
		touchObjects = new ArrayList<>();
		for (int i = 0; i < COUNT_TOUCH_OBJECTS; i++) {
			touchObjects.add(new TouchObject());
		}

		for (int i = 0; i < buttonCollection.length; i++) {
			for (int j = 0; j < buttonCollection[i].length; j++) {
				buttonCollection[i][j] = new TouchObject();
			}
		}
	}

	/**
	 * Calls cleanup on every cell, then drops both grids. After this call every grid accessor and
	 * grid loop fails with a NullPointerException, so the page must not be used again. A second
	 * call skips both loops because of the null checks.
	 */
	public void cleanup() {
		if (touchObjects != null) {
			for (int i = 0; i < COUNT_TOUCH_OBJECTS; i++) {
				TouchObject obj = touchObjects.get(i);
				obj.cleanup();
			}
		}

		if (buttonCollection != null) {
			for (int i = 0; i < buttonCollection.length; i++) {
				for (int j = 0; j < buttonCollection[i].length; j++) {
					TouchObject obj = buttonCollection[i][j];
					obj.cleanup();
				}
			}
		}

		// Nulling happens only after every cell has been cleaned, so no cell is left without its
		// cleanup call.
		touchObjects = null;
		buttonCollection = null;
	}

	/**
	 * Unlike cleanup, this keeps both grids and their cells, so it can run repeatedly and the page
	 * stays usable.
	 */
	public void softCleanUp() {
		if (this.touchObjects != null) {
			for (int i = 0; i < COUNT_TOUCH_OBJECTS; i++) {
				TouchObject obj = this.touchObjects.get(i);
				obj.softCleanup();
			}
		}

		if (this.buttonCollection != null) {
			for (int i = 0; i < this.buttonCollection.length; i++) {
				for (int j = 0; j < this.buttonCollection[i].length; j++) {
					TouchObject obj = this.buttonCollection[i][j];
					obj.softCleanup();
				}
			}
		}
	}

	/**
	 * Reads the scalar settings through the Json wrapper with defaults, then parses the same text
	 * again as a JSONObject to reach the cell arrays. A JSONException returns
	 * ERROR_LOADING_FROM_FILE_CORRUPT_JSON, and any fields assigned before the failure keep their
	 * new values.
	 */
	public int fromJson(String jsonString) {
		TouchObject newTouchObject;
		Json json;

		try {
			json = new Json(jsonString);

			this.title = json.getString(KEY_TITLE);
			this.id = json.getString(KEY_ID);
			this.rows = json.getInt(KEY_ROWS, 2);
			this.columns = json.getInt(KEY_COLUMNS, 4);
			this.orientation = json.getInt(KEY_PAGE_ORIENTATION, ORIENTATION_LANDSCAPE);
			this.backgroundColor = new Color(json.getInt(KEY_PERF_BACKGROUND_COLOR, ColorUtil.GREY1E1E1E.getRGB()));
			this.shouldMaximizeButtons = json.getBoolean(KEY_PERF_MAXIMIZE, false);
			this.shouldGroupButtons = json.getBoolean(KEY_GROUP_BUTTONS, false);
			this.shouldBlockPageNavigation = json.getBoolean(KEY_BLOCK_NAVIGATION, false);
			this.activationType = json.getInt(KEY_ACTIVATION_TYPE, ACTIVATION_TYPE_NONE);
			this.activationToken = json.getString(KEY_ACTIVATION_TOKEN, "");
			this.pageNavigationExitAnimationId = json.getInt(KEY_EXIT_NAVIGATION_ANIMATION, 0);
			this.backgroundName = json.getString(KEY_PERF_BACKGROUND_IMAGE, "");
			this.buttonMargin = json.getDouble(KEY_BUTTON_MARGIN, 1);
			this.fieldMargin = json.getInt(KEY_FIELD_MARGIN, 0);

			// These two are only assigned when present, so an absent key leaves the current values
			// in place rather than resetting them.
			if (json.has(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID)) {
				setGraphicsUpgradeId(json.getInt(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID));
			}

			if (json.has(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA)) {
				setGraphicsUpgradeData(json.getString(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA));
			}

			// A second parse gives direct JSONArray access for the cell data.
			JSONObject jsonObject = new JSONObject(jsonString);
			// Without the button array key, the page uses the flat format: one array whose entries
			// are either JSON strings or nested objects, in reading order.
			if (!jsonObject.has(KEY_BUTTON_ARRAY)) {
				JSONArray touchObjectsArray = jsonObject.getJSONArray(KEY_TOUCH_OBJECTS);

				for (int i = 0; i < touchObjectsArray.length(); i++) {
					newTouchObject = null;

					try {
						// A string entry of "{}" marks an empty cell, which keeps the
						// constructor's default object.
						if (!(((String) touchObjectsArray.get(i)).equals("{}"))) {
							newTouchObject = TouchObject.fromJsonString((String) touchObjectsArray.get(i));
							touchObjects.set(i, newTouchObject);
						}
					} catch (ClassCastException e) {
						if (touchObjectsArray.getJSONObject(i).length() != 0) {
							newTouchObject = TouchObject.fromJsonString(touchObjectsArray.get(i).toString());
							touchObjects.set(i, newTouchObject);
						}
					}

					// x is i modulo columns and y is i divided by columns, so the flat index is
					// read row by row. For example, with 4 columns, i = 9 gives x = 1 and y = 2.
					// This relies on columns being positive.
					int x = i - ((i / columns) * columns);
					int y = i / columns;

					// Cells whose position falls outside 15×15 are kept only in the flat list. For
					// example, with 4 columns, i = 64 gives y = 16, so that cell is not placed in
					// the grid.
					if (newTouchObject != null && x < 15 && y < 15) {
						buttonCollection[x][y] = newTouchObject;
					}
				}

				isOldPage = true;
			} else {

				// Nested format: 15 arrays, one per row i, each with 15 objects, one per column j.
				// Each is stored as [j][i] to match the grid's [column][row] indexing. If a row or
				// cell is missing, getJSONArray or getJSONObject throws a JSONException, which
				// ends loading with the corrupt JSON code.
				JSONArray buttonArray = jsonObject.getJSONArray(KEY_BUTTON_ARRAY);

				if (buttonArray != null) {
					for (int i = 0; i < 15; i++) {
						for (int j = 0; j < 15; j++) {
							JSONObject buttonJson = buttonArray.getJSONArray(i).getJSONObject(j);
							// Empty objects leave the default cell from the constructor.
							if (buttonJson != null && !buttonJson.toString().equals("{}")) {
								buttonCollection[j][i] = TouchObject.fromJson(buttonJson);
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			return ERROR_LOADING_FROM_FILE_CORRUPT_JSON;
		}
		json = null;
		return SUCCESS;
	}

	/**
	 * Returns ERROR_LOADING_FROM_FILE_FILE_DOES_NOT_EXIST when the file is absent,
	 * ERROR_LOADING_FROM_FILE_GENERIC when reading fails, and otherwise the result of fromJson.
	 * The bytes are decoded as UTF-8, matching saveToFile.
	 */
	public int loadFromFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return ERROR_LOADING_FROM_FILE_FILE_DOES_NOT_EXIST;
		}
		Path path = Paths.get(filePath);

		int result;

		try {
			String fileContent = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			result = this.fromJson(fileContent);
			// The file name takes priority over the stored title. For example, Games.tml holding
			// the title Old ends with the title Games. This step also runs when fromJson reported
			// corrupt JSON, and replace removes every occurrence of ".tml" in the name.
			if (!file.getName().equals(this.title + ".tml")) {
				this.title = file.getName().replace(".tml", "");
			}
		} catch (IOException e) {
			return ERROR_LOADING_FROM_FILE_GENERIC;
		}

		return result;
	}

	/**
	 * Returns false only on an IOException, and the caller decides how to report it.
	 */
	private boolean saveToFile(String filePath) {
		File file = new File(filePath);
		try {
			String page = this.toJsonString();

			FileUtils.writeStringToFile(file, page, "UTF-8");
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	public String toJsonString() {
		return this.toJson().toString();
	}

	/**
	 * Always writes version 2 and the full 15×15 button array, so reading the output back goes
	 * through the nested-format branch of fromJson. Null or empty cells become {}. The outer array
	 * is rows and the inner array is columns, the reverse of the grid's index order.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put(KEY_VERSION, 2);
		jsonObject.put(KEY_TITLE, this.title);
		jsonObject.put(KEY_ID, this.id);
		jsonObject.put(KEY_ROWS, this.rows);
		jsonObject.put(KEY_COLUMNS, this.columns);
		jsonObject.put(KEY_PERF_BACKGROUND_COLOR, this.backgroundColor.getRGB());
		jsonObject.put(KEY_PERF_MAXIMIZE, this.shouldMaximizeButtons);
		jsonObject.put(KEY_GROUP_BUTTONS, this.shouldGroupButtons);
		jsonObject.put(KEY_BUTTON_MARGIN, this.buttonMargin);
		jsonObject.put(KEY_FIELD_MARGIN, this.fieldMargin);
		jsonObject.put(KEY_PERF_BACKGROUND_IMAGE, this.backgroundName);
		jsonObject.put(KEY_PAGE_ORIENTATION, this.orientation);
		jsonObject.put(KEY_ACTIVATION_TYPE, this.activationType);
		jsonObject.put(KEY_ACTIVATION_TOKEN, this.activationToken);
		jsonObject.put(KEY_EXIT_NAVIGATION_ANIMATION, this.pageNavigationExitAnimationId);
		jsonObject.put(KEY_BLOCK_NAVIGATION, shouldBlockPageNavigation);
		jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID, graphicsUpgradeId);
		jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA, graphicsUpgradeData);

		JSONArray buttonArray = new JSONArray();

		for (int i = 0; i < 15; i++) {
			JSONArray row = new JSONArray();
			for (int j = 0; j < 15; j++) {
				TouchObject touch = buttonCollection[j][i];
				if (touch != null && !touch.isEmpty()) {
					row.put(touch.toJson(false, false));
				} else {
					row.put(new JSONObject());
				}
			}
			buttonArray.put(row);
		}

		jsonObject.put(KEY_BUTTON_ARRAY, buttonArray);

		return jsonObject;
	}

	/**
	 * Leaves out activation, exit animation and navigation blocking. The button array covers only
	 * the first rows × columns cells, each written through the cell's own mobile serializer.
	 */
	public JSONObject toJsonForMobile() {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put(KEY_VERSION, 2);
		jsonObject.put(KEY_TITLE, this.title);
		jsonObject.put(KEY_ID, this.id);
		jsonObject.put(KEY_ROWS, this.rows);
		jsonObject.put(KEY_COLUMNS, this.columns);
		jsonObject.put(KEY_PERF_BACKGROUND_COLOR, this.backgroundColor.getRGB());
		jsonObject.put(KEY_PERF_MAXIMIZE, this.shouldMaximizeButtons);
		jsonObject.put(KEY_GROUP_BUTTONS, this.shouldGroupButtons);
		jsonObject.put(KEY_BUTTON_MARGIN, this.buttonMargin);
		jsonObject.put(KEY_FIELD_MARGIN, this.fieldMargin);
		jsonObject.put(KEY_PERF_BACKGROUND_IMAGE, this.backgroundName);
		jsonObject.put(KEY_PAGE_ORIENTATION, this.orientation);
		jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID, graphicsUpgradeId);
		jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA, graphicsUpgradeData);

		JSONArray buttonArray = new JSONArray();

		for (int i = 0; i < this.rows; i++) {
			JSONArray row = new JSONArray();
			for (int j = 0; j < this.columns; j++) {
				TouchObject touch = buttonCollection[j][i];
				if (touch != null && !touch.isEmpty()) {
					row.put(touch.toJsonForMobile());
				} else {
					row.put(new JSONObject());
				}
			}
			buttonArray.put(row);
		}

		jsonObject.put(KEY_BUTTON_ARRAY, buttonArray);

		return jsonObject;
	}

	/**
	 * Returns the live array, not a copy, so writes through it change the page directly.
	 */
	public TouchObject[][] getTouchObjectsGrid() {
		return this.buttonCollection;
	}

	public TouchObject getTouchObject(int gridX, int gridY) {
		return this.buttonCollection[gridX][gridY];
	}

	/**
	 * Replaces the cell outright. The old object gets no cleanup call here.
	 */
	public void updateTouchObject(int x, int y, TouchObject updatedTouchObject) {
		this.buttonCollection[x][y] = updatedTouchObject;
	}

	public TouchObject getTouchObject(GridLocation loc) {
		return this.buttonCollection[loc.x][loc.y];
	}

	/**
	 * The target is <pages dir>/<title>.tml, so renaming the title and saving creates a separate
	 * file.
	 */
	public void save() {
		System.out.println("Saving page " + this.title);

		String filePath = Api.getPagesDir() + File.separator + this.title + ".tml";
		File file = new File(filePath);
		// A new id from the current time in milliseconds is assigned only when this title's file
		// does not exist yet. Saving an existing file keeps its id. If the file cannot be created,
		// the method returns without writing and without posting the refresh event.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
				this.id = Long.toString(System.currentTimeMillis());
			} catch (IOException e) {
				return;
			}
		}

		// A failed write shows a message, but the refresh event below is still posted.
		if (!this.saveToFile(filePath)) {
			MessageUtil.showInfoMessage(Messages.getString("Msg.Could_not_save_page"));
		}

		// The event is posted on a new thread, so the caller does not wait for subscribers. The
		// anonymous class reads the title when the thread runs, not when save was called.
		Thread refreshPageManager = new Thread(new Runnable() {

			@Override
			public void run() {
				PubSub.get().post(new RefreshPageManagerEvent(TemplatePage.this.title));
			}
		});
		refreshPageManager.start();
	}

	/**
	 * Writes the same JSON into a temp subfolder of the pages directory. When that temp file is
	 * new, this also replaces the page's own id. The write result is ignored, so the returned file
	 * may be stale. Null is returned only when the file could not be created.
	 */
	public File saveTemporaryVersion() {

		String filePath = Api.getPagesDir() + File.separator + "temp" + File.separator + this.title + ".tml";
		File file = new File(filePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
				this.id = Long.toString(System.currentTimeMillis());
			} catch (IOException e) {
				return null;
			}
		}

		this.saveToFile(filePath);

		return file;

	}

	/**
	 * A null title does nothing, not even a save. "(main)", matched case-insensitively, gets
	 * maximized buttons, three link buttons and a toggle example. Any other title optionally gets
	 * a back button. Every non-null path ends in save, which gives the page an id when its file is
	 * new.
	 */
	public void create(String newTitle) {
		if (newTitle == null) {
			return;
		}

		this.title = newTitle;

		if (newTitle.equalsIgnoreCase("(main)")) {
			this.shouldMaximizeButtons = true;
			this.buttonMargin = 1;
			this.fieldMargin = 1;

			OpenUrlAction actionOne = new OpenUrlAction();
			actionOne.setUrl("https://www.product.example");
			buttonCollection[0][0].setBackgroundEndColor(ColorUtil.CAT_NAV_DARK);
			buttonCollection[0][0].setBackgroundColor(ColorUtil.CAT_NAV);
			buttonCollection[0][0].setRoundedCorners(false);
			buttonCollection[0][0].setBackgroundTransparency(false);
			buttonCollection[0][0].setTitle("Go to the\nTouch Portal\nWebsite");
			buttonCollection[0][0].clearActions();
			buttonCollection[0][0].addAction(actionOne);

			OpenUrlAction actionTwo = new OpenUrlAction();
			actionTwo.setUrl("https://www.product.example/faq.php");
			buttonCollection[1][0].setBackgroundEndColor(ColorUtil.CAT_RUN_DARK);
			buttonCollection[1][0].setBackgroundColor(ColorUtil.CAT_RUN_DARK);
			buttonCollection[1][0].setRoundedCorners(false);
			buttonCollection[1][0].setBackgroundTransparency(false);
			buttonCollection[1][0].setTitle("Press to \nopen our\nFAQ");
			buttonCollection[1][0].clearActions();
			buttonCollection[1][0].addAction(actionTwo);

			OpenUrlAction actionThree = new OpenUrlAction();
			actionThree.setUrl("https://discord.gg/example");
			buttonCollection[2][0].setBackgroundEndColor(ColorUtil.ACTION_WRITE_TEXT_BACKGROUND_LIGHT);
			buttonCollection[2][0].setBackgroundColor(ColorUtil.ACTION_WRITE_TEXT_BACKGROUND);
			buttonCollection[2][0].setRoundedCorners(false);
			buttonCollection[2][0].setBackgroundTransparency(false);
			buttonCollection[2][0].setTitle("Press to\nget help");
			buttonCollection[2][0].clearActions();
			buttonCollection[2][0].addAction(actionThree);

			// The toggle's actions are added as a flat list in which the if, else and end-if
			// entries bracket the branches. The order of the addAction calls below therefore
			// defines the logic: the first branch sets the state off and shows "Off", and the
			// second sets it on and shows "On".
			LogicIfAction ifaction = new LogicIfAction();
			ifaction.setStateId("self");
			ifaction.setValueIsSet(true);
			ifaction.setStateComparison("=");

			LogicSetButtonState setOff = new LogicSetButtonState();
			setOff.setValueIsSet(false);

			ChangeButtonVisualsAction visOff = new ChangeButtonVisualsAction();
			visOff.setChangeTitle(true);
			visOff.setNewTitle("Off");

			LogicElseAction elseaction = new LogicElseAction();

			LogicSetButtonState setOn = new LogicSetButtonState();
			setOn.setValueIsSet(true);

			ChangeButtonVisualsAction visOn = new ChangeButtonVisualsAction();
			visOn.setChangeTitle(true);
			visOn.setNewTitle("On");

			LogicEndIfAction endifaction = new LogicEndIfAction();

			buttonCollection[0][1].setBackgroundEndColor(ColorUtil.ACTION_BLUE_BACKGROUND_DARK);
			buttonCollection[0][1].setBackgroundColor(ColorUtil.ACTION_BLUE_BACKGROUND);
			buttonCollection[0][1].setRoundedCorners(false);
			buttonCollection[0][1].setBackgroundTransparency(false);
			buttonCollection[0][1].setTitle("Example Toggle Button, Press to see");

			buttonCollection[0][1].clearActions();
			buttonCollection[0][1].addAction(ifaction);
			buttonCollection[0][1].addAction(setOff);
			buttonCollection[0][1].addAction(visOff);
			buttonCollection[0][1].addAction(elseaction);
			buttonCollection[0][1].addAction(setOn);
			buttonCollection[0][1].addAction(visOn);
			buttonCollection[0][1].addAction(endifaction);

		} else {
			// Only when the preference is enabled, cell [0][0] becomes a button that goes to the
			// "(main)" page.
			if (Pref.get().shouldAutoCreateBackButtons()) {
				GoToPageAction gotoAction = new GoToPageAction();
				gotoAction.setPage("(main)");
				buttonCollection[0][0].setBackgroundColor(ColorUtil.BACKGROUND_BUTTON_BLUE);
				buttonCollection[0][0].setBackgroundEndColor(ColorUtil.BACKGROUND_BUTTON_BLUE);
				buttonCollection[0][0].setRoundedCorners(true);
				buttonCollection[0][0].setBackgroundTransparency(false);
				buttonCollection[0][0].setTitle("Goto Main");
				buttonCollection[0][0].clearActions();
				buttonCollection[0][0].addAction(gotoAction);
			}
		}

		this.save();
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String newName) {
		this.title = newName;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMaximizeButtons(boolean selected) {
		this.shouldMaximizeButtons = selected;
	}

	public boolean shouldMaximizeButtons() {
		return this.shouldMaximizeButtons;
	}

	public boolean shouldGroupButtons() {
		return this.shouldGroupButtons;
	}

	public void setShouldGroupButtons(boolean shouldGroupButtons) {
		this.shouldGroupButtons = shouldGroupButtons;
	}

	public boolean isShouldBlockPageNavigation() {
		return this.shouldBlockPageNavigation;
	}

	public void setShouldBlockPageNavigation(boolean shouldBlockPageNavigation) {
		this.shouldBlockPageNavigation = shouldBlockPageNavigation;
	}

	public void setButtonMargin(double newValue) {
		this.buttonMargin = newValue;
	}

	public double getButtonMargin() {
		return this.buttonMargin;
	}

	public void setFieldMargin(int newValue) {
		this.fieldMargin = newValue;
	}

	public int getFieldMargin() {
		return this.fieldMargin;
	}

	public String getBackgroundName() {
		return backgroundName;
	}

	/**
	 * Joins the icons directory with the background name. An empty name yields just the directory
	 * followed by a separator.
	 */
	public String getImagePath() {
		return Api.getIconsDir() + File.separator + this.backgroundName;
	}

	public int getActivationType() {
		return activationType;
	}

	public void setActivationType(int activationType) {
		this.activationType = activationType;
	}

	public String getActivationToken() {
		return activationToken;
	}

	public void setActivationToken(String activationToken) {
		this.activationToken = activationToken;
	}

	public int getPageNavigationExitAnimationId() {
		return pageNavigationExitAnimationId;
	}

	public void setPageNavigationExitAnimationId(int pageNavigationExitAnimationId) {
		this.pageNavigationExitAnimationId = pageNavigationExitAnimationId;
	}

	public void setBackgroundImage(String fileName) {
		this.backgroundName = fileName;
		if (this.backgroundName == null || this.backgroundName.isEmpty()) {
		} else {
		}
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int newOrientation) {
		this.orientation = newOrientation;
	}

	public boolean isOldPage() {
		return isOldPage;
	}

	public void setOldPage(boolean isOldPage) {
		this.isOldPage = isOldPage;
	}

	/**
	 * Scans column by column within the visible columns × rows area and returns the first cell
	 * whose id matches case-insensitively. It returns null when no cell matches, and cells outside
	 * the visible area are never found.
	 */
	public GridLocation getButtonLocationById(String buttonId) {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				if (buttonCollection[x][y].getId().equalsIgnoreCase(buttonId)) {
					return new GridLocation(x, y);
				}

			}
		}

		return null;
	}

	/**
	 * Renumbers the visible cells in reading order, left to right and top to bottom, into a layout
	 * with rows and columns swapped, and leaves the orientation field unchanged. For example, 2
	 * rows × 4 columns becomes 4 rows × 2 columns: old (x=3, y=0) is index 3, which lands at new x
	 * = 3 − 1×2 = 1, y = 1. Cells outside the old visible area are not copied, and their places
	 * hold fresh objects.
	 */
	public void swapOrientation() {
		TouchObject[][] tmpGrid = new TouchObject[15][15];
		for (int i = 0; i < tmpGrid.length; i++) {
			for (int j = 0; j < tmpGrid[i].length; j++) {
				tmpGrid[i][j] = new TouchObject();
			}
		}

		int oldRows = rows;
		int oldColumns = columns;
		int newRows = columns;
		int newColumns = rows;

		int indx = 0;
		for (int y = 0; y < oldRows; y++) {
			for (int x = 0; x < oldColumns; x++) {
				TouchObject touchObject = buttonCollection[x][y];
				int newX = indx - ((indx / newColumns) * newColumns);
				int newY = indx / newColumns;
				tmpGrid[newX][newY] = touchObject;
				indx++;
			}
		}

		rows = oldColumns;
		columns = oldRows;

		buttonCollection = tmpGrid;
	}

	/**
	 * Only the visible columns × rows cells are affected, and the same holds for selectAll.
	 */
	public void deselectAll() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				TouchObject touchObject = buttonCollection[x][y];
				touchObject.setSelected(false);
			}
		}
	}

	public void selectAll() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				TouchObject touchObject = buttonCollection[x][y];
				touchObject.setSelected(true);
			}
		}
	}

	/**
	 * Each selected visible cell is serialized with toJsonString(true) and paired with its grid
	 * location, in row-by-row order. The result can be passed to pasteMultiObjects.
	 */
	public ArrayList<MultiSelectItem> getSelectedTouchObjects() {
		ArrayList<MultiSelectItem> result = new ArrayList<>();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				TouchObject touchObject = buttonCollection[x][y];
				if (touchObject.isSelected()) {
					result.add(new MultiSelectItem(touchObject.toJsonString(true), new GridLocation(x, y)));
				}
			}
		}

		return result;
	}

	/**
	 * Nothing is pasted and a message is shown when there are more items than free visible cells.
	 * Items whose JSON does not produce a TouchObject are skipped. Each placed cell gets its
	 * images rebuilt.
	 */
	public void pasteMultiObjects(ArrayList<MultiSelectItem> data, boolean overwriteExistingButton) {
		int counter = 0;
		int freeSpots = getFreePlaces();
		if (data.size() <= freeSpots) {
			for (MultiSelectItem item : data) {
				// With overwrite on, each item goes back to its recorded location and replaces
				// whatever is there. With overwrite off, every item starts its search at (0,0).
				GridLocation loc = overwriteExistingButton ? item.getLocation() : new GridLocation(0, 0);

				String buttonJson = item.getButtonJson();
				TouchObject importedButton = TouchObject.fromJsonString(buttonJson);
				if (importedButton != null) {
					if (!overwriteExistingButton) {
						TouchObject destination = this.getTouchObject(loc.x, loc.y);

						// FIND FREE PLACE
						boolean noSpace = true;
						while (noSpace) {
							// A null or undefined cell counts as free. Because earlier pasted
							// items are defined, each later item moves past them.
							if (destination == null || destination.isUndefined()) {
								noSpace = false;
							} else {
								// moveOneCell advances loc within the columns × rows bounds. When
								// it returns false, the search stops and the item is written at
								// the current location.
								if (loc.moveOneCell(columns, rows)) {
									destination = this.getTouchObject(loc.x, loc.y);
								} else {
									noSpace = false;
								}
							}
						}
					}
					// The images are rebuilt after the cell is replaced, so they belong to the
					// imported object.
					updateTouchObject(loc.x, loc.y, importedButton);
					getTouchObject(loc.x, loc.y).recreateImage();
					getTouchObject(loc.x, loc.y).recreateActionImages();
				}

				counter++;
			}
		} else {
			MessageUtil.showInfoMessage(Messages.getString("Msg.not_enough_room_for_pasting_buttons"));
		}
	}

	/**
	 * Counts null or undefined cells within the visible columns × rows area only.
	 */
	private int getFreePlaces() {
		int freePlaces = 0;

		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				TouchObject btn = this.getTouchObject(x, y);
				if (btn == null || btn.isUndefined()) {
					freePlaces++;
				}
			}
		}

		return freePlaces;
	}

	/**
	 * Any activation type not matched here, including ACTIVATION_TYPE_NONE, gets the "none" label.
	 */
	public String getActivationTypeString() {

		if (activationType == ACTIVATION_TYPE_FILENAME) {
			return Messages.getString("MainStage.page_navigation_by_filename");
		} else if (activationType == ACTIVATION_TYPE_TITLE) {
			return Messages.getString("MainStage.page_navigation_by_window_title");
		} else if (activationType == ACTIVATION_DEFAULT) {
			return Messages.getString("MainStage.page_navigation_default_to_go_to");
		} else if (activationType == ACTIVATION_BLOCK) {
			return Messages.getString("MainStage.page_navigation_block_auto_navigation_when_on_this_page");
		}
		return Messages.getString("MainStage.page_navigation_none");
	}

	/**
	 * Compares val case-insensitively with the localized labels used by getActivationTypeString,
	 * and any other text selects ACTIVATION_TYPE_NONE. Returns false when the type was already the
	 * chosen one and true when it changed. val must not be null.
	 */
	public boolean setActivationByName(String val) {
		if (val.equalsIgnoreCase(Messages.getString("MainStage.page_navigation_by_filename"))) {
			if (activationType == ACTIVATION_TYPE_FILENAME) {
				return false;
			} else {
				activationType = ACTIVATION_TYPE_FILENAME;
			}
		} else if (val.equalsIgnoreCase(Messages.getString("MainStage.page_navigation_by_window_title"))) {
			if (activationType == ACTIVATION_TYPE_TITLE) {
				return false;
			} else {
				activationType = ACTIVATION_TYPE_TITLE;
			}
		} else if (val.equalsIgnoreCase(Messages.getString("MainStage.page_navigation_default_to_go_to"))) {
			if (activationType == ACTIVATION_DEFAULT) {
				return false;
			} else {
				activationType = ACTIVATION_DEFAULT;
			}
		} else if (val
				.equalsIgnoreCase(Messages.getString("MainStage.page_navigation_block_auto_navigation_when_on_this_page"))) {
			if (activationType == ACTIVATION_BLOCK) {
				return false;
			} else {
				activationType = ACTIVATION_BLOCK;
			}
		} else {
			if (activationType == ACTIVATION_TYPE_NONE) {
				return false;
			} else {
				activationType = ACTIVATION_TYPE_NONE;
			}
		}
		return true;
	}

	public int getGraphicsUpgradeId() {
		return graphicsUpgradeId;
	}

	public void setGraphicsUpgradeId(int graphicsUpgradeId) {
		this.graphicsUpgradeId = graphicsUpgradeId;
	}

	public String getGraphicsUpgradeData() {
		return graphicsUpgradeData;
	}

	public void setGraphicsUpgradeData(String graphicsUpradeJsonData) {
		this.graphicsUpgradeData = graphicsUpradeJsonData;
	}

	/**
	 * Rebuilds the cell and action images of the visible columns × rows cells only. Cells beyond
	 * that area keep their current images.
	 */
	public void recreateAllImages() {

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				TouchObject touchObject = buttonCollection[x][y];
				touchObject.recreateImage();
				touchObject.recreateActionImages();
			}
		}

	}
}
