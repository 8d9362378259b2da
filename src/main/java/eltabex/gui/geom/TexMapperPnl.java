/*
 * Shows and sets the texture origin of surface objects. load merges their origins into one
 * three-state checkbox and three coordinate fields. save rebuilds each object's origin from its
 * own values, replacing only the parts that were entered.
 */
package eltabex.gui.geom;

import java.util.Collection;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.TexOrigin;
import eltabex.geom.Geometry;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/**
 * Where the textures of objects' faces start (FDS TEXTURE_ORIGIN): a point, in the world or
 * from the low corner of each object, so that the texture moves with the object. An empty
 * coordinate keeps each object's own.
 */
public class TexMapperPnl extends guiPanel {
	private static final long serialVersionUID = 1L;

	private final guiMultiStateCheckBox d_relativeCB;
	private final Point3DPanel d_origin;

	public TexMapperPnl() {
		d_relativeCB = new guiMultiStateCheckBox(Intl.intl("Relative to Object"));
		d_origin = new Point3DPanel(Intl.intl("Texture Origin:"));
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.addRow(d_origin, d_relativeCB);
		gbh.finalizeRows();
	}

	public void load(Collection<? extends ISurfObj> objs) {
		Boolean rel = null;
		boolean mixed = false;
		double[][] coords = new double[objs.size()][];
		int i = 0;
		for (ISurfObj obj : objs) {
			TexOrigin o = obj.getTextureOrigin();
			// Any change in the relative flag from one object to the next marks the flag as mixed.
			mixed |= rel != null && rel != o.relative;
			rel = o.relative;
			Point3d p = o.getOffset();
			coords[i++] = new double[] { p.x, p.y, p.z };
		}
		if (mixed || rel == null)
			d_relativeCB.setState(2);
		else
			d_relativeCB.setSelected(rel);
		UnitDouble[] vals = new UnitDouble[3];
		for (int a = 0; a < 3; a++) {
			// Starting from false on an empty collection keeps coords[0] from being read. Example:
			// X values of 1, 1 and 2 leave the X field empty.
			boolean same = coords.length > 0;
			for (double[] c : coords)
				same &= c[a] == coords[0][a];
			vals[a] = same ? new UnitDouble(coords[0][a], Geometry.LU) : null;
		}
		d_origin.setX(vals[0]);
		d_origin.setY(vals[1]);
		d_origin.setZ(vals[2]);
	}

	public void save(PyroMod mod, Collection<? extends ISurfObj> objs) {
		UnitDouble[] vals = { d_origin.x(), d_origin.y(), d_origin.z() };
		mod.pauseUpdates();
		try {
			for (ISurfObj obj : objs) {
				TexOrigin o = obj.getTextureOrigin();
				// Each object starts from its own offset, so an empty coordinate keeps that
				// object's value.
				double[] c = { o.getOffset().x, o.getOffset().y, o.getOffset().z };
				for (int a = 0; a < 3; a++) {
					if (vals[a] != null)
						c[a] = vals[a].getValue(Geometry.LU);
				}
				// The third (mixed) state keeps each object's own flag.
				boolean rel = d_relativeCB.getState() == 2 ? o.relative : d_relativeCB.isSelected();
				TexOrigin n = new TexOrigin(rel, new Point3d(c));
				// Only changed origins are set, and one equal to the default world origin is
				// replaced by the shared DEF_WORLD instance.
				if (!n.equals(o))
					obj.setTextureOrigin(n.equals(TexOrigin.DEF_WORLD) ? TexOrigin.DEF_WORLD : n);
			}
		} finally {
			// Placed in finally so that updates resume even if a setter throws.
			mod.resumeUpdates();
		}
	}
}
