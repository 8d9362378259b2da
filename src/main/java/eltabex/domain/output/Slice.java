/*
 * A slice keeps its surface geometry, its quantity, its vector flag and its visibility, and gives
 * that geometry to the display and to picking. Equality is on the quantity and the vector flag
 * once the base comparison passes, and subclasses add the place. setQuantity and
 * setIncludeFlowVector always fire a change event, even when the value is unchanged. setGeom fires
 * one only when asked. setVisible fires a visibility event, and only on a real change.
 */
package eltabex.domain.output;

import java.awt.Color;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * A slice output (FDS SLCF): the values of a quantity over a surface of the model, at each
 * output time, and optionally the flow vectors there.
 */
public abstract class Slice extends APyroObject implements IPyroGeomSrc, IDisplayableGeomSrc,
	IPickable
{
	static final long serialVersionUID = 1L;

	/**
	 * Every slice's faces are drawn in this one colour, with alpha 96 of 255, so the model behind
	 * stays visible.
	 */
	private static final Color COLOR = new Color(0, 200, 255, 96);

	private IGeom d_geom;
	private IQuantity d_quantity;
	private boolean d_vector;
	private boolean d_visible = true;

	protected Slice(IGeom geom, IQuantity quantity, boolean vector)
	{
		d_geom = geom;
		d_quantity = quantity;
		d_vector = vector;
	}

	public IQuantity getQuantity()
	{
		return d_quantity;
	}

	public void setQuantity(IQuantity quantity)
	{
		d_quantity = quantity;
		changedEvt();
	}

	/** Whether the flow vectors are written too (FDS VECTOR). */
	public boolean isIncludeFlowVector()
	{
		return d_vector;
	}

	public void setIncludeFlowVector(boolean vector)
	{
		d_vector = vector;
		changedEvt();
	}

	/** Slices are alike when they write the same output; subclasses compare the place. */
	@Override
	public boolean equals(Object obj)
	{
		// The cast below takes place only after the base comparison has accepted the object.
		if (!super.equals(obj))
			return false;
		Slice s = (Slice) obj;
		return Objects.equals(d_quantity, s.d_quantity) && d_vector == s.d_vector;
	}

	@Override
	public int hashCode()
	{
		// Only the quantity is hashed, so slices that are equal always hash alike, whatever their
		// place.
		return Objects.hashCode(d_quantity);
	}

	@Override
	public IGeom getGeom()
	{
		return d_geom;
	}

	@Override
	public void setGeom(IGeom geom)
	{
		// The one-argument form always fires a change; the two-argument form lets a caller move
		// the geometry quietly.
		setGeom(geom, true);
	}

	@Override
	public void setGeom(IGeom geom, boolean fireChange)
	{
		d_geom = geom;
		if (fireChange)
			changedEvt();
	}

	@Override
	public AABox getBounds()
	{
		// A new box is passed each call, so every caller gets its own bounds.
		return d_geom.getBoundingBox(new AABox());
	}

	@Override
	public boolean isVisible()
	{
		return d_visible;
	}

	public void setVisible(boolean visible)
	{
		if (visible == d_visible)
			return;
		d_visible = visible;
		// A visibility event is fired instead of a plain change, and the early return above keeps
		// a repeated value from firing anything.
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props)
	{
		return new DisplayGeom(d_geom, new IPrimProps.Face(COLOR, null, 0));
	}

	@Override
	public void getAll(IBoxCollector coll, IIsectFilter filter)
	{
		// The whole slice is collected, with no geometry test, whenever the filter accepts it.
		if (filter.acceptPickObject(this))
			coll.add(this);
	}

	@Override
	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull)
	{
		// The filter is checked first, so the hull test runs only for slices that can be picked.
		if (filter.acceptPickObject(this) && d_geom.intersectsBox(this, filter, hull))
			coll.add(this);
	}

	@Override
	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d start, Point3d end,
		Vector3d dir, ITest<AABox> pathTest)
	{
		// The geometry reports its hits with this slice as their owner.
		if (filter.acceptPickObject(this))
			d_geom.pickPoints(coll, filter, this, start, end, dir, pathTest);
	}
}
