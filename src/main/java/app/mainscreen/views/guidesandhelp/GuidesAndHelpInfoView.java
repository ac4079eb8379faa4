/*
 * Side panel on a dark background with a title and a wrapped explanation text; it has no state or
 * listeners, and cleanup only removes its children.
 */
package app.mainscreen.views.guidesandhelp;

import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class GuidesAndHelpInfoView extends BaseMainScreenView {

	public GuidesAndHelpInfoView() {
		this.setStyle("-fx-background-color: #2a2a2a;"); //$NON-NLS-1$

		// --- Add page title label
		Label title = new Label(Messages.getString("MainStage.sub_title_guide_and_help_info")); //$NON-NLS-1$
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");
		getChildren().add(title);

		Label desc = new Label(Messages.getString("GuidesAndHelp.explain_text")); //$NON-NLS-1$
		desc.setStyle("-fx-text-fill: white;"); //$NON-NLS-1$
		desc.setWrapText(true);
		// Fixing the width at 180 makes the text wrap there instead of widening the panel.
		JavaFXUtils.setNodeExactWidth(desc, 180);
		VBox.setMargin(desc, new Insets(10, 10, 20, 10));
		getChildren().add(desc);
	}

	@Override
	public void cleanup() {
		this.getChildren().clear();
		super.cleanup();
	}
}
