/*
 * Builds a scrolling form from the values in Pref, SettingsUtil and each plugin's settings JSON,
 * and keeps every input control in a field. The Save handler calls save(), which checks all five
 * ports before it writes anything, then writes the values back, starts a Twitch login when the
 * token changed and switches the message locale. Only when save() returns true does the window
 * clean up and hide; Cancel cleans up and hides without writing. Hue pairing runs on its own
 * thread and does not depend on Save.
 */
package app.frames;

import app.core.alert.MessageUtil;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.core.views.TPTextField;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.twitch.TwitchApi;
import app.sdk.Plugin;
import app.sdk.Sdk;
import app.utils.JavaFXUtils;
import app.utils.LanguageUtil;
import app.utils.OSUtils;
import app.utils.SettingsUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings window opened from the main title bar. It shows the stored settings and writes
 * them back when Save is pressed; closing or Cancel discards the changes.
 */
public class SettingsStage extends TPStage {

	/**
	 * Language names as the onboarding offers them; LanguageUtil maps them to locales.
	 */
	private static final String[] LANGUAGES = { "English", "Nederlands", "Francais", "Espanol", "Deutsch", "Portuguese", "Turkish" };

	/**
	 * Same object as this; the bottom button handlers hide the window through it.
	 */
	private SettingsStage ref = this;
	private ComboBox<String> languageCombobox;
	private CheckBox cbAutoBackButtons;
	/**
	 * Stays null on systems other than Windows, where no checkbox is built; save() checks for
	 * that.
	 */
	private CheckBox cbSkipFirewallCheck;
	private TextField portOneField;
	private TextField portTwoField;
	private TextField portUsbField;
	private TextField overrideIpField;
	private CheckBox cbSecuredConnection;
	private TextField obsIpField;
	private TextField obsPortField;
	private PasswordField obsPasswordField;
	private CheckBox cbObsAutoStart;
	private PasswordField twitchTokenField;
	private TextField hueIpField;
	private TextField twitterConsumerKeyField;
	private PasswordField twitterConsumerSecretField;
	private TextField twitterAccessTokenField;
	private PasswordField twitterAccessTokenSecretField;
	private TextField slobsHostField;
	private TextField slobsPortField;
	private PasswordField slobsTokenField;
	/**
	 * The field of each setting of each plugin that has settings, by plugin and setting id.
	 */
	private LinkedHashMap<Plugin, LinkedHashMap<String, TextField>> pluginSettingFields = new LinkedHashMap<>();

	public SettingsStage() {
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();

		// The close button of this title bar calls cleanUp before it hides the window.
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("SettingsStage.title"));
		setDraggable(titleBar);
		root.setTop(titleBar);

		// getMainView fills every control field before the buttons can call save(); fit-to-width
		// keeps the form as wide as the window while it scrolls vertically.
		ScrollPane scrollPane = new ScrollPane(getMainView());
		scrollPane.setFitToWidth(true);
		scrollPane.setStyle("-fx-background: #2a2a2a; -fx-background-color: #2a2a2a;");
		root.setCenter(scrollPane);

		root.setBottom(JavaFXUtils.addActionBottomControls(event -> {
			// A bad port makes save() return false, so the window stays open with the entered
			// values for the user to correct.
			if (save()) {
				cleanUp();
				ref.hide();
			}
		}, event -> {
			cleanUp();
			ref.hide();
		}));

		stageContainer.getChildren().add(root);

		setTitle(Messages.getString("SettingsStage.title"));
		setScene(new Scene(stageContainer, 560, 640));
	}

	private Node getMainView() {
		VBox container = new VBox();
		container.setPadding(new Insets(10, 20, 20, 20));

		// --- General
		addSectionTitle(container, Messages.getString("SettingsStage.title_general"));

		languageCombobox = new ComboBox<String>();
		languageCombobox.getStyleClass().add("StandardComboBox");
		languageCombobox.getItems().addAll(LANGUAGES);
		// getLanguageName falls back to the first entry, so an empty or unknown stored tag shows
		// English and is replaced by English's tag at the next save.
		languageCombobox.setValue(getLanguageName(Pref.get().getLanguage()));
		addRow(container, Messages.getString("SettingsStage.label_language"), languageCombobox);

		cbAutoBackButtons = addCheckBox(container, Messages.getString("SettingsStage.checkbox_auto_back_buttons"),
				Pref.get().shouldAutoCreateBackButtons());

		// The firewall check only runs on Windows.
		if (OSUtils.isWindowsOs()) {
			cbSkipFirewallCheck = addCheckBox(container, Messages.getString("SettingsStage.checkbox_skip_firewall_check"),
					Pref.get().isSkipFirewallCheck());
		}

		// --- Connection
		addSectionTitle(container, Messages.getString("SettingsStage.title_connection"));
		addExplainText(container, Messages.getString("SettingsStage.explain_connection_restart"));

		// Numbers are shown as text by appending ""; save() reads them back through parsePort.
		portOneField = addTextRow(container, Messages.getString("SettingsStage.label_port_one"), Pref.get().getPortOne() + "");
		portTwoField = addTextRow(container, Messages.getString("SettingsStage.label_port_two"), Pref.get().getPortTwo() + "");
		portUsbField = addTextRow(container, Messages.getString("SettingsStage.label_port_usb"), Pref.get().getPortUsb() + "");
		// This override is kept by SettingsUtil under the key "overridePublicIp", not by Pref;
		// save() writes the same key.
		overrideIpField = addTextRow(container, Messages.getString("SettingsStage.label_override_public_ip"),
				SettingsUtil.getInstance().getSetting("overridePublicIp", ""));

		cbSecuredConnection = addCheckBox(container, Messages.getString("SettingsStage.checkbox_secured_connection"),
				Pref.get().isSecuredClientConnection());

		// --- OBS
		addSectionTitle(container, Messages.getString("SettingsStage.title_obs"));

		obsIpField = addTextRow(container, Messages.getString("SettingsStage.label_obs_ip"), Pref.get().getObsIp());
		obsPortField = addTextRow(container, Messages.getString("SettingsStage.label_obs_port"), Pref.get().getObsPort() + "");

		obsPasswordField = addPasswordRow(container, Messages.getString("SettingsStage.label_obs_password"), Pref.get().getObsPassword());

		cbObsAutoStart = addCheckBox(container, Messages.getString("SettingsStage.checkbox_obs_auto_connect"),
				Pref.get().isObsAutoStart());

		// --- Twitch
		addSectionTitle(container, Messages.getString("SettingsStage.title_twitch"));
		twitchTokenField = addPasswordRow(container, Messages.getString("SettingsStage.label_twitch_token"),
				SettingsUtil.getInstance().getSetting(TwitchApi.SETTING_TOKEN, ""));

		// --- Philips Hue: pairing stores the bridge itself, Save does not.
		addSectionTitle(container, Messages.getString("SettingsStage.title_hue"));
		// save() never reads this field; only pairHueBridge does.
		hueIpField = addTextRow(container, Messages.getString("SettingsStage.label_hue_bridge_ip"), Pref.get().getHueBridgeIp());
		Button btnPair = new Button(Messages.getString("SettingsStage.button_hue_pair"));
		btnPair.getStyleClass().add("StandardInframeButton");
		// The button is passed along so pairing can disable it until the worker thread ends.
		btnPair.setOnAction(event -> pairHueBridge(btnPair));
		VBox.setMargin(btnPair, new Insets(0, 0, 10, 0));
		container.getChildren().add(btnPair);

		// --- Twitter
		addSectionTitle(container, Messages.getString("SettingsStage.title_twitter"));
		twitterConsumerKeyField = addTextRow(container, Messages.getString("SettingsStage.label_twitter_consumer_key"), Pref.get().getTwitterConsumerKey());
		twitterConsumerSecretField = addPasswordRow(container, Messages.getString("SettingsStage.label_twitter_consumer_secret"),
				Pref.get().getTwitterConsumerSecret());
		twitterAccessTokenField = addTextRow(container, Messages.getString("SettingsStage.label_twitter_access_token"), Pref.get().getTwitterAccessToken());
		twitterAccessTokenSecretField = addPasswordRow(container, Messages.getString("SettingsStage.label_twitter_access_token_secret"),
				Pref.get().getTwitterAccessTokenSecret());

		// --- Streamlabs: the connection reads these at its next attempt.
		addSectionTitle(container, Messages.getString("SettingsStage.title_slobs"));
		slobsHostField = addTextRow(container, Messages.getString("SettingsStage.label_slobs_host"), Pref.get().getSlobsHost());
		slobsPortField = addTextRow(container, Messages.getString("SettingsStage.label_slobs_port"), Pref.get().getSlobsPort() + "");
		slobsTokenField = addPasswordRow(container, Messages.getString("SettingsStage.label_slobs_token"), Pref.get().getSlobsToken());

		// --- Plugins: a field for each setting a plugin declares, with its current value.
		for (Plugin plugin : Sdk.get().getPlugins()) {
			if (!plugin.hasSettings()) {
				continue;
			}
			addSectionTitle(container, Messages.getString("SettingsStage.title_plugin", plugin.getName()));
			LinkedHashMap<String, TextField> fields = new LinkedHashMap<>();
			// Each plugin JSON must hold a "values" array of objects with string "id" and "value";
			// org.json throws a JSONException when one is missing. The id also serves as the row
			// label.
			JSONArray values = plugin.getSettingsJson().getJSONArray("values");
			for (int i = 0; i < values.length(); i++) {
				JSONObject setting = values.getJSONObject(i);
				// A repeated id replaces the earlier field in the map, so save() only reads the
				// last row built for that id.
				fields.put(setting.getString("id"), addTextRow(container, setting.getString("id"), setting.getString("value")));
			}
			pluginSettingFields.put(plugin, fields);
		}

		return container;
	}

	/**
	 * Writes the shown values back. Nothing is written when a port is not a whole number from 1
	 * to 65535; the user is told which one instead.
	 *
	 * @return true when the settings were saved
	 */
	boolean save() {
		// All five ports are parsed before anything is written, so one bad port leaves every
		// stored setting unchanged. For example "8080" gives 8080, while "0", "70000" or "abc"
		// give -1.
		int portOne = parsePort(portOneField.getText());
		int portTwo = parsePort(portTwoField.getText());
		int portUsb = parsePort(portUsbField.getText());
		int obsPort = parsePort(obsPortField.getText());
		int slobsPort = parsePort(slobsPortField.getText());
		if (portOne < 0 || portTwo < 0 || portUsb < 0 || obsPort < 0 || slobsPort < 0) {
			MessageUtil.showErrorMessage(Messages.getString("General_msg_error_title"), Messages.getString("SettingsStage.msg_invalid_port"));
			return false;
		}

		Pref.get().setPortOne(portOne);
		Pref.get().setPortTwo(portTwo);
		Pref.get().setPortUsb(portUsb);
		SettingsUtil.getInstance().setSetting("overridePublicIp", overrideIpField.getText().trim());
		Pref.get().setSecuredClientConnection(cbSecuredConnection.isSelected());

		Pref.get().setObsIp(obsIpField.getText().trim());
		Pref.get().setObsPort(obsPort);
		// The OBS password is stored as typed, without the trim the other secrets get.
		Pref.get().setObsPassword(obsPasswordField.getText());
		Pref.get().setObsAutoStart(cbObsAutoStart.isSelected());

		Pref.get().setTwitterConsumerKey(twitterConsumerKeyField.getText().trim());
		Pref.get().setTwitterConsumerSecret(twitterConsumerSecretField.getText().trim());
		Pref.get().setTwitterAccessToken(twitterAccessTokenField.getText().trim());
		Pref.get().setTwitterAccessTokenSecret(twitterAccessTokenSecretField.getText().trim());

		Pref.get().setSlobsHost(slobsHostField.getText().trim());
		Pref.get().setSlobsPort(slobsPort);
		Pref.get().setSlobsToken(slobsTokenField.getText().trim());

		// Only a changed value goes to its plugin.
		for (Map.Entry<Plugin, LinkedHashMap<String, TextField>> plugin : pluginSettingFields.entrySet()) {
			// The JSON is read again here, so each field is compared with the plugin's value at
			// save time, not with the value shown when the window opened.
			JSONArray values = plugin.getKey().getSettingsJson().getJSONArray("values");
			for (int i = 0; i < values.length(); i++) {
				JSONObject setting = values.getJSONObject(i);
				TextField field = plugin.getValue().get(setting.getString("id"));
				// A setting the plugin added while this window was open has no field.
				if (field != null && !field.getText().equals(setting.getString("value"))) {
					plugin.getKey().updateSetting(setting.getString("id"), field.getText(), false);
				}
			}
		}

		// A new Twitch token logs in as at start; Twitch's answer comes in the background.
		String twitchToken = twitchTokenField.getText().trim();
		// An unchanged token starts no login. The login runs on its own thread, away from the
		// JavaFX thread, and a non-empty login name counts as connected.
		if (!twitchToken.equals(SettingsUtil.getInstance().getSetting(TwitchApi.SETTING_TOKEN, ""))) {
			SettingsUtil.getInstance().setSetting(TwitchApi.SETTING_TOKEN, twitchToken);
			new Thread(() -> {
				String loginName = TwitchApi.connectAccount();
				if (!loginName.isEmpty()) {
					MessageUtil.showInfoMessage(Messages.getString("SettingsStage.msg_twitch_connected", loginName));
				}
			}, "Twitch login").start();
		}

		Pref.get().setAutoCreateBackButtons(cbAutoBackButtons.isSelected());
		// On systems other than Windows the stored firewall setting is left as it was.
		if (cbSkipFirewallCheck != null) {
			Pref.get().setSkipFirewallCheck(cbSkipFirewallCheck.isSelected());
		}

		// Texts built from now on use the new language; open windows keep theirs.
		Locale locale = LanguageUtil.getLocaleFromString(languageCombobox.getValue());
		// Messages.currentLocale is static, so every text built after this line uses the new
		// language.
		Messages.currentLocale = locale;
		// Stored as a language tag, which getLanguageName matches case-insensitively when the
		// window opens next.
		Pref.get().setLanguage(locale.toLanguageTag());

		Logger.get().log("Settings saved");
		return true;
	}

	/**
	 * Releases the controls; the window is not used again after this.
	 */
	public void cleanUp() {
		// save() reads these fields, so it must not run after cleanUp.
		languageCombobox = null;
		cbAutoBackButtons = null;
		cbSkipFirewallCheck = null;
		portOneField = null;
		portTwoField = null;
		portUsbField = null;
		overrideIpField = null;
		cbSecuredConnection = null;
		obsIpField = null;
		obsPortField = null;
		obsPasswordField = null;
		cbObsAutoStart = null;
		twitchTokenField = null;
		hueIpField = null;
		twitterConsumerKeyField = null;
		twitterConsumerSecretField = null;
		twitterAccessTokenField = null;
		twitterAccessTokenSecretField = null;
		slobsHostField = null;
		slobsPortField = null;
		slobsTokenField = null;
		pluginSettingFields = null;
	}

	/**
	 * Pairs with the bridge at the entered address in the background; PhilipsHueApi tells the
	 * user when the bridge refuses. The button is off meanwhile.
	 */
	private void pairHueBridge(Button btnPair) {
		// The address is read here on the JavaFX thread; the worker only gets the copied string.
		String ip = hueIpField.getText().trim();
		btnPair.setDisable(true);
		new Thread(() -> {
			// A non-null result means the bridge paired; on a null result nothing is shown here.
			if (PhilipsHueApi.pair(ip) != null) {
				MessageUtil.showInfoMessage(Messages.getString("SettingsStage.msg_hue_paired", ip));
			}
			// JavaFX controls may only be changed on the JavaFX thread, so the button is enabled
			// again through runLater, after both a null and a non-null result.
			Platform.runLater(() -> btnPair.setDisable(false));
		}, "Hue pairing").start();
	}

	/**
	 * @return the port, or -1 when the text is not a whole number from 1 to 65535
	 */
	private static int parsePort(String text) {
		try {
			// Surrounding blanks are allowed: " 8080 " gives 8080, "65536" gives -1, and "" throws
			// NumberFormatException, which also ends in -1.
			int port = Integer.parseInt(text.trim());
			if (port >= 1 && port <= 65535) {
				return port;
			}
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * The stored value is a language tag such as "de". An empty or unknown tag shows English.
	 */
	private static String getLanguageName(String languageTag) {
		for (String name : LANGUAGES) {
			// Each offered name is turned into a locale, and its tag is compared with the stored
			// one.
			if (LanguageUtil.getLocaleFromString(name).toLanguageTag().equalsIgnoreCase(languageTag)) {
				return name;
			}
		}
		return LANGUAGES[0];
	}

	private void addSectionTitle(VBox container, String text) {
		Label title = new Label(text);
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");
		VBox.setMargin(title, new Insets(20, 0, 10, 0));
		container.getChildren().add(title);
	}

	private void addExplainText(VBox container, String text) {
		Label explain = new Label(text);
		explain.setStyle("-fx-text-fill: white;");
		explain.setWrapText(true);
		VBox.setMargin(explain, new Insets(0, 0, 10, 0));
		container.getChildren().add(explain);
	}

	private void addRow(VBox container, String text, Control control) {
		HBox row = new HBox();
		Label label = new Label(text);
		label.setStyle("-fx-text-fill: white;");
		// Fixed widths of 200 pixels for labels and 250 for controls line the rows up in two
		// columns whatever the text length.
		JavaFXUtils.setNodeExactWidth(label, 200);
		HBox.setMargin(label, new Insets(4, 20, 0, 0));
		JavaFXUtils.setNodeExactWidth(control, 250);
		row.getChildren().addAll(label, control);
		VBox.setMargin(row, new Insets(0, 0, 10, 0));
		container.getChildren().add(row);
	}

	private TextField addTextRow(VBox container, String text, String value) {
		// TPTextField brings the standard style class and blocks the text context menu; password
		// fields get the style class by hand below.
		TPTextField field = new TPTextField();
		field.setText(value);
		addRow(container, text, field);
		return field;
	}

	private PasswordField addPasswordRow(VBox container, String text, String value) {
		PasswordField field = new PasswordField();
		field.getStyleClass().add("StandardTextfield");
		field.setText(value);
		addRow(container, text, field);
		return field;
	}

	private CheckBox addCheckBox(VBox container, String text, boolean selected) {
		CheckBox checkBox = new CheckBox(text);
		checkBox.setStyle("-fx-text-fill: white;");
		checkBox.setSelected(selected);
		// Same bottom gap as the text rows, so checkboxes and rows are spaced alike.
		VBox.setMargin(checkBox, new Insets(0, 0, 10, 0));
		container.getChildren().add(checkBox);
		return checkBox;
	}
}
