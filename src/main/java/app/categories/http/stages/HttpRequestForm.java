/*
 * Holds the input controls shared by the three HTTP windows and moves values between them and an
 * HttpRequestAction. The constructor lays out the rows, loads an edited action, and the owning
 * window calls check before applyTo on confirm.
 */
package app.categories.http.stages;

import app.categories.http.actions.HttpRequestAction;
import app.core.alert.MessageUtil;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.Tools;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * The fields of the HTTP add windows: the URL, for POST and PUT the body, for POST its content
 * type, and the custom state that may receive the answer.
 */
class HttpRequestForm {

	final TextField urlField = new TextField();
	final TextArea bodyField = new TextArea();
	/**
	 * Starts with the default content type, so a new action gets it even when this row is hidden.
	 */
	final TextField contentTypeField = new TextField(HttpRequestAction.DEFAULT_CONTENT_TYPE);
	final CheckBox useStateBox = new CheckBox(Messages.getString("HttpRequestForm.store_answer_in_state"));
	final ComboBox<CustomState> stateBox = new ComboBox<>();
	private final VBox view = new VBox(8);

	HttpRequestForm(boolean hasBody, boolean hasContentType, HttpRequestAction action) {
		urlField.getStyleClass().add("StandardTextfield");
		urlField.setPromptText("https://");
		addRow(Messages.getString("HttpRequestForm.url"), urlField);

		if (hasBody) {
			bodyField.setPrefRowCount(6);
			addRow(Messages.getString("HttpRequestForm.body"), bodyField);
		}
		if (hasContentType) {
			contentTypeField.getStyleClass().add("StandardTextfield");
			addRow(Messages.getString("HttpRequestForm.content_type"), contentTypeField);
		}

		stateBox.getStyleClass().add("StandardComboBox");
		stateBox.getItems().addAll(CustomStateManager.getInstance().getStates());
		// The state list is only usable while the check box is ticked; a choice left in it after
		// unticking is ignored by applyTo.
		stateBox.disableProperty().bind(useStateBox.selectedProperty().not());
		view.getChildren().addAll(useStateBox, stateBox);

		// All fields are loaded, hidden ones too, so an edited action's body and content type are
		// kept when saved again.
		if (action != null) {
			urlField.setText(action.getUrl());
			bodyField.setText(action.getBody());
			contentTypeField.setText(action.getContentType());
			useStateBox.setSelected(action.getState() != null);
			stateBox.setValue(action.getState());
		}
	}

	private void addRow(String title, javafx.scene.Node field) {
		Label label = new Label(title);
		label.getStyleClass().add("StandardLabel");
		view.getChildren().addAll(label, field);
	}

	VBox getView() {
		return view;
	}

	/**
	 * Refuses (with a message) a form without URL, or one that keeps the answer without a state.
	 */
	boolean check() {
		if (Tools.isNullOrEmpty(urlField.getText())) {
			MessageUtil.showInfoMessage(Messages.getString("HttpRequestForm.error_no_url"));
			return false;
		}
		if (useStateBox.isSelected() && stateBox.getValue() == null) {
			MessageUtil.showInfoMessage(Messages.getString("HttpRequestForm.error_no_state"));
			return false;
		}
		return true;
	}

	void applyTo(HttpRequestAction action) {
		// The URL and content type are trimmed but the body is stored as typed; with the box
		// unticked null is passed, which setRequest stores as an empty string.
		action.setRequest(urlField.getText().trim(), bodyField.getText(), contentTypeField.getText().trim(),
			useStateBox.isSelected() ? stateBox.getValue() : null);
	}
}
