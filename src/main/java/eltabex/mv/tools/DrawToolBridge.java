/*
 * Listens to the tool manager and to whichever ADrawTool is current. It stores each geometry
 * update by index and gives it a preview source in the display manager. That source is the object
 * of the tool's type when the tool gave no display properties. When the tool finishes with a
 * result, the stored geometry either becomes new objects added in one composite task or, for a
 * mesh split, splits the selected meshes. Switching tools removes all previews and moves the
 * listener to the new tool.
 */
package eltabex.mv.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import eltabex.ActionsMesh;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.NameGenerator;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.tasks.AddTask;
import eltabex.geom.Geometry;
import eltabex.mv.ModelView;
import eltabex.mv.displays.DisplayManager;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.PlanarSurface;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.gui.tool.ToolManager;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.CompositeTask;
import thunderheadeng.util.Pair;

/**
 * Connects the current drawing tool to the model: shows the geometry it draws (as the objects
 * it will make, with the tool's properties) and, when it finishes, makes the objects of the
 * tool's kind and adds them to the model in one undoable task. A mesh split splits the
 * selected meshes instead.
 */
public class DrawToolBridge implements ToolManager.ToolChangeListener, ADrawTool.Listener {
	private final PyroMod d_mediator;
	private final ModelView d_mv;
	private final DisplayManager d_dispMgr;
	private final ToolManager d_tools;
	/**
	 * Null while the current tool is not an ADrawTool; all stored geometry comes from this tool.
	 */
	private ADrawTool d_tool = null;
	/** The tool's geometry by index, with the display properties it gave (or null). */
	private final Map<Integer, Pair<IGeom, IPropsSrc>> d_geoms = new TreeMap<Integer, Pair<IGeom, IPropsSrc>>();
	/**
	 * Preview sources under the same indices, so each can be taken out of the display manager when
	 * it is replaced or removed.
	 */
	private final Map<Integer, IDisplayableGeomSrc> d_previews = new HashMap<Integer, IDisplayableGeomSrc>();

	public DrawToolBridge(PyroMod mediator, ModelView mv, DisplayManager dispMgr, ToolManager tools) {
		d_mediator = mediator;
		d_mv = mv;
		d_dispMgr = dispMgr;
		d_tools = tools;
		tools.addToolChangeListener(this);
	}

	@Override
	public void toolWillChanged(Tool oldTool, Tool newTool) {
		if (d_tool != null) {
			d_tool.removeListener(this);
			// The keys are copied first because remove changes d_geoms during the loop.
			for (Integer ix : new ArrayList<Integer>(d_geoms.keySet())) {
				remove(ix.intValue());
			}
		}
		d_tool = (newTool instanceof ADrawTool) ? (ADrawTool) newTool : null;
		if (d_tool != null) {
			d_tool.addListener(this);
		}
	}

	@Override
	public void updateGeom(int index, IGeom newGeom, IPropsSrc newPropsSrc) {
		// Replaces any earlier geometry at this index; showPreview then swaps the old preview for
		// a new one.
		d_geoms.put(index, new Pair<IGeom, IPropsSrc>(newGeom, newPropsSrc));
		showPreview(index);
	}

	@Override
	public void remove(int index) {
		d_geoms.remove(index);
		IDisplayableGeomSrc old = d_previews.remove(index);
		if (old != null) {
			d_dispMgr.remove(old);
		}
	}

	@Override
	public void finish(boolean created) {
		DrawProps.ObjType type = getType();
		// Nothing is made if the tool ended without a result or its properties carry no object
		// type.
		if (!created || type == null) {
			return;
		}
		if (type == DrawProps.ObjType.MESH_SPLIT) {
			splitMeshes();
		} else {
			createObjects(type);
		}
	}

	/** Shows the previews again, after the tool's properties changed. */
	public void updateProps() {
		for (Integer ix : new ArrayList<Integer>(d_geoms.keySet())) {
			showPreview(ix.intValue());
		}
	}

	private DrawProps.ObjType getType() {
		// The object type comes from the ToolMeta attached to the tool's properties in the tool
		// manager; any other meta gives null.
		Object meta = (d_tool == null) ? null : d_tools.getProps(d_tool).meta;
		return (meta instanceof ToolMeta) ? ((ToolMeta) meta).objCreateType : null;
	}

	private void showPreview(int index) {
		IDisplayableGeomSrc old = d_previews.remove(index);
		if (old != null) {
			d_dispMgr.remove(old);
		}
		Pair<IGeom, IPropsSrc> g = d_geoms.get(index);
		IDisplayableGeomSrc src = null;
		// Properties from the tool take priority. Otherwise the preview is the object that would
		// be created, so it looks like the result. GenericGeomSrc is the fallback when no object,
		// or no displayable object, is made.
		if (g.v2 == null && getType() != null) {
			IPyroGeomSrc obj = d_tool.getProps().newObject(getType(), g.v1);
			if (obj instanceof IDisplayableGeomSrc) {
				src = (IDisplayableGeomSrc) obj;
			}
		}
		if (src == null) {
			src = new GenericGeomSrc("", g.v1, (g.v2 != null) ? g.v2 : DisplayGeom.EMPTY.props);
		}
		d_previews.put(index, src);
		d_dispMgr.add(src);
	}

	private void createObjects(DrawProps.ObjType type) {
		CompositeTask task = new CompositeTask(d_mediator);
		List<Pair<NameGenerator, String>> reserved = new ArrayList<Pair<NameGenerator, String>>();
		boolean any = false;
		for (Map.Entry<Integer, Pair<IGeom, IPropsSrc>> e : d_geoms.entrySet()) {
			if (e.getKey().intValue() < 0) {
				continue; // the tool's hover feedback
			}
			IPyroGeomSrc obj = d_tool.getProps().newObject(type, e.getValue().v1);
			if (obj == null) {
				continue;
			}
			if (obj instanceof INamed) {
				// names stay unique among the objects made together
				INamed named = (INamed) obj;
				NameGenerator names = d_mediator.getNames(named);
				// Each name is registered right after it is chosen, so later objects in this loop
				// cannot get the same name.
				named.setName(names.generateValidName(named.getName()));
				names.registerName(named.getName());
				reserved.add(new Pair<NameGenerator, String>(names, named.getName()));
			}
			task.addTask(new AddTask<IPyroGeomSrc>(getParent(type), obj));
			any = true;
		}
		// The registrations only served this loop and are released afterward; the chosen names
		// remain set on the objects.
		for (Pair<NameGenerator, String> r : reserved) {
			r.v1.unregisterName(r.v2);
		}
		// When no object was made, no task is executed.
		if (any) {
			d_mediator.getTaskManager().exec(task, String.format(Intl.intl("New %s"), type.defName));
		}
	}

	private Composite<?> getParent(DrawProps.ObjType type) {
		switch (type) {
		case MESH:
			return d_mediator.getGridManager();
		case ZONE:
			return d_mediator.getZoneMgr();
		case SLICE:
			return d_mediator.getSlcfList();
		case POINT_DEVC:
			return d_mediator.getDevices();
		// Every other type goes into the view's new-obstruction group when there is one, otherwise
		// into the obstruction list.
		default:
			ModelComposite group = d_mv.getNewObstructionGroup();
			return (group != null) ? group : d_mediator.getObstructions();
		}
	}

	/** Splits each selected mesh at the mesh line nearest the drawn plane. */
	private void splitMeshes() {
		CompositeTask task = new CompositeTask(d_mediator);
		boolean any = false;
		for (Grid g : d_mediator.getSelectionModel().flatten(Grid.class)) {
			for (Map.Entry<Integer, Pair<IGeom, IPropsSrc>> e : d_geoms.entrySet()) {
				// As in createObjects, negative indices are hover feedback; only planes can split
				// a mesh.
				if (e.getKey().intValue() >= 0 && e.getValue().v1 instanceof PlanarSurface) {
					PlanarSurface plane = (PlanarSurface) e.getValue().v1;
					double[] n = new double[3];
					plane.plane.getNormal().get(n);
					int axis = Util3D.getClosestAxis(plane.plane.getNormal());
					// Solves the plane equation for the coordinate on its axis: for normal (1,0,0)
					// and w = -2.5, the position is 2.5.
					double pos = -plane.plane.w / n[axis];
					UnitDouble[] lines = g.getLinePositions(axis);
					int k = ActionsMesh.SplitMeshAction.getSplitIndex(lines, new UnitDouble(pos, Geometry.LU));
					// Only an inner line can split; k = 0 or the last index would leave one side
					// with a single line.
					if (k > 0 && k < lines.length - 1) {
						task.addTask(new SplitTask(g, axis, k));
						any = true;
						// Each mesh is split at most once, by the first plane that lands on one of
						// its inner lines.
						break;
					}
				}
			}
		}
		if (any) {
			d_mediator.getTaskManager().exec(task, Intl.intl("Split Meshes"));
		}
	}

	/** Cuts a mesh in two at one of its lines: the mesh keeps the lower part, a copy takes the upper. */
	private class SplitTask extends AUndoableTask {
		private final Grid d_grid;
		private final IGeom d_oldGeom;
		private final Grid.GridGeom d_lower;
		private final Grid d_upper;

		public SplitTask(Grid grid, int axis, int k) {
			// Both halves are computed here, so run and undo only swap the geometry and add or
			// remove the copy.
			d_grid = grid;
			d_oldGeom = grid.getGeom();
			UnitDouble[][] lines = { grid.getLinePositions(0), grid.getLinePositions(1), grid.getLinePositions(2) };
			UnitDouble[][] lo = lines.clone(), hi = lines.clone();
			lo[axis] = Arrays.copyOfRange(lines[axis], 0, k + 1);
			hi[axis] = Arrays.copyOfRange(lines[axis], k, lines[axis].length);
			d_lower = newGeom(lo);
			d_upper = (Grid) grid.clone();
			d_upper.setGeom(newGeom(hi), false);
			// The copy takes a valid name that the mesh name generator derives from the original's
			// name.
			d_upper.setName(d_mediator.getNames(d_upper).generateValidName(grid.getName()));
		}

		private Grid.GridGeom newGeom(UnitDouble[][] lines) {
			// The first and last line on each axis serve as the min and max corners.
			UnitPoint3D min = new UnitPoint3D(lines[0][0], lines[1][0], lines[2][0]);
			UnitPoint3D max = new UnitPoint3D(lines[0][lines[0].length - 1], lines[1][lines[1].length - 1], lines[2][lines[2].length - 1]);
			return new Grid.GridGeom(min, max, lines[0], lines[1], lines[2]);
		}

		@Override
		public void run() {
			// The original keeps the lower part and the copy joins the same parent; undo reverses
			// these steps in the opposite order.
			d_grid.setGeom(d_lower, true);
			((Composite<?>) d_grid.getParent()).add(d_upper);
		}

		@Override
		public void undo() {
			((Composite<?>) d_grid.getParent()).remove(d_upper);
			d_grid.setGeom(d_oldGeom, true);
		}
	}
}
