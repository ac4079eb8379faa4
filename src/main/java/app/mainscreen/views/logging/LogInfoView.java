/*
 * Side panel of logging settings: a log level dropdown, a highlight-tag dropdown, a plugin-logging
 * checkbox, and a small blank button at the bottom that clears the log. Each control writes to the
 * Logger singleton as it changes. The two dropdowns also call saveLogSettings, but the checkbox
 * only calls changePluginLogging. Clearing posts RefreshLogMsg, so a registered LogView rereads
 * the file.
 */
package app.mainscreen.views.logging;

import app.core.logging.LogLevel;
import app.core.logging.Logger;
import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.logging.msg.RefreshLogMsg;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LogInfoView extends BaseMainScreenView {

	private CheckBox logPluginInstance;
	private ComboBox<String> logTagCombobox;
	private ComboBox<LogLevel> loglevelCombobox;

	public LogInfoView() {
		this.setStyle("-fx-background-color: #2a2a2a;"); //$NON-NLS-1$

		// --- Add page title label
		Label title = new Label("Logging Info"); //$NON-NLS-1$
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");
		getChildren().add(title);

		// --- First Message
		Label desc = new Label(Messages.getString("Logs.explain_text")); //$NON-NLS-1$
		desc.setStyle("-fx-text-fill: white;"); //$NON-NLS-1$
		desc.setWrapText(true);
		JavaFXUtils.setNodeExactWidth(desc, 180);
		VBox.setMargin(desc, new Insets(10, 10, 20, 10));
		getChildren().add(desc);

		// --- Special message for Current Level
		Label lblLogLevel = new Label(Messages.getString("LogInfoView.current_log_level")); //$NON-NLS-1$
		lblLogLevel.setStyle("-fx-text-fill: white;"); //$NON-NLS-1$
		lblLogLevel.setWrapText(true);
		JavaFXUtils.setNodeExactWidth(lblLogLevel, 180);
		VBox.setMargin(lblLogLevel, new Insets(20, 10, 10, 10));
		getChildren().add(lblLogLevel);

		// --- Special dropdown for Log Level
		loglevelCombobox = new ComboBox<LogLevel>();
		loglevelCombobox.getStyleClass().add("StandardComboBox");
		loglevelCombobox.setPrefWidth(180);
		loglevelCombobox.setMaxWidth(180);
		loglevelCombobox.setMinWidth(180);
		// Only these three levels are offered.
		loglevelCombobox.getItems().add(Logger.LOG_LEVEL_ALL);
		loglevelCombobox.getItems().add(Logger.LOG_LEVEL_ERROR_ONLY);
		loglevelCombobox.getItems().add(Logger.LOG_LEVEL_NON_ERROR_ONLY);
		// The listener is attached before setValue below, so setting the initial value also calls
		// setLogLevel and saveLogSettings with the level already in use.
		loglevelCombobox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			Logger.get().setLogLevel(newValue);
			Logger.get().saveLogSettings();
		});
		loglevelCombobox.setValue(Logger.get().getLogLevel());
		VBox.setMargin(loglevelCombobox, new Insets(0, 10, 10, 10));
		getChildren().add(loglevelCombobox);

		// --- Tracking sections
		Label lblLogTag = new Label(Messages.getString("Logs.label_log_sections")); //$NON-NLS-1$
		lblLogTag.setStyle("-fx-text-fill: white;"); //$NON-NLS-1$
		lblLogTag.setWrapText(true);
		JavaFXUtils.setNodeExactWidth(lblLogTag, 180);
		VBox.setMargin(lblLogTag, new Insets(20, 10, 10, 10));
		getChildren().add(lblLogTag);

		// --- Special dropdown for important Log information

		logTagCombobox = new ComboBox<String>();
		logTagCombobox.getStyleClass().add("StandardComboBox");
		logTagCombobox.setPrefWidth(180);
		logTagCombobox.setMaxWidth(180);
		logTagCombobox.setMinWidth(180);
		// Tags are copied once at construction; tags added to Logger later appear only in a new
		// view.
		logTagCombobox.getItems().addAll(Logger.get().getHighlightTags());
		// As with the level box, the setValue below also fires this listener and saves the current
		// tag again.
		logTagCombobox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			Logger.get().setLogTag(newValue);
			Logger.get().saveLogSettings();	
		});
		 
		logTagCombobox.setValue(Logger.get().getLogTag());
		VBox.setMargin(logTagCombobox, new Insets(0, 10, 10, 10));
		getChildren().add(logTagCombobox);

		logPluginInstance = new CheckBox(Messages.getString("Logs.checkbox_label_include_plugin_logs")); //$NON-NLS-1$
		// setOnAction fires only when the user toggles the box, not on the setSelected call below,
		// so the initial sync does not call changePluginLogging.
		logPluginInstance.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Logger.get().changePluginLogging(logPluginInstance.isSelected());
			}

		});
		
		getChildren().add(logPluginInstance);
		logPluginInstance.setSelected(Logger.get().isLoggingPluginFeedback());
		
		
		// The margin can be set after adding because VBox reads it at layout time.
		VBox.setMargin(logPluginInstance, new Insets(0, 10, 10, 10));
		
		// --- Hidden button for cleaning the log if needed		
		VBox cheatBox = new VBox();
		// cheatBox stays empty and grows to fill the remaining height, which pushes the button to
		// the bottom of the panel.
		VBox.setVgrow(cheatBox, Priority.ALWAYS);
		getChildren().add(cheatBox);
		Button hiddenButton = new Button();
		// Same color as the panel background, so the button blends in.
		hiddenButton.setStyle("-fx-background-color: #2a2a2a;"); //$NON-NLS-1$
		hiddenButton.setOnAction((event) ->   {
			// The log is cleared before the refresh is posted, so LogView rereads the emptied
			// file.
			Logger.get().clearLogManually(); 
			PubSub.get().post(new RefreshLogMsg());
			 });
		JavaFXUtils.setButtonSize(hiddenButton, 8, 8);
		getChildren().add(hiddenButton);

	}

	@Override
	public void cleanup() {
		this.getChildren().clear();
		super.cleanup();
	}
}
