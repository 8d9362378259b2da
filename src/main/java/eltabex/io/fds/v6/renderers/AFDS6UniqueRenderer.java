package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.util.IdentityHashSet;

/**
 * Base of the renderers whose objects are written once per export, however
 * often they are handed over, under IDs kept unique by a name map.
 */
public abstract class AFDS6UniqueRenderer extends AFDS6Renderer {

    private final FDSNameMap d_nameMap;
    private final Set<IPyroObject> d_rendered = new IdentityHashSet<IPyroObject>();

    protected AFDS6UniqueRenderer(FDSNameMap nameMap) {
        d_nameMap = nameMap;
    }

    public FDSNameMap getNameMap() {
        return d_nameMap;
    }

    @Override
    public boolean render(IFDSRecordRenderer pw, Collection<? extends IPyroObject> objs) {
        List<IPyroObject> fresh = new ArrayList<IPyroObject>();
        for (IPyroObject obj : objs) {
            if (d_rendered.add(obj))
                fresh.add(obj);
        }
        return super.render(pw, fresh);
    }
}
