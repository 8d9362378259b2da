package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/**
 * Writes the controls as CTRL records whose INPUT_ID lists what drives them:
 * AND as ALL, OR and the user's controls as ANY, NOT as ALL starting on, a
 * latch as a latching ANY, a delay as TIME_DELAY, and "above a set point" as a
 * CUSTOM control whose ramp turns positive at the set point. A user's control
 * takes in the logic in front of it that one CTRL sets, as ControlParser reads
 * it; the controls and elements that drive it are written with it.
 */
public class ControlRenderer extends AFDS6Renderer {

    private final FDSNameMap d_nameMap;
    private final PinConnectionRenderer d_pins;
    private final Map<String, Ramp> d_ramps = new LinkedHashMap<String, Ramp>();

    public ControlRenderer(FDSNameMap nameMap, PinConnectionRenderer pins) {
        d_nameMap = nameMap;
        d_pins = pins;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(ControlBridge.class);
    }

    /**
     * Write controls made for the export, such as those a device needs.
     *
     * @return whether any record was written
     */
    public boolean render(IFDSRecordRenderer pw, List<? extends IControl> ctrls) {
        boolean any = false;
        for (IControl ctrl : ctrls)
            any |= renderControl(pw, ctrl);
        doneRendering(pw);
        return any;
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        return renderControl(pw, obj);
    }

    /**
     * @param obj
     *            a control or a user's control: a signal source and sink
     */
    private boolean renderControl(IFDSRecordRenderer pw, Object obj) {
        List<? extends IOutPin> outs = ((ISignalSource) obj).getOutputPins();
        Pair<FDSRenderRecord, Boolean> pair = d_pins.generateRecord("CTRL", "ID", outs.toArray(new IOutPin[0]));
        if (!pair.v2)
            return false;
        FDSRenderRecord rec = pair.v1;

        if (obj instanceof LatchCtrl) {
            rec.setValue("FUNCTION_TYPE", "ANY");
            rec.setValue("LATCH", true);
        }
        else if (obj instanceof TimeDelayCtrl) {
            rec.setValue("FUNCTION_TYPE", "TIME_DELAY");
            rec.setValue("DELAY", ((TimeDelayCtrl) obj).getDelay().getValue(SIUS.unit(UnitSystem.TIME)));
        }
        else if (obj instanceof DblGreaterThanOp) {
            rec.setValue("FUNCTION_TYPE", "CUSTOM");
            String id = RampRenderer.createID(d_nameMap, rec.getString("ID"), "RAMP_ID");
            d_ramps.put(id, newStepRamp(((DblGreaterThanOp) obj).getSetpoint()));
            rec.setValue("RAMP_ID", id);
            rec.setValue("LATCH", false);
        }
        else {
            rec.setValue("FUNCTION_TYPE", (obj instanceof AndOp) || (obj instanceof NotOp) ? "ALL" : "ANY");
            if (obj instanceof NotOp)
                rec.setValue("INITIAL_STATE", true);
            rec.setValue("LATCH", false);
        }

        IInPin in = ((ISignalSink) obj).getInputPin();
        if (obj instanceof ControlBridge)
            in = fold(rec, in);
        d_pins.markForInputRetrieval(in, rec, "INPUT_ID", "INPUT_ID");
        d_pins.renderConnections(pw, in, obj);
        for (IOutPin out : in.getConnections()) {
            ISignalSource src = out.getAttachedSource();
            if ((src instanceof IControl) || (src instanceof ControlBridge))
                renderControl(pw, src);
        }
        return true;
    }

    /**
     * Set in a user's control's record the logic in front of it, in the order
     * ControlParser chains it: the inversion of INITIAL_STATE, the latch, then
     * the delay or the ANY or ALL of the inputs.
     *
     * @return the input whose outputs are the record's INPUT_ID
     */
    private static IInPin fold(FDSRenderRecord rec, IInPin in) {
        AControl elem = front(in);
        if (elem instanceof NotOp) {
            rec.setValue("INITIAL_STATE", true);
            in = elem.getInputPin();
            elem = front(in);
        }
        rec.setValue("LATCH", elem instanceof LatchCtrl);
        if (elem instanceof LatchCtrl) {
            in = elem.getInputPin();
            elem = front(in);
        }
        if (elem instanceof TimeDelayCtrl) {
            rec.setValue("FUNCTION_TYPE", "TIME_DELAY");
            rec.setValue("DELAY", ((TimeDelayCtrl) elem).getDelay().getValue(SIUS.unit(UnitSystem.TIME)));
            return elem.getInputPin();
        }
        if ((elem instanceof AndOp) || (elem instanceof OrOp)) {
            rec.setValue("FUNCTION_TYPE", (elem instanceof AndOp) ? "ALL" : "ANY");
            return elem.getInputPin();
        }
        return in;
    }

    /**
     * @return the logic element whose output alone drives the input, or null
     */
    private static AControl front(IInPin in) {
        Set<IOutPin> conns = in.getConnections();
        ISignalSource src = (conns.size() == 1) ? conns.iterator().next().getAttachedSource() : null;
        return (src instanceof AControl) ? (AControl) src : null;
    }

    @Override
    protected void doneRendering(IFDSRecordRenderer pw) {
        RampRenderer.render(pw, d_ramps, d_pins);
        d_ramps.clear();
    }

    /**
     * @return a ramp that is -1 up to the set point and 1 just above it
     */
    private static Ramp newStepRamp(UnitDouble setpoint) {
        double sp = setpoint.getValueNoUnit();
        double above = sp + Math.max(Math.abs(sp) * 1e-6, 1e-9);
        List<Ramp.Entry> entries = new ArrayList<Ramp.Entry>();
        entries.add(new Ramp.Entry(setpoint, SIUS.newud(-1, UnitSystem.UNITLESS)));
        entries.add(new Ramp.Entry(new UnitDouble(above, setpoint.getUnit()),
                SIUS.newud(1, UnitSystem.UNITLESS)));
        return new Ramp(entries, RampInputs.TIME, UnitSystem.UNITLESS);
    }
}
