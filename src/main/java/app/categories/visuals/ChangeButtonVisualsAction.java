/*
 * Keeps the chosen visual changes in the action's data and, when run, sends them to the device for
 * one button. Each run needs setButtonIndex and setPageName first. doAction then chooses between
 * sending this action's look and sending back the button's saved look. sendVisuals builds one JSON
 * package per ticked change, each stamped by createPackage with the button's grid position and
 * page title, and starts them together on one DeviceUpdateWithPackageThread. recreateImages gives
 * the icon a fresh copy, and getActionLayout shows the ticked changes in the editor.
 */
package app.categories.visuals;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.StateStore;

import com.google.common.io.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

/**
 * Changes how a button looks on the device: its title, its icon, its background colours and its
 * text colour, each only when chosen. The button and its page are set before every run, by
 * ExecuteFlowThread, by the hold threads or by StateUtils. The changes reach the device as update
 * packages and are not saved in the page.
 */
public class ChangeButtonVisualsAction extends BaseAction {

	private static final long serialVersionUID = 3171874601559470302L;
	public static final String TYPE = "CHANGE_BUTTON_VISUALS_ACTION";

	/**
	 * Keys of the values in the action's data; each change flag guards the value or values that
	 * follow it.
	 */
	private static final String KEY_CHANGE_TITLE = "kCT";
	private static final String KEY_TITLE = "kT";
	private static final String KEY_CHANGE_ICON = "kCI";
	private static final String KEY_ICON = "kI";
	private static final String KEY_CHANGE_BACKGROUND = "kCB";
	private static final String KEY_BACKGROUND = "kBg";
	private static final String KEY_BACKGROUND_END = "kBgE";
	private static final String KEY_CHANGE_TEXT_COLOR = "kCC";
	private static final String KEY_TEXT_COLOR = "kTC";

	/**
	 * Not part of the data: set anew before each run, and null until then, in which case doAction
	 * only logs an error.
	 */
	private GridLocation buttonIndex;
	private String pageName;

	/**
	 * Every change flag starts off, and the colours start at the TouchObject default background
	 * and foreground colours.
	 */
	public ChangeButtonVisualsAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Change button visuals");
		setInfo("kColorIndex", 6);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_CHANGE_TITLE, false);
		addData(KEY_TITLE, "");
		addData(KEY_CHANGE_ICON, false);
		addData(KEY_ICON, "");
		addData(KEY_CHANGE_BACKGROUND, false);
		addData(KEY_BACKGROUND, TouchObject.DEFAULT_BACKGROUND_COLOR.getRGB());
		addData(KEY_BACKGROUND_END, TouchObject.DEFAULT_BACKGROUND_COLOR.getRGB());
		addData(KEY_CHANGE_TEXT_COLOR, false);
		addData(KEY_TEXT_COLOR, TouchObject.DEFAULT_FOREGROUND_COLOR.getRGB());
	}

	@Override
	public void doAction() {
		// A plain run is a button press.
		doAction(true, false);
	}

	/**
	 * (true, false) sends this action's look to the device, as on press or while the button is
	 * held. (false, true) sends back the button's own look for every part this action changes, as
	 * when the held button is released.
	 */
	public void doAction(boolean isButtonDown, boolean isButtonUp) {
		if (buttonIndex == null || pageName == null) {
			Logger.get().logError("Actions", "Cannot change button visuals, no button is set.");
			return;
		}

		// When both flags are false nothing is sent; when both are true the press wins.
		if (isButtonDown) {
			sendVisuals(false);
		} else if (isButtonUp) {
			sendVisuals(true);
		}
	}

	/**
	 * Restoring reads everything from the page's button and stops when that button is missing.
	 * When the action's own look is sent, the button may be missing and is only read for the
	 * gradient direction.
	 */
	private void sendVisuals(boolean restoreButton) {
		TemplatePage page = PageManager.getInstance().getPageIfExistsOrNull(pageName);
		TouchObject button = page == null ? null : page.getTouchObject(buttonIndex);
		if (restoreButton && button == null) {
			Logger.get().logError("Actions", "Cannot restore button visuals, no button at " + buttonIndex + " on page " + pageName + ".");
			return;
		}

		// Collects every package first, so all changes go out together when the thread starts at
		// the end.
		DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);

		if (isChangeTitle()) {
			JSONObject change = createPackage("updateButtonTitle");
			// Both the new title and the restored title pass through state replacement before they
			// are sent.
			change.put("btnTitle", StateStore.formatWithStateReplacement(restoreButton ? button.getTitle() : getNewTitle()));
			updateThread.addPackage(change);
		}

		if (isChangeIcon()) {
			String icon = restoreButton ? button.getImageName() : getFilename();
			JSONObject change = createPackage("updateButtonIcon");
			// A null or blank icon name is sent as a single space, so restoring a button without
			// an image sends " ".
			change.put("btnIcon", icon == null || icon.trim().isEmpty() ? " " : icon);
			updateThread.addPackage(change);
		}

		if (isChangeBackground()) {
			JSONObject change = createPackage("updateButtonBackground");
			if (restoreButton) {
				change.put("btnBgStart", button.getBackgroundColor().getRGB());
				change.put("btnBgEnd", button.getBackgroundEndColor().getRGB());
				change.put("btnTransparency", button.isBackgroundTransparent());
			} else {
				change.put("btnBgStart", getBackgroundColor().getRGB());
				change.put("btnBgEnd", getBackgroundEndColor().getRGB());
				// This action's own background is always sent as opaque, while restoring sends the
				// button's saved transparency.
				change.put("btnTransparency", false);
			}
			// The gradient direction always comes from the button, falling back to vertical when
			// the button is missing.
			change.put("btnBgDir", button == null ? TouchObject.BG_GRADIENT_VERTICAL : button.getBackgroundDirection());
			updateThread.addPackage(change);
		}

		if (isChangeTextColor()) {
			JSONObject change = createPackage("updateTextColor");
			change.put("btnTextColor", restoreButton ? button.getTextColor().getRGB() : getTextColor().getRGB());
			updateThread.addPackage(change);
		}

		updateThread.start();
	}

	private JSONObject createPackage(String type) {
		JSONObject change = new JSONObject();
		change.put("type", type);
		// Every package names its button by grid x, grid y and page title.
		change.put("btnX", buttonIndex.x);
		change.put("btnY", buttonIndex.y);
		change.put("pageTitle", pageName);
		return change;
	}

	/**
	 * Gives a changed icon its own copy in the icons folder, so a pasted or imported button does
	 * not share the file with the original, which may delete it. Png and jpg icons are scaled to
	 * fit 128 x 128, gifs are copied as they are. The name stays when the copy fails.
	 */
	public void recreateImages() {
		// Does nothing unless the icon is to change and a name is set.
		if (!isChangeIcon() || getFilename().trim().isEmpty()) {
			return;
		}

		String currentImagePath = Api.getIconsDir() + File.separator + getFilename();
		String extension = ".png";
		boolean resizeIcon = true;
		if (currentImagePath.toLowerCase().endsWith(".jpg")) {
			extension = ".jpg";
		} else if (currentImagePath.toLowerCase().endsWith(".gif")) {
			extension = ".gif";
			resizeIcon = false;
		}

		// The new name is a stamp from Api.getFreeFileStamp plus the old name's extension; a png
		// or jpg source keeps its format.
		String filename = Api.getFreeFileStamp(extension, Api.getIconsDir()) + extension;
		String destinationPath = Api.getIconsDir() + File.separator + filename;

		try {
			if (resizeIcon) {
				Thumbnails.of(currentImagePath)
					.size(128, 128)
					.imageType(BufferedImage.TYPE_INT_ARGB)
					.toFile(destinationPath);
			} else {
				Files.copy(new File(currentImagePath), new File(destinationPath));
			}
			// The name changes only after the copy succeeded; on failure the action still points
			// to the old file.
			setFilename(filename);
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not copy the icon " + currentImagePath + " of a visuals change: " + e.getMessage());
		}
	}

	public void setButtonIndex(GridLocation buttonIndex) {
		this.buttonIndex = buttonIndex;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public boolean isChangeTitle() {
		return (boolean) getData(KEY_CHANGE_TITLE);
	}

	public void setChangeTitle(boolean changeTitle) {
		updateData(KEY_CHANGE_TITLE, changeTitle);
	}

	public String getNewTitle() {
		return (String) getData(KEY_TITLE);
	}

	public void setNewTitle(String title) {
		updateData(KEY_TITLE, title);
	}

	public boolean isChangeIcon() {
		return (boolean) getData(KEY_CHANGE_ICON);
	}

	public void setChangeIcon(boolean changeIcon) {
		updateData(KEY_CHANGE_ICON, changeIcon);
	}

	/**
	 * @return the icon's file name in the icons folder, "" when none is set
	 */
	public String getFilename() {
		return (String) getData(KEY_ICON);
	}

	public void setFilename(String filename) {
		// Null is stored as "", which getFilename and the empty-name checks rely on.
		updateData(KEY_ICON, filename == null ? "" : filename);
	}

	public boolean isChangeBackground() {
		return (boolean) getData(KEY_CHANGE_BACKGROUND);
	}

	public void setChangeBackground(boolean changeBackground) {
		updateData(KEY_CHANGE_BACKGROUND, changeBackground);
	}

	public Color getBackgroundColor() {
		// The stored int is the ARGB value from getRGB, and the true flag keeps its alpha, so
		// 0x80FF0000 comes back as half transparent red.
		return new Color((int) getData(KEY_BACKGROUND), true);
	}

	public void setBackgroundColor(Color color) {
		updateData(KEY_BACKGROUND, color.getRGB());
	}

	public Color getBackgroundEndColor() {
		return new Color((int) getData(KEY_BACKGROUND_END), true);
	}

	public void setBackgroundEndColor(Color color) {
		updateData(KEY_BACKGROUND_END, color.getRGB());
	}

	public boolean isChangeTextColor() {
		return (boolean) getData(KEY_CHANGE_TEXT_COLOR);
	}

	public void setChangeTextColor(boolean changeTextColor) {
		updateData(KEY_CHANGE_TEXT_COLOR, changeTextColor);
	}

	public Color getTextColor() {
		return new Color((int) getData(KEY_TEXT_COLOR), true);
	}

	public void setTextColor(Color color) {
		updateData(KEY_TEXT_COLOR, color.getRGB());
	}

	/**
	 * One dark part per chosen change: the new title, the icon name and colour samples.
	 */
	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// Parallel lists: partColors.get(i) tints parts.get(i), and null keeps the label's own
		// text colour.
		ArrayList<String> parts = new ArrayList<>();
		ArrayList<Color> partColors = new ArrayList<>();
		if (isChangeTitle()) {
			parts.add(Messages.getString("ChangeButtonVisualsAction.label_title") + " " + getNewTitle());
			partColors.add(null);
		}
		if (isChangeIcon()) {
			parts.add(Messages.getString("ChangeButtonVisualsAction.label_icon") + " " + getFilename());
			partColors.add(null);
		}
		if (isChangeBackground()) {
			parts.add(Messages.getString("ChangeButtonVisualsAction.label_background"));
			partColors.add(null);
			// A filled square drawn in the colour it samples.
			parts.add("\u25A0");
			partColors.add(getBackgroundColor());
			parts.add("\u25A0");
			partColors.add(getBackgroundEndColor());
		}
		if (isChangeTextColor()) {
			parts.add(Messages.getString("ChangeButtonVisualsAction.label_text_color"));
			partColors.add(null);
			parts.add("\u25A0");
			partColors.add(getTextColor());
		}
		// With no change ticked, a single "nothing" part still closes the row.
		if (parts.isEmpty()) {
			parts.add(Messages.getString("ChangeButtonVisualsAction.label_nothing"));
			partColors.add(null);
		}

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("ChangeButtonVisualsAction.label_change_visuals"));
		for (int i = 0; i < parts.size(); i++) {
			// Only the last part ends the row. For a title plus a background there are four parts,
			// title, label and two squares, so the first three get SECTION_MIDDLE and the last
			// gets SECTION_END.
			int section = i == parts.size() - 1 ? InlineActionContainer.SECTION_END : InlineActionContainer.SECTION_MIDDLE;
			Label part = container.addLabelDark(section, parts.get(i));
			if (partColors.get(i) != null) {
				// Appends the colour to the label's existing style instead of replacing it.
				part.setStyle(part.getStyle() + "-fx-text-fill: " + ColorUtil.getHexStringFromColor(partColors.get(i)) + ";");
			}
		}
		return container;
	}
}
