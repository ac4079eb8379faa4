package app.upgrades.stages;

import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.UpgradePopup;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * The part of the two graphics upgrade action windows where the upgrade and its settings are
 * chosen, as in the button and page editors: a list of the upgrades and, below it, the settings
 * of the chosen one. Choosing an upgrade shows the upgrade popup when the device does not report
 * it as owned.
 */
class GraphicsUpgradeChooser extends VBox {

	private final int type;
	private final ComboBox<String> upgradeList = new ComboBox<>();
	private final VBox settingsContainer = new VBox(5);
	private BaseUpgradeModel model;

	/**
	 * @param type 1 for the upgrades of a button, 2 for those of a page
	 * @param explainText the text above the list
	 * @param id the upgrade to show first, -1 for none
	 * @param data its data
	 */
	GraphicsUpgradeChooser(int type, String explainText, int id, String data) {
		super(10);
		this.type = type;

		Label explain = new Label(explainText);
		explain.getStyleClass().add("StandardLabel");
		explain.setWrapText(true);

		upgradeList.getStyleClass().add("StandardComboBox");
		upgradeList.setPrefWidth(180);
		UpgradeApi.fillGraphicsUpdateList(upgradeList, type);

		model = UpgradeApi.getUpgradeModel(id);
		if (model != null) {
			model.loadData(data);
			upgradeList.setValue(model.getTitle());
			model.createSettingsVisuals(settingsContainer, type);
		} else {
			upgradeList.setValue(UpgradeApi.NO_UPGRADE);
		}
		// Attached after the first value is set, so only the user's choices reach it.
		upgradeList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> onUpgradeChosen(oldValue, newValue));

		getChildren().addAll(explain, upgradeList, settingsContainer);
	}

	/**
	 * An upgrade the device does not own is not taken: the list goes back to the old choice, and
	 * that reset changes nothing else.
	 */
	private void onUpgradeChosen(String oldTitle, String title) {
		BaseUpgradeModel chosen = UpgradeApi.getUpgradeModel(title);
		if (chosen != null && model != null && chosen.getId() == model.getId()) {
			return;
		}
		if (chosen != null && UpgradePopup.showWarning(2, chosen.getUpgradeWarningInfo(), false, false) != UpgradePopup.RESULT_CONTINUE) {
			upgradeList.setValue(oldTitle);
			return;
		}
		model = chosen;
		if (model == null) {
			settingsContainer.getChildren().clear();
			return;
		}
		model.clearSettings();
		model.createSettingsVisuals(settingsContainer, type);
	}

	/**
	 * @return the chosen upgrade, -1 for none
	 */
	int getGraphicsUpgradeId() {
		return model == null ? -1 : model.getId();
	}

	/**
	 * @return the data of the chosen upgrade, "" for none
	 */
	String getGraphicsUpgradeData() {
		return model == null ? "" : model.toJsonString();
	}
}
