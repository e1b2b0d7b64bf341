package com.selsario.cloudnote.editor.select;

import android.util.Log;

import com.selsario.cloudnote.editor.Editor;

/**
 * Holds one selected cp range with inclusive ends; -1 in either end means nothing is selected.
 */
public class Selection {
	private int startCp = -1;
	private int endCp = -1;
	
	/**
	 * get the starter character position
	 * 
	 * @return character position(cp)
	 */
	public int getStartCp() {
		return startCp;
	}
	
	/**
	 * set the selection range
	 * 
	 * @param startCp start position
	 * @param endCp end position
	 */
	public void setRange(int startCp,int endCp){
		int oldStartCp = this.startCp;
		int oldEndCp = this.endCp;
		
		this.startCp = startCp;
		this.endCp = endCp;
		
		// Repaints when there was no previous selection or either end moved, but the handle view
		// is refreshed on every call.
		if (oldStartCp == -1 || oldEndCp == -1 || 
				oldStartCp != startCp || oldEndCp != endCp) {
			Editor.getInstance().forceInvalidate();
		}
		Log.d("editor", startCp + "  " + endCp);
		Editor.getInstance().refreshHandleView();
	}
	
	/**
	 * get the end position
	 * 
	 * @return character position(cp)
	 */
	public int getEndCp(){
		return endCp;
	}
	
	/**
	 * judge whether selection contain the given cp.
	 * 
	 * @param cp the given character position
	 * @return true contain;false otherwise
	 */
	public boolean containCp(int cp){
		// After reset both ends are -1, so a cp of -1 still counts as contained.
		return cp >= startCp && cp <= endCp;
	}
	
	/**
	 * clear the selection.
	 */
	public void reset(){
		setRange(-1, -1);
	}
	
	/**
	 * Is selection valid
	 * 
	 * @return true if selection is valid;false otherwise
	 */
	public boolean isValid(){
		// A range whose start equals its end counts as valid.
		return startCp <= endCp && startCp != -1 && endCp != -1;
	}
}
