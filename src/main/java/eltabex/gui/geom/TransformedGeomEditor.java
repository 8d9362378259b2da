/*
 * Edits the translation of transformed shapes while keeping their base shape and the rest of their
 * matrix. load and save move the three offset values between the objects and the offset panel
 * through OffsetProp, which reads and rebuilds the matrix's translation column. The face count is
 * fixed when the editor is built from the objects passed to it.
 */
package eltabex.gui.geom;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import eltabex.Intl;
import eltabex.domain.IPyroGeomSrc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.TransformedGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/**
 * Edits where moved and turned shapes are placed: the offset of their transformation. Their
 * shape itself is kept.
 */
public class TransformedGeomEditor extends guiPanel implements IGeomEditor<TransformedGeom> {
	private static final long serialVersionUID = 1L;

	private final Point3DPanel d_offset;
	private final int d_numFaces;

	/** @param objs the objects to edit, whose shapes' face counts the editor reports */
	public TransformedGeomEditor(Collection<? extends IPyroGeomSrc> objs) {
		int faces = -1;
		for (IPyroGeomSrc obj : objs) {
			int n = obj.getGeom().getNumPrims(IGeom.FACES);
			// -1 means no shape has been seen yet and -2 means a mismatch, which -1 would reset at
			// the next shape. Example: counts 6, 6, 6 give 6; counts 6 then 4 give -2, reported as
			// -1. An empty collection also gives -1.
			faces = faces == -1 || faces == n ? n : -2;
		}
		d_numFaces = Math.max(-1, faces);
		d_offset = new Point3DPanel(Intl.intl("Offset"));
		GridBagHelper gbh = new GridBagHelper(this);
		d_offset.addToPanel(gbh);
		gbh.finalizeRows();
	}

	public String[] getFaceNames() {
		// With an unknown count this gives an empty array, not null. Names are numbered from 1.
		String[] names = new String[Math.max(0, d_numFaces)];
		for (int i = 0; i < names.length; i++)
			names[i] = String.format(Intl.intl("Face %d"), i + 1);
		return names;
	}

	/** The face count of the shapes if they all have the same, else -1. */
	public int getNumFaces() {
		return d_numFaces;
	}

	public int[] getFaceOrder(IGeom geom) {
		// Null means the faces keep the shape's own order.
		return null;
	}

	public String getGeomName() {
		return Intl.intl("Placement");
	}

	public guiPanel getPanel() {
		return this;
	}

	public boolean validateData(Collection<? extends IPyroGeomSrc> objs, boolean showMessage, boolean focus) {
		// Only the panel's own checks apply, because the offset has no further rule here.
		return super.validateData(showMessage, focus);
	}

	public void load(Collection<? extends IPyroGeomSrc> objs) {
		UnitDouble[] vals = GeomGuiUtil.getDataVals(objs, new OffsetProp(), 3, Geometry.LU);
		d_offset.setX(vals[0]);
		d_offset.setY(vals[1]);
		d_offset.setZ(vals[2]);
	}

	public void save(Collection<? extends IPyroGeomSrc> objs) {
		GeomGuiUtil.setDataVals(objs, new OffsetProp(), Geometry.LU, d_offset.x(), d_offset.y(), d_offset.z());
	}

	private static class OffsetProp extends GeomGuiUtil.AGeomProp<TransformedGeom> {
		@Override
		protected double[] saveData(TransformedGeom g) {
			// m03, m13 and m23 form the translation column of the 4x4 transform.
			Matrix4d m = g.getXform();
			return new double[] { m.m03, m.m13, m.m23 };
		}

		@Override
		protected TransformedGeom constructGeom(TransformedGeom g, double[] d) {
			// Copies the matrix so that the old geometry's transform is left as it is. Only the
			// translation changes, and the base shape is reused.
			Matrix4d m = new Matrix4d(g.getXform());
			m.m03 = d[0];
			m.m13 = d[1];
			m.m23 = d[2];
			return new TransformedGeom(g.getBase(), m);
		}
	}
}
