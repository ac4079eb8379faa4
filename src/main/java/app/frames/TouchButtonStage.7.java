package app.frames;
import app.categories.fileio.actions.EndIfFileAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
import app.categories.logic.actions.LogicRepeatAmountEndAction;
import app.categories.logic.events.AutoUpdaterEvent;
import app.categories.logic.events.OnButtonChangeEvent;
import app.categories.visuals.CommentAction;
import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.ActionListItemInfo;
import app.core.objects.TouchObject;
import app.core.themes.ThemeUtil;
import app.core.utilities.MultiActionSelectManager;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import java.util.ArrayList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * this class is a popup class.
 * This class manages the single touch object.
 * This class shows basic information and actions of the touch object.
 * User can add, delete, edit or move the actions.
 * 
 * @see javafx.stage.Stage
 *
 */
@SuppressWarnings("deprecation")
public class TouchButtonStage extends Stage {

	/** a temp value for pointer of popups */
	private TouchButtonStage ref = this;

	/** actions a user created */
	private ArrayList<ActionInfo> actions = new ArrayList<>();
	
	/** touch object currently being edited */
	private TouchObject currentTemporaryTouchObject;

	/**
	 * load events into the parent List
	 * 
	 * @param parentList		parent List
	 * @param events			sets of events
	 */
	private void loadEventsInList(final VBox parentList, ArrayList<BaseAction> events) {
		// The list is rebuilt from scratch on every call. actionsData is read by the same index as
		// events, so both must have the same length.
		parentList.getChildren().clear();

		ArrayList<ActionListItemInfo> actionsData = calculateActionsInformation(
				events, 
				2);
		for (int i=0; i<events.size(); i++) {
			VBox line = new VBox();

			createActionLineFromAction(
					line, 
					events, 
					i, 
					actionsData.get(i).getLevel(), 
					events.size()-1==i, 
					actionsData.get(i).getLevelTypes(), 
					1, 
					actionsData.get(i).getErrorCode());

			// add action display
			addWithDragging(parentList, line, 1);
		}

		// show a hint that events need to be added
		if (events.size() < 1) {
			Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_events_added"));
			noActionLbl.setStyle(			"-fx-text-fill: #cccccc;"
					+ "-fx-font-size: 16px;"
					+ "-fx-font-family: 'Oswald';");
			noActionLbl.setWrapText(true);
			HBox.setMargin(noActionLbl, new Insets(20, 20, 20, 20));
			HBox noActionsIndicator = new HBox();
			noActionsIndicator.getChildren().add(noActionLbl);
			noActionsIndicator.setStyle(
					"-fx-border-color: #777777;"
							+ "-fx-border-width: 4px;"
							+ "-fx-border-style: dashed;"
							+ "-fx-border-radius: 10px;"
							+ "-fx-pref-height: 100px;");
			noActionsIndicator.setAlignment(Pos.CENTER);
			parentList.getChildren().add(noActionsIndicator);
			VBox.setMargin(noActionsIndicator, new Insets(30, 20, 20, 20));
		} else {
			// Only the last event needs its closer added here. Earlier blocks are closed by the
			// next event's top closer in createActionLineFromAction.
			BaseAction action=events.get(events.size()-1);

			// special cases
			if(
					action instanceof OnObsCPUToTextEvent
					|| action instanceof AutoUpdaterEvent
					|| action instanceof OnSourceOutputToIconEvent
					) {
				// no closer needed
			}else {
				// add end marker
				String colorClosure = ColorUtil.getHexStringFromColor(new OnButtonChangeEvent().getColorPrimary());
				Label bottomCloser = new Label("");
				bottomCloser.setStyle(
						"-fx-background-color: " + colorClosure + ";" +
								"-fx-background-radius: 0 0 10 10;" +
								" -fx-pref-height: 14px;" +
								" -fx-pref-width: 250px;" +
								"-fx-text-fill: #ffffff;");
				parentList.getChildren().add(bottomCloser);
			}
		}
	}

	/**
	 * create action line display from action
	 * 
	 * @param line				display element which you put the action into
	 * @param events			event list
	 * @param index				index of the action
	 * @param level				level of the action
	 * @param isLastAction		is the action last in the events list
	 * @param levels			levels of parent elements
	 * @param removeButton		tab index of the list the action belongs to (1 = events)
	 * @param errorCode			error code to display
	 * @return line display element
	 */
	private VBox createActionLineFromAction(VBox line, ArrayList<BaseAction> events, final int index, final int level, boolean isLastAction, ArrayList<Integer> levels, final int removeButton, int errorCode) {
		int actionMarginBelow = 0;

		BaseAction action = events.get(index);
		BaseAction previousAction = null;
		if(index>0) previousAction = events.get(index-1);
		BaseAction nextAction = null;
		if(events.size()>(index+1)) nextAction = events.get(index+1);

		// apply the error code to the action
		switch(errorCode) {
		case 0:
			if(action instanceof LogicElseAction) {
				((LogicElseAction)action).setErrorCode(0);
			}else if(action instanceof LogicIfAction) {
				((LogicIfAction)action).setErrorCode(0);
			}else if(action instanceof HoldKeyPressAction) {
				((HoldKeyPressAction)action).setErrorCode(0);
			}
			break;
		case 10:((LogicElseAction)action).setErrorCode(10);
		break;
		// Code 11 is not stored on actions in the events list (removeButton 1), but the error link
		// below still offers the end-if auto fix for it.
		case 11:if(removeButton!=1)((LogicIfAction)action).setErrorCode(11);
		break;
		case 30:((HoldKeyPressAction)action).setErrorCode(30);
		break;
		}

		// set action level
		action.setLevel(level);
		line.getChildren().clear();
		if(removeButton==1){
			action.setIsUsedInEvent(true);
		}
		// The click handler is replaced on every rebuild, so the right-click menu and the
		// Ctrl-click selection always use the current action and index. On macOS the Command
		// (meta) key takes the place of Ctrl.
		line.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.SECONDARY) {
					ContextMenu popup = createActionContextMenu(action, index, removeButton);
					popup.show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
					event.consume();
				}else if (event.getButton() == MouseButton.PRIMARY) {
					boolean isCtrlDown = event.isControlDown();
					if(OSUtils.isMacOs()) {
						isCtrlDown = event.isMetaDown();
					}
					if(isCtrlDown) {
						action.setSelected(!action.isSelected());
						MultiActionSelectManager.getInstance().updateSelected(index, action, removeButton);
						event.consume();
						updateVisuals();
					}
				}
			}
		});

		// add action editor
		if(line.getId()==null) {

			line.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					boolean isCtrlDown = event.isControlDown();
					if(OSUtils.isMacOs()) {
						isCtrlDown = event.isMetaDown();
					}

					// Only a double click without the selection modifier opens the editor, so
					// Ctrl/Command clicks only toggle selection.
					if(event.getClickCount()>1 && !isCtrlDown) {
						// double click
						EditActionFactory.show(action, ref);
					}
				}
			});
			line.setId("eventSet");
		}

		// create closers signs
		boolean shouldCloseEventBefore=false;
		boolean shouldCloseEventAfter=false;

		// special cases
		if(action.isEvent()) {
			shouldCloseEventBefore=true;
			if(previousAction==null) {
				shouldCloseEventBefore=false;
			}else if(previousAction instanceof CommentAction) {
				shouldCloseEventBefore=false;
			}else
				shouldCloseEventBefore=	!(previousAction instanceof OnObsCPUToTextEvent) && 
										!(previousAction instanceof AutoUpdaterEvent) &&
										!(previousAction instanceof OnSourceOutputToIconEvent);
		}
		if(action instanceof CommentAction) {
			if(previousAction==null) {
				shouldCloseEventBefore=false;
			}else if(nextAction==null) {
				shouldCloseEventAfter=false;
			}else if (nextAction.isEvent()){
				shouldCloseEventBefore=
						!(previousAction instanceof OnObsCPUToTextEvent) && 
						!(previousAction instanceof AutoUpdaterEvent) &&
						!(previousAction instanceof OnSourceOutputToIconEvent);
			}
		}

		// The self-contained events have no closer, so a 20px gap below them separates them from
		// the next line instead.
		if(action instanceof OnObsCPUToTextEvent
				|| action instanceof AutoUpdaterEvent
				|| action instanceof OnSourceOutputToIconEvent) {
			actionMarginBelow = 20;
		}

		// The last line of the events list needs its block closed too. loadEventsInList adds that
		// final closer under the same type check.
		if(isLastAction && removeButton==1) {
			if(	!(action instanceof OnObsCPUToTextEvent) &&
					!(action instanceof AutoUpdaterEvent) &&
					!(action instanceof OnSourceOutputToIconEvent)) {
				shouldCloseEventAfter = true;
			}
		}

		Hyperlink errorLabel = new Hyperlink();

		errorLabel.getStyleClass().add("ActionErrorIndicator");
		errorLabel.setBorder(Border.EMPTY);
		errorLabel.setPadding(new Insets(4, 0, 4, 0));
		errorLabel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// error in action
				if(errorCode==11) {
					// action is invalid
					int result = MessageUtil.showFixOrOKMessage(action.getInvalidMessage());
					if(result==10) {
						// auto fix the issue
						System.err.println("Trying to auto fix issue");
						// add the missing end-if statement
						createAndAddAction(LogicEndIfAction.class, null);
						// re-index the events
						reloadActionsAndEvents();
					}
				}else {
					// show why the action is invalid
					MessageUtil.showInfoMessage(
							Messages.getString("Action.msg_title_action_not_correct"), 
							action.getInvalidMessage());
				}
			}
		});

		// set the visuals class of the action to allow it to display
		Pane actionVisuals = null;
		// A valid action gives the error link zero width, so it takes up no space in the row. An
		// invalid action widens it to 50x36 so it can be clicked.
		if(action.isValid()) {
			// show normal
			JavaFXUtils.setNodeExactWidth(errorLabel, 0);
		}else { 
			// you need to fix the issue
			JavaFXUtils.setNodeExactWidth(errorLabel, 50);
			JavaFXUtils.setNodeExactHeight(errorLabel, 36);
		}

		// override radius
		int overrideRadius = 0;
		// The radius override applies only when the user data string is null or blank.
		if(action.getUserDataString()==null || action.getUserDataString().trim().isEmpty()) {
			overrideRadius = 10;
		}
		int overrideRadiusLeftTop = 10;
		int overrideRadiusLeftBottom = 10;
		int topMargin = 2;
		int bottomMargin = 2;

		// Block openers flatten the bottom-left corner and drop the bottom margin so their body
		// lines join them. Else is flat on both left corners because it sits inside the block. End
		// actions flatten the top-left corner and keep 4px below to separate the block from the
		// next line.
		if(action instanceof LogicIfAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof IfFileAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicRepeatAmountAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof HoldKeyPressAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicElseAction) {
			overrideRadiusLeftBottom = 0;
			overrideRadiusLeftTop = 0;
			topMargin = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicEndIfAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof EndIfFileAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof LogicRepeatAmountEndAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof HoldKeyPressEndAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else {
			// Other events also drop their bottom margin so the first action sits against them.
			if(action.isEvent())bottomMargin=0;
		}

		// create action marker for top
		String colorClosure = ColorUtil.getHexStringFromColor(new OnButtonChangeEvent().getColorPrimary());
		Label topCloser = new Label("");
		topCloser.setStyle(
				"-fx-background-color: " + colorClosure + ";" +
						"-fx-background-radius: 0 0 10 10;" +
						" -fx-pref-height: 14px;" +
						" -fx-pref-width: 250px;" +
						"-fx-text-fill: #ffffff;");

		// create action marker for bottom
		Label bottomCloser = new Label("");
		bottomCloser.setStyle(
				"-fx-background-color: " + colorClosure + ";" +
						"-fx-background-radius: 0 0 10 10;" +
						" -fx-pref-height: 14px;" +
						" -fx-pref-width: 250px;" +
						"-fx-text-fill: #ffffff;");

		actionVisuals = action.getActionLayout(overrideRadius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom, errorLabel, levels.size());

		// add parent indicator
		HBox parentIndicator = new HBox(0);
		parentIndicator.getChildren().clear();
		// Adds one 20px bar per enclosing level, coloured by that level's type. Two levels give 2
		// x (20 + 2 margin) = 44px of indent. Binding the bar heights to the line height stretches
		// the bars to the line as it resizes.
		if(levels!=null) {
			int type;
			String color = "";
			for (Integer integer : levels) {
				type=integer;
				Label part = new Label("");
				part.setPrefWidth(20);
				part.setMaxWidth(20);
				part.setMinWidth(20);
				color = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getPrimaryColor(type));
				part.setStyle("-fx-background-color: " + color + ";");
				parentIndicator.getChildren().add(part);
				HBox.setMargin(part, new Insets(0, 2, 0, 0));
				part.minHeightProperty().bind(line.heightProperty());
				part.maxHeightProperty().bind(line.heightProperty());
				part.prefHeightProperty().bind(line.heightProperty());
			}
		}
		HBox container = new HBox(0);
		// A selected action gets a white 3px border on top of its layout style.
		if(action.isSelected()) {
			actionVisuals.setStyle("-fx-border-width: 3px;" + 
					"-fx-border-radius: 10px;" +
					"\t-fx-border-color: #ffffff;");
		}
		container.getChildren().addAll(parentIndicator, errorLabel, actionVisuals);

		// close the previous event before this one
		if(shouldCloseEventBefore) {
			line.getChildren().add(topCloser);
			VBox.setMargin(topCloser, new Insets(0, 0, 20, 0));
		}
		line.getChildren().add(container);
		VBox.setMargin(container, new Insets(0, 0, actionMarginBelow, 0));

		return line;
	}

	/**
	 * create context menu for hold action
	 * 
	 * @param isChangeVisualAction		is the action you try to set the visual menu for visual type
	 * @return menu
	 */
	private ContextMenu createHoldActionContextMenu(final boolean isChangeVisualAction) {
		final ContextMenu popup = new ContextMenu();

		MenuItem deleteItem = new MenuItem();
		deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
		deleteItem.setOnAction(
				(event) -> {deleteHoldAction(isChangeVisualAction, event);});
		popup.getItems().add(deleteItem);

		// Visual hold actions can always be edited. Otherwise an edit item appears only if a hold
		// action exists and is editable.
		if(isChangeVisualAction) {
			MenuItem editItem = new MenuItem();
			editItem.setText("Edit");
			editItem.setOnAction(
					(event) -> {editVisualHoldAction(event);});
			popup.getItems().add(editItem);
		}else {
			final BaseAction action = currentTemporaryTouchObject.getHoldAction();
			if(action!=null) {
				if(action.isEditable()) {
					MenuItem editItem = new MenuItem();
					editItem.setText("Edit");
					editItem.setOnAction(
							(event) -> {editHoldAction(action, event);});
					popup.getItems().add(editItem);
				}
			}
		}

		return popup;
	}

	/**
	 * create a context menu for the action
	 * 
	 * @param action		which you'll try to manage
	 * @param index			index of the action
	 * @param removeButton	tab index of the list the action belongs to (1 = events)
	 * @return context menu
	 */
	@SuppressWarnings("deprecation")
	private ContextMenu createActionContextMenu(final BaseAction action, final int index, final int removeButton) {

		final ContextMenu popup = new ContextMenu();

		// Move, edit and single delete appear only when nothing is multi-selected. With a
		// selection, "remove all" is offered instead.
		if(action!=null && MultiActionSelectManager.getInstance().getSelectedCount()<1) {
			MenuItem moveToTopItem = new MenuItem();
			moveToTopItem.setText(Messages.getString("ActionsMenu_move_to_top"));
			moveToTopItem.setOnAction(
					(event) -> {moveActionToTop(removeButton, action, index, event);});
			popup.getItems().add(moveToTopItem);

			MenuItem moveToBottomItem = new MenuItem();
			moveToBottomItem.setText(Messages.getString("ActionsMenu_move_to_bottom"));
			moveToBottomItem.setOnAction(
					(event) -> {moveActionToBottom(removeButton, action, index, event);});
			popup.getItems().add(moveToBottomItem);
			popup.getItems().add(new SeparatorMenuItem());
		}

		// An index of -1 means there is no action line, so copying is not offered.
		if(index!=-1) {
			MenuItem copyItem = new MenuItem();
			copyItem.setText(Messages.getString("ActionsMenu_copy_all_actions"));
			copyItem.setOnAction(
					(event) -> {copyAllActions(index, action, event);});
			popup.getItems().add(copyItem);
		}

		if(MultiActionSelectManager.getInstance().getCopiedCount()>0) {
			MenuItem pasteItem = new MenuItem();
			pasteItem.setText(Messages.getString("ActionsMenu_paste_all_actions"));
			pasteItem.setOnAction(
					(event) -> {pasteAllActions(removeButton, index, event);});
			popup.getItems().add(pasteItem);
		}

		if(action!=null) {
			MenuItem editItem = new MenuItem();
			editItem.setText(Messages.getString("ActionsMenu_duplicate_all_actions"));
			editItem.setOnAction(
					(event) -> {duplicateAllActions(removeButton, index, action, event);});
			popup.getItems().add(editItem);
		}

		if(action!=null) {
			if(action.isEditable() && MultiActionSelectManager.getInstance().getSelectedCount()<1) {
				MenuItem editItem = new MenuItem();
				editItem.setText("Edit");
				editItem.setOnAction(
						(event) -> {editAction(action, event);});
				popup.getItems().add(editItem);
			}
		}
		if(action!=null && 
				MultiActionSelectManager.getInstance().getSelectedCount()<1
				) {
			MenuItem deleteItem = new MenuItem();
			deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
			deleteItem.setOnAction(
					(event) -> {deleteAction(removeButton, action, event);});
			popup.getItems().add(deleteItem);
		}

		if(MultiActionSelectManager.getInstance().getSelectedCount()>0) {
			MenuItem delItem = new MenuItem();
			delItem.setText(Messages.getString("ActionsMenu_remove_all_actions"));
			delItem.setOnAction(
					(event) -> {removeAllActions(removeButton, event);});
			popup.getItems().add(delItem);
		}

		// add delete all actions
		boolean canRemove = false;
		// removeButton 1 means the events list, so the "delete all" check counts events there and
		// actions otherwise.
		if(removeButton==1) {
			canRemove = currentTemporaryTouchObject.getEvents().size()>0?true:false;
		}else {
			canRemove = currentTemporaryTouchObject.getActions().size()>0?true:false;
		}
		if(canRemove &&
				MultiActionSelectManager.getInstance().getSelectedCount()<1) {
			popup.getItems().add(new SeparatorMenuItem());
			MenuItem deleteAllActions = new MenuItem();
			deleteAllActions.setText(Messages.getString("ActionsMenu_delete_all_action"));
			deleteAllActions.setStyle("-fx-text-fill: #ff0000;");
			deleteAllActions.setOnAction(
					(event) -> {deleteAllActions(removeButton, event);});
			popup.getItems().add(deleteAllActions);
		}

		return popup;
	}

}
