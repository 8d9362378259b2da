package thunderheadeng.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import thunderheadeng.scene3d.gui.IColors;

/**
 * What cursor tools work in: a component showing a model, with the model's units and colors.
 */
public interface IToolController
{
	/** The unit of model coordinates, then the unit in which lengths are shown. */
	public Unit[] getLengthUnits();

	/** The component the tools take mouse and key input from and draw on. */
	public Component getRenderComp();

	/** The application's colors. */
	public IColors<?> getColors();
}
