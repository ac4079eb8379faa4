package app.frames;

import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.SelectedAction;
import app.core.objects.TouchObject;
import app.core.utilities.MultiActionSelectManager;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.UpgradePopup;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TouchButtonStage extends Stage {

	/**
	 * Reference to this stage that is passed to EditActionFactory.show.
	 */
	private TouchButtonStage ref = this;

	private TouchObject currentTemporaryTouchObject;

	private BaseUpgradeModel currentUpgrade;

	private VBox buttonGraphicsUpgradeContainer;

	private ComboBox<String> fontSelectionComboBox;

	private VBox onPressContainer;

	private VBox onEventContainer;

	private VBox graphicsUpgradeOptionsContainer;

	private void onSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
		updateFilteredActionList(newValue);
	}

	private void onTitleChanged(ObservableValue observable, String oldValue, String newValue) {
		currentTemporaryTouchObject.setTitle(newValue);
		updatePreview();
	}

	private void onFontFamilyChanged(ObservableValue observable, String oldValue, String newValue) {
		currentTemporaryTouchObject.setFontFamily(fontSelectionComboBox.getValue());
		updatePreview();
	}

	private void onTextSizeChanged(ObservableValue observable, String oldValue, String newValue) {
		String newVal = newValue;
		// Any value containing "Auto" maps to -1; anything else must be a plain integer, e.g. "14"
		// gives 14, or parseInt throws NumberFormatException.
		int val = newVal.contains("Auto") ? -1 : Integer.parseInt(newVal);
		currentTemporaryTouchObject.setTextSize(val);
		updatePreview();
	}

	private void onInitialStateChanged(ObservableValue observable, String oldValue, String newValue) {
		// Case is ignored, so "on" and "On" also count as on; every other value sets the state
		// off.
		currentTemporaryTouchObject.setInitialBooleanState(newValue.equalsIgnoreCase("ON"));
	}

	/**
	 * Listener that deliberately does nothing with the change.
	 */
	private static void ignoreChange(ObservableValue observable, String oldValue, String newValue) {

	}

	private void onGraphicsUpgradeChanged(ObservableValue observable, String oldValue, String newValue) {
		BaseUpgradeModel model = UpgradeApi.getUpgradeModel(newValue);
		if (model != null) {
			// Picking the upgrade the object already uses does nothing, so its current settings
			// are not cleared.
			if (model.getId() != currentTemporaryTouchObject.getGraphicsUpgradeId()) {
				currentUpgrade = model;
				// Old settings are cleared before the settings controls are rebuilt in the options
				// container.
				currentUpgrade.clearSettings();
				currentUpgrade.createSettingsVisuals(graphicsUpgradeOptionsContainer, 1);
				currentTemporaryTouchObject.setGraphicsUpgradeId(model.getId());
				// The warning is shown only while the graphics upgrade section is visible.
				if (buttonGraphicsUpgradeContainer.isVisible()) {
					UpgradePopup.showWarning(2, model.getUpgradeWarningInfo(), false, false);
				}
			}
		} else {
			// An unknown name or no selection yields a null model; the upgrade is then removed:
			// options emptied, id -1, data empty.
			graphicsUpgradeOptionsContainer.getChildren().clear();
			currentTemporaryTouchObject.setGraphicsUpgradeId(-1);
			currentTemporaryTouchObject.setGraphicsUpgradeData("");
			currentUpgrade = null;
		}
	}

	private void onDeleteHoldAction(boolean isHoldChangeVisual, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action"))) {
			if (isHoldChangeVisual) {
				currentTemporaryTouchObject.setHoldChangeVisualAction(null);
			} else {
				currentTemporaryTouchObject.setHoldAction(null);
			}
			updateVisuals();
		}
	}

	private void onEditHoldChangeVisual(ActionEvent event) {
		EditActionFactory.show(currentTemporaryTouchObject.getHoldChangeVisualAction(), ref);
	}

	private void onEditAction(BaseAction action, ActionEvent event) {
		EditActionFactory.show(action, ref);
	}

	// containerType 1 refers to the events list, anything else to the actions list
	private void onMoveActionToTop(int containerType, BaseAction action, final int position, ActionEvent event) {
		if (containerType == 1) {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getEvents().remove(position);
			currentTemporaryTouchObject.getEvents().add(0, tmpAction);
			updateVisuals();
		} else {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getActions().remove(position);
			currentTemporaryTouchObject.getActions().add(0, tmpAction);
			updateVisuals();
		}
	}

	/**
	 * The entry at position is removed and action is appended, e.g. [A, B, C] with position 0
	 * gives [B, C, A].
	 */
	private void onMoveActionToBottom(int containerType, BaseAction action, final int position, ActionEvent event) {
		if (containerType == 1) {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getEvents().remove(position);
			currentTemporaryTouchObject.getEvents().add(tmpAction);
			updateVisuals();
		} else {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getActions().remove(position);
			currentTemporaryTouchObject.getActions().add(tmpAction);
			updateVisuals();
		}
	}

	private void onCopyAction(int containerType, BaseAction action, ActionEvent event) {
		// If multiple actions are selected copy all selected else copy only this
		// single action
		if (MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
			MultiActionSelectManager.getInstance().copyAllSelected();
			clearSelection();
		} else {
			MultiActionSelectManager.getInstance().copy(new SelectedAction(containerType, action.toJsonString()));
		}
	}

	private void onPasteActions(int containerType, int position, ActionEvent event) {
		MultiActionSelectManager.getInstance().pasteInto(currentTemporaryTouchObject, containerType, position);
		updateVisuals();
	}

	private void onDuplicateAction(int containerType, int position, BaseAction action, ActionEvent event) {
		// As with copy, a multi-selection wins over the single action and is cleared afterwards.
		if (MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
			MultiActionSelectManager.getInstance().duplicateSelected(currentTemporaryTouchObject, containerType, position);
			clearSelection();
		} else {
			SelectedAction actionToDuplicate = new SelectedAction(position, action.toJsonString());
			MultiActionSelectManager.getInstance().duplicateInto(actionToDuplicate, currentTemporaryTouchObject, containerType, position);
		}
		updateVisuals();
	}

	private void onEditActionIfEditable(BaseAction action, ActionEvent event) {
		if (action.isEditable()) {
			EditActionFactory.show(action, ref);
		}
	}

	private void onDeleteAction(int containerType, BaseAction action1, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action"))) {
			if (containerType == 1) {
				for (int i1 = 0; i1 < currentTemporaryTouchObject.getEvents().size(); i1++) {
					if (currentTemporaryTouchObject.getEvents().get(i1) == action1) {
						final int indx = i1;
						// The action is found by identity and removed by its index, so the node at
						// the same index in onEventContainer must be its row; this holds only
						// while the container children mirror the events list one to one.
						startActionDelete(onEventContainer.getChildren().get(indx), new Runnable() {

							@Override
							public void run() {
								onEventContainer.getChildren().remove(indx);
								currentTemporaryTouchObject.removeEvent(indx);
								reloadActionsAndEvents();
							}
						});
						break;
					}
				}
			} else {
				for (int i1 = 0; i1 < currentTemporaryTouchObject.getActions().size(); i1++) {
					// We remove the action by index to insure that the right is removed
					// If another index is used there is a possibility that an other action
					// is removed in case an action appears multiple times in the list
					if (currentTemporaryTouchObject.getActions().get(i1) == action1) {
						final int indx = i1;
						// Same index pairing as for events: onPressContainer children must stay in
						// the same order as the actions list, or the wrong row disappears.
						startActionDelete(onPressContainer.getChildren().get(indx), new Runnable() {

							@Override
							public void run() {
								onPressContainer.getChildren().remove(indx);
								currentTemporaryTouchObject.removeAction(indx);
								reloadActionsAndEvents();

							}
						});
						break;
					}
				}
			}
		}
	}

	private void onDeleteAllSelected(int containerType, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_selected_actions"))) {
			MultiActionSelectManager.getInstance().deleteAllSelected(currentTemporaryTouchObject, containerType);
			updateVisuals();
		}
	}

	private void onDeleteAllActions(int containerType, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_actions"))) {
			if (containerType == 1) {
				currentTemporaryTouchObject.clearEvents();
			} else {
				currentTemporaryTouchObject.clearActions();
			}
			updateVisuals();
		}
	}

	private TreeCell<ActionInfo> createActionTreeCell(TreeView<ActionInfo> param) {
		return new TreeCell<ActionInfo>() {

			@Override
			public void updateItem(ActionInfo item, boolean empty) {
				// JavaFX reuses cells, so the base update runs first and an empty cell must drop
				// its old text and graphic.
				super.updateItem(item, empty);
				if (empty) {
					setText("");
					setGraphic(null);
				}
				// It is a category node
				else if (item.isCatNode()) {
					setGraphic(item.getCatIcon());
					setText(item.getName());
				}
				// It Is an action the action node type
				else {

					if (item.isEvent()) {
						Label lbl = new Label("Event");
						lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #7cab2e;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;"
								+ "-fx-pref-width: 40;" + "-fx-margin: 10 10 10 10;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
						setGraphic(lbl);
					} else {
						Label lbl = new Label("Action");
						lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #2278d5;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;"
								+ "-fx-pref-width: 40;" + "-fx-margin: 0 10 0 0;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
						setGraphic(lbl);
					}
					setText(item.getName());
				}
			}
		};
	}

}
