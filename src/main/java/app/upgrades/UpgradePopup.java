package app.upgrades;

import app.core.api.Api;
import app.core.connection.ConnectedDeviceInfo.UpgradeState;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.ImagePool;

import java.util.HashMap;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Asks for the upgrade a feature needs. Upgrades are bought in the mobile app, and the connected
 * device reports which ones its user owns. When the upgrade is owned nothing is shown and the
 * feature may go ahead; otherwise a popup tells the user which upgrade the feature needs and the
 * feature does not go ahead. Call on the FX application thread.
 */
public class UpgradePopup {

	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_CONTINUE = 1;

	/**
	 * Level of a popup about going past what the free version offers; it is shown as a notice.
	 * Level 2, a feature that needs an upgrade, is shown as a warning.
	 */
	private static final int LEVEL_NOTICE = 3;

	/**
	 * The popups shown without waiting that are still open, by upgrade and option, so repeating
	 * the same step brings the open popup to the front instead of opening another.
	 */
	private static final HashMap<String, Alert> openPopups = new HashMap<>();

	private UpgradePopup() {
	}

	/**
	 * @param level 2 for a warning, 3 for a notice
	 * @param info the upgrade and feature to tell about
	 * @param blocking true to wait until the user has closed the popup, false to return while it
	 *            is still shown
	 * @param acceptUsedBefore true for features of this program alone, which a device also
	 *            unlocks by having reported the upgrade earlier in this run
	 * @return RESULT_CONTINUE when the upgrade is owned, else RESULT_CANCEL
	 */
	public static int showWarning(int level, UpgradeWarningInfo info, boolean blocking, boolean acceptUsedBefore) {
		UpgradeState state = Api.deviceConnected.getUpgradeState(info.getUpgradeId());
		if (state.isActive() || (acceptUsedBefore && state.hasBeenUsed())) {
			return RESULT_CONTINUE;
		}

		Logger.get().log("Upgrades", info.getTitle() + " is needed for: " + info.getMessage() + " " + info.getDetailedMessage());

		String key = info.getUpgradeId() + ":" + info.getOptionId();
		Alert open = openPopups.get(key);
		if (open != null && open.isShowing()) {
			((Stage) open.getDialogPane().getScene().getWindow()).toFront();
			return RESULT_CANCEL;
		}

		Alert alert = createPopup(level, info);
		if (blocking) {
			alert.showAndWait();
		} else {
			openPopups.put(key, alert);
			alert.setOnHidden(event -> openPopups.remove(key, alert));
			alert.show();
		}
		return RESULT_CANCEL;
	}

	private static Alert createPopup(int level, UpgradeWarningInfo info) {
		Alert alert = new Alert(level == LEVEL_NOTICE ? AlertType.INFORMATION : AlertType.WARNING);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setTitle(info.getTitle());
		alert.setHeaderText(Messages.getString("UpgradePopup.title", info.getTitle()));

		StringBuilder text = new StringBuilder(info.getMessage());
		if (!info.getDetailedMessage().isEmpty()) {
			text.append("\n\n").append(info.getDetailedMessage());
		}
		text.append("\n\n").append(Messages.getString("UpgradePopup.msg_available_in_mobile_app"));
		alert.setContentText(text.toString());

		alert.getButtonTypes().setAll(ButtonType.CLOSE);
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
		return alert;
	}
}
