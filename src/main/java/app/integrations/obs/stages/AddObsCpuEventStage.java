/*
 * Builds the window in its constructor and its center in getMainView, which holds one text field
 * and one link per entry of OBS_VALUES; the bottom controls call save. The links and save share
 * that text field: the links write into it and save reads it once.
 */
package app.integrations.obs.stages;

import app.core.dynamictext.DynamicText;
import app.core.dynamictext.DynamicTextCollection;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that asks for the text a button shows while OBS statistics change. The OBS values are
 * listed below the field; clicking one inserts its code at the caret. On save the text becomes an
 * OnObsCPUToTextEvent that is handed to the editor that opened this window.
 */
public class AddObsCpuEventStage extends TPStage {

	/**
	 * The links appear in this order, and adding a value here is enough to offer it in the window.
	 */
	private static final DynamicText[] OBS_VALUES = { DynamicTextCollection.ObsCpu, DynamicTextCollection.ObsCpuNoDecimal,
			DynamicTextCollection.ObsFPS, DynamicTextCollection.ObsMemoryUsage, DynamicTextCollection.ObsFreeDiscSpaceMb,
			DynamicTextCollection.ObsFreeDiscSpaceGb, DynamicTextCollection.ObsStreamTime, DynamicTextCollection.ObsStreamTimeFull,
			DynamicTextCollection.ObsKbPerSec, DynamicTextCollection.ObsStrain, DynamicTextCollection.ObsCurrentScene };

	private final Stage parent;
	/**
	 * Created with the window so the link handlers and save work on the same field.
	 */
	private final TextField textField = new TextField();

	/**
	 * args is not used.
	 */
	public AddObsCpuEventStage(Stage parent, Object[] args) {
		this.parent = parent;

		// Without the system frame, setDraggable on the title bar is what lets the window be
		// moved.
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text"));
		setDraggable(titleBar);
		root.setTop(titleBar);
		root.setCenter(getMainView());
		root.setBottom(JavaFXUtils.addActionBottomControls(this, event -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 500, 480));
	}

	private Node getMainView() {
		VBox box = new VBox(4);
		box.setPadding(new Insets(10, 10, 10, 10));

		Label textLabel = new Label(Messages.getString("AddObsCpuEventStage.label_text"));
		textLabel.setStyle("-fx-text-fill: white");
		box.getChildren().addAll(textLabel, textField);

		Label valuesLabel = new Label(Messages.getString("AddObsCpuEventStage.label_values"));
		valuesLabel.setStyle("-fx-text-fill: white");
		box.getChildren().add(valuesLabel);
		VBox.setMargin(valuesLabel, new Insets(10, 0, 0, 0));

		for (DynamicText value : OBS_VALUES) {
			Hyperlink link = new Hyperlink(value.getPrettyName() + "  " + value.getCode());
			link.setOnAction(event -> {
				// The code goes in at the caret, not at the end: with "CPU " typed and the caret
				// at 4, it lands after the space. Focus goes back to the field so typing can
				// continue from there.
				textField.insertText(textField.getCaretPosition(), value.getCode());
				textField.requestFocus();
			});
			box.getChildren().add(link);
		}
		return box;
	}

	private void save() {
		OnObsCPUToTextEvent event = new OnObsCPUToTextEvent();
		// The text is taken as it stands, an empty field included.
		event.setText(textField.getText());
		EditActionFactory.addToEditor(parent, event);
		// The event is handed to the editor first, so it is already there when the window closes.
		hide();
	}
}
