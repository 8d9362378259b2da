package eltabex.domain.zones;

import java.awt.Color;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.NamedPyroObject;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitAABox;
import thunderheadeng.util.theUtil;

/**
	A pressure zone (FDS ZONE): a box of the model whose background pressure FDS tracks separately.
	The outer zone stands for the ambient around the model and has no geometry.
*/
public class Zone extends NamedPyroObject implements IPyroGeomSrc {
	static final long serialVersionUID = 1L;
	
	private static final Color DEF_COLOR = new Color(127, 221, 255);
	
	private final boolean d_outer;
	private IGeom d_geom;
	private Color d_color;
	
	/**
		A zone filling box.
	*/
	public Zone(String name, UnitAABox box) {
		super(name);
		d_outer = false;
		d_geom = toGeom(box);
		d_color = DEF_COLOR;
	}
	
	/**
		The outer zone.
	*/
	Zone(String name) {
		super(name);
		d_outer = true;
		d_geom = EmptyGeom.INSTANCE;
		d_color = DEF_COLOR;
	}
	
	private static IGeom toGeom(UnitAABox box) {
		Point3d min = box.getMin().getPoint3dValue(Geometry.LU);
		Point3d max = box.getMax().getPoint3dValue(Geometry.LU);
		return new AABoxGeom(new AABox(min, max));
	}
	
	/**
		True for the zone that stands for the ambient around the model.
	*/
	public boolean isOuter() {
		return d_outer;
	}
	
	public Color getColor() {
		return d_color;
	}
	
	public void setColor(Color color) {
		if (!theUtil.equal(d_color, color)) {
			d_color = color;
			changedEvt();
		}
	}
	
	/**
		Makes the zone fill box. The outer zone keeps no geometry.
	*/
	public void setBox(UnitAABox box) {
		if (!d_outer) {
			setGeom(toGeom(box), true);
		}
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IPyroGeomSrc
	//----------------------------------------------------------------------------
	
	public IGeom getGeom() {
		return d_geom;
	}
	
	/** The outer zone has no geometry to show. */
	public boolean isVisible() {
		return !d_outer;
	}
	
	public void setGeom(IGeom geom) {
		setGeom(geom, true);
	}
	
	public void setGeom(IGeom geom, boolean fireChange) {
		if (d_outer || geom == d_geom) {
			return;
		}
		d_geom = geom;
		if (fireChange) {
			changedEvt();
		}
	}
}
