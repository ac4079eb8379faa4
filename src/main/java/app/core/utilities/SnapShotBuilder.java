package app.core.utilities;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Composes one image of a button or flow, to be copied to the clipboard or saved as PNG. The
 * blocks are stacked from top to bottom in the order they are added, on the dark background of
 * the editors with white text. The header comes first; the button preview is drawn on it.
 * <br><br>
 * Must be used on the JavaFX thread.
 */
public class SnapShotBuilder {

	private static final String BACKGROUND = "#2a2a2a";
	private static final int TEXT_MARGIN_LEFT = 20;
	private static final int IMAGE_MARGIN_LEFT = 10;

	private final ArrayList<Node> blocks = new ArrayList<>();
	private Pane header;

	public SnapShotBuilder() {
	}

	/**
	 * Adds the header image at the top, for example the banner.
	 */
	public SnapShotBuilder addHeader(Image image) {
		header = new Pane(new ImageView(image));
		blocks.add(header);
		return this;
	}

	/**
	 * Draws the preview of the button onto the header at (x, y).
	 */
	public SnapShotBuilder addButtonPreview(Image image, int x, int y) {
		ImageView preview = new ImageView(image);
		preview.setLayoutX(x);
		preview.setLayoutY(y);
		header.getChildren().add(preview);
		return this;
	}

	/**
	 * Adds a line with a label and its value, such as "Name:" and the name of the flow.
	 */
	public SnapShotBuilder addDescriptor(String label, String value) {
		Label labelText = createText(label, 14, true);
		labelText.setMinWidth(120);
		Label valueText = createText(value == null ? "" : value, 14, false);
		HBox line = new HBox(10, labelText, valueText);
		VBox.setMargin(line, new Insets(5, 0, 0, TEXT_MARGIN_LEFT));
		blocks.add(line);
		return this;
	}

	/**
	 * Adds an image indented like the other content.
	 */
	public SnapShotBuilder addImage(Image image) {
		return addImage(image, true);
	}

	/**
	 * Adds an image.
	 *
	 * @param indented false places the image against the left edge, as the header is
	 */
	public SnapShotBuilder addImage(Image image, boolean indented) {
		return addImage(image, indented ? IMAGE_MARGIN_LEFT : 0, 0);
	}

	/**
	 * Adds an image with a margin to its left and above it.
	 */
	public SnapShotBuilder addImage(Image image, int marginLeft, int marginTop) {
		ImageView view = new ImageView(image);
		VBox.setMargin(view, new Insets(marginTop, 0, 0, marginLeft));
		blocks.add(view);
		return this;
	}

	/**
	 * Adds the title of a section, such as "On Press".
	 */
	public SnapShotBuilder addTitle(String title) {
		Label text = createText(title, 22, true);
		VBox.setMargin(text, new Insets(20, 0, 10, TEXT_MARGIN_LEFT));
		blocks.add(text);
		return this;
	}

	/**
	 * Adds a title within a section, such as the name of a flow.
	 */
	public SnapShotBuilder addSubTitle(String title) {
		Label text = createText(title, 16, true);
		VBox.setMargin(text, new Insets(10, 0, 5, TEXT_MARGIN_LEFT));
		blocks.add(text);
		return this;
	}

	/**
	 * Adds empty space of the given height.
	 */
	public SnapShotBuilder addSpace(int px) {
		Region space = new Region();
		space.setMinHeight(px);
		space.setPrefHeight(px);
		space.setMaxHeight(px);
		blocks.add(space);
		return this;
	}

	/**
	 * Renders all blocks into one image, as wide as the widest block.
	 */
	public WritableImage getSnapShotImage() {
		VBox content = new VBox();
		content.setStyle("-fx-background-color: " + BACKGROUND + ";");
		content.setPadding(new Insets(0, 0, 10, 0));
		content.getChildren().addAll(blocks);
		return renderPaneInMemory(content);
	}

	/**
	 * Renders a pane that is not shown on screen: it is laid out in a scene of its own (when it has
	 * none) with the program's style sheet, then captured.
	 */
	public static WritableImage renderPaneInMemory(Pane pane) {
		if (pane.getScene() == null) {
			Group group = new Group(pane);
			Scene scene = new Scene(group);
			scene.getStylesheets().add("frames.css");
			group.applyCss();
			group.layout();
		} else {
			pane.applyCss();
			pane.layout();
		}

		SnapshotParameters parameters = new SnapshotParameters();
		parameters.setFill(Color.web(BACKGROUND));
		return pane.snapshot(parameters, null);
	}

	private static Label createText(String text, int size, boolean bold) {
		Label label = new Label(text);
		label.setStyle("-fx-text-fill: #ffffff; -fx-font-size: " + size + "px;" + (bold ? " -fx-font-weight: bold;" : ""));
		return label;
	}
}
