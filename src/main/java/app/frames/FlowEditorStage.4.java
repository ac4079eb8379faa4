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
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.logic.events.OnStateChangeEvent;
import app.categories.run.StartApplicationAction;
import app.categories.visuals.CommentAction;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.ActionListItemInfo;
import app.core.objects.CategoryVisibilityState;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.xsplit.actions.XSplitStartBroadcastAction;
import app.integrations.xsplit.actions.XSplitStopBroadcastAction;
import app.sdk.PluginAction;
import app.sdk.PluginEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FlowEditorStage extends TPStage {
    private FlowEditorStage ref = this;
    private ArrayList<ActionInfo> actions = new ArrayList<>();
    private TreeItem<ActionInfo> rootNode;
    private BorderPane root;
    private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<>();
    private int showProfile = 5;
    private ArrayList<BaseAction> flow = new ArrayList<>();

  /**
   * Which items appear depends on the selection state. Move, edit and delete for one action appear
   * only when an action is given and nothing is multi-selected. Index -1 hides copy. Paste appears
   * only when something has been copied. Delete-all appears only when the flow is not empty and
   * nothing is multi-selected.
   */
  private ContextMenu createActionContextMenu(BaseAction action, int index, int tabIndex){
      ContextMenu contextMenu = new ContextMenu();
      if(action != null && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem moveToTopItem = new MenuItem();
          moveToTopItem.setText(Messages.getString("ActionsMenu_move_to_top"));
          moveToTopItem.setOnAction(event -> _lambda$2(action, index, event));
          contextMenu.getItems().add(moveToTopItem);
          MenuItem moveToBottomItem = new MenuItem();
          moveToBottomItem.setText(Messages.getString("ActionsMenu_move_to_bottom"));
          moveToBottomItem.setOnAction(event -> _lambda$3(action, index, event));
          contextMenu.getItems().add(moveToBottomItem);
          contextMenu.getItems().add(new SeparatorMenuItem());
      }

      if(index != -1) {
          MenuItem copyItem = new MenuItem();
          copyItem.setText(Messages.getString("ActionsMenu_copy_all_actions"));
          copyItem.setOnAction(event -> _lambda$4(index, action, event));
          contextMenu.getItems().add(copyItem);
      }

      if(MultiActionSelectManager.getInstance().getCopiedCount() > 0){
          // clipboard has content
          MenuItem pasteItem = new MenuItem();
          pasteItem.setText(Messages.getString("ActionsMenu_paste_all_actions"));
          pasteItem.setOnAction(event -> _lambda$5(index, tabIndex, event));
          contextMenu.getItems().add(pasteItem);
      }

      if((action != null && action.isEditable()) && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem editItem = new MenuItem();
          editItem.setText("Edit");
          editItem.setOnAction(event -> _lambda$6(action, event));
          contextMenu.getItems().add(editItem);
      }

      if(action != null && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem deleteItem = new MenuItem();
          deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
          deleteItem.setOnAction(event -> _lambda$7(action, event));
          contextMenu.getItems().add(deleteItem);
      }

      if(MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
          MenuItem delItem = new MenuItem();
          delItem.setText(Messages.getString("ActionsMenu_remove_all_actions"));
          delItem.setOnAction(event -> _lambda$8(event));
          contextMenu.getItems().add(delItem);
      }

      boolean canRemove = false;
      // canRemove depends only on the flow having entries, not on the action or index given.
      canRemove = flow.size() > 0;
      if(canRemove && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          contextMenu.getItems().add(new SeparatorMenuItem());
          MenuItem deleteAllActions = new MenuItem();
          deleteAllActions.setText(Messages.getString("ActionsMenu_delete_all_action"));
          deleteAllActions.setStyle("-fx-text-fill: #ff0000;");
          deleteAllActions.setOnAction(event -> _lambda$9(event));
          contextMenu.getItems().add(deleteAllActions);
      }
      return contextMenu;
  }

  /**
   * Builds one ActionListItemInfo per action, at the same index, holding the indent level and a
   * copy of the stack of open block types (0 if, 1 repeat, 2 if file, 4 hold). For example, [If,
   * A, Else, B, EndIf] gives levels 0, 1, 0, 1, 0, and levelType goes [0], [0], [0], [0], [].
   */
  private ArrayList<ActionListItemInfo> calculateActionsInformation(ArrayList<BaseAction> actions, int typeOfActionList){
      ArrayList<ActionListItemInfo> info = new ArrayList<>();
      for (BaseAction action : actions) {
          info.add(new ActionListItemInfo());
      }
      int currentLevel = 0;
      ArrayList<Integer> levelType = new ArrayList<>();

      for(int i = 0; i < actions.size(); i++) {
          final int nextIndex = i + 1;
          if (actions.get(i) instanceof LogicIfAction) {
              info.get(i).setLevel(currentLevel);
              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              currentLevel++;
              levelType.add(0); // 0 for if
              info.get(i).setStickToTop(false);
          } else if (actions.get(i) instanceof IfFileAction) {
              info.get(i).setLevel(currentLevel);
              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              currentLevel++;
              info.get(i).setStickToTop(false);
              levelType.add(2); // 2 for if file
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
              // else without an open block
              if(currentLevel == 0){
                  info.get(i).setErrorCode(10);
              }
              // bump back the level
              currentLevel--;
              info.get(i).setLevel(currentLevel);
              decrementLevelType(levelType); // else does not matter, if it was if or if file, we can just decrement.

              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              levelType.add(0); // 0 for if
              currentLevel++;
              info.get(i).setStickToTop(false);
          } else if (actions.get(i) instanceof LogicRepeatAmountAction) {
              info.get(i).setLevel(currentLevel);

              info.get(i).copyLevelTypes(levelType);

              // now bump the level
              currentLevel++;
              levelType.add(1); // 1 for repeat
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
              // now bump the level
              currentLevel++;
              levelType.add(4); // 4 for hold
              info.get(i).setStickToTop(false);
              // The end is found by id, ignoring case, anywhere in the list, so an end placed
              // before the hold still counts as a match.
              if(!analyseHoldKeyHasEnd(((HoldKeyPressAction) actions.get(i)).getId(), actions )){
                  info.get(i).setErrorCode(30);
              }else{
                  info.get(i).setErrorCode(0);
              }
          } else if (actions.get(i) instanceof HoldKeyPressEndAction) {
              currentLevel--;

              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);

              info.get(i).copyLevelTypes(levelType);
          } else if (actions.get(i) instanceof CommentAction && actions.size() > nextIndex && actions.get(nextIndex).isEvent()) {
              // put on lowest level
              currentLevel--;
              info.get(i).setLevel(0);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);
          } else if (actions.get(i).isEvent()) {
              decrementLevelType(levelType);
              currentLevel = 0; // reset!
              info.get(i).setLevel(currentLevel);
              // These three event types stay at level 0 and open no block, so the actions after
              // them are not nested under them.
              if(actions.get(i) instanceof AutoUpdaterEvent || actions.get(i) instanceof OnObsCPUToTextEvent || actions.get(i) instanceof OnSourceOutputToIconEvent) {
                  // these events stay single items without a nested level
              }else{
                  // Every other event opens an implicit block, so the actions that follow are
                  // indented to level 1 until the next event.
                  currentLevel = 1; // all subsequent are now in a level
                  info.get(i).setStickToTop(false);
                  levelType.add(0); // if
              }
          } else {
              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(true);
              info.get(i).copyLevelTypes(levelType);
          }
      }

      // A positive count after the pass means some blocks were never closed. The earliest
      // LogicIfAction entries get error 11, one per open level, and marking stops once the count
      // reaches zero. Other block types are never marked here.
      if(currentLevel > 0){
          // unclosed blocks: mark if actions from the top until the open level count is used up
          for(int i = 0; i < info.size(); i++){
              if(actions.get(i) instanceof LogicIfAction){
                  info.get(i).setErrorCode(11);
                  currentLevel--;
                  if(currentLevel == 0){
                      return info;
                  }
              }
          }
      }
      return info;
  }

  private boolean analyseHoldKeyHasEnd(String id, ArrayList<BaseAction> actions){
      for(BaseAction action : actions){
          if(action instanceof HoldKeyPressEndAction){
              if(((HoldKeyPressEndAction) action).getId().equalsIgnoreCase(id)){
                  return true;
              }
          }
      }
      return false;
  }

  /**
   * Pops the innermost block type. On an empty list this does nothing, so an unmatched closer does
   * not throw.
   */
  private void decrementLevelType(ArrayList<Integer> levelType){
      if(levelType.size() > 0){
          levelType.remove(levelType.size() - 1);
      }
  }

  private void startAddAction(ActionInfo actionInfo){
      if(actionInfo.getActionWindowClass() != null) {
          // Only the immediate superclass is compared. A direct subclass of Stage or TPStage is
          // opened as an editor window, and any other class is created directly as an action.
          if(actionInfo.getActionWindowClass().getSuperclass() == Stage.class || actionInfo.getActionWindowClass().getSuperclass() == TPStage.class){
              runAddActionByClass(actionInfo.getActionWindowClass(), actionInfo.getArgs());
          }else{
              createAndAddAction(actionInfo.getActionWindowClass(), actionInfo.getArgs());
              // Block openers are added together with their matching closer, so a new block starts
              // balanced. Both receive the same args.
              if(actionInfo.getActionWindowClass() == LogicIfAction.class){
                  createAndAddAction(LogicEndIfAction.class, actionInfo.getArgs());
              }else if(actionInfo.getActionWindowClass() == IfFileAction.class){
                  createAndAddAction(EndIfFileAction.class, actionInfo.getArgs());
              }else if(actionInfo.getActionWindowClass() == LogicRepeatAmountAction.class){
                  createAndAddAction(LogicRepeatAmountEndAction.class, actionInfo.getArgs());
              }
          }
      }
  }

  private BaseAction createAction(Class<?> actionClass, Object[] args){
      try {
          // The class needs a public no-argument constructor. Any failure, including a wrong type
          // or a too-short args array below, is logged, and null is returned.
          Constructor<?> cons = actionClass.getConstructor();
          BaseAction action = (BaseAction) cons.newInstance( );
          // The meaning of args depends on the action type, and most types read only args[0].
          // PluginAction needs at least 9 entries. Entries 9 to 13 are optional and may be null.
          if(args != null && args.length > 0){
              if(action instanceof XSplitStartBroadcastAction){
                  ((XSplitStartBroadcastAction) action).setBroadCastStream((String) args[0]);
              }else if(action instanceof XSplitStopBroadcastAction){
                  ((XSplitStopBroadcastAction) action).setBroadCastStream((String) args[0]);
              }else if(action instanceof OnStateChangeEvent){
                  ((OnStateChangeEvent) action).setStateId((String) args[0]);
              }else if(action instanceof OnStateAwarenessChangedEvent){
                  // "-1" and "-2" select a mode instead of naming a state id. Any other value is
                  // stored as the state id.
                  if(((String) args[0]).equalsIgnoreCase("-1")){
                    ((OnStateAwarenessChangedEvent) action).setIsCustomStateMode();
                  }else if(((String) args[0]).equalsIgnoreCase("-2")){
                    ((OnStateAwarenessChangedEvent) action).setIsPluginStateMode();
                  }else {
                    ((OnStateAwarenessChangedEvent) action).setStateId((String) args[0]);
                  }
              }else if(action instanceof PluginAction){
                  ((PluginAction) action).setId((String)args[0]);
                  ((PluginAction) action).setPluginId((String)args[1]);
                  ((PluginAction) action).setName((String)args[2]);
                  ((PluginAction) action).setPrefix((String)args[3]);
                  ((PluginAction) action).setType((Integer) args[4]);
                  ((PluginAction) action).setCmd((String)args[5]);
                  ((PluginAction) action).setColorLight((java.awt.Color) args[6]);
                  ((PluginAction) action).setColorDark((java.awt.Color) args[7]);
                  ((PluginAction) action).setExecutionType((Integer) args[8]);
                  // Hold functionality defaults to false when the entry is absent or null.
                  if(args.length > 9 && args[9] != null) {
                      ((PluginAction) action).setHoldFunctionality((Boolean) args[9]);
                  }else {
                      ((PluginAction) action).setHoldFunctionality(false);
                  }
                  if(args.length > 10 && args[10] != null) {
                      ((PluginAction) action).setInlineFormat((String) args[10]);
                  }
                  if(args.length > 11 && args[11] != null) {
                      ((PluginAction) action).setData((ArrayList) args[11]);
                  }
                  if(args.length > 12 && args[12] != null) {
                      ((PluginAction) action).setValues((ArrayList) args[12]);
                  }
                  if(args.length > 13 && args[13] != null) {
                      ((PluginAction) action).setDescription((String) args[13]);
                  }
              }else if(action instanceof PluginEvent){
                  ((PluginEvent) action).setId((String)args[0]);
                  ((PluginEvent) action).setName((String)args[1]);
                  ((PluginEvent) action).setType((Integer) args[2]);
                  ((PluginEvent) action).setFormat((String)args[3]);
                  ((PluginEvent) action).setValueType((String)args[4]);
                  ((PluginEvent) action).setChoices((ArrayList) args[5]);
                  ((PluginEvent) action).setValueStateId((String) args[6]);
              }else if(action instanceof StartApplicationAction){
                  ((StartApplicationAction) action).setRunType((Integer) args[0]);
              }
          }
          return action;
      }catch (Exception e){
          Logger.get().logError("Could not add action: " + e.getLocalizedMessage());
      }
      return null;
  }

  private void createAndAddAction(Class<?> actionClass, Object[] args){
      BaseAction action = createAction(actionClass, args);
      if (action != null) {
          // Events created here are dropped, so only non-event actions reach the flow.
          if(!action.isEvent()) {
              addAction(action);
          }
      }
  }

  private void runAddActionByClass(Class<?> window, Object[] args){
      try {
          // Window classes need a public (Stage, Object[]) constructor. This stage is passed in as
          // the parent and made the owner, so the new window is modal only to this one.
          Constructor<?> cons = window.getConstructor(Stage.class, Object[].class);
          Object object = cons.newInstance(ref, args);
          ((Stage) object).initOwner(this);
          ((Stage) object).initModality(Modality.WINDOW_MODAL);
          ((Stage) object).show();
      }catch (Exception e){
          Logger.get().log("Edit Button", "Failed to create action edit window: " + e.getLocalizedMessage());
      }
  }

  public void addAction(BaseAction action){
      // showProfile starts at 5. In that case every added action is marked as not used in an
      // event.
      if(showProfile == 5) {
          action.setIsUsedInEvent(false);
      }
      flow.add(action);
      // The visuals are rebuilt after every single add.
      updateVisuals();
  }

  private ArrayList<CategoryVisibilityState> getCategoryVisibilityList(){
      ArrayList<CategoryVisibilityState> list = new ArrayList<>();
      // Every category node starts visible. Ids stored in preferences as a comma-separated list
      // are then hidden, matched ignoring case. An empty preference leaves all categories visible,
      // and ids with no matching node are ignored.
      for(TreeItem<ActionInfo> child : rootNode.getChildren()){
          if(child.getValue().isCatNode()){
            String catId = child.getValue().getName();
              CategoryVisibilityState newState = new CategoryVisibilityState(catId, true);
              list.add(newState);
          }
      }
      String storedCatSettings = Pref.get().getCategoryVisibilities();
      if(!storedCatSettings.isEmpty()){
          String[] ids = storedCatSettings.split(",");
          for(String id : ids){
              for(CategoryVisibilityState state : list){
                  if(id.equalsIgnoreCase(state.getName())){
                      state.setVisible(false);
                  }
              }
          }
          return list;
      }
      return list;
  }

  public void updateCategoryList(){
      root.setLeft(getLeftControls());
  }

  /**
   * The node slides left by its own width over 750 ms, shrinks to zero over 500 ms and fades out
   * over 400 ms, all together. The runnable runs when the scale finishes at 500 ms, before the
   * slide completes.
   */
  public void startActionDelete(Node node, Runnable runnable) {
      TranslateTransition tt = new TranslateTransition(Duration.millis(750.0), node);
      tt.setToX(-1.0 * node.getBoundsInParent().getWidth());
      ScaleTransition removeButton = new ScaleTransition();
      removeButton.setNode(node);
      removeButton.setFromX(1.0);
      removeButton.setFromY(1.0);
      removeButton.setToX(0.0);
      removeButton.setToY(0.0);
      removeButton.setDuration(new Duration(500));
      removeButton.setOnFinished(
              new EventHandler<ActionEvent>() {
                  @Override
                  public void handle(ActionEvent event) {
                      runnable.run();
                  }
              }
      );
      removeButton.playFromStart();
      FadeTransition trans = new FadeTransition(Duration.millis(400.0), node);
      trans.setFromValue(1.0);
      trans.setToValue(0.0);

      ParallelTransition pt = new ParallelTransition(tt, removeButton, trans);
      pt.playFromStart();
  }

  public void startAddActionWithAnimation(Node node, Runnable runnable) {
  }

  /**
   * Returns true if index appears among indices. With no indices, it returns false.
   */
  private boolean shouldShow(int index, int... indices){
        for(int candidate : indices) {
            if (candidate == index) {
                return true;
            }
        }
        return false;
  }

  /**
   * Keeps the list free of duplicate category ids.
   */
  private void addCat(ArrayList<Integer> list, int catId){
        if(!list.contains(catId)){
            list.add(catId);
        }
  }

  /**
   * A category with no stored state counts as visible.
   */
  public boolean shouldShowCategory(String category){
        for(CategoryVisibilityState state : catVisibilities){
            if(state.getName().equalsIgnoreCase(category)){
                return state.isVisible();
            }
        }
        return true;
  }
}
