/*
 * Keeps undo and redo history for one target layer. A private history layer holds the image from
 * before the oldest undoable action. Undo restores that image into the target and replays the rest
 * of the undo list, and redo replays just the action it brings back. Once the list passes
 * maxHistoryCount, the oldest actions are drawn into the history layer and dropped.
 */
package com.selsario.cloudnote.handwriting;

import java.util.ArrayList;
import java.util.List;

public class ActionRecorder {
	private int maxHistoryCount = 20;
	private ArrayList<Action> undoActionList; // undo action list
	private ArrayList<Action> redoActionList; // redo action list

	Layer targetLayer;
	Layer historyLayer;

	public ActionRecorder(Layer targetLayer) {
		// Capacity leaves room for the limit plus one action added before the merge check trims
		// the list.
		undoActionList = new ArrayList<Action>(maxHistoryCount + 2);
		redoActionList = new ArrayList<Action>(maxHistoryCount + 2);
		this.targetLayer = targetLayer;
		// create and copy a history layer from base layer
		int width = targetLayer.getWidth();
		int height = targetLayer.getHeight();
		Layer tmpLayer = new Layer(width, height);
		// The baseline is the target's content at construction, so undo never goes further back
		// than this.
		tmpLayer.copyContentFromLayer(targetLayer);
		historyLayer = tmpLayer;
	}

	public int getMaxHistoryCount() {
		return maxHistoryCount;
	}

	public void setMaxHistoryCount(int maxHistoryCount) {
		this.maxHistoryCount = maxHistoryCount;
		// Lowering the limit bakes the surplus into the history layer at once; a limit of zero
		// bakes in everything.
		mergeUndoActionIfUndoActionCountExceedLimit();
	}

	public void recordUndoAction(Action action) {
		// Recording a new action drops the redo branch, so redo only replays what was undone since
		// the last record.
		redoActionList.clear();
		undoActionList.add(action);
		mergeUndoActionIfUndoActionCountExceedLimit();
	}

	public void recordStrokeAction(Stroke aStroke) {
		StrokeAction strokeAction = new StrokeAction(aStroke);
		recordUndoAction(strokeAction);
	}

	public void recordClearAction() {
		ClearAction clearAction = new ClearAction();
		recordUndoAction(clearAction);
	}

	public boolean canUndo() {
		return undoActionList.size() > 0;
	}

	public boolean canRedo() {
		return redoActionList.size() > 0;
	}

	// undo
	public void undo() {
		if (canUndo()) {
			Action undoAction = undoActionList.get(undoActionList.size() - 1);
			redoActionList.add(undoAction);
			undoActionList.remove(undoActionList.size() - 1);
			// Actions can only be replayed, not reversed, so the image is rebuilt from the
			// baseline.
			targetLayer.copyContentFromLayer(historyLayer);
			applyActionsToLayer(undoActionList, targetLayer);
		}
	}

	// redo
	public void redo() {
		if (canRedo()) {
			Action redoAction = redoActionList.get(redoActionList.size() - 1);
			undoActionList.add(redoAction);
			redoActionList.remove(redoActionList.size() - 1);
			ArrayList<Action> redoActions = new ArrayList<Action>(1);
			redoActions.add(redoAction);
			// The target already holds the undo list's result, so only this action is drawn on
			// top.
			applyActionsToLayer(redoActions, targetLayer);
			mergeUndoActionIfUndoActionCountExceedLimit();
		}
	}

	public void removeAllAction() {
		if (undoActionList.size() > 0 || redoActionList.size() > 0) {
			historyLayer.copyContentFromLayer(targetLayer);
		}
		undoActionList.clear();
		redoActionList.clear();
		// The current image becomes the new baseline, leaving nothing undoable.
		historyLayer.copyContentFromLayer(targetLayer);
	}

	private void applyActionsToLayer(List<Action> actions, Layer aLayer) {

		// Starts at the latest ClearAction, since earlier steps would be wiped anyway. For
		// [stroke, clear, stroke] the start index is 1; with no clear the index falls to -1 and is
		// clamped to 0.
		int shouldStartDrawWithIndex = actions.size() - 1;
		// find out start draw index
		for (int i = actions.size() - 1; i >= 0; i--) {
			Action action = actions.get(i);
			if (action.getClass().equals(ClearAction.class)) {
				break;
			}
			shouldStartDrawWithIndex--;
		}
		if (shouldStartDrawWithIndex < 0) {
			shouldStartDrawWithIndex = 0;
		}

		// draw from start draw index
		aLayer.begin();
		for (int i = shouldStartDrawWithIndex; i < actions.size(); i++) {
			Action actionToApply = actions.get(i);
			// apply() takes no layer, so the layer it changes rests on the begin()/end() bracket
			// around this loop; an empty list still runs that bracket.
			actionToApply.apply();
		}
		aLayer.end();

	}

	private void mergeUndoActionIfUndoActionCountExceedLimit() {
		if (undoActionList.size() > maxHistoryCount) {
			// With a limit of 20 and 21 entries, the first action is merged. The subList view is
			// copied before its backing list is changed.
			List<Action> mergeSubList = undoActionList.subList(0, undoActionList.size() - maxHistoryCount);
			ArrayList<Action> mergeActions = new ArrayList<Action>(mergeSubList);
			undoActionList.removeAll(mergeActions);
			applyActionsToLayer(mergeActions, historyLayer);
		}
	}

}
