/*
 * Creates one uniform Grid per MESH record. IJK gives the cell count on each axis, and XB gives
 * the bounding box, which is split into equal divisions per axis. The grid takes a valid name from
 * ID and the EVACUATION flag, copies custom properties, and is added to the grid manager.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.units.UnitPoint3D;

/**
 * MESH record parser: the uniform meshes of the model (IJK cells over XB).
 */
public class MeshParser extends AFDS6Parser {

    public MeshParser(FDS6ParsingInfo info) {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("MESH");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        rejectedFieldsSet.add("COLOR");
        rejectedFieldsSet.add("RGB");
        rejectedFieldsSet.add("EVAC_HUMANS");
        rejectedFieldsSet.add("EVAC_Z_OFFSET");
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        // IJK is required, and each of its three entries must be present and positive. For
        // example, IJK=10,0,5 is rejected at the second entry.
        FDSArray<Integer> ijk = rec.getArray("IJK", true);
        int[] cells = new int[3];
        for (int i = 0; i < 3; i++) {
            Integer n = ijk.get(i);
            if ((n == null) || (n <= 0))
                throw new FDSRecordFormatException(rec, Intl.intl("IJK must have three positive values."));
            cells[i] = n;
        }

        // xb[0] is used as the minimum corner and xb[1] as the maximum.
        UnitPoint3D[] xb = parseXB(rec, "MESH", "XB", true);
        UnitPoint3D min = xb[0], max = xb[1];
        // Each axis range is split into its IJK count of equal divisions. For example, 10 cells
        // over x from 0 to 5 gives cells 0.5 wide.
        Grid.GridGeom geom = new Grid.GridGeom(min, max,
                Grid.makeUniformDivisions(cells[0], min.xu(), max.xu()),
                Grid.makeUniformDivisions(cells[1], min.yu(), max.yu()),
                Grid.makeUniformDivisions(cells[2], min.zu(), max.zu()));

        Grid grid = new Grid(getValidName(rec, "ID", Grid.class), geom);
        grid.setEvacuation(rec.getBoolean("EVACUATION", true));
        parseCustomFDSProps(grid, rec);
        getContainer().getGridManager().add(grid);
        flagObjectAdded(grid);
        return true;
    }
}
