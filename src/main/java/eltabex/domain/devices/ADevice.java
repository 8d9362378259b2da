/*
 * Holds a device's geometry and visibility and serves them to the 3D view. getDisplayGeom breaks
 * the geometry into primitives and styles each in one fixed device color, while getBounds and the
 * pick methods query the same geometry. Each pick first asks the filter about the device itself.
 * Geometry and visibility changes fire change events, visibility with its own event kind, so views
 * can react to them.
 */
package eltabex.domain.devices;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.NamedPyroObject;
import eltabex.gui.guiUtil;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * Base of the devices: keeps the device's geometry (from which each kind of device reads its
 * location) and shows and picks it in the 3D view.
 */
public abstract class ADevice extends NamedPyroObject implements IDevice
{
	static final long serialVersionUID = 1L;

	/** The shape of a device that stands at a point. */
	protected static final IGeom POINT_SHAPE = new Point(new Point3d());

	private static final Color COLOR = new Color(255, 200, 0);

	/**
	 * Loaded on the first call to getIcons and then shared by every device; both entries are the
	 * same icon.
	 */
	private static Icon[] s_icons;

	private IGeom d_geom;
	private boolean d_visible = true;

	protected ADevice(String name, IGeom geom)
	{
		super(name);
		d_geom = geom;
	}

	@Override
	public IGeom getGeom()
	{
		return d_geom;
	}

	@Override
	public void setGeom(IGeom geom)
	{
		// Always fires the change event; the two-argument form sets the geometry without one.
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
	public Icon[] getIcons()
	{
		if (s_icons == null)
		{
			Icon icon = guiUtil.loadEltaBexIcon("sprk3.gif");
			s_icons = new Icon[] { icon, icon };
		}
		return s_icons;
	}

	@Override
	public boolean isVisible()
	{
		return d_visible;
	}

	public void setVisible(boolean visible)
	{
		// An unchanged value returns early, so no visibility event fires.
		if (visible == d_visible)
			return;
		d_visible = visible;
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	/**
	 * Points are drawn as dots, lines as lines and faces filled, all in the device color.
	 */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props)
	{
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		// Props are filled in the order the primitives were collected, one per primitive; e.g. a
		// geometry of one point and one face gives a Vertex of size 6, then a Face.
		d_geom.explode(IGeom.ALL_PRIMS, prims);
		IPrimProps[] primProps = new IPrimProps[prims.size()];
		for (int i = 0; i < primProps.length; i++)
		{
			IPrimitive prim = prims.get(i);
			if (prim instanceof Point)
				primProps[i] = new IPrimProps.Vertex(COLOR, 6);
			else if (prim instanceof IFace)
				primProps[i] = new IPrimProps.Face(COLOR, null, 0);
			else
				primProps[i] = new IPrimProps.Edge(COLOR, 2, IPrimProps.DEF_STIPPLE, 0);
		}
		// A geometry that yields no primitives gets the shared empty display instead of one with
		// no props.
		if (primProps.length == 0)
			return DisplayGeom.EMPTY;
		return new DisplayGeom(d_geom, primProps);
	}

	@Override
	public AABox getBounds()
	{
		return d_geom.getBoundingBox(new AABox());
	}

	@Override
	public void getAll(IBoxCollector coll, IIsectFilter filter)
	{
		// The device is taken on the filter alone; its geometry is not tested.
		if (filter.acceptPickObject(this))
			coll.add(this);
	}

	@Override
	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull)
	{
		// The filter is checked first, so the geometry test runs only for accepted devices.
		if (filter.acceptPickObject(this) && d_geom.intersectsBox(this, filter, hull))
			coll.add(this);
	}

	@Override
	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d start, Point3d end,
		Vector3d dir, ITest<AABox> pathTest)
	{
		// The geometry reports its own hits, with this device passed as the picked object.
		if (filter.acceptPickObject(this))
			d_geom.pickPoints(coll, filter, this, start, end, dir, pathTest);
	}
}
