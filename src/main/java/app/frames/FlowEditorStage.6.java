package app.frames;

import app.categories.input.RawKeyInfo;
import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.SelectedAction;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.sdk.Sdk;
import app.utils.OSUtils;
import java.util.ArrayList;
import java.util.Iterator;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Editor window for a flow: a tree of available actions grouped by category, and the ordered list
 * of actions in the flow.
 */
public class FlowEditorStage extends TPStage
{
	private FlowEditorStage ref = this;
	private ArrayList<ActionInfo> actions = new ArrayList<>();
	private TreeItem<ActionInfo> rootNode;
	private VBox flowContainer;

	private ImageView iconRun;
	private ImageView iconNav;
	private ImageView iconInput;
	private ImageView iconUtility;
	private ImageView iconMedia;
	private ImageView iconObs;
	private ImageView iconxsplit;
	private ImageView iconSlobs;
	private ImageView iconTwitter;
	private ImageView iconTwitch;
	private ImageView iconVisuals;
	private ImageView iconLogic;
	private ImageView iconHttp;
	private ImageView iconHue;
	private ImageView iconFile;
	private ImageView iconSearch;
	private ImageView iconStates;

	private TreeView<ActionInfo> treeView;

	/**
	 * Profile passed when listing actions; the value 2 also skips SDK categories and expands every
	 * category node.
	 */
	private int showProfile = 5;

	private ArrayList<BaseAction> flow = new ArrayList<>();

	private void updateFilteredActionList(String searchKey)
	{
		// The old root is dropped below, so its children are detached first rather than left
		// hanging off it.
		if(rootNode != null) rootNode.getChildren().clear();

		// Hidden holder node with category -1; setShowRoot(false) keeps it out of view.
		rootNode = new TreeItem<ActionInfo>(new ActionInfo("", -1, ""));
		actions.clear();

		// A blank or whitespace-only key counts as not searching, but the key is lowercased
		// without being trimmed.
		boolean isSearching = searchKey.trim().length() > 0;
		searchKey = searchKey.toLowerCase();

		ArrayList<Integer> categoriesToShow = new ArrayList<>();
		getCategoriesAndActionsWithProfile(showProfile, actions, categoriesToShow, isSearching, searchKey);

		// Category nodes are added in this fixed order, and the collapsed-state string is read by
		// position, so reordering changes which nodes expand.
		if(shouldShowCategory(Messages.getString("ActionCat.run")) && categoriesToShow.contains(1))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.run"), 1, iconRun)));
		if(shouldShowCategory(Messages.getString("ActionCat.nav")) && categoriesToShow.contains(2))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.nav"), 2, iconNav)));
		if(shouldShowCategory(Messages.getString("ActionCat.input")) && categoriesToShow.contains(3))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.input"), 3, iconInput)));
		// Utility, XSplit and SLOBS nodes exist only on Windows; their actions then find no node
		// below and are left out.
		if(OSUtils.isWindowsOs() && shouldShowCategory(Messages.getString("ActionCat.utility")) && categoriesToShow.contains(5))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.utility"), 5, iconUtility)));
		if(shouldShowCategory(Messages.getString("ActionCat.logic")) && categoriesToShow.contains(12))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.logic"), 12, iconLogic)));
		if(shouldShowCategory(Messages.getString("ActionCat.states")) && categoriesToShow.contains(17))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.states"), 17, iconStates)));
		if(shouldShowCategory(Messages.getString("ActionCat.file")) && categoriesToShow.contains(16))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.file"), 16, iconFile)));
		if(shouldShowCategory(Messages.getString("ActionCat.http")) && categoriesToShow.contains(14))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.http"), 14, iconHttp)));
		if(shouldShowCategory(Messages.getString("ActionCat.visuals")) && categoriesToShow.contains(13))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.visuals"), 13, iconVisuals)));
		if(shouldShowCategory(Messages.getString("ActionCat.media")) && categoriesToShow.contains(4))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.media"), 4, iconMedia)));
		if(shouldShowCategory(Messages.getString("ActionCat.obs")) && categoriesToShow.contains(6))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.obs"), 6, iconObs)));
		if(OSUtils.isWindowsOs())
		{
			if(shouldShowCategory(Messages.getString("ActionCat.xsplit")) && categoriesToShow.contains(8))
				rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.xsplit"), 8, iconxsplit)));
			if(shouldShowCategory(Messages.getString("ActionCat.slobs")) && categoriesToShow.contains(7))
				rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.slobs"), 7, iconSlobs)));
		}
		if(shouldShowCategory(Messages.getString("ActionCat.twitter")) && categoriesToShow.contains(10))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.twitter"), 10, iconTwitter)));
		if(shouldShowCategory(Messages.getString("ActionCat.twitch")) && categoriesToShow.contains(11))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.twitch"), 11, iconTwitch)));
		if(shouldShowCategory(Messages.getString("ActionCat.philips_hue")) && categoriesToShow.contains(15))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.philips_hue"), 15, iconHue)));

		// SDK categories come after the built-in ones, so they take the later positions in the
		// collapsed-state string.
		if(showProfile != 2) Sdk.get().loadCategories(this, rootNode, isSearching, false);

		// One character per top-level node: "1" expands it. With "101", the first and third nodes
		// expand, and the fourth and later stay collapsed.
		String collapsed = Pref.get().getCollapsedActions();
		int indx = 0;
		for(TreeItem<ActionInfo> item : rootNode.getChildren())
		{
			if(collapsed.length() > indx)
			{
				boolean isChecked = collapsed.substring(indx, indx + 1).equalsIgnoreCase("1") || showProfile == 2 || isSearching;
				item.setExpanded(isChecked);
			}
			else item.setExpanded(false);
			indx++;
		}
		rootNode.setExpanded(true);

		// Each action goes under the first category node with the same category
		for(ActionInfo a : actions)
		{
			TreeItem<ActionInfo> action = new TreeItem<ActionInfo>(a);

			for(TreeItem<ActionInfo> depNode : rootNode.getChildren())
			{
				// Only category nodes match, so an action never nests under another action.
				if(depNode.getValue().getCat() == a.getCat() && depNode.getValue().isCatNode())
				{
					depNode.getChildren().add(action);
					break;
				}
			}
		}

		// The same TreeView is kept and only its root swapped, so the view's place in the layout
		// stays put.
		if(treeView == null) treeView = new TreeView<>(rootNode);
		else treeView.setRoot(rootNode);

		treeView.setShowRoot(false);
		treeView.setPrefHeight(5000);

		// The cell factory and click handler are installed again on each refresh and replace the
		// previous ones.
		treeView.setCellFactory(new Callback<TreeView<ActionInfo>, TreeCell<ActionInfo>>()
		{
			@Override
			public TreeCell<ActionInfo> call(TreeView<ActionInfo> p)
			{
				return new TreeCell<ActionInfo>()
				{
					@Override
					public void updateItem(ActionInfo item, boolean empty)
					{
						super.updateItem(item, empty);
						// Cells are reused, so an empty cell must drop the text and badge of its
						// last item.
						if(empty)
						{
							setText("");
							setGraphic(null);
						}
						else if(item.isCatNode())
						{
							setGraphic(item.getCatIcon());
							setText(item.getName());
						}
						else
						{
							if(item.isEvent())
							{
								Label lbl = new Label("Event");
								lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #7cab2e;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;" + "-fx-pref-width: 40;" + "-fx-margin: 10 10 10 10;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
								setGraphic(lbl);
							}
							else
							{
								Label lbl = new Label("Action");
								lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #2278d5;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;" + "-fx-pref-width: 40;" + "-fx-margin: 0 10 0 0;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
								setGraphic(lbl);
							}

							setText(item.getName());
						}
					}
				};
			}
		});

		treeView.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				if(mouseEvent.getClickCount() == 1)
				{
					Node node = mouseEvent.getPickResult().getIntersectedNode();
					// Reacts only to a click on the text or on a cell with non-blank text.
					if(node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null && !((TreeCell) node).getText().trim().isEmpty()))
					{
						TreeItem<ActionInfo> item = treeView.getSelectionModel().getSelectedItem();
						if(item != null && !item.getValue().isCatNode())
						{
							startAddAction(item.getValue());
						}
					}
					// Runs on every single click, whether or not an action was added.
					saveActionsState();
				}
			}
		});

		// Checks only the built-in action list; SDK entries do not prevent this placeholder.
		if(actions.size() == 0) rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo("No actions found...", 1, iconSearch)));
	}

	public ArrayList<ActionInfo> getEvents()
	{
		ArrayList<ActionInfo> events = new ArrayList<>();
		// Lists with profile 3 and no filter into a fresh list; the tree and this stage's action
		// list stay as they are.
		getCategoriesAndActionsWithProfile(3, events, new ArrayList<>(), false, "");
		return events;
	}

	public void updateHoldPressEndWithId(String id, ArrayList<RawKeyInfo> selectedKeys)
	{
	}

	private void onSearchKeyChanged(@SuppressWarnings("rawtypes") ObservableValue observable, String oldValue, String newValue)
	{
		updateFilteredActionList(newValue);
	}

	@SuppressWarnings("rawtypes")
	private void onEventSelected(ObservableValue options, ActionInfo oldValue, ActionInfo newValue)
	{
		setEvent(newValue);
	}

	/**
	 * i must be the action's current index in flow; it is removed there before being reinserted.
	 */
	private void moveActionToStart(BaseAction action, int i, ActionEvent ae)
	{
		final BaseAction tmpAction = action;
		flow.remove(i);
		flow.add(0, tmpAction);
		updateVisuals();
	}

	private void moveActionToEnd(BaseAction action, int i, ActionEvent ae)
	{
		final BaseAction tmpAction = action;
		flow.remove(i);
		flow.add(tmpAction);
		updateVisuals();
	}

	private void copyAction(int position, BaseAction action, ActionEvent ae)
	{
		// With a multi-selection active, the whole selection is copied and position and action are
		// ignored.
		if(MultiActionSelectManager.getInstance().getSelectedCount() > 0)
		{
			MultiActionSelectManager.getInstance().copyAllSelected();
			clearSelection();
		}
		else
		{
			MultiActionSelectManager.getInstance().copy(new SelectedAction(position, action.toJsonString()));
		}
	}

	private void pasteActions(int position, int i, ActionEvent ae)
	{
		MultiActionSelectManager.getInstance().pasteInto(flow, position, i);
		updateVisuals();
	}

	private void editAction(BaseAction action, ActionEvent ae)
	{
		if(action.isEditable()) EditActionFactory.show(action, ref);
	}

	private void deleteAction(BaseAction action, ActionEvent ae)
	{
		if(MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action")))
		{
			// Matches by identity and stops at the first hit; the index is reused for
			// flowContainer, which must list children in the same order as flow.
			for(int i = 0; i < flow.size(); i++)
			{
				if(flow.get(i) == action)
				{
					final int indx = i;
					startActionDelete(flowContainer.getChildren().get(indx), new Runnable()
					{
						@Override
						public void run()
						{
							// Runs only after the delete animation, so the index must still be
							// valid at that point.
							flowContainer.getChildren().remove(indx);
							flow.remove(indx);

							reloadActionsAndEvents();
						}
					});
					break;
				}
			}
		}
	}

	private void deleteSelectedActions(ActionEvent ae)
	{
		MultiActionSelectManager.getInstance().deleteAllSelected(flow);
		updateVisuals();
	}

	private void deleteAllActions(ActionEvent ae)
	{
		if(MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_actions")))
		{
			flow.clear();
			updateVisuals();
		}
	}

	public interface OnFlowEditListener
	{
		void onFlowSaved(int index, String name, BaseAction firstAction, ArrayList<BaseAction> flow, ActionInfo event, long appMills, int index2);

		void onCanceled();
	}
}
