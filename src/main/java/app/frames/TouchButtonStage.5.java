package app.frames;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.core.utilities.Pref;
import app.core.views.TouchButton;
import app.upgrades.UpgradeApi;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import com.google.common.io.Files;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Stage for editing one touch button: edits go to a temporary copy of the object, and a preview is
 * rescaled to fit a 450x150 area.
 */
@SuppressWarnings("unchecked")
public class TouchButtonStage extends Stage {
	private TouchObject currentTouchObject;
	/**
	 * Working copy made in setTouchObject; icon changes and the preview use this, not
	 * currentTouchObject.
	 */
	private TouchObject currentTemporaryTouchObject;

	private GridLocation currentTouchObjectIndex;

	private TouchButton preview;
	private String currentIconPath = "";

	private double currentRealButtonWidth;
	private double currentRealButtonHeight;

	private ComboBox<String> guPack;
	private ComboBox<String> guFontPack;
	private VBox graphicsUpgradeOptionsContainer;

	private ImageView iconFile;
	/**
	 * Span at the time editing began; updatePreview divides the real button size by it to get one
	 * grid cell's size.
	 */
	private int startSpanX = 1;
	private int startSpanY = 1;

	private void addGraphicsFontOptions(VBox root) {
		Label graphicUpgrades = new Label(Messages.getString("TouchObjectFrame.Label_graphic_upgrades_font_options"));
		graphicUpgrades.getStyleClass().add("EditButtonLabel");
		root.getChildren().add(graphicUpgrades);
		VBox.setMargin(graphicUpgrades, new Insets(0, 0, 0, 10));

		Label graphicExplain = new Label(Messages.getString("SettingsFrame.Label_graphics_upgrade_font_explain"));
		graphicExplain.getStyleClass().add("StandardLabel");
		graphicExplain.setWrapText(true);
		root.getChildren().add(graphicExplain);
		VBox.setMargin(graphicExplain, new Insets(0, 10, 10, 10));

		// Both option builders share this container, so whichever runs first creates it.
		if (graphicsUpgradeOptionsContainer == null) {
			graphicsUpgradeOptionsContainer = new VBox(5);
		}

		guFontPack = new ComboBox<>();
		guFontPack.getStyleClass().add("StandardComboBox");
		guFontPack.setPrefWidth(180);
		guFontPack.setMaxWidth(180);
		guFontPack.setMinWidth(180);
		UpgradeApi.fillGraphicsUpdateList(guFontPack, 4);
		// The value is set before the listener is attached, so this initial selection does not
		// reach the handler.
		guFontPack.setValue("No Upgrade");

		guFontPack.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> _lambda$5(options, (String) oldValue, (String) newValue));

		root.getChildren().add(guFontPack);
		VBox.setMargin(guFontPack, new Insets(0, 0, 0, 10));
	}

	private void addGraphicsUpgradeOptions(VBox root) {

		ScrollPane guScrollPane = new ScrollPane();
		guScrollPane.setPrefHeight(5000);
		guScrollPane.setStyle("-fx-background: #444444; -fx-background-color: #444444;" + "-fx-border-color: #444444;");
		guScrollPane.setBorder(null);

		root.getChildren().add(guScrollPane);

		VBox box = new VBox(10);

		VBox.setVgrow(box, Priority.ALWAYS);
		box.setStyle("-fx-background-color: #444444;");
		box.setPrefWidth(226);
		box.setPadding(new Insets(0, 0, 30, 0));

		guScrollPane.setContent(box);

		Label infoNoFullRepresentattion = new Label(Messages.getString("TouchObjectFrame.graphic_upgrades_no_full_representation"));
		infoNoFullRepresentattion.setStyle("-fx-text-fill: #000000;-fx-pref-width:250;-fx-background-color: #ffea00;-fx-padding: 15;");
		infoNoFullRepresentattion.setWrapText(true);
		box.getChildren().add(infoNoFullRepresentattion);

		Label graphicUpgrades = new Label(Messages.getString("TouchObjectFrame.Label_graphic_upgrades"));
		graphicUpgrades.getStyleClass().add("EditButtonLabel");
		box.getChildren().add(graphicUpgrades);
		VBox.setMargin(graphicUpgrades, new Insets(0, 0, 0, 10));

		Label graphicExplain = new Label(Messages.getString("SettingsFrame.Label_graphics_upgrade_explain"));
		graphicExplain.getStyleClass().add("StandardLabel");
		graphicExplain.setWrapText(true);
		box.getChildren().add(graphicExplain);
		VBox.setMargin(graphicExplain, new Insets(0, 10, 10, 10));

		if (graphicsUpgradeOptionsContainer == null) {
			graphicsUpgradeOptionsContainer = new VBox(5);
		}

		guPack = new ComboBox<>();
		guPack.getStyleClass().add("StandardComboBox");
		guPack.setPrefWidth(180);
		guPack.setMaxWidth(180);
		guPack.setMinWidth(180);
		UpgradeApi.fillGraphicsUpdateList(guPack, 1);
		guPack.setValue("No Upgrade");

		// Attached after setValue, so only user changes reach the handler.
		guPack.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> _lambda$6(options, (String) oldValue, (String) newValue));

		box.getChildren().add(guPack);
		VBox.setMargin(guPack, new Insets(0, 0, 0, 10));

		box.getChildren().add(graphicsUpgradeOptionsContainer);
	}

	protected ContextMenu createOpenMenu() {
		ContextMenu popup = new ContextMenu();

		MenuItem itemFromFile = new MenuItem();
		itemFromFile.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
		itemFromFile.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				actionAddIconFile();
			}
		});

		popup.getItems().add(itemFromFile);

		MenuItem itemExportPage = new MenuItem();
		itemExportPage.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
		itemExportPage.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				actionOpenIconPackFile(event);
			}
		});

		popup.getItems().add(itemExportPage);

		return popup;
	}

	protected void actionOpenIconPackFile(ActionEvent e) {
		SelectIconFromIconPackStage stage = new SelectIconFromIconPackStage(this);
		stage.showScreenAware();
	}

	/**
	 * A FileChooser is drawn for the user to select a file as icon. The given icon is then scaled, if it is a normal JPG/PNG and copied to the right location.
	 */
	protected void actionAddIconFile() {
		String lastPath = Pref.get().getLastPathIcon();

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));

		FileChooser.ExtensionFilter extFilterpng = new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png",
				"*.gif");

		fileChooser.getExtensionFilters().addAll(extFilterpng);

		File lastpath = new File(lastPath);
		// A saved path that no longer exists is not passed to the dialog as its initial directory.
		if (lastpath.exists()) {
			fileChooser.setInitialDirectory(lastpath);
		}

		File chosenFile = fileChooser.showOpenDialog(this);
		// Null means the dialog was cancelled; the remembered path and the icon stay as they were.
		if (chosenFile != null) {
			Pref.get().setLastPathIcon(chosenFile.getParent());
			setNewImage(chosenFile.getAbsolutePath());
			updatePreview();
		}

	}

	protected void setNewImage(String filepath) {
		String test = Api.getIconsDir();
		// The old icon is deleted only if its path lies inside the icons directory and is more
		// than three characters longer than it, so the directory path itself is never deleted.
		if (currentTemporaryTouchObject.getImagePath().contains(test) && currentTemporaryTouchObject.getImagePath().length() > test.length() + 3) {
			File iconFile = new File(currentTemporaryTouchObject.getImagePath());
			if (iconFile.exists()) {
				iconFile.delete();
			}
		}

		this.currentIconPath = filepath;
		String fromFile = this.currentIconPath;
		boolean resizeIcon = true;

		String extension = ".png";
		if (fromFile.toLowerCase().contains(".jpg")) {
			extension = ".jpg";
		}

		// Checked after ".jpg", so a path containing both ends up treated as a GIF.
		if (fromFile.toLowerCase().contains(".gif")) {
			extension = ".gif";
			resizeIcon = false;
		}

		// The file name comes from the current time in milliseconds, so each new icon gets a fresh
		// name next to older icons.
		String filename = (new Date().getTime()) + extension;
		String destinationPath = Api.getIconsDir() + File.separator + filename;

		try {
			if (resizeIcon) {
				// JPG and PNG images are scaled to fit 128x128 with an alpha channel. GIFs are
				// copied unchanged so any animation is kept.
				Thumbnails.of(fromFile)
						.size(128, 128)
						.imageType(BufferedImage.TYPE_INT_ARGB)
						.toFile(destinationPath);
			} else {
				Files.copy(new File(fromFile), new File(destinationPath));
			}
		} catch (IOException error) {
			destinationPath = "";
		}

		currentTemporaryTouchObject.setImage(filename);
		currentIconPath = destinationPath;

		// GIFs are not resized: warn if the file is bigger than 1 MB
		if (!resizeIcon) {
			File file = new File(fromFile);
			if (file.length() > 1048576) {
				MessageUtil.showInfoMessage(Messages.getString("Message_image_too_large_be_aware"));
			}
			UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo(), false, false);
		}
	}

	public void setTouchObject(final int x, final int y, final TouchObject touchObject, double realButtonWidth, double realButtonHeight) {
		this.currentTouchObject = touchObject;
		this.currentTouchObjectIndex = new GridLocation(x, y);

		// Edits go to this copy; the object passed in is kept as given.
		this.currentTemporaryTouchObject = touchObject.copy(false);

		this.currentRealButtonWidth = realButtonWidth;
		this.currentRealButtonHeight = realButtonHeight;

		// Must be recorded before updatePreview, which divides by these spans.
		startSpanX = currentTemporaryTouchObject.getSpanColumns();
		startSpanY = currentTemporaryTouchObject.getSpanRows();

		updateVisuals();
		updatePreview();
	}

	private void updatePreview() {

		final double MAX_HEIGHT = 150.0;
		final double MAX_WIDTH = 450.0;

		// Example: width 200 at start span 2 gives a 100 px cell; a current span of 3 gives 300.
		double oneSizeX = currentRealButtonWidth / startSpanX;
		double oneSizeY = currentRealButtonHeight / startSpanY;

		// The cell size is truncated to whole pixels before it is multiplied by the current span.
		double width = (int) oneSizeX * currentTemporaryTouchObject.getSpanColumns();
		double height = (int) oneSizeY * currentTemporaryTouchObject.getSpanRows();

		double maxedWidth = width / MAX_WIDTH;
		double maxedHeight = height / MAX_HEIGHT;

		// The larger ratio decides the scale, so the preview fits both limits and keeps its aspect
		// ratio. Smaller buttons are scaled up too. Example: 300x100 gives ratios 0.667 and 0.667,
		// so the preview becomes 450x150.
		double lowest = Math.max(maxedWidth, maxedHeight);

		height = height / lowest;
		width = width / lowest;

		preview.setVisualsFrom(currentTemporaryTouchObject, (int) width, (int) height, -1, -1, false, lowest, (int) oneSizeX, 0.0F);

	}

}
