package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.evac.IEvacObj;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Base of the renderers of the FDS+Evac records, whose parameters the objects
 * keep under their FDS names: each given parameter is written, referenced
 * objects by name, colors as RGB, and the known doors (a map of door to
 * probability) as KNOWN_DOOR_NAMES and KNOWN_DOOR_PROBS.
 */
public abstract class AEvacRenderer extends AFDS6Renderer {

    private final String d_type;
    private final Class<? extends IEvacObj> d_cls;
    private final String[] d_keys;

    /**
     * @param keys
     *            the parameters of the record, in the order to write them
     */
    protected AEvacRenderer(String type, Class<? extends IEvacObj> cls, String... keys) {
        d_type = type;
        d_cls = cls;
        d_keys = keys;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(d_cls);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject pyroObj) {
        IEvacObj obj = (IEvacObj) pyroObj;
        FDSRenderRecord rec = FDS6Const.newRenderRecord(d_type);
        rec.setValue("ID", obj.getName());
        for (String key : d_keys) {
            Object val = obj.getProp(key);
            if (val instanceof Map) {
                List<String> names = new ArrayList<String>();
                List<Object> probs = new ArrayList<Object>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) val).entrySet()) {
                    names.add(toValue(e.getKey()).toString());
                    probs.add(e.getValue());
                }
                rec.setValue("KNOWN_DOOR_NAMES", names);
                rec.setValue(key, probs);
            }
            else if (val != null)
                rec.setValue(key, toValue(val));
        }
        renderCustomFDSProps(rec, obj);
        pw.render(rec, obj);
        return true;
    }

    private static Object toValue(Object val) {
        if (val instanceof INamed)
            return ((INamed) val).getName();
        if (val instanceof Color) {
            Color c = (Color) val;
            return new FDSArray<Integer>(new Integer[] { c.getRed(), c.getGreen(), c.getBlue() });
        }
        if (val instanceof int[]) {
            int[] ints = (int[]) val;
            Integer[] vals = new Integer[ints.length];
            for (int i = 0; i < ints.length; i++)
                vals[i] = ints[i];
            return new FDSArray<Integer>(vals);
        }
        return val;
    }
}
