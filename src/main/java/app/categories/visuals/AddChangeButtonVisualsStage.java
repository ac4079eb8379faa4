/*
 * Builds the editor window for a ChangeButtonVisualsAction and, on confirm, writes the form into
 * that action. The constructor fills every control from the edited action, or from a fresh
 * action's defaults. Both icon buttons route the chosen file through setImage, which keeps it in
 * iconFile and shows a preview. onConfirm checks the choices, gets the icon a name inside the
 * icons folder from copyToIconsDir, sets all values on the action and hands it to
 * EditActionFactory.finish. A failed check shows a message and leaves the window open.
 */
package app.categories.visuals;

import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.SelectIconFromIconPackStage;
import app.frames.TPStage;
import app.utils.ColorUtil;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Window that makes a change button visuals action: a new title, icon (from a file or an icon
 * pack), background colours and text colour, each with its own "change" box. Given the action as
 * args[0] (EditActionFactory) it edits that action. A new icon is copied into the icons folder,
 * scaled to 128 x 128 unless it is a gif, as the button editor does with button icons.
 */
public class AddChangeButtonVisualsStage extends TPStage {

	/**
	 * Window passed on to EditActionFactory.finish together with the action.
	 */
	private final Stage parent;
	/**
	 * Null when a new action is being made; otherwise the action that onConfirm changes in place.
	 */
	private final ChangeButtonVisualsAction editedAction;
	final CheckBox changeTitleBox = new CheckBox(Messages.getString("AddChangeButtonVisualsStage.change_title"));
	final TextField titleField = new TextField();
	final CheckBox changeIconBox = new CheckBox(Messages.getString("AddChangeButtonVisualsStage.change_icon"));
	private final ImageView iconPreview = new ImageView();
	final CheckBox changeBackgroundBox = new CheckBox(Messages.getString("AddChangeButtonVisualsStage.change_background"));
	final ColorPicker backgroundPicker = new ColorPicker();
	final ColorPicker backgroundEndPicker = new ColorPicker();
	final CheckBox changeTextColorBox = new CheckBox(Messages.getString("AddChangeButtonVisualsStage.change_text_color"));
	final ColorPicker textColorPicker = new ColorPicker();
	/**
	 * The chosen icon: a path outside the icons folder until it is copied on confirm.
	 */
	private File iconFile;

	public AddChangeButtonVisualsStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, ChangeButtonVisualsAction.class);
		// Source of the first form values: the edited action, or a new action so that the controls
		// start from its defaults.
		ChangeButtonVisualsAction values = editedAction != null ? editedAction : new ChangeButtonVisualsAction();

		titleField.getStyleClass().add("StandardTextfield");
		changeTitleBox.setSelected(values.isChangeTitle());
		titleField.setText(values.getNewTitle());
		// An edited action's icon lies in the icons folder, so on confirm copyToIconsDir finds it
		// there and keeps its name instead of copying it again.
		if (!values.getFilename().isEmpty()) {
			setImage(new File(Api.getIconsDir(), values.getFilename()));
		}
		// Runs after setImage, which ticks the icon box, so the saved flag wins: an action whose
		// icon change is off keeps the box clear while its icon is still shown.
		changeIconBox.setSelected(values.isChangeIcon());
		changeBackgroundBox.setSelected(values.isChangeBackground());
		backgroundPicker.setValue(ColorUtil.convertAwtColorToJavaFXColor(values.getBackgroundColor()));
		backgroundEndPicker.setValue(ColorUtil.convertAwtColorToJavaFXColor(values.getBackgroundEndColor()));
		changeTextColorBox.setSelected(values.isChangeTextColor());
		textColorPicker.setValue(ColorUtil.convertAwtColorToJavaFXColor(values.getTextColor()));

		// The preview is at most 48 x 48 and keeps the icon's proportions.
		iconPreview.setFitWidth(48);
		iconPreview.setFitHeight(48);
		iconPreview.setPreserveRatio(true);
		Button fromFileButton = new Button(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
		fromFileButton.setOnAction((event) -> chooseIconFile());
		Button fromPackButton = new Button(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
		fromPackButton.setOnAction((event) -> {
			// The pack window is modal to this one and reports its choice back through setImage.
			SelectIconFromIconPackStage packStage = new SelectIconFromIconPackStage(this);
			packStage.initOwner(this);
			packStage.initModality(Modality.WINDOW_MODAL);
			packStage.showScreenAware();
		});

		VBox content = new VBox(8,
			changeTitleBox, titleField,
			changeIconBox, new HBox(8, iconPreview, fromFileButton, fromPackButton),
			changeBackgroundBox, new HBox(8, backgroundPicker, backgroundEndPicker),
			changeTextColorBox, textColorPicker);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals"), content, editedAction != null, (event) -> onConfirm());
	}

	/**
	 * Takes an icon chosen from a file or an icon pack (SelectIconFromIconPackStage calls this)
	 * and ticks the icon box.
	 */
	public void setImage(File file) {
		// The preview loads in the background, scaled with smoothing to fit 48 x 48; the file
		// itself is only copied on confirm.
		iconFile = file;
		changeIconBox.setSelected(true);
		iconPreview.setImage(new Image(file.toURI().toString(), 48, 48, true, true, true));
	}

	private void chooseIconFile() {
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.getString("AddChangeButtonVisualsStage.images"), "*.png", "*.jpg", "*.gif"));
		// Opens in the last folder an icon was picked from while that folder still exists; the
		// folder is remembered only after a file has been chosen.
		File lastPath = new File(Pref.get().getLastPathIcon());
		if (lastPath.isDirectory()) {
			chooser.setInitialDirectory(lastPath);
		}
		File chosen = chooser.showOpenDialog(this);
		if (chosen != null) {
			setImage(chosen);
			if (chosen.getParent() != null) {
				Pref.get().setLastPathIcon(chosen.getParent());
			}
		}
	}

	private void onConfirm() {
		// At least one change must be ticked, otherwise no action is made.
		if (!changeTitleBox.isSelected() && !changeIconBox.isSelected() && !changeBackgroundBox.isSelected() && !changeTextColorBox.isSelected()) {
			MessageUtil.showInfoMessage(Messages.getString("AddChangeButtonVisualsStage.error_nothing_to_change"));
			return;
		}
		// A ticked icon box needs an icon, either from setImage or loaded from the edited action.
		if (changeIconBox.isSelected() && iconFile == null) {
			MessageUtil.showInfoMessage(Messages.getString("AddChangeButtonVisualsStage.error_no_icon"));
			return;
		}

		// Keeps the edited action's file name when no icon was chosen, or "" for a new action.
		String iconName = editedAction != null ? editedAction.getFilename() : "";
		if (iconFile != null) {
			// A failed copy returns before the action is touched, so an edited action keeps its
			// old values.
			iconName = copyToIconsDir(iconFile);
			if (iconName == null) {
				MessageUtil.showInfoMessage(Messages.getString("AddChangeButtonVisualsStage.error_icon_not_copied"));
				return;
			}
		}

		// Every value is written, also those whose box is off, so unticking a part keeps its last
		// settings in the action.
		ChangeButtonVisualsAction action = editedAction != null ? editedAction : new ChangeButtonVisualsAction();
		action.setChangeTitle(changeTitleBox.isSelected());
		action.setNewTitle(titleField.getText());
		action.setChangeIcon(changeIconBox.isSelected());
		action.setFilename(iconName);
		action.setChangeBackground(changeBackgroundBox.isSelected());
		action.setBackgroundColor(ColorUtil.convertFromJavaFXColor(backgroundPicker.getValue()));
		action.setBackgroundEndColor(ColorUtil.convertFromJavaFXColor(backgroundEndPicker.getValue()));
		action.setChangeTextColor(changeTextColorBox.isSelected());
		action.setTextColor(ColorUtil.convertFromJavaFXColor(textColorPicker.getValue()));
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}

	/**
	 * @return the icon's file name in the icons folder, or null when it could not be copied there
	 */
	private static String copyToIconsDir(File source) {
		File iconsDir = new File(Api.getIconsDir());
		// Compares absolute paths: a file that already lies in the icons folder keeps its name and
		// is not copied.
		if (iconsDir.getAbsoluteFile().equals(source.getAbsoluteFile().getParentFile())) {
			return source.getName();
		}
		// Any name not ending in .jpg or .gif, in any letter case, is written as png, so Logo.PNG
		// becomes a new .png file; gifs are copied byte for byte.
		String extension = ".png";
		boolean resizeIcon = true;
		if (source.getName().toLowerCase().endsWith(".jpg")) {
			extension = ".jpg";
		} else if (source.getName().toLowerCase().endsWith(".gif")) {
			extension = ".gif";
			resizeIcon = false;
		}
		// The new name is the current time in milliseconds plus the extension.
		String filename = new Date().getTime() + extension;
		File destination = new File(iconsDir, filename);
		try {
			// Creates the icons folder when it is missing.
			iconsDir.mkdirs();
			if (resizeIcon) {
				// Scales to fit 128 x 128 while keeping the aspect ratio, so 512 x 256 becomes 128
				// x 64, and writes with an alpha channel.
				Thumbnails.of(source).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(destination);
			} else {
				Files.copy(source, destination);
			}
			return filename;
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not copy the icon " + source.getAbsolutePath() + ": " + e.getMessage());
			// Null makes onConfirm show the copy error and keep the window open.
			return null;
		}
	}
}
