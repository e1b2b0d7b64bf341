/*
 * Holds one shared, lazily created list of fragments that serves as the editor's clipboard.
 * Callers fill it with putData or setData, and read it by index or as a whole list.
 */
package com.selsario.cloudnote.editor.context;

import com.selsario.cloudnote.editor.core.Fragment;

import java.util.ArrayList;

public class ClipBoard {

	private static ClipBoard instance;
	private ArrayList<Fragment> data = new ArrayList<Fragment>();

	public static ClipBoard getInstance() {
		if (instance == null) {
			instance = new ClipBoard();
		}
		return instance;
	}

	private ClipBoard() {

	}

	public void clear() {
		data.clear();
	}

	public void putData(Fragment frag) {
		data.add(frag);
	}

	/**
	 * Any out-of-range index, including a negative one, gives null instead of throwing.
	 */
	public Fragment getData(int index) {
		if (index >= 0 && index < data.size()) {
			return data.get(index);
		}
		return null;
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change the clipboard.
	 */
	public ArrayList<Fragment> getData() {
		return data;
	}
	
	public void setData(ArrayList<Fragment> data) {
		this.data.clear();
		for (Fragment frag : data) {
			this.data.add(frag);
		}
	}

	public int length() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}
}
