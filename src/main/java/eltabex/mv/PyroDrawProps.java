package eltabex.mv;

import eltabex.PyroMod;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;

import thunderheadeng.util.Events;

/**
 * The display settings of the model view: how finely curved geometry is drawn, whether holes
 * are cut out of obstructions, and the FDS blocks shown instead of the objects (FDS preview).
 */
public class PyroDrawProps implements IPyroDisplayProps {
	/** Largest drawing error of curves and curved faces, in model length units. */
	private static final double TESSELLATION_ERROR = 0.01;

	private boolean d_cutHoles = true;
	private FDSRasterization d_rasterizer = null;

	public void setCutHoles(boolean cutHoles) {
		d_cutHoles = cutHoles;
	}

	public boolean cutHoles() {
		return d_cutHoles;
	}

	@Override
	public boolean getCutHoles() {
		return d_cutHoles;
	}

	public void setRasterizer(FDSRasterization rasterizer) {
		d_rasterizer = rasterizer;
	}

	@Override
	public FDSRasterization getRasterizer() {
		return d_rasterizer;
	}

	@Override
	public double getCurveError() {
		return TESSELLATION_ERROR;
	}

	@Override
	public double getFaceError() {
		return TESSELLATION_ERROR;
	}

	/** A new model drops the preview of the old one's FDS blocks. */
	public void update(Events events) {
		if (events.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED)) {
			d_rasterizer = null;
		}
	}
}
