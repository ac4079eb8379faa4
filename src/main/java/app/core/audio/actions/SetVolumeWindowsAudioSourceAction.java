/*
 * Builds an action that, when run, posts a message asking for one Windows audio device's volume to
 * be set, identified by its ID, its device type (output 0 or input 1) and a volume. Its four
 * settings live in plain fields, are saved to and loaded from JSON, and are edited through two
 * JavaFX layouts. Both layouts build a new source box into the shared field, and loadSource fills
 * that box from the WindowsAudioApi list for the current type. loadSource also keeps the list in
 * winAudioSources, so a picked name can be turned back into its ID. A change of type reloads the
 * list and clears the chosen source, because a name and its ID belong to one type's list.
 */
package app.core.audio.actions;

import app.core.api.actions.BaseAction;
import app.core.audio.WindowsAudioApi;
import app.core.audio.WindowsAudioSource;
import app.core.audio.msg.SetVolumeWindowsAudioSourceMsg;
import app.core.themes.ThemeUtil;
import app.core.views.ValueSpinner;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SetVolumeWindowsAudioSourceAction extends BaseAction {
	private static final long serialVersionUID = 1497792276372233450L;

	/**
	 * Values of sourceType, which is sent in the message and stored under KEY_SOURCE_TYPE.
	 */
	public static final int AUDIO_TYPE_OUTPUT = 0;
	public static final int AUDIO_TYPE_INPUT = 1;
	
	public final static String TYPE = "SET_WINDOWS_SOURCE_VOLUME_ACTION";
	private final static String PRETTY_TYPE = "Set Windows Audio Source Volume";

	/**
	 * Short JSON keys; renaming one makes previously saved actions load the field default for that
	 * key, since fromJsonString skips absent keys.
	 */
	private final static String KEY_SOURCE = "kS";
	private final static String KEY_SOURCE_ID = "kSi";
	private final static String KEY_VOLUME = "kV";
	private final static String KEY_SOURCE_TYPE = "kSrcT";

	/**
	 * Index into the current theme's palettes, used for both the primary and the dark colour.
	 */
	public final static int THEME_COLOR_INDEX = 7;

	/**
	 * Currently selected source name for dialog
	 */
	private String source = "";
	
	/**
	 * Currently selected source ID for dialog
	 */
	private String sourceId = "";

	/**
	 * Selected volume - 0-100
	 */
	private int volume = 30;
	
	/**
	 * The source type
	 */
	private int sourceType = AUDIO_TYPE_OUTPUT;

	/**
	 * Replaced on each layout build; loadSource fills whichever box this field holds when its
	 * queued update runs.
	 */
	private ComboBox<String> winAudioSourcesComboBox = new ComboBox<>(); 
	private ComboBox<String> winAudioSourceTypeComboBox = new ComboBox<>();
	private ValueSpinner volumeControl;
	/**
	 * Devices of the current type as last fetched; getIdFromName searches only this list, so it
	 * must be loaded for the right type before a name is looked up.
	 */
	private ArrayList<WindowsAudioSource> winAudioSources = new ArrayList<>();

	@Override
	public void doAction() {
		// Sends the stored ID rather than the name; if no device matched when the source was
		// chosen, sourceId is the empty string.
		PubSub.get().post(new SetVolumeWindowsAudioSourceMsg(sourceId, sourceType, volume));
	}

	@Override
	public void doButtonDown() {
	}

	@Override
	public void doButtonUp() {
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// The type key is the literal text KEY_TYPE, not one of the key constants above.
		json.put("KEY_TYPE", SetVolumeWindowsAudioSourceAction.TYPE);
		json.put(KEY_SOURCE, source);
		json.put(KEY_SOURCE_ID, sourceId);
		json.put(KEY_VOLUME, volume);
		json.put(KEY_SOURCE_TYPE, sourceType);
		
		return json;
	}

	@Override
	public void fromJsonString(String input) {
		// Absent keys keep the current values, so JSON without kSrcT loads as output and JSON
		// without kV keeps 30; a present key of the wrong kind makes org.json throw. Volume is
		// taken as stored here, and only the spinner limits it to 0-100.
		JSONObject json = new JSONObject(input);
		if (json.has(KEY_SOURCE)) {
			source = json.getString(KEY_SOURCE);
		}
		if (json.has(KEY_SOURCE_ID)) {
			sourceId = json.getString(KEY_SOURCE_ID);
		}
		if (json.has(KEY_VOLUME)) {
			volume = json.getInt(KEY_VOLUME);
		}
		if (json.has(KEY_SOURCE_TYPE)) {
			sourceType = json.getInt(KEY_SOURCE_TYPE);
		}
	}

	@Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	@Override
	public String getTypeString() {
		return SetVolumeWindowsAudioSourceAction.PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		// Shows the source name, for example "Set volume for Speakers - Volume: 30".
		return "Set volume for " + source + " - Volume: " + volume;
	}

	@Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		// Hex forms of the theme colours: the primary fills the strip, and the dark one fills the
		// boxes and their list cells.
		String color = ColorUtil.getHexStringFromColor(this.getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(this.getColorPrimaryDark());

		HBox line = new HBox(0);
		Label sourcePrefix = new Label(Messages.getString("SetVolumeWindowsAudioSourceAction.source_prefix"));
		// The prefix rounds only its left corners and the volume box only its right ones, so the
		// five pieces read as one rounded strip.
		sourcePrefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 10 0 0 10;"
				+ " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePrefix);
		
		StackPane sourceTypeContainer = new StackPane();
		sourceTypeContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		winAudioSourceTypeComboBox = new ComboBox<String>();

		winAudioSourceTypeComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		// Empty cells clear both text and style, since JavaFX reuses cells and a recycled cell
		// would otherwise keep the last item's background.
		winAudioSourceTypeComboBox.setCellFactory(p -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);

				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				}
			}
		});
		// Setting the type box's value here runs before the handler below is attached, so it does
		// not fire it.
		initAudioType();
		winAudioSourceTypeComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Maps the label back to 0 or 1, then reloads the device list for that type;
				// clearing the source box drops a name that belonged to the other list.
				setSourceType(getSourceTypeByString(winAudioSourceTypeComboBox.getValue()));
				loadSource();
				winAudioSourcesComboBox.setValue("");
				reEvaluateErrorLabel(errorLabel);
			}
		});

		winAudioSourceTypeComboBox.getItems().add(Messages.getString("WindowsAudio.source_type_output"));
		winAudioSourceTypeComboBox.getItems().add(Messages.getString("WindowsAudio.source_type_input"));

		sourceTypeContainer.getChildren().add(winAudioSourceTypeComboBox);
		line.getChildren().add(sourceTypeContainer);
		
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		// The fill queued by initAudioType reads this field when it runs, not when it was queued,
		// so it fills this new box if it runs after this line.
		winAudioSourcesComboBox = new ComboBox<String>();

		winAudioSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		winAudioSourcesComboBox.setCellFactory(p -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);

				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				}
			}
		});
		winAudioSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Takes the picked name and finds its ID in winAudioSources by a case-insensitive
				// match; no match gives an empty ID.
				setSource(winAudioSourcesComboBox.getValue());
				setSourceId(getIdFromName(source));
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Set after the handler is attached, so showing the stored name also re-derives sourceId
		// from the list just loaded.
		winAudioSourcesComboBox.setValue(source);

		sourceContainer.getChildren().add(winAudioSourcesComboBox);
		line.getChildren().add(sourceContainer);
		

		Label sourcePostFix = new Label(Messages.getString("SetVolumeWindowsAudioSourceAction.source_postfix"));
		sourcePostFix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePostFix);

		StackPane volumeContainer = new StackPane();
		volumeContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 5 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
		// Limits edits to 0-100 in steps of 1; each change is written straight to the volume
		// field.
		volumeControl = new ValueSpinner();
		volumeControl.setMinValue(0);
		volumeControl.setMaxValue(100);
		volumeControl.setStepValue(1);
		volumeControl.setListener(changedValue -> {
			setVolume((int) changedValue);
		});
		volumeControl.setColor(colorSecond, color);
		volumeControl.setValue(volume);
		volumeContainer.getChildren().add(volumeControl);
		line.getChildren().add(volumeContainer);

		// The same top and bottom margins on every piece keep the strip level, and the absence of
		// left or right margins leaves no gaps between the pieces.
		HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourcePostFix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(volumeContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceTypeContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}
	
	/**
	 * Offers only the source box, filled from the list for the stored source type. It also replaces the
	 * shared source box field.
	 */
	@Override
	public Pane getHoldLayout() {
		String color = ColorUtil.getHexStringFromColor(this.getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(this.getColorPrimaryDark());

		HBox line = new HBox(0);

		Label sourcePrefix = new Label(Messages.getString("ObsToggleMuteVolumeAction.hold_source_prefix"));
		sourcePrefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 10 0 0 10;"
				+ " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePrefix);

		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		winAudioSourcesComboBox = new ComboBox<String>();

		winAudioSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		winAudioSourcesComboBox.setCellFactory(p -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);

				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				}
			}
		});
		winAudioSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setSource(winAudioSourcesComboBox.getValue());
				setSourceId(getIdFromName(source));
				reEvaluateErrorLabel(errorLabel);
			}
		});

		sourceContainer.getChildren().add(winAudioSourcesComboBox);
		line.getChildren().add(sourceContainer);
		// Called after the new box is in the field, so the queued fill targets this box.
		loadSource();
		
		return line;
	}
	
	/**
	 * Returns the ID of the first case-insensitive name match, or "" when nothing matches,
	 * including for a null name, since equalsIgnoreCase(null) is false.
	 */
	protected String getIdFromName(String searchName) {
		for (WindowsAudioSource src : winAudioSources) {
			if (src.getName().equalsIgnoreCase(searchName)) {
				return src.getId();
			}
		}
		return "";
	}
	
	/**
	 * Any label other than the input one, compared case-insensitively, counts as output.
	 */
	private int getSourceTypeByString(String name) {
		if (name.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
			return SetVolumeWindowsAudioSourceAction.AUDIO_TYPE_INPUT;
		}
		return SetVolumeWindowsAudioSourceAction.AUDIO_TYPE_OUTPUT;
	}

	/**
	 * Shows the label for the stored type and loads its devices, so the source box lists the right
	 * type from the start.
	 */
	private void initAudioType() {
		if (sourceType == SetVolumeWindowsAudioSourceAction.AUDIO_TYPE_INPUT) {
			winAudioSourceTypeComboBox.setValue(Messages.getString("WindowsAudio.source_type_input"));
		}else {
			winAudioSourceTypeComboBox.setValue(Messages.getString("WindowsAudio.source_type_output"));
		}
		loadSource();
	}
	
	protected void loadSource() {
		// The fetch runs on the calling thread and replaces the list at once, so getIdFromName
		// sees the new type straight away; only the box update is queued.
		if (sourceType == SetVolumeWindowsAudioSourceAction.AUDIO_TYPE_INPUT) {
			winAudioSources = WindowsAudioApi.get().getSourcesIn();
		}else {
			winAudioSources = WindowsAudioApi.get().getSourcesOut();
		}
		// Changes to the box's items go through the JavaFX application thread; the box is emptied
		// first so a switch of type does not mix both lists.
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

}
