/*
 * Edits and runs a step change of one Windows audio source's volume. The source name, source id,
 * source type and step live in the action's data. doAction posts them to PubSub as an
 * IncVolumeWindowsAudioSourceMsg. getActionLayout builds a type list, a source combo box and a
 * step spinner, and each control writes straight back into that data. Changing the type reloads
 * the sources from WindowsAudioApi. Picking a name also stores the id, which getIdFromName finds
 * in the list last loaded.
 */
package app.core.audio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.audio.WindowsAudioApi;
import app.core.audio.WindowsAudioSource;
import app.core.audio.msg.IncVolumeWindowsAudioSourceMsg;
import app.core.views.ValueSpinner;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Raises or lowers the volume of one Windows audio source by a step. Its settings are kept
 * through setInfo, addData and updateData rather than in fields.
 */
public class IncVolumeWindowsAudioSourceAction extends BaseAction {

	public static String TYPE = "INC_WINDOWS_SOURCE_VOLUME_ACTION";

	/**
	 * Same values as the AUDIO_TYPE constants in SetVolumeWindowsAudioSourceAction.
	 */
	private static final int AUDIO_TYPE_OUTPUT = 0;
	private static final int AUDIO_TYPE_INPUT = 1;

	/**
	 * Shared by loadSource, which replaces it, and getIdFromName, which searches it, so an id is
	 * found only for a source of the type loaded last.
	 */
	private ArrayList<WindowsAudioSource> winAudioSources = new ArrayList<>();
	/**
	 * getActionLayout replaces this with the combo box the container returns; loadSource fills
	 * whichever box the field holds when its runnable runs.
	 */
	private ComboBox<Object> winAudioSourcesComboBox = new ComboBox<>();

	public IncVolumeWindowsAudioSourceAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Change Windows Audio Source Volume");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);

		addData("kS", "");	// Source name
		addData("kSi", "");	// Source ID
		addData("kSrcT", AUDIO_TYPE_OUTPUT); // Volume audio source type
		addData("kStep", 10); // Volume step, negative to lower the volume
	}

	@Override
	public void doAction() {
		// The message carries the id, not the name; "kSi" is passed on as stored, empty when no
		// name was chosen or matched, and the casts need "kSrcT" and "kStep" stored as Integer.
		PubSub.get().post(new IncVolumeWindowsAudioSourceMsg((String) getData("kSi"), (int) getData("kSrcT"),
				(int) getData("kStep")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		ArrayList<Object> validSourceTypeList = new ArrayList<>();
		validSourceTypeList.add(Messages.getString("WindowsAudio.source_type_output"));
		validSourceTypeList.add(Messages.getString("WindowsAudio.source_type_input"));

		InlineActionContainer container = new InlineActionContainer(this);

		container.addLabel(1, Messages.getString("IncVolumeWindowsAudioSourceAction.source_prefix"));

		// updateData must come before loadSource, because loadSource reads "kSrcT" to pick the
		// list.
		container.addList(2, String.class, getAudioOutputTypeString((int) getData("kSrcT")),
				validSourceTypeList, newValue -> {
					// The type must be stored first: loadSource picks the input or output list by
					// reading "kSrcT" back.
					updateData("kSrcT", getSourceTypeByString((String) newValue));
					loadSource();
					// The chosen name belonged to the other type's list, so the shown choice is
					// cleared.
					winAudioSourcesComboBox.setValue("");
				});

		winAudioSourcesComboBox = container.addList(2, String.class, getData("kS"),
				new ArrayList<>(), newValue -> {
					updateData("kS", (String) newValue);
					// The id comes from winAudioSources, which loadSource has already replaced
					// synchronously, even if the box items are still pending.
					updateData("kSi", getIdFromName((String) newValue));
				});

		container.addLabel(2, Messages.getString("IncVolumeWindowsAudioSourceAction.step_prefix"));

		StackPane stepContainer = new StackPane();
		stepContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 5 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
		ValueSpinner stepControl = new ValueSpinner();
		// One press of the spinner changes the step by 1, within -100 to 100; the stored default
		// 10 raises the volume by 10.
		stepControl.setMinValue(-100);
		stepControl.setMaxValue(100);
		stepControl.setStepValue(1);
		stepControl.setListener(changedValue -> {
			updateData("kStep", (int) changedValue);
		});
		stepControl.setColor(colorSecond, color);
		stepControl.setValue((int) getData("kStep"));
		stepContainer.getChildren().add(stepControl);
		HBox.setMargin(stepContainer, new Insets(topMargin, 0, bottomMargin, 0));
		container.getChildren().add(stepContainer);

		// Fills the source box for the stored type, input or output.
		loadSource();
		return container;
	}

	private int getSourceTypeByString(String typeString) {
		// Any string other than the input label, including an unknown one, maps to output.
		if (typeString.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
			return AUDIO_TYPE_INPUT;
		}
		return AUDIO_TYPE_OUTPUT;
	}

	private String getAudioOutputTypeString(int type) {
		if (type == AUDIO_TYPE_INPUT) {
			return Messages.getString("WindowsAudio.source_type_input");
		}
		return Messages.getString("WindowsAudio.source_type_output");
	}

	protected void loadSource() {
		// Any stored type other than 1 loads the output sources.
		if ((int) getData("kSrcT") == AUDIO_TYPE_INPUT) {
			winAudioSources = WindowsAudioApi.get().getSourcesIn();
		} else {
			winAudioSources = WindowsAudioApi.get().getSourcesOut();
		}
		// The items are changed on the JavaFX thread later; the runnable reads the field when it
		// runs, so a newer loadSource may already have replaced the list.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				winAudioSourcesComboBox.getItems().clear();
				for (WindowsAudioSource src : winAudioSources) {
					winAudioSourcesComboBox.getItems().add(src.getName());
				}
			}
		});
	}

	/**
	 * Names are matched case-insensitively; "" when no source has the name.
	 */
	protected String getIdFromName(String searchName) {
		// The first source whose name matches wins when two names differ only in case.
		for (WindowsAudioSource src : winAudioSources) {
			if (src.getName().equalsIgnoreCase(searchName)) {
				return src.getId();
			}
		}
		return "";
	}
}
