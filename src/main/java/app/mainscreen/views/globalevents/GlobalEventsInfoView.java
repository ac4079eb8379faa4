/*
 * Builds a static side panel with a styled title and a fixed-width, wrapping explanation; cleanup
 * removes both before the base cleanup runs.
 */
package app.mainscreen.views.globalevents;

import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Side panel of the global events screen, holding only a title and a block of explanatory text.
 */
public class GlobalEventsInfoView extends BaseMainScreenView
{
	public GlobalEventsInfoView()
	{
		this.setStyle("-fx-background-color: #2a2a2a;");

		Label title = new Label(Messages.getString("MainStage.sub_title_events_info"));
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");
		this.getChildren().add(title);

		Label desc = new Label(Messages.getString("GlobalEvents.explain_text"));
		desc.setStyle("-fx-text-fill: white;");
		desc.setWrapText(true);
		// Wrapping only takes effect with a bounded width, so 180 pixels sets the line length.
		JavaFXUtils.setNodeExactWidth(desc, 180);

		VBox.setMargin(desc, new Insets(10, 10, 20, 10));
		this.getChildren().add(desc);
	}

	@Override
	public void cleanup()
	{
		// The children are cleared first, then the base class does its own cleanup.
		this.getChildren().clear();
		super.cleanup();
	}
}
