package eltabex.io.extloader;

import java.awt.Color;

import pyroloader.IPyroSurface;

import eltabex.domain.boundcond.surf.Surface;

/**
 * A surface of the model as the outside loader sees it.
 */
public class SurfWrapper implements IPyroSurface {
	private final Surface d_surf;

	/**
	 * @param store	the store that hands the surface out
	 */
	public SurfWrapper(DataStore store, Surface surf) {
		d_surf = surf;
	}

	public String getName() {
		return d_surf.getName();
	}

	public Color getColor() {
		return d_surf.getColor();
	}
}
