package com.selsario.cloudnote.util;

import java.util.ArrayList;

/**
 * A last-in first-out stack whose pop gives null when the stack is empty.
 */
public class MyStack<T> {
	private ArrayList<T> items = new ArrayList<T>();

	public void push(T item) {
		items.add(item);
	}

	public T pop() {
		return items.isEmpty() ? null : items.remove(items.size() - 1);
	}

	public boolean empty() {
		return items.isEmpty();
	}

	public void clear() {
		items.clear();
	}
}
