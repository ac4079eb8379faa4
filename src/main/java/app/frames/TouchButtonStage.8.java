package app.frames;
import app.categories.fileio.actions.EndIfFileAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.input.RawKeyInfo;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.input.stages.AddKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionV2Stage;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
import app.categories.logic.actions.LogicRepeatAmountEndAction;
import app.categories.logic.events.AutoUpdaterEvent;
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.logic.events.OnStateChangeEvent;
import app.categories.media.actions.SpotifyVolumeDownAction;
import app.categories.media.actions.SpotifyVolumeUpAction;
import app.categories.run.StartApplicationAction;
import app.categories.visuals.AddChangeButtonVisualsStage;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.categories.visuals.CommentAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.ActionListItem;
import app.core.objects.ActionListItemInfo;
import app.core.objects.CategoryVisibilityState;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.core.utilities.Pref;
import app.integrations.hue.stage.AddHueSourceOnOffActionStage;
import app.integrations.obs.actions.ObsDecreaseVolumeSourceAction;
import app.integrations.obs.actions.ObsIncreaseVolumeAction;
import app.integrations.obs.actions.ObsSetSceneFilterVisibility;
import app.integrations.obs.actions.ObsSetSourceFilterVisibility;
import app.integrations.obs.actions.ObsSourceVisibilityAction;
import app.integrations.obs.actions.ObsToggleMuteVolumeAction;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.xsplit.actions.XSplitStartBroadcastAction;
import app.integrations.xsplit.actions.XSplitStopBroadcastAction;
import app.mainscreen.MainStage;
import app.sdk.PluginAction;
import app.sdk.PluginEvent;
import com.google.common.io.Files;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import net.coobird.thumbnailator.Thumbnails;

public class TouchButtonStage extends Stage {

	private MainStage parent;
	private TouchButtonStage ref = this;
	private ArrayList<ActionInfo> actions = new ArrayList<>();
	private TouchObject currentTouchObject;
	private TouchObject currentTemporaryTouchObject;
	private GridLocation currentTouchObjectIndex;
	private String currentIconPath = "";
	private TreeItem<ActionInfo> rootNode;
	private TabPane actionsPane;
	private BorderPane root;
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<>();

	/**
	 * Builds one ActionListItemInfo per action, at the same index, with its nesting level and the
	 * stack of open block types: 0 for if, else and event bodies, 1 for repeat, 2 for file-if, 4
	 * for hold key. For example, if, action, else, action, end-if gives levels 0, 1, 0, 1, 0.
	 */
	private ArrayList<ActionListItemInfo> calculateActionsInformation(ArrayList<BaseAction> actions, int typeOfActionList) {
		ArrayList<ActionListItemInfo> info = new ArrayList<>();
		for (@SuppressWarnings("unused")
		BaseAction action : actions) {
			info.add(new ActionListItemInfo());
		}
		int currentLevel = 0;
		ArrayList<Integer> levelType = new ArrayList<Integer>();
		for (int i = 0; i < actions.size(); i++) {
			int nextIndex = i + 1;
			if (actions.get(i) instanceof LogicIfAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(0);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof IfFileAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(2);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicEndIfAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof EndIfFileAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof LogicElseAction) {
				if (currentLevel == 0) {
					// else without a matching if
					info.get(i).setErrorCode(10);
				}
				// An else closes the if branch and reopens a block of type 0 at once. The else
				// sits at its if's level, and the actions after it stay one level deeper. If there
				// is no open level, it is flagged with error 10 before the level is lowered.
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
				levelType.add(0);
				currentLevel++;
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicRepeatAmountAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(1);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicRepeatAmountEndAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof HoldKeyPressAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(4);
				info.get(i).setStickToTop(false);

				// get ID of object and do analysis if it end
				boolean hasEnd = analyseHoldKeyHasEnd(((HoldKeyPressAction) actions.get(i)).getId(), actions);
				if (!hasEnd) {
					info.get(i).setErrorCode(30);
				} else {
					info.get(i).setErrorCode(0);
				}
			} else if (actions.get(i) instanceof HoldKeyPressEndAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof CommentAction && actions.size() > (nextIndex) && actions.get(nextIndex).isEvent() == true) {
				currentLevel--;
				info.get(i).setLevel(0);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
			} else if (actions.get(i).isEvent()) {
				// Every event ends any open nesting. Most events open a body at level 1. The three
				// events listed below open no body, so the actions after them stay at level 0.
				decrementLevelType(levelType);
				currentLevel = 0;
				info.get(i).setLevel(currentLevel);
				if (!(actions.get(i) instanceof AutoUpdaterEvent) && !(actions.get(i) instanceof OnObsCPUToTextEvent) && !(actions.get(i) instanceof OnSourceOutputToIconEvent)) {
					currentLevel = 1;
					info.get(i).setStickToTop(false);
					levelType.add(0);
				}
			} else {
				info.get(i).setLevel(currentLevel);
				// Only plain actions are marked stick-to-top. Block starts, block ends and events
				// never are.
				info.get(i).setStickToTop(true);
				info.get(i).copyLevelTypes(levelType);
			}
		}
		// if there are levels left, mark as many LogicIfs as there are open levels, from the top
		if (currentLevel > 0) {
			// Only LogicIfAction entries are flagged with 11, counted from the first one, whatever
			// kind of block is left open. With two levels open, the first two LogicIfs in the list
			// get the error.
			for (int i = 0; i < info.size(); i++) {
				if (actions.get(i) instanceof LogicIfAction) {
					info.get(i).setErrorCode(11);
					currentLevel--;
					if (currentLevel == 0) {
						break;
					}
				}
			}
		}
		return info;
	}

	/**
	 * Searches the whole list with a case-insensitive id match. An end action placed before its
	 * start still counts as an end.
	 */
	private boolean analyseHoldKeyHasEnd(String id, ArrayList<BaseAction> actions) {
		for (BaseAction action : actions) {
			if (action instanceof HoldKeyPressEndAction) {
				if (((HoldKeyPressEndAction) action).getId().equalsIgnoreCase(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing on an empty stack, so an unmatched end never throws here.
	 */
	private void decrementLevelType(ArrayList<Integer> levelType) {
		if (levelType.size() > 0) {
			levelType.remove(levelType.size() - 1);
		}
	}

	private void startAddAction(ActionInfo actionInfo) {
		if (actionInfo.getActionWindowClass() != null) {
			int selectedTab = actionsPane.getSelectionModel().getSelectedIndex();
			// Tab 2 is the hold tab. Only the classes listed here may be added there. Anything
			// else shows a message and is not added.
			if (selectedTab == 2) {
				// hold action
				if (actionInfo.getActionWindowClass() != AddKeyPressActionV2Stage.class && actionInfo.getActionWindowClass() != AddKeyPressActionStage.class && actionInfo.getActionWindowClass() != AddChangeButtonVisualsStage.class && actionInfo.getActionWindowClass() != ObsSetSourceFilterVisibility.class && actionInfo.getActionWindowClass() != ObsSetSceneFilterVisibility.class && actionInfo.getActionWindowClass() != ObsToggleMuteVolumeAction.class && actionInfo.getActionWindowClass() != ObsSourceVisibilityAction.class && actionInfo.getActionWindowClass() != SpotifyVolumeDownAction.class
						&& actionInfo.getActionWindowClass() != SpotifyVolumeUpAction.class && actionInfo.getActionWindowClass() != AddHueSourceOnOffActionStage.class && actionInfo.getActionWindowClass() != ObsIncreaseVolumeAction.class && actionInfo.getActionWindowClass() != PluginAction.class && actionInfo.getActionWindowClass() != ObsDecreaseVolumeSourceAction.class) {
					MessageUtil.showInfoMessage(Messages.getString("General.not_allowed"), Messages.getString("General.msg_action_cannot_be_used_in_on_hold")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
			// Only classes whose direct superclass is Stage or TPStage open a configuration
			// window. A deeper subclass is instantiated directly, as an action.
			if (actionInfo.getActionWindowClass().getSuperclass() == Stage.class || actionInfo.getActionWindowClass().getSuperclass() == TPStage.class) {
				runAddActionByClass(actionInfo.getActionWindowClass(), actionInfo.getArgs());
			} else {
				createAndAddAction(actionInfo.getActionWindowClass(), actionInfo.getArgs());
				// Block starts get their matching end added right after them, so a new block is
				// always balanced.
				if (actionInfo.getActionWindowClass() == LogicIfAction.class) {
					createAndAddAction(LogicEndIfAction.class, actionInfo.getArgs());
				} else if (actionInfo.getActionWindowClass() == IfFileAction.class) {
					createAndAddAction(EndIfFileAction.class, actionInfo.getArgs());
				} else if (actionInfo.getActionWindowClass() == LogicRepeatAmountAction.class) {
					createAndAddAction(LogicRepeatAmountEndAction.class, actionInfo.getArgs());
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createAndAddAction(Class<?> actionClass, Object[] args) {
		try {
			Constructor<?> cons = actionClass.getConstructor();
			BaseAction action = (BaseAction) cons.newInstance();
			// add additional arguments that may be needed by the action
			if (args != null && args.length > 0) {
				// Arguments are applied only when args is non-empty. Otherwise the action keeps
				// its defaults.
				if (action instanceof XSplitStartBroadcastAction) {
					((XSplitStartBroadcastAction) action).setBroadCastStream((String) args[0]);
				} else if (action instanceof XSplitStopBroadcastAction) {
					((XSplitStopBroadcastAction) action).setBroadCastStream((String) args[0]);
				} else if (action instanceof OnStateChangeEvent) {
					((OnStateChangeEvent) action).setStateId((String) args[0]);
				} else if (action instanceof OnStateAwarenessChangedEvent) {
					// state awareness needs special handling
					if (((String) args[0]).equalsIgnoreCase("-1")) { //$NON-NLS-1$
						// custom state override
						((OnStateAwarenessChangedEvent) action).setIsCustomStateMode();
					} else if (((String) args[0]).equalsIgnoreCase("-2")) { //$NON-NLS-1$
						// plugin override
						((OnStateAwarenessChangedEvent) action).setIsPluginStateMode();
					} else {
						// overridden state id
						((OnStateAwarenessChangedEvent) action).setStateId((String) args[0]);
					}
				} else if (action instanceof PluginAction) {
					// set id based on action chosen
					((PluginAction) action).setId((String) args[0]);
					// set plugin id
					((PluginAction) action).setPluginId((String) args[1]);
					// set name displayed in action lsit
					((PluginAction) action).setName((String) args[2]);
					// set likely prefix
					((PluginAction) action).setPrefix((String) args[3]);
					// set type mode
					((PluginAction) action).setType((int) args[4]);
					// set command to execute on first call
					((PluginAction) action).setCmd((String) args[5]);
					// set light color
					((PluginAction) action).setColorLight((java.awt.Color) args[6]);
					// set dark color
					((PluginAction) action).setColorDark((java.awt.Color) args[7]);
					// set execution mode of cmd
					((PluginAction) action).setExecutionType((int) args[8]);
					// set whether or not hold functionality is to be used
					if (args.length > 9 && args[9] != null) {
						((PluginAction) action).setHoldFunctionality((boolean) args[9]);
					}
					// set inline format value
					if (args.length > 10 && args[10] != null) {
						((PluginAction) action).setInlineFormat((String) args[10]);
					}
					// set data to send to plugin
					if (args.length > 11 && args[11] != null) {
						((PluginAction) action).setData((ArrayList) args[11]);
					}
					// set the values configuration
					if (args.length > 12 && args[12] != null) {
						((PluginAction) action).setValues((ArrayList) args[12]);
					}
					// set the description
					if (args.length > 13 && args[13] != null) {
						((PluginAction) action).setDescription((String) args[13]);
					}
				} else if (action instanceof PluginEvent) {
					// set id based on action chosen
					((PluginEvent) action).setId((String) args[0]);
					// set name displayed in action lsit
					((PluginEvent) action).setName((String) args[1]);
					// set type mode
					((PluginEvent) action).setType((int) args[2]);
					// set format
					((PluginEvent) action).setFormat((String) args[3]);
					// set value type
					((PluginEvent) action).setValueType((String) args[4]);
					// set possible choices
					((PluginEvent) action).setChoices((ArrayList) args[5]);
					// set value state id
					((PluginEvent) action).setValueStateId((String) args[6]);
				} else if (action instanceof StartApplicationAction) {
					((StartApplicationAction) action).setRunType((int) args[0]);
				}
			}
			// Events always go to the event list, whatever tab is selected, and tab 1 is then
			// selected to show them.
			if (action.isEvent()) {
				addEvent(action);
				actionsPane.getSelectionModel().select(1);
			} else {
				addAction(action);
			}
		} catch (Exception e1) {
			Logger.get().logError("Could not add action: " + e1.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	private void runAddActionByClass(Class<?> window, Object[] args) {
		try {
			// The window class must have a (Stage, Object[]) constructor. It receives this stage
			// and is modal to it.
			Constructor<?> cons = window.getConstructor(Stage.class, Object[].class);
			Object object = cons.newInstance(ref, args);
			((Stage) object).initOwner(TouchButtonStage.this);
			((Stage) object).initModality(Modality.WINDOW_MODAL);
			((Stage) object).show();
		} catch (Exception e1) {
			Logger.get().log("Edit Button", "Failed to create action edit window: " + e1.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void addAction(BaseAction action) {
		// Tab 0 holds the normal actions and tab 1 the events. Any other tab fills a hold slot.
		// That slot holds a single action, so a new one replaces the old one.
		if (actionsPane.getSelectionModel().getSelectedIndex() == 0) {
			// normal action
			currentTemporaryTouchObject.getActions().add(action);
		} else if (actionsPane.getSelectionModel().getSelectedIndex() == 1) {
			action.setIsUsedInEvent(true);
			// events
			currentTemporaryTouchObject.getEvents().add(action);
		} else {
			// hold action
			if (action instanceof ChangeButtonVisualsAction) {
				// A ChangeButtonVisualsAction has its own hold slot, separate from the other hold
				// action.
				currentTemporaryTouchObject.setHoldChangeVisualAction(action);
			} else {
				currentTemporaryTouchObject.setHoldAction(action);
			}
		}
		updateVisuals();
		updatePreview();
	}

	public void addEvent(BaseAction event) {
		currentTemporaryTouchObject.getEvents().add(event);
		updateVisuals();
		updatePreview();
	}

	protected boolean saveTouchObject() {
		if (currentTouchObject == null) {
			currentTouchObject = new TouchObject();
		}
		// The saved object is a fresh copy of the temporary one, so later edits in this window do
		// not change it until the next save.
		currentTouchObject = currentTemporaryTouchObject.copy(false);

		// check if image needs to be copied
		if (!currentIconPath.contains(Api.getIconsDir())) {
			// jpgs should be resized just like bmps and pngs
			boolean resizeIcon = true;
			// new icon
			String extension = ".png"; //$NON-NLS-1$
			if (currentIconPath.toLowerCase().contains(".jpg")) { //$NON-NLS-1$
				extension = ".jpg"; //$NON-NLS-1$
			}
			// The extension is found by substring, not by suffix. ".gif" is checked last, so it
			// wins over ".jpg". GIFs are copied unchanged, and the other types are scaled to fit
			// 128x128 as ARGB.
			if (currentIconPath.toLowerCase().contains(".gif")) { //$NON-NLS-1$
				extension = ".gif"; //$NON-NLS-1$
				resizeIcon = false;
			}
			// generate a new filename for the image
			String filename = new Date().getTime() + extension;
			String destinationPath = Api.getIconsDir() + File.separator + filename;
			try {
				if (resizeIcon) {
					Thumbnails.of(currentIconPath).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(destinationPath);
				} else {
					Files.copy(new File(currentIconPath), new File(destinationPath));
				}
			} catch (IOException e) {
				destinationPath = "";
			}
			// update currentTouchObject
			currentTouchObject.setImage(filename);
		}
		// Persists the object through the parent at the grid position being edited.
		parent.setAndSaveTouchObject(currentTouchObjectIndex.x, currentTouchObjectIndex.y, currentTouchObject);
		return true;
	}

	private ArrayList<BaseAction> getActionsFromList(ObservableList<ActionListItem> items) {
		ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
		for (int i = 0; i < items.size(); i++) {
			actions.add(items.get(i).getAction());
		}
		return actions;
	}

	

	protected void switchTextPosition(int textPosition) {
		currentTemporaryTouchObject.setTextPosition(textPosition);
		updateVisuals();
		updatePreview();
	}

	protected void switchTextAlignment(int textAlign) {
		currentTemporaryTouchObject.setTextAlignment(textAlign);
		updateVisuals();
		updatePreview();
	}

	protected void switchBgDirection(int directionType) {
		currentTemporaryTouchObject.setBackgroundDirection(directionType);
		updateVisuals();
		updatePreview();
	}

	public void setIconFile(File newIconFile) {
		if (newIconFile != null) {
			this.setNewImage(newIconFile.getAbsolutePath());
			updatePreview();
		}
	}

	
	/**
	 * Every category starts visible. The stored preference is a comma-separated list of hidden
	 * category names, matched case-insensitively. Names that match no category are ignored, and an
	 * empty preference leaves all categories visible.
	 */
	private ArrayList<CategoryVisibilityState> getCategoryVisibilityList() {
		// get list of known categories
		ArrayList<CategoryVisibilityState> list = new ArrayList<>();
		for (TreeItem<ActionInfo> child : rootNode.getChildren()) {
			if (child.getValue().isCatNode()) {
				String catId = child.getValue().getName();
				CategoryVisibilityState newState = new CategoryVisibilityState(catId, true);
				list.add(newState);
			}
		}
		// get current visibility settings
		ArrayList<String> storedSettings = new ArrayList<>();
		String storedCatSettings = Pref.get().getCategoryVisibilities();
		if (!storedCatSettings.isEmpty()) {
			String ids[] = storedCatSettings.split(",");
			for (String id : ids) {
				for (CategoryVisibilityState state : list) {
					if (id.equalsIgnoreCase(state.getName())) {
						state.setVisible(false);
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}

	public void updateCategoryList() {
		root.setLeft(getLeftControls());
	}

	public void startActionDelete(Node node, Runnable runnable) {

		// define all other finish animations
		TranslateTransition tt = new TranslateTransition(Duration.millis(750), node);
		// Slides the node left by its own width over 750 ms. At the same time it shrinks to zero
		// over 500 ms and fades over 400 ms.
		tt.setToX(-1 * node.getBoundsInParent().getWidth());

		ScaleTransition removeButton = new ScaleTransition();
		removeButton.setNode(node);
		removeButton.setFromX(1);
		removeButton.setFromY(1);
		removeButton.setToX(0);
		removeButton.setToY(0);
		removeButton.setDuration(new Duration(500));
		// The callback runs when the 500 ms scale ends, before the 750 ms slide has finished.
		removeButton.setOnFinished(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				runnable.run();
			}

		});
		removeButton.playFromStart();

		FadeTransition trans = new FadeTransition(Duration.millis(400), node);
		trans.setFromValue(1.0);
		trans.setToValue(0.0);

		// play animations
		ParallelTransition pt = new ParallelTransition(tt, removeButton, trans);
		pt.playFromStart();

	}

	public void startAddActionWithAnimation(Node node, Runnable runnable) {
		// TODO animations on start add action
	}

	/**
	 * Replaces the keys of every end action with this id, matched case-insensitively. Only the
	 * normal action list is searched.
	 */
	public void updateHoldPressEndWithId(String id, ArrayList<RawKeyInfo> buttons) {
		for (BaseAction action : currentTemporaryTouchObject.getActions()) {
			if (action instanceof HoldKeyPressEndAction) {
				HoldKeyPressEndAction endaction = (HoldKeyPressEndAction) action;
				if (endaction.getId().equalsIgnoreCase(id)) {
					endaction.getKeysToPress().clear();
					for (RawKeyInfo key : buttons) {
						endaction.addKeyValue(key);
					}
				}
			}
		}
	}

	/**
	 * Returns false when no indices are given.
	 */
	private boolean shouldShow(int index, int... indices) {
		for (int value : indices) {
			if (value == index) {
				return true;
			}
		}
		return false;
	}

	private void addCat(ArrayList<Integer> list, int catId) {
		if (!list.contains(catId)) {
			list.add(catId);
		}
	}

	public boolean shouldShowCategory(String category) {
		for (CategoryVisibilityState state : catVisibilities) {
			if (state.getName().equalsIgnoreCase(category)) {
				return state.isVisible();
			}
		}
		// Categories with no stored state count as visible.
		return true;
	}

	private void addActionToCategoryIfAllowed(String name, Class<?> actionClass, int categoryId, String categoryName, String searchKey, ArrayList<Integer> categoriesToShow, int currentTab, int... indicesToShowActionIn) {
		// A key that is only whitespace counts as no search. The key itself is not trimmed or
		// lowercased, yet it is matched against lowercased names, so it must already be lower case
		// to match.
		boolean isSearching = searchKey.trim().length() > 0;
		if (shouldShow(currentTab, indicesToShowActionIn) && (!isSearching || (isSearching && (name.toLowerCase().contains(searchKey) || categoryName.toLowerCase().contains(searchKey))))) {
			addCat(categoriesToShow, categoryId);
			actions.add(new ActionInfo(name, categoryId, actionClass));
		}
	}
}
