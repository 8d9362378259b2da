package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.zones.Zone;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * ZONE record parser: the pressure zones. Zones are numbered from 1 in file
 * order (0 is the ambient), as LEAK_PATH refers to them.
 */
public class ZoneParser extends AFDS6Parser {

    private final List<Zone> d_zones = new ArrayList<>();

    public ZoneParser(FDS6ParsingInfo info) {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("ZONE");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        rejectedFieldsSet.add("LEAK_AREA");
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String name = getValidName(rec, "ID", Zone.class);
        Zone zone = new Zone(name, parseAABox(rec, "ZONE", "XB", true));
        parseCustomFDSProps(zone, rec);
        getContainer().getZoneMgr().add(zone);
        flagObjectAdded(zone);
        d_zones.add(zone);
        return true;
    }

    /**
     * @param index
     *            an FDS zone number
     * @return the zone of the number, or null for the ambient (0) or an
     *         unknown number
     */
    public Zone getZone(int index) {
        return ((index >= 1) && (index <= d_zones.size())) ? d_zones.get(index - 1) : null;
    }
}
