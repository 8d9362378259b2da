package eltabex.gui.geom;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.IPyroGeomSrc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.Polygon;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.table.ResizableTableModel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.PropertyUtil;

/**
 * Edits a planar polygon as a table of the vertices of its outer boundary, in order; the
 * polygon's holes, if it has any, are kept. For objects whose polygons differ the table starts
 * empty, and an empty table keeps each object's own polygon.
 */
public class PolygonEditor extends guiPanel implements IGeomEditor<IPolygon> {
	private static final long serialVersionUID = 1L;

	private final Unit<?> d_unit;
	private final guiTable d_table;
	private IPolygon d_loaded;

	public PolygonEditor() {
		super(new BorderLayout());
		d_unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		String u = " (" + d_unit + ")";
		d_table = guiTableUtil.fixedColumnTable(new String[] { "X" + u, "Y" + u, "Z" + u },
				new Class<?>[] { Double.class, Double.class, Double.class });
		guiTableEditor editor = new guiTableEditor(d_table, 30);
		editor.setPreferredSize(new Dimension(300, 160));
		add(editor, BorderLayout.CENTER);
	}

	/** @return the number of complete vertices entered, which is the number of sides */
	public int getNumSides() {
		int n = 0;
		for (int row = 0; row < d_table.getRowCount(); row++) {
			if (getPoint(row) != null)
				n++;
		}
		return n;
	}

	private Point3d getPoint(int row) {
		Double x = (Double)d_table.getValueAt(row, 0), y = (Double)d_table.getValueAt(row, 1),
				z = (Double)d_table.getValueAt(row, 2);
		if (x == null || y == null || z == null)
			return null;
		return new Point3d(UnitDouble.convert(x, d_unit, Geometry.LU), UnitDouble.convert(y, d_unit, Geometry.LU),
				UnitDouble.convert(z, d_unit, Geometry.LU));
	}

	/** Shows the outer boundary of <code>poly</code>; null empties the table. */
	public void load(IPolygon poly) {
		d_loaded = poly;
		ResizableTableModel model = (ResizableTableModel)d_table.getModel();
		while (model.getRowCount() > 0)
			model.removeRow(0);
		if (poly == null)
			return;
		for (Point3d p : PolyUtil.getLoop(poly, 0))
			model.insertRow(model.getRowCount(), new Object[] { UnitDouble.convert(p.x, Geometry.LU, d_unit),
					UnitDouble.convert(p.y, Geometry.LU, d_unit), UnitDouble.convert(p.z, Geometry.LU, d_unit) });
	}

	/** @return the polygon of the entered vertices and the loaded polygon's holes; null if the table is empty */
	public IPolygon save() {
		int n = getNumSides();
		if (n == 0)
			return null;
		Point3d[] outer = new Point3d[n];
		int i = 0;
		for (int row = 0; row < d_table.getRowCount(); row++) {
			Point3d p = getPoint(row);
			if (p != null)
				outer[i++] = p;
		}
		Point3d[][] loops = d_loaded == null ? new Point3d[1][] : PolyUtil.getLoops(d_loaded);
		loops[0] = outer;
		return new Polygon(loops);
	}

	/** @return why the entered vertices do not make a polygon, or null if they do (or the table is empty) */
	public String getError() {
		int n = getNumSides();
		if (n != d_table.getRowCount())
			return Intl.intl("Each vertex needs an X, a Y and a Z.");
		if (n == 0)
			return null;
		if (n < 3)
			return Intl.intl("A polygon needs at least three vertices.");
		Point3d[] pts = PolyUtil.getLoop(save(), 0);
		// Newell's normal: zero for points on one line
		Vector3d normal = new Vector3d();
		double size = 0;
		for (int k = 0; k < n; k++) {
			Point3d a = pts[k], b = pts[(k + 1) % n];
			normal.x += (a.y - b.y) * (a.z + b.z);
			normal.y += (a.z - b.z) * (a.x + b.x);
			normal.z += (a.x - b.x) * (a.y + b.y);
			size = Math.max(size, a.distance(pts[0]));
		}
		if (normal.length() <= 1e-9 * size * size)
			return Intl.intl("The vertices must not all lie on one line.");
		normal.normalize();
		for (Point3d p : pts) {
			Vector3d d = new Vector3d(p);
			d.sub(pts[0]);
			if (Math.abs(normal.dot(d)) > 1e-6 * Math.max(1, size))
				return Intl.intl("The vertices must lie in one plane.");
		}
		return null;
	}

	public boolean validateData(Collection<? extends IPyroGeomSrc> objs, boolean showMessage, boolean focus) {
		if (!super.validateData(showMessage, focus))
			return false;
		String error = getError();
		if (error == null)
			return true;
		if (focus)
			showComponent(d_table);
		if (showMessage)
			guiDialog.showInvalidEntryMessage(this, error);
		return false;
	}

	public String[] getFaceNames() {
		return new String[] { Intl.intl("Face") };
	}

	public int getNumFaces() {
		return 1;
	}

	public int[] getFaceOrder(IGeom geom) {
		return null;
	}

	public String getGeomName() {
		return Intl.intl("Polygon");
	}

	public guiPanel getPanel() {
		return this;
	}

	public void load(Collection<? extends IPyroGeomSrc> objs) {
		Object poly = PropertyUtil.getProperty(s_polyProp, objs);
		load(poly instanceof IPolygon ? (IPolygon)poly : null);
	}

	public void save(Collection<? extends IPyroGeomSrc> objs) {
		IPolygon poly = save();
		if (poly != null)
			PropertyUtil.setProperty(s_polyProp, poly, objs);
	}

	private static final PropertyUtil.IProp<IPyroGeomSrc, IPolygon> s_polyProp =
			new PropertyUtil.AProp<IPyroGeomSrc, IPolygon>(IPyroGeomSrc.class) {
		@Override
		public Object get(IPyroGeomSrc obj) {
			return obj.getGeom();
		}

		@Override
		public void set(IPyroGeomSrc obj, IPolygon val) {
			obj.setGeom(val, true);
		}

		@Override
		public boolean equal(IPolygon a, IPolygon b) {
			return PolyUtil.polysEqual(a, b);
		}
	};
}
