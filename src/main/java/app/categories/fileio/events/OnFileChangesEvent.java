package app.categories.fileio.events;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.Tools;

import java.io.File;

import javafx.scene.layout.Pane;

/**
 * Event that runs the actions below it when a file is created or changed. The page registers a
 * file watcher for each of these events (PageManager.registerFileWatchers), and that watcher runs
 * the flow.
 */
public class OnFileChangesEvent extends BaseAction {

	public static final String TYPE = "ON_FILE_CHANGES_EVENT";

	private static final String KEY_FILE = "kF";

	public OnFileChangesEvent() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "On File Changes");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", true);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
	}

	@Override
	public void doAction() {
		// Nothing to do. The file path identifies this event.
	}

	/**
	 * @return the absolute path of the watched file, or "" when no file is chosen
	 */
	public String getFilePath() {
		String path = (String) getData(KEY_FILE);
		if (Tools.isNullOrEmpty(path)) {
			return "";
		}
		return new File(path).getAbsolutePath();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OnFileChangesEvent.when_file_changes"));
		container.addFile(3, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("OnFileChangesEvent.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
