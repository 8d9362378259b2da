package eltabex.gui.geom;

import java.util.Collection;

import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.guiPanel;

/**
 * Edits the geometry of model objects whose shapes are of one kind. Fields are left empty where
 * the objects differ, and an empty field leaves each object's own value.
 *
 * @param <T> the kind of geometry
 */
public interface IGeomEditor<T extends IGeom> {
	/** The names of the faces of the shape being edited, in face order; null if it has none. */
	String[] getFaceNames();

	/** The number of faces of the shape being edited; -1 if the entries do not make a shape yet. */
	int getNumFaces();

	/** Where each face of the editor's shape lies among the faces of <code>geom</code>; null if in the same order. */
	int[] getFaceOrder(IGeom geom);

	/** What the editor calls the shape (the title of its tab). */
	String getGeomName();

	guiPanel getPanel();

	/**
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus whether to bring the bad entry into view
	 */
	boolean validateData(Collection<? extends IPyroGeomSrc> objs, boolean showMessage, boolean focus);

	void load(Collection<? extends IPyroGeomSrc> objs);

	/** Gives the objects the entered geometry. */
	void save(Collection<? extends IPyroGeomSrc> objs);
}
