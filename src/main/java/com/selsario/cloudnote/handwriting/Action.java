/*
 * Base type for one recorded drawing step; apply() replays it with no arguments.
 */
package com.selsario.cloudnote.handwriting;

public abstract class Action {
	public abstract void apply();
}
