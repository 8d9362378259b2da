/*
 * Writes each Grid as a MESH record with its ID, IJK cell counts, XB bounding box, EVACUATION flag
 * and custom properties.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes the meshes as MESH records: the cell counts (IJK) over the box (XB).
 */
public class GridRenderer extends AFDS6Renderer {

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(Grid.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        Grid grid = (Grid) obj;
        FDSRenderRecord rec = FDS6Const.newRenderRecord("MESH");
        rec.setValue("ID", grid.getName());
        // Each IJK count is the length of that axis's division array. Arrays of 20, 10 and 5
        // entries give IJK=20,10,5.
        rec.setValue("IJK", new FDSArray<Integer>(new Integer[] { grid.getXDivisions().length,
                grid.getYDivisions().length, grid.getZDivisions().length }));
        renderAABox(rec, "XB", grid.getBounds());
        rec.setValue("EVACUATION", grid.getEvacuation(), false);
        renderCustomFDSProps(rec, grid);
        pw.render(rec, grid);
        return true;
    }
}
