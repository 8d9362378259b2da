package eltabex.gui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.INamed;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

/**
 * Reads the logic at an input in the form that {@link ControlPnl} edits: some outputs (of
 * devices and other controls), on when any or all of them are, then optionally a time delay, a
 * latch and an inversion; and describes it in words. Logic of any other form is "custom".
 */
public class ControlDesc {
	private final boolean d_html;
	private final boolean d_multiLine;

	/** The outputs at the start of the logic. */
	public final List<IOutPin> inputs = new ArrayList<IOutPin>();
	/** True if all the inputs must be on, false if any. */
	public boolean all;
	/** The time delay, or null. */
	public UnitDouble delay;
	public boolean latch;
	/** True if the logic turns its objects off rather than on. */
	public boolean deactivate;
	/** True if the logic is not of the form described; the fields above are then not all set. */
	public boolean custom;

	/**
	 * @param html whether the description is HTML text (special characters escaped)
	 * @param multiLine whether the parts of the description are put on lines of their own
	 */
	public ControlDesc(boolean html, boolean multiLine) {
		d_html = html;
		d_multiLine = multiLine;
	}

	/** Reads the logic connected to <code>pin</code>. */
	public void load(IInPin pin) {
		inputs.clear();
		all = false;
		delay = null;
		latch = false;
		deactivate = false;
		custom = false;
		IOutPin out = single(pin);
		ISignalSource src = out == null ? null : out.getAttachedSource();
		if (src instanceof NotOp) {
			deactivate = true;
			out = single(((NotOp)src).getInputPin());
			src = out == null ? null : out.getAttachedSource();
		}
		if (src instanceof LatchCtrl) {
			latch = true;
			out = single(((LatchCtrl)src).getInputPin());
			src = out == null ? null : out.getAttachedSource();
		}
		if (src instanceof TimeDelayCtrl) {
			delay = ((TimeDelayCtrl)src).getDelay();
			out = single(((TimeDelayCtrl)src).getInputPin());
			src = out == null ? null : out.getAttachedSource();
		}
		if (src instanceof OrOp || src instanceof AndOp) {
			all = src instanceof AndOp;
			for (IOutPin p : ((IControl)src).getInputPin().getConnections()) {
				custom |= !(p.getAttachedSource() instanceof INamed);
				inputs.add(p);
			}
		} else if (src instanceof INamed) {
			inputs.add(out);
		} else if (src != null) {
			custom = true;
		}
	}

	private static IOutPin single(IInPin pin) {
		Set<IOutPin> conns = pin.getConnections();
		return conns.size() == 1 ? conns.iterator().next() : null;
	}

	/** The name of an output as the user knows it: its source's name, and its own if the source has several. */
	public static String getName(IOutPin pin) {
		ISignalSource src = pin.getAttachedSource();
		String name = src instanceof INamed ? ((INamed)src).getName() : Intl.intl("Logic");
		return src.getOutputPins().size() > 1 ? name + "." + pin.getName() : name;
	}

	/** The logic in words, e.g. "Activate when any of DEVC01, DEVC02 is on, after 5 s". */
	public String formatMessage() {
		String action = deactivate ? Intl.intl("Deactivate") : Intl.intl("Activate");
		List<String> parts = new ArrayList<String>();
		if (custom) {
			parts.add(String.format(Intl.intl("%s by custom logic"), action));
		} else if (inputs.isEmpty()) {
			parts.add(Intl.intl("No input"));
		} else {
			List<String> names = new ArrayList<String>();
			for (IOutPin p : inputs)
				names.add(getName(p));
			if (names.size() == 1)
				parts.add(String.format(Intl.intl("%s when %s is on"), action, names.get(0)));
			else
				parts.add(String.format(all ? Intl.intl("%s when all of %s are on") : Intl.intl("%s when any of %s is on"),
						action, String.join(", ", names)));
		}
		if (!custom && delay != null)
			parts.add(String.format(Intl.intl("after %s"), Global.format(new UnitDouble(
					delay.getValue(EltaBex.getApp().getUnitSystem().getTimeUnit()), EltaBex.getApp().getUnitSystem().getTimeUnit()))));
		if (!custom && latch)
			parts.add(Intl.intl("latched"));
		String text = String.join(d_multiLine ? "\n" : ", ", parts);
		if (d_html)
			text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		return text;
	}
}
