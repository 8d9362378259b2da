package thunderheadeng.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import thunderheadeng.units.UnitDouble;

/**
 * The program-wide way of showing numbers to the user and reading them back, in the default
 * locale.
 */
public class Global {
	private Global() {
	}

	/** @return <code>val</code> with up to six decimals, or in scientific notation when very small or large */
	public static String format(double val) {
		double abs = Math.abs(val);
		boolean sci = abs != 0 && (abs < 1e-3 || abs >= 1e7);
		return new DecimalFormat(sci ? "0.#####E0" : "0.######").format(val);
	}

	/** @return the value followed by its unit's symbol, if it has one */
	public static String format(UnitDouble val) {
		String symbol = val.getUnit().toString();
		String num = format(val.getValueNoUnit());
		return symbol.isEmpty() ? num : num + " " + symbol;
	}

	/** Reads a number written as {@link #format(double)} writes it; the whole text must be a number. */
	public static double parseDouble(String s) throws ParseException {
		String text = s.trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getInstance().parse(text, pos);
		if (n == null || text.isEmpty() || pos.getIndex() != text.length())
			throw new ParseException("Not a number: " + s, Math.max(pos.getErrorIndex(), 0));
		return n.doubleValue();
	}
}
