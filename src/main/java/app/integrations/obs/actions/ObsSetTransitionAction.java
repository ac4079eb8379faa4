/*
 * Sets the current OBS transition to a stored name by posting a request on the PubSub bus when the
 * action runs, and stores that name as JSON. The constructor registers the instance with the bus,
 * so transition lists arrive through onObsListOfTransitionsAvailableEvent until cleanUp
 * unregisters it. Each list replaces obsTransitions on the JavaFX thread and refills the combo box
 * built by getActionLayout. transitionName is the shared state: the combo selection and
 * fromJsonString write it, while doAction, toJson and the display strings read it.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsSetCurrentTransition;
import app.utils.ColorUtil;
import app.utils.PubSub;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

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
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetTransitionAction extends BaseAction {

	private static final long serialVersionUID = 2563909539885130409L;
	public static final String TYPE = "OBS_SET_TRANSITION_ACTION";
	private static final String PRETTY_TYPE = Messages.getString("OBSActions.set_transition_to");
	public static final int THEME_COLOR_INDEX = 9;

	private static final String KEY_TRANSITION_VALUE = "KEY_T_NAME";

	private String transitionName = "";
	/**
	 * Starts with one placeholder message, so a layout built before any list arrives shows that
	 * entry instead of an empty dropdown.
	 */
	private ArrayList<String> obsTransitions = new ArrayList<String>();

	/**
	 * Stays null until getActionLayout runs, which is why reloadList checks it before touching the
	 * items.
	 */
	private ComboBox<String> valueCombobox;

	public ObsSetTransitionAction() {
		// Registration is what lets the @Subscribe handler receive transition lists; it lasts
		// until cleanUp is called.
		PubSub.get().register(this);
		obsTransitions.add(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
	}

	@Override
	public void cleanUp() {
		PubSub.get().unregister(this);
	}

	@Override
	public void doAction() {
		// The request is posted later on the JavaFX application thread and carries whatever
		// transitionName holds at that moment.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get().post(new RequestObsSetCurrentTransition(transitionName));
			}
		});
	}

	// Serializable

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_TRANSITION_VALUE, transitionName);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String jsonString) {
		JSONObject jsonObject = new JSONObject(jsonString);
		// A missing key keeps the current name, "" by default; a value that is not a string makes
		// org.json's getString throw.
		if (jsonObject.has(KEY_TRANSITION_VALUE)) {
			transitionName = jsonObject.getString(KEY_TRANSITION_VALUE);
		}
	}

	@Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	public void setTransitionName(String selectedTransition) {
		this.transitionName = selectedTransition;
	}

	public String getTransitionName() {
		return transitionName;
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		return transitionName;
	}

	@Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public HBox getActionLayout(final int radius, final int topMargin, final int bottomMargin,
			final int overrideRadiusLeftTop, final int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		final String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0.0);

		Label ifPrefix = new Label(getTypeString());
		ifPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: " + overrideRadiusLeftTop
				+ " 0 0 " + overrideRadiusLeftBottom + ";" + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;"
				+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		StackPane valueContainer = new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		valueCombobox = new ComboBox<String>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" + "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");
		valueCombobox.setCellFactory(listView -> new ListCell<String>() {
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
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent e) {
				// A null value is ignored, so clearing the items during a reload does not erase
				// the stored name.
				if (valueCombobox.getValue() != null) {
					setTransitionName(valueCombobox.getValue());
				}
			}
		});
		// The stored name is set before the items are added; a ComboBox can show a value that is
		// not in its list.
		valueCombobox.setValue(transitionName);
		valueCombobox.getItems().addAll(obsTransitions);

		// Items were just filled from obsTransitions, so the placeholder is forced only when that
		// list is empty and no name is stored.
		if (valueCombobox.getItems().size() < 1 && Tools.isNullOrEmpty(transitionName)) {
			valueCombobox.setValue(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
		}

		valueContainer.getChildren().add(valueCombobox);
		line.getChildren().add(valueContainer);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

	@Subscribe
	public void onObsListOfTransitionsAvailableEvent(final ObsListOfTransitionsAvailableEvent event) {
		// The list and the combo box are changed on the JavaFX thread, the same thread that builds
		// the layout and reads obsTransitions.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				obsTransitions.clear();
				for (String transition : event.getListOfTransitions()) {
					obsTransitions.add(transition);
				}
				reloadList();
			}
		});
	}

	private void reloadList() {
		// An empty list from OBS is replaced by a different message, so the dropdown still shows
		// one entry.
		if (obsTransitions.size() < 1) {
			obsTransitions.add(Messages.getString("ObsSetTransitionAction.error_no_list_obs"));
		}
		if (valueCombobox != null) {
			valueCombobox.getItems().clear();
			valueCombobox.getItems().addAll(obsTransitions);

			// A non-blank stored name stays selected even if it is not in the new list, for
			// example "Fade" against a list of ["Cut"].
			if (transitionName != null && !transitionName.trim().isEmpty()) {
				valueCombobox.setValue(transitionName);
			} else {
				if (valueCombobox.getItems().size() < 1) {
					valueCombobox.setValue(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
				}
			}
		}
	}
}
