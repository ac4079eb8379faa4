package app.core.utilities;

import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;
import app.core.objects.SelectedAction;
import app.core.objects.TouchObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The actions selected with Ctrl-click in the button and flow editors, and the clipboard of copied
 * actions. The clipboard is kept for the whole program, so actions copied in one editor can be
 * pasted in another. Pasted and duplicated actions are new actions made from the JSON.
 * <br><br>
 * Container types: 0 is the on-press list of a button, 1 its events list. A flow has one list.
 */
public class MultiActionSelectManager {

	private static MultiActionSelectManager instance;

	private final ArrayList<Selection> selected = new ArrayList<>();
	private final ArrayList<SelectedAction> copied = new ArrayList<>();

	private MultiActionSelectManager() {
	}

	public static synchronized MultiActionSelectManager getInstance() {
		if (instance == null) {
			instance = new MultiActionSelectManager();
		}
		return instance;
	}

	/**
	 * Empties the selection. The clipboard is kept.
	 */
	public void clearSelected() {
		selected.clear();
	}

	public int getSelectedCount() {
		return selected.size();
	}

	public int getCopiedCount() {
		return copied.size();
	}

	/**
	 * Adds the action to the selection when it is marked selected, else removes it.
	 *
	 * @param index position of the action in its list
	 * @param action the action, already toggled by the caller
	 * @param containerType list the action is in
	 */
	public void updateSelected(int index, BaseAction action, int containerType) {
		removeFromSelection(action);
		if (action.isSelected()) {
			selected.add(new Selection(index, action));
		}
	}

	/**
	 * Selects every action of the list.
	 */
	public void selectAll(int containerType, ArrayList<BaseAction> list) {
		selected.clear();
		for (int i = 0; i < list.size(); i++) {
			selected.add(new Selection(i, list.get(i)));
		}
	}

	/**
	 * Keeps the stored positions right when the action at fromIndex is moved to toIndex.
	 */
	public void changeSelected(int fromIndex, int toIndex) {
		for (Selection s : selected) {
			if (s.index == fromIndex) {
				s.index = toIndex;
			} else if (fromIndex < toIndex && s.index > fromIndex && s.index <= toIndex) {
				s.index--;
			} else if (fromIndex > toIndex && s.index >= toIndex && s.index < fromIndex) {
				s.index++;
			}
		}
	}

	/**
	 * Puts the selected actions on the clipboard, in list order. With nothing selected the
	 * clipboard stays as it is.
	 */
	public void copyAllSelected() {
		if (selected.isEmpty()) {
			return;
		}
		copied.clear();
		for (Selection s : getSelectionInOrder()) {
			copied.add(new SelectedAction(s.index, s.action.toJsonString()));
		}
	}

	/**
	 * Puts only this action on the clipboard.
	 */
	public void copy(SelectedAction action) {
		copied.clear();
		copied.add(action);
	}

	/**
	 * Inserts new copies of the clipboard into a list of the button.
	 *
	 * @param position index to insert at; -1 appends
	 */
	public void pasteInto(TouchObject obj, int containerType, int position) {
		ArrayList<BaseAction> list = getList(obj, containerType);
		if (list != null) {
			insertCopies(list, copied, position);
		}
	}

	/**
	 * Inserts new copies of the clipboard into the flow.
	 *
	 * @param position index to insert at; -1 appends
	 */
	public void pasteInto(ArrayList<BaseAction> flow, int position) {
		insertCopies(flow, copied, position);
	}

	/**
	 * Inserts new copies of the clipboard into the flow. A flow has one list, so the container
	 * type does not change where they go.
	 */
	public void pasteInto(ArrayList<BaseAction> flow, int position, int containerType) {
		pasteInto(flow, position);
	}

	/**
	 * Inserts new copies of the selected actions after the action at position.
	 */
	public void duplicateSelected(TouchObject obj, int containerType, int position) {
		ArrayList<BaseAction> list = getList(obj, containerType);
		if (list == null) {
			return;
		}
		ArrayList<SelectedAction> copies = new ArrayList<>();
		for (Selection s : getSelectionInOrder()) {
			copies.add(new SelectedAction(s.index, s.action.toJsonString()));
		}
		insertCopies(list, copies, position + 1);
	}

	/**
	 * Inserts a new copy of the action after the action at position.
	 */
	public void duplicateInto(SelectedAction action, TouchObject obj, int containerType, int position) {
		ArrayList<BaseAction> list = getList(obj, containerType);
		if (list == null) {
			return;
		}
		ArrayList<SelectedAction> copies = new ArrayList<>();
		copies.add(action);
		insertCopies(list, copies, position + 1);
	}

	/**
	 * Removes the selected actions from a list of the button and empties the selection.
	 */
	public void deleteAllSelected(TouchObject obj, int containerType) {
		ArrayList<BaseAction> list = getList(obj, containerType);
		if (list != null) {
			deleteAllSelected(list);
		} else {
			selected.clear();
		}
	}

	/**
	 * Removes the selected actions from the list and empties the selection.
	 */
	public void deleteAllSelected(ArrayList<BaseAction> flow) {
		for (Selection s : selected) {
			for (int i = flow.size() - 1; i >= 0; i--) {
				if (flow.get(i) == s.action) {
					flow.remove(i);
				}
			}
		}
		selected.clear();
	}

	private static ArrayList<BaseAction> getList(TouchObject obj, int containerType) {
		if (containerType == 0) {
			return obj.getActions();
		}
		if (containerType == 1) {
			return obj.getEvents();
		}
		return null;
	}

	private static void insertCopies(ArrayList<BaseAction> list, ArrayList<SelectedAction> source, int position) {
		int insertAt = position < 0 || position > list.size() ? list.size() : position;
		for (SelectedAction action : source) {
			list.add(insertAt, ActionFactory.getActionFromJsonString(action.getJson()));
			insertAt++;
		}
	}

	private ArrayList<Selection> getSelectionInOrder() {
		ArrayList<Selection> ordered = new ArrayList<>(selected);
		ordered.sort(Comparator.comparingInt(s -> s.index));
		return ordered;
	}

	private void removeFromSelection(BaseAction action) {
		selected.removeIf(s -> s.action == action);
	}

	/**
	 * A selected action and its position in its list.
	 */
	private static class Selection {
		private int index;
		private final BaseAction action;

		private Selection(int index, BaseAction action) {
			this.index = index;
			this.action = action;
		}
	}
}
