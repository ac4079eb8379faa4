package app.categories.visuals;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.views.TextAreaWithTag;
import app.utils.JavaFXUtils;

import javafx.scene.layout.Pane;

/**
 * A note in the list of actions. It does nothing when the flow runs. Placed directly before an
 * event, it closes the flow of the previous event in the editors.
 */
public class CommentAction extends BaseAction {

	public static final String TYPE = "COMMENT_ACTION";

	private static final String KEY_TEXT = "kT";

	private TextAreaWithTag textarea;

	public CommentAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Comment");
		setInfo("kColorIndex", 6);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_TEXT, "");
	}

	@Override
	public void doAction() {
		// A comment does nothing.
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		textarea = container.addTextArea(4, (String) getData(KEY_TEXT), (newValue) -> {
			updateData(KEY_TEXT, (String) newValue);
		}, (height) -> {
			if (textarea != null) {
				JavaFXUtils.setNodeExactHeight(textarea, height);
			}
		}, false);
		return container;
	}

	/**
	 * A comment is valid anywhere, also at level 0 of the event list, where it labels the event
	 * that follows it.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
}
