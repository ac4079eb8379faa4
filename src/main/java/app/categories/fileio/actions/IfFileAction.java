package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.IntString;
import app.frames.Messages;
import app.utils.StateStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Opens a block that ExecuteFlowThread runs only when a file condition holds: the file exists,
 * does not exist, or its text equals or contains a value. The block ends at the matching
 * EndIfFileAction and may be split by a LogicElseAction.
 */
public class IfFileAction extends BaseAction {

	private static final long serialVersionUID = 6390118722645096705L;
	public static final String TYPE = "IF_FILE_ACTION";

	public static final int CONDITION_EXISTS = 1;
	public static final int CONDITION_NOT_EXISTS = 2;
	public static final int CONDITION_CONTENT_EQUALS = 3;
	public static final int CONDITION_CONTENT_CONTAINS = 4;

	private static final String KEY_FILE = "kF";
	private static final String KEY_CONDITION = "kC";
	private static final String KEY_VALUE = "kV";

	public IfFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "If file");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_FILE, "");
		addData(KEY_CONDITION, CONDITION_EXISTS);
		addData(KEY_VALUE, "");
	}

	@Override
	public void doAction() {
		// The executor evaluates the condition and picks the branch.
	}

	/**
	 * Path and value may hold state tags, which are filled in first. Text is compared ignoring
	 * case, and for "equals" also ignoring leading and trailing white space. A file that cannot
	 * be read fails the text conditions.
	 *
	 * @return whether the then-part runs
	 */
	public boolean isConditionMet() {
		File file = new File(StateStore.formatWithStateReplacement(getFilePath()));
		int condition = getCondition();

		if (condition == CONDITION_EXISTS) {
			return file.isFile();
		}
		if (condition == CONDITION_NOT_EXISTS) {
			return !file.isFile();
		}

		String content;
		try {
			content = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.get().logError("Actions", "If file is false, cannot read " + file.getAbsolutePath() + ": " + e.getMessage());
			return false;
		}
		String value = StateStore.formatWithStateReplacement(getValue());

		if (condition == CONDITION_CONTENT_EQUALS) {
			return content.trim().equalsIgnoreCase(value.trim());
		}
		return content.toLowerCase().contains(value.toLowerCase());
	}

	public String getFilePath() {
		return (String) getData(KEY_FILE);
	}

	public int getCondition() {
		return (int) getData(KEY_CONDITION);
	}

	public String getValue() {
		return (String) getData(KEY_VALUE);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> extensions = new ArrayList<>();
		extensions.add("*.*");

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("IfFileAction.label_if_file"));
		container.addFileValueEnabled(InlineActionContainer.SECTION_MIDDLE, getFilePath(), extensions,
			newValue -> updateData(KEY_FILE, (String) newValue));

		// The value field follows the condition list and is shown only for the text conditions.
		final int valueStart = container.getChildren().size() + 1;
		ArrayList<IntString> conditions = new ArrayList<>();
		conditions.add(new IntString(CONDITION_EXISTS, Messages.getString("IfFileAction.option_exists")));
		conditions.add(new IntString(CONDITION_NOT_EXISTS, Messages.getString("IfFileAction.option_not_exists")));
		conditions.add(new IntString(CONDITION_CONTENT_EQUALS, Messages.getString("IfFileAction.option_content_equals")));
		conditions.add(new IntString(CONDITION_CONTENT_CONTAINS, Messages.getString("IfFileAction.option_content_contains")));
		IntString current = conditions.get(0);
		for (IntString option : conditions) {
			if (option.getKey() == getCondition()) {
				current = option;
			}
		}
		container.addList(InlineActionContainer.SECTION_MIDDLE, IntString.class, current, conditions, newValue -> {
			int condition = ((IntString) newValue).getKey();
			if (condition != getCondition()) {
				updateData(KEY_CONDITION, condition);
				addValueControl(container, valueStart);
			}
		});
		addValueControl(container, valueStart);

		return container;
	}

	/**
	 * The text conditions end the row with the value field, the others with a closing label.
	 */
	private void addValueControl(InlineActionContainer container, int valueStart) {
		container.getChildren().remove(valueStart, container.getChildren().size());
		if (getCondition() == CONDITION_CONTENT_EQUALS || getCondition() == CONDITION_CONTENT_CONTAINS) {
			container.addText(InlineActionContainer.SECTION_END, getValue(), newValue -> updateData(KEY_VALUE, (String) newValue));
		} else {
			container.addLabel(InlineActionContainer.SECTION_END, "");
		}
	}

	@Override
	public boolean isValid() {
		if (getFilePath().trim().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getFilePath().trim().isEmpty()) {
			return Messages.getString("IfFileAction.msg_no_file");
		}
		return super.getInvalidMessage();
	}
}
