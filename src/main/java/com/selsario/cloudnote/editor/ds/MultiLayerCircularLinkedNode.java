package com.selsario.cloudnote.editor.ds;

import com.selsario.cloudnote.exception.InvalidParamsException;

/*
 * MultiLayerCircularLinkedNode represents a node in a multi-layer circular linked list.
 */
public abstract class MultiLayerCircularLinkedNode {
	/**
	 * Siblings form a circular ring through next and previous, so a lone node points to itself. A
	 * null childHead means no children, and childHead.previous is always the last child.
	 */
	private MultiLayerCircularLinkedNode next;
	private MultiLayerCircularLinkedNode previous;
	private MultiLayerCircularLinkedNode childHead;
	private MultiLayerCircularLinkedNode parent;
	
	public static final int INVALID_CP = -1;
	public static final int INVALID_INDEX = -2;
	
	/*
	 * the codePoint of this node 
	 */
	private int cp;
	
	private int maxCp;
	
	/**
	 * A new node is a one-element ring of itself with no parent and no children. maxCp is left at
	 * 0.
	 */
	public MultiLayerCircularLinkedNode() {
		next = this;
		previous = this;
		childHead = null;
		parent = null;
		cp = INVALID_CP;
	}
	
	/**
	 * @add a child node at the specified position in children node's linked list
	 * @if there is no child yet and index is 0, add the node as head node
	 * @if index >= children list length, add the node as last node
	 * @if index < children list length, insert the node at the corresponding position
	 * @param index the specified position where the node is inserted at
	 * @param child the child node to be inserted
	 */
	protected void insert(MultiLayerCircularLinkedNode child, int index) {
		// A negative index or a null child is ignored without notice, whereas append throws on
		// null.
		if (index < 0 || child == null) {
			return;
		} else {
			if (childHead == null) {
				// With no children, only index 0 inserts anything; any other index leaves the list
				// empty.
				if (index == 0) {
					childHead = child;
					childHead.next = child;
					childHead.previous = child;
					childHead.parent = this;
				}
			} else {
				// The child goes before the node now at index. Past the end it goes before the
				// head, which is the tail position. With A,B,C, index 1 gives A,X,B,C and index 5
				// gives A,B,C,X.
				MultiLayerCircularLinkedNode next = getChild(index);
				MultiLayerCircularLinkedNode previous;
				if (next != null) {
					previous = next.previous;
					if (next == childHead) {
						childHead = child;
					}
				} else {
					next = childHead;
					previous = childHead.previous;
				}
				
				// previous is read before any link changes, so the four assignments can run in any
				// order.
				child.previous = previous;
				previous.next = child;
				
				next.previous = child;
				child.next = next;
				
				child.parent = this;
			}
		}
	}
	
	/*
	 * append a node to the children node's linked list
	 * @param child the child node to be added
	 */
	protected void append(MultiLayerCircularLinkedNode child) {
		if (child == null) {
			throw new InvalidParamsException("传入参数不能为null");
		} else {
			if (childHead == null) {
				childHead = child;
				childHead.next = child;
				childHead.previous = child;
				childHead.parent = this;

			} else {
				// The child is linked between the tail and the head, and the head stays where it
				// is.
				MultiLayerCircularLinkedNode previous = childHead.previous;
				
				child.next = childHead;
				childHead.previous = child;
				
				previous.next = child;
				child.previous = previous;
				child.parent = this;
			}
		}
	}
	
	/*
	 * remove child node from children node's linked list
	 * @param child the node to be removed from the children list
	 */
	protected void remove(MultiLayerCircularLinkedNode child) {
		// There is no check that child belongs to this node. The detached node keeps its own next,
		// previous and parent; insert and append overwrite all three.
		if (child == null) {
			throw new InvalidParamsException("传入参数不能为null");
		} else {
			if (child == childHead) {
				if (childHead.next == childHead) {
					childHead = null;
				} else {
					childHead.next.previous = childHead.previous;
					childHead.previous.next = childHead.next;
					// Removing the head moves the head to the next sibling, so every remaining
					// index drops by one.
					childHead = childHead.next;
				}
			} else {
				child.next.previous = child.previous;
				child.previous.next = child.next;
			}
		}
	}
	
	/*
	 * remove child node with the specified position in children node's linked list
	 * @param index the position of the node in children list
	 */
	protected void remove(int index) {
		if (index >= 0) {
			MultiLayerCircularLinkedNode child = getChild(index);
			if (child != null) {
				remove(child);
			}
		}
	}
	
	/**
	 * @desc get child node with specified child node index
	 * @param index the index value
	 * @return if children node list's length is great than index, return the specified node, otherwise return null
	 * @if children node list is empty, return null
	 */
	protected MultiLayerCircularLinkedNode getChild(int index) {
		// This is a linear walk of at most one lap, so an index at or past the length returns
		// null.
		if (index >= 0 && getChildHead() != null) {
			MultiLayerCircularLinkedNode child = getChildHead();
			int current = 0;
			do {
				if (current == index) {
					return child;
				}
				child = child.next();
				current++;
			} while (child != getChildHead());
			
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * @desc return a child node's index
	 * @param child the child node you want to get its index
	 * @return the child's index, if the child exist in the childList, return >= 0, else return INVALID_INDEX;
	 */
	protected int indexOf(MultiLayerCircularLinkedNode child) {
		if (getChildHead() != null) {
			MultiLayerCircularLinkedNode childNode = getChildHead();
			int current = 0;
			do {
				if (childNode == child) {
					return current;
				}
				current++;
				childNode = childNode.next();
				
			} while (childNode != getChildHead());
			return INVALID_INDEX;
		} else {
			return INVALID_INDEX;
		}
	}
	
	protected MultiLayerCircularLinkedNode getParent() {
		return parent;
	}
	
	protected MultiLayerCircularLinkedNode getChildHead() {
		return childHead;
	}
	
	protected MultiLayerCircularLinkedNode next() {
		return next;
	}
	
	protected MultiLayerCircularLinkedNode previous() {
		return previous;
	}

	public int getCp() {
		return cp;
	}

	public void setCp(int cp) {
		this.cp = cp;
	}

	public int getMaxCp() {
		return maxCp;
	}



	public void setMaxCp(int maxCp) {
		this.maxCp = maxCp;
	}

}
