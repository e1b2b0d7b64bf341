/*
 * Records one stroke as an undoable action; applying it redraws the stroke with its own settings.
 */
package com.selsario.cloudnote.handwriting;

public class StrokeAction extends Action {
	
	private Stroke stroke;
	
	public StrokeAction(Stroke aStroke)
	{
		stroke = aStroke;
	}
	
	public Stroke getStroke()
	{
		return stroke;
	}
	
	public void apply()
	{
		stroke.draw();
	}
}
