package eltabex.mv.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.mv.ModelViewTestBase;

/**
 * The surface painter paints the clicked face of a block (undo unpaints it); the surface
 * picker takes the clicked face's surface into the drawing tools.
 */
public class SurfaceToolsTest extends ModelViewTestBase {
	private Obstruction d_block;
	private Surface d_other;

	private void addBlock() {
		useTool("New Block");
		click(0.75, 0.75, 0);
		d_block = d_model.getObstructions().flatten(Obstruction.class).get(0);
		for (Surface s : d_model.getSurfaceMgr().flatten()) {
			if (d_block.getSurfFilter().test(s) && !Arrays.asList(d_block.getSurfaces()).contains(s)) {
				d_other = s;
			}
		}
		assertNotNull(d_other);
	}

	@Test
	public void painterPaintsTheClickedFace() {
		addBlock();
		SurfacePainterTool painter = (SurfacePainterTool) useTool("Surface Painter");
		painter.getProps().set(DrawProps.SURFACE, d_other);
		click(0.75, 0.75, 1.0); // the top face
		Surface[] surfs = d_block.getSurfaces();
		int painted = 0;
		for (Surface s : surfs) {
			painted += (s == d_other) ? 1 : 0;
		}
		assertEquals(1, painted);
		d_model.getTaskManager().undo();
		assertTrue(!Arrays.asList(d_block.getSurfaces()).contains(d_other));
	}

	@Test
	public void pickerTakesTheClickedSurface() {
		addBlock();
		d_block.setSurfaces(new Surface[] { d_other });
		useTool("Surface Picker");
		click(0.75, 0.75, 1.0);
		IPyroTool wall = (IPyroTool) useTool("New Wall");
		assertSame(d_other, wall.getProps().get(DrawProps.SURFACE));
	}
}
