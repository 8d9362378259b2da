/*
 * Writes the HVAC network as HVAC records. render(collection) first stores every duct and duct
 * loss it is given, and only then renders the components one by one. This order lets a node find
 * all its connected ducts and fill its LOSS matrix even when those ducts come later in the
 * collection. Each component type fills its own keys. Signal sinks hand their record to the
 * PinConnectionRenderer, which adds CTRL_ID or DEVC_ID inputs, instead of writing it here. Ramps
 * are collected and written in doneRendering, which also empties the duct and loss lists.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacAircoil;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacDuctLoss;
import eltabex.domain.hvac.HvacFan;
import eltabex.domain.hvac.HvacFilter;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.theUtil;

/**
 * Writes the HVAC network as HVAC records: nodes (with their ducts, vent or
 * ambient end, filter and flow losses), ducts, fans, filters and air coils.
 * Ducts, fans and coils take their control inputs as CTRL_ID or DEVC_ID.
 */
public class HvacRenderer extends AFDS6Renderer {

    private final FDSNameMap d_nameMap;
    private final PinConnectionRenderer d_pins;
    /**
     * Maps each vent to the ID it was written under. A node whose vent is missing from this map
     * falls back to the vent's own name.
     */
    private final Map<Vent, String> d_ventNames;
    private final Map<String, Ramp> d_ramps = new LinkedHashMap<String, Ramp>();
    /**
     * d_ducts and d_losses grow with each call to render(collection) and are emptied only by
     * doneRendering.
     */
    private final List<HvacDuct> d_ducts = new ArrayList<HvacDuct>();
    private final List<HvacDuctLoss> d_losses = new ArrayList<HvacDuctLoss>();

    /**
     * @param ventNames
     *            the IDs the vents of the nodes are written under
     */
    public HvacRenderer(FDSNameMap nameMap, PinConnectionRenderer pins, Map<Vent, String> ventNames) {
        d_nameMap = nameMap;
        d_pins = pins;
        d_ventNames = ventNames;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(HvacComponent.class);
        types.add(HvacDuctLoss.class);
    }

    @Override
    public boolean render(IFDSRecordRenderer pw, Collection<? extends IPyroObject> objs) {
        // Ducts and losses are gathered before any component is rendered, because renderNode reads
        // them. Only HvacComponent objects are rendered one by one, so a loss reaches the output
        // only through its node's LOSS array.
        d_ducts.addAll(theUtil.filter(objs, HvacDuct.class));
        d_losses.addAll(theUtil.filter(objs, HvacDuctLoss.class));
        return super.render(pw, theUtil.filter(objs, HvacComponent.class));
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        HvacComponent hvac = (HvacComponent) obj;
        FDSRenderRecord rec = FDS6Const.newRenderRecord("HVAC");
        rec.setValue("ID", hvac.getName());
        rec.setValue("TYPE_ID", hvac.getProp("TYPE_ID"));
        if (hvac instanceof HvacNode)
            renderNode(rec, (HvacNode) hvac);
        else if (hvac instanceof HvacDuct)
            renderDuct(rec, (HvacDuct) hvac);
        else if (hvac instanceof HvacFan)
            renderFan(rec, (HvacFan) hvac);
        else if (hvac instanceof HvacFilter)
            renderFilter(rec, (HvacFilter) hvac);
        else if (hvac instanceof HvacAircoil)
            renderAircoil(rec, (HvacAircoil) hvac);
        renderCustomFDSProps(rec, hvac);

        // A signal sink's record goes to the pin renderer to receive its CTRL_ID or DEVC_ID and be
        // rendered with its connections; pw.render is called here only for the other components.
        if (hvac instanceof ISignalSink) {
            d_pins.markForInputRetrieval(((ISignalSink) hvac).getInputPin(), rec, "CTRL_ID", "DEVC_ID");
            d_pins.renderConnections(pw, (ISignalSink) hvac);
        }
        else
            pw.render(rec, obj);
        return true;
    }

    @Override
    protected void doneRendering(IFDSRecordRenderer pw) {
        RampRenderer.render(pw, d_ramps, d_pins);
        d_ramps.clear();
        d_ducts.clear();
        d_losses.clear();
    }

    /**
     * Finds the node's ducts by identity in each duct's node list. The duct count decides the
     * final node type. A terminal node gets a single LOSS value. Any other node gets an n×n
     * matrix, where, for example, a loss whose duct1 is the node's second duct and duct2 its first
     * sets forward loss at (1,0) and reverse loss at (0,1). Losses that belong to another node, or
     * that name a duct not joined to this node, are skipped.
     */
    private void renderNode(FDSRenderRecord rec, HvacNode node) {
        List<HvacDuct> ducts = new ArrayList<HvacDuct>();
        for (HvacDuct duct : d_ducts) {
            if (indexOf(duct.getNodes(), node) >= 0)
                ducts.add(duct);
        }
        rec.setValue("DUCT_ID", names(ducts));
        renderProp(rec, node, "XYZ");
        HvacNode.NodeType type = node.getFinalNodeType(ducts.size());
        // VENT_ID is written only for a VENT node that has a vent.
        if ((type == HvacNode.NodeType.VENT) && (node.getVent() != null)) {
            String vent = d_ventNames.get(node.getVent());
            rec.setValue("VENT_ID", (vent != null) ? vent : node.getVent().getName());
        }
        else if (type == HvacNode.NodeType.AMBIENT)
            rec.setValue("AMBIENT", true);
        if (node.getFilter() != null)
            rec.setValue("FILTER_ID", node.getFilter().getName());

        if (type.terminal)
            rec.setValue("LOSS", node.getTerminalLoss());
        else {
            // LOSS(i,j): the loss of the flow from duct i into duct j
            FDSArray<Object> loss = new FDSArray<Object>(new int[] { ducts.size(), ducts.size() });
            for (HvacDuctLoss l : d_losses) {
                int i = indexOf(ducts, l.duct1), j = indexOf(ducts, l.duct2);
                if ((l.node != node) || (i < 0) || (j < 0))
                    continue;
                loss.set(l.fwdLoss, i, j);
                loss.set(l.revLoss, j, i);
            }
            rec.setValue("LOSS", loss);
        }
    }

    private void renderDuct(FDSRenderRecord rec, HvacDuct duct) {
        rec.setValue("NODE_ID", names(duct.getNodes()));
        renderProp(rec, duct, "LENGTH");
        renderProp(rec, duct, "ROUGHNESS");
        renderProp(rec, duct, "LOSS");
        if (Boolean.TRUE.equals(duct.getProp("REVERSE")))
            rec.setValue("REVERSE", true);
        // A circular duct is sized by its diameter; any other shape is sized by its area and
        // perimeter.
        if (duct.getProp(HvacDuct.OPT_SHAPE) == HvacDuct.Shape.CIRCULAR)
            renderProp(rec, duct, "DIAMETER");
        else {
            renderProp(rec, duct, "AREA");
            renderProp(rec, duct, "PERIMETER");
        }

        // The airflow option selects one of damper, fan, air coil or a volume flow with its ramp
        // and TAU_VF. Any other value adds none of these keys.
        Object flow = duct.getProp(HvacDuct.OPT_AIRFLOW);
        if (flow == HvacDuct.AirflowObj.DAMPER)
            rec.setValue("DAMPER", true);
        else if (flow == HvacDuct.AirflowObj.FAN)
            renderProp(rec, duct, "FAN_ID");
        else if (flow == HvacDuct.AirflowObj.AIRCOIL)
            renderProp(rec, duct, "AIRCOIL_ID");
        else if (flow == HvacDuct.AirflowObj.VOLFLOW)
            renderTVal(rec, d_nameMap, d_ramps, duct.getName(), duct.getVolflow(), "VOLUME_FLOW", "RAMP_ID",
                    "TAU_VF", true);
    }

    private void renderFan(FDSRenderRecord rec, HvacFan fan) {
        Object model = fan.getProp(HvacFan.OPT_FAN_MODEL);
        // A volume-flow fan writes a flat VOLUME_FLOW. A pressure-drop fan writes a RAMP_ID curve.
        // Any other model writes MAX_FLOW and MAX_PRESSURE.
        if (HvacFan.FAN_MODEL_VOLFLOW.equals(model))
            renderProp(rec, fan, "VOLUME_FLOW");
        else if (HvacFan.FAN_MODEL_PRESDROP.equals(model))
            renderVariant(rec, d_nameMap, d_ramps, fan.getName(), fan.getPressureFlow(), null, "RAMP_ID");
        else {
            renderProp(rec, fan, "MAX_FLOW");
            renderProp(rec, fan, "MAX_PRESSURE");
        }
        renderTimeFunc(rec, d_nameMap, d_ramps, fan.getName(), fan.getTauFunc(), null, "TAU_FAN");
        renderProp(rec, fan, "LOSS");
    }

    private void renderFilter(FDSRenderRecord rec, HvacFilter filter) {
        renderProp(rec, filter, "CLEAN_LOSS");
        renderProp(rec, filter, "SPEC_ID");
        renderProp(rec, filter, "EFFICIENCY");
        renderProp(rec, filter, "LOADING");
        // A custom loss model writes a RAMP_ID; otherwise the loss is scaled by
        // LOADING_MULTIPLIER.
        if (filter.getProp(HvacFilter.OPT_LOSS_MODEL) == HvacFilter.LossModel.CUSTOM)
            renderVariant(rec, d_nameMap, d_ramps, filter.getName(), filter.getCustomLoss(), null, "RAMP_ID");
        else
            renderProp(rec, filter, "LOADING_MULTIPLIER");
    }

    private void renderAircoil(FDSRenderRecord rec, HvacAircoil coil) {
        // A fixed-Q coil writes FIXED_Q with its ramp and TAU_AC; other coil models write the
        // coolant properties and efficiency instead.
        if (coil.getProp(HvacAircoil.OPT_AIRCOIL_MODEL) == HvacAircoil.Model.FIXEDQ)
            renderTVal(rec, d_nameMap, d_ramps, coil.getName(), coil.getFixedQ(), "FIXED_Q", "RAMP_ID", "TAU_AC",
                    true);
        else {
            renderProp(rec, coil, "COOLANT_SPECIFIC_HEAT");
            renderProp(rec, coil, "COOLANT_MASS_FLOW");
            renderProp(rec, coil, "COOLANT_TEMPERATURE");
            renderProp(rec, coil, "EFFICIENCY");
        }
    }

    /**
     * Write a property of the object under its FDS name: referenced objects by
     * their names, lists as arrays, points as x,y,z.
     */
    private static void renderProp(FDSRenderRecord rec, HvacComponent obj, String key) {
        // Named objects become their names. In collections, named members become names while other
        // members, nulls included, stay as they are. A UnitPoint3D is handed to renderLoc and
        // returns early, so setValue is not called for it.
        Object val = obj.getProp(key);
        if (val instanceof INamed)
            val = ((INamed) val).getName();
        else if (val instanceof Collection) {
            List<Object> vals = new ArrayList<Object>();
            for (Object o : (Collection<?>) val)
                vals.add((o instanceof INamed) ? ((INamed) o).getName() : o);
            val = vals;
        }
        else if (val instanceof UnitPoint3D) {
            renderLoc(rec, key, (UnitPoint3D) val);
            return;
        }
        rec.setValue(key, val);
    }

    /**
     * @return the position of the very object in the list, or -1
     */
    private static int indexOf(List<?> list, Object obj) {
        // Compares with ==, so only the very same object matches, not one that is merely equal to
        // it.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == obj)
                return i;
        }
        return -1;
    }

    private static List<String> names(Collection<? extends INamed> objs) {
        List<String> names = new ArrayList<String>();
        for (INamed obj : objs)
            names.add((obj == null) ? null : obj.getName());
        return names;
    }
}
