package eltabex.mv.displays;

/**
 * What a batch of model events calls for in the model view, gathered while the display
 * managers process it.
 */
public class EventResult {
	public boolean d_groupBoxUpdateNeeded = false;
	public boolean d_selectionChanged = false;
	public boolean d_floorBoxResetNeeded = false;
}
