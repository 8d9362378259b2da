package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.LeakUtil;
import eltabex.domain.zones.Zone;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.AABox;

/**
 * Writes the pressure zones as ZONE records. FDS numbers zones from 1 in file
 * order (0 is the ambient); each leak is written as a LEAK_AREA of the later
 * of its two zones, indexed by the other.
 */
public class ZoneRenderer extends AFDS6Renderer {

    private final List<Zone> d_zones = new ArrayList<Zone>();

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(Zone.class);
    }

    /**
     * @return the FDS number of the zone: 0 for the ambient or a zone not
     *         written
     */
    public int indexOf(Zone zone) {
        return d_zones.indexOf(zone) + 1;
    }

    @Override
    public boolean render(IFDSRecordRenderer pw, Collection<? extends IPyroObject> objs) {
        d_zones.clear();
        for (IPyroObject obj : objs) {
            if (!((Zone) obj).isOuter() && !d_zones.contains(obj))
                d_zones.add((Zone) obj);
        }
        return super.render(pw, d_zones);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        Zone zone = (Zone) obj;
        FDSRenderRecord rec = FDS6Const.newRenderRecord("ZONE");
        rec.setValue("ID", zone.getName());
        renderAABox(rec, "XB", zone.getGeom().getBoundingBox(new AABox()));
        if (zone.getDomain() != null) {
            int ix = indexOf(zone);
            for (Leak leak : LeakUtil.getLeaks(zone.getDomain(), zone)) {
                int other = indexOf(leak.otherZone(zone));
                if ((other < ix) && ((other > 0) || leak.otherZone(zone).isOuter()))
                    rec.setCustomValue("LEAK_AREA(" + other + ")",
                            FDSRenderRecord.formatNumber(leak.area.getValue(SI.METER.pow(2))));
            }
        }
        renderCustomFDSProps(rec, zone);
        pw.render(rec, zone);
        return true;
    }
}
