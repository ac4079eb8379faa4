package app.mainscreen.views.alerts;

import app.core.connection.Communication;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Alert over the work area about a device that was refused because its code was not accepted
 * before. Allow accepts that device and code from now on, so the device is let in on its next
 * message; Deny leaves it refused. Either way the listener removes the alert.
 */
public class MainScreenAlertSecureCode extends VBox {

	public interface Listener {
		void onAllowed();

		void onDisallowed();
	}

	private final Label message = new Label();
	private String deviceName;
	private String code;

	public MainScreenAlertSecureCode(String deviceName, String code, Listener listener) {
		StackPane.setAlignment(this, Pos.TOP_CENTER);
		setMaxHeight(USE_PREF_SIZE);
		setPickOnBounds(false);
		setStyle("-fx-background-color: #c0392b; -fx-padding: 10;");

		message.setStyle("-fx-text-fill: white; -fx-font-size: 14px;");
		message.setWrapText(true);
		getChildren().add(message);
		setData(deviceName, code);

		Button btnDeny = new Button(Messages.getString("MainScreenAlertSecureCode.btn_deny"));
		btnDeny.getStyleClass().add("secundaryButton");
		btnDeny.setOnAction(event -> listener.onDisallowed());

		Button btnAllow = new Button(Messages.getString("MainScreenAlertSecureCode.btn_allow"));
		btnAllow.getStyleClass().add("primaryButton");
		btnAllow.setOnAction(event -> {
			Communication.addAllowedAppId(this.deviceName, this.code);
			listener.onAllowed();
		});

		HBox buttons = new HBox(10, btnDeny, btnAllow);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		VBox.setMargin(buttons, new Insets(10, 0, 0, 0));
		getChildren().add(buttons);
	}

	/**
	 * Shows another refused device and code in the open alert; Allow then accepts that one.
	 */
	public void setData(String deviceName, String code) {
		this.deviceName = deviceName;
		this.code = code;
		message.setText(Messages.getString("MainScreenAlertSecureCode.message").replace("$1", deviceName).replace("$2", code));
	}
}
