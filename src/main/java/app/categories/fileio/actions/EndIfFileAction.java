package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Closes the innermost file if block. The editors add it right after a new IfFileAction.
 */
public class EndIfFileAction extends BaseAction {

	private static final long serialVersionUID = -4463010815217393215L;
	public static final String TYPE = "END_IF_FILE_ACTION";

	public EndIfFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "End If file");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// Only marks the end of the block for the executor.
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("EndIfFileAction.label_end_if_file"));
		return container;
	}
}
