package eltabex.io.fds.v6.parsers;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.signals.IInPin;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * CTRL record parser: an ANY, ALL or TIME_DELAY control becomes a model
 * control whose output is known by the record's ID, driven by the logic the
 * record sets (the inputs joined by ANY or ALL, then the delay, the latch and
 * the inversion of INITIAL_STATE). Other function types are kept as
 * additional records.
 */
public class ControlParser extends AFDS6Parser {

    private final PinConnParser d_pins;

    public ControlParser(FDS6ParsingInfo info, PinConnParser pins) {
        super(info);
        d_pins = pins;
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("CTRL");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        // the function types read take no other parameters
    }

    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String id = rec.getString("ID");
        if (!checkName(rec, id))
            return false;
        String type = rec.getString("FUNCTION_TYPE");
        List<String> inputs = rec.getList("INPUT_ID", false);
        if (!"ANY".equals(type) && !"ALL".equals(type) && !"TIME_DELAY".equals(type)) {
            addWarning(rec, String.format(Intl.intl("Unsupported control function, %s."), type),
                    Intl.intl("Adding CTRL to additional records section."));
            return false;
        }

        ControlBridge ctrl = new ControlBridge(id);
        IInPin in = ctrl.getInputPin();
        if (rec.getBoolean("INITIAL_STATE", true))
            in = chain(in, new NotOp());
        if (rec.getBoolean("LATCH", true))
            in = chain(in, new LatchCtrl());
        if (type.equals("TIME_DELAY"))
            in = chain(in, new TimeDelayCtrl(rec.getUnitDouble("DELAY", true)));
        if ((inputs != null) && (inputs.size() > 1))
            in = chain(in, type.equals("ALL") ? new AndOp() : new OrOp());
        // a control of the model may not be driven yet
        d_pins.markInputForRetrieval(rec, in, inputs);
        d_pins.addOutputName(ctrl.getOutputPins().get(0), id);

        getContainer().getControls().add(ctrl);
        flagObjectAdded(ctrl);
        return true;
    }

    /**
     * Drive the input by the element's output.
     *
     * @return the element's input
     */
    private static IInPin chain(IInPin in, AControl elem) {
        in.connect(elem.getOutputPins().get(0));
        return elem.getInputPin();
    }
}
