package eltabex.mv.displays;

import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.geom.Geometry;
import eltabex.mv.GridVis;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.Events;

/**
 * Displays the meshes: those of the active floor only when a floor is chosen, none when all
 * their parts (divisions, boundaries, outlines) are filtered out.
 */
public class GridDisplayMgr extends GeomDisplayMgr {
	private Floor d_floor;

	public GridDisplayMgr(PyroMod mediator, ModelView mv, ModelScene scene, DisplayFilter filter) {
		super(mediator, mv, scene, filter);
	}

	/** Shows the meshes that reach into <code>f</code>'s storey (all of them if null). */
	public void setActiveFloor(Floor f) {
		d_floor = f;
		updateVisibility(getModels());
	}

	@Override
	public void addAll() {
		addDisplays(getMediator().getGridManager().flatten());
	}

	@Override
	protected Collection<? extends Class<?>> getFilterTypes() {
		return Arrays.asList(Grid.class, GridVis.Divisions.class, GridVis.Boundary.class, GridVis.Outline.class);
	}

	@Override
	protected boolean isVisible(Object model) {
		if (getFilter().isFilteringAllOf(GridVis.Divisions.class) && getFilter().isFilteringAllOf(GridVis.Boundary.class)
				&& getFilter().isFilteringAllOf(GridVis.Outline.class)) {
			return false;
		}
		if (d_floor != null) {
			AABox b = ((Grid) model).getBounds();
			if (b.getMaxZ() <= d_floor.getSlabBottom().getValue(Geometry.LU)
					|| b.getMinZ() >= d_floor.getCeilingLoc().getValue(Geometry.LU)) {
				return false;
			}
		}
		return super.isVisible(model);
	}

	/** @return whether the display of grid <code>g</code> is shown */
	public boolean isShown(Grid g) {
		return getDisplay(g) != null && getDisplay(g).isVisible();
	}

	@Override
	public void processEvents(Events events, EventResult result) {
		processRecord(events.getEvents(Grid.class));
	}
}
