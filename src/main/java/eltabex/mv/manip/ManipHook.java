package eltabex.mv.manip;

import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.mv.ModelView;
import eltabex.mv.displays.DisplayFilter;

import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.manip.ManipMgr;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * Gives the one selected object its manipulation handles, and shows it in the tool scene
 * (over the rest of the model) while it has them. No handles are given while the display
 * filter hides handles (as during transforms) or the object.
 */
public class ManipHook implements IEventObserver {
	private final PyroMod d_mediator;
	private final ModelView d_mv;
	private final ManipMgr d_mgr;
	private final ModelScene d_scene;
	private final DisplayFilter d_filter;
	private IPyroGeomSrc d_obj = null;
	private IGeom d_geom = null;
	private GeomDisplay d_highlight = null;

	public ManipHook(PyroMod mediator, ModelView mv, ManipMgr mgr, ModelScene scene, DisplayFilter filter) {
		d_mediator = mediator;
		d_mv = mv;
		d_mgr = mgr;
		d_scene = scene;
		d_filter = filter;
		mediator.getEvents().addObserver(this);
		filter.addListener(new DisplayFilter.IListener() {
			@Override
			public void filterChanged(DisplayFilter src, Class<?> type) {
				refresh();
			}
		});
	}

	@Override
	public void update(Events events) {
		refresh();
	}

	/** Gives handles to the object that should have them, if it changed or its geometry did. */
	private void refresh() {
		if (d_mgr.isManipulating()) {
			return;
		}
		IPyroGeomSrc obj = getManipObj();
		IGeom geom = (obj == null) ? null : obj.getGeom();
		if (obj == d_obj && geom == d_geom) {
			return;
		}
		d_obj = obj;
		d_geom = geom;
		d_mgr.setManipObj(obj, (obj == null) ? Collections.<IHandle>emptyList() : geom.generateManipHandles());

		if (d_highlight != null) {
			d_scene.removeRenderableObjects(d_highlight);
			d_highlight = null;
		}
		if (obj instanceof IDisplayableGeomSrc) {
			d_highlight = new GeomDisplay((IDisplayableGeomSrc) obj, d_mv.getDrawProps());
			d_highlight.setSelected(true);
			d_scene.addRenderableObjects(d_highlight);
		}
	}

	private IPyroGeomSrc getManipObj() {
		List<IPyroGeomSrc> sel = d_mediator.getSelectionModel().getSelected(IPyroGeomSrc.class);
		if (sel.size() != 1 || d_filter.isFilteringAllOf(IHandle.class) || d_filter.filter(sel.get(0))) {
			return null;
		}
		return sel.get(0);
	}
}
