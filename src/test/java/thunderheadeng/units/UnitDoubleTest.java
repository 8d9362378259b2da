/*
 * Checks that UnitDouble reads its amount in any unit of the same dimension through the Unit
 * wrapper, including offset temperatures and compound units. It also checks that equality, hash
 * codes and ordering compare amounts across units, and that add, sub, scale and negate keep the
 * left operand's unit. UnitPoint3D and UnitDoubleVR are checked to express their parts in one
 * requested unit. Each test builds its own values, so no state is shared.
 */
package thunderheadeng.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.Test;

import thunderheadeng.util.DoubleVR;

public class UnitDoubleTest {
	/**
	 * An absolute tolerance. Expected values near 3e5 or 1.3e7 get looser ones below, since one
	 * double rounding step there is already near or above 1e-9.
	 */
	private static final double EPS = 1e-9;

	@Test
	public void lengthReadInOtherUnits() {
		UnitDouble duct = new UnitDouble(1.0, NonSI.FOOT);
		assertEquals(0.3048, duct.getValue(SI.METER), EPS);
		// 1 ft is 0.3048 m, which is 0.3048 × 1e6 = 304800 µm.
		assertEquals(304800.0, duct.getValue(SI.MICRO(SI.METER)), 1e-6);
	}

	@Test
	public void temperatureConvertsWithOffset() {
		UnitDouble t = new UnitDouble(20.0, SI.CELSIUS);
		// Celsius to kelvin adds 273.15 rather than only scaling: 20 + 273.15 = 293.15, and the
		// reverse subtracts it.
		assertEquals(293.15, t.getValue(SI.KELVIN), EPS);
		assertEquals(20.0, new UnitDouble(293.15, SI.KELVIN).getValue(SI.CELSIUS), EPS);
	}

	@Test
	public void compoundUnitsConvert() {
		// 13100 kJ/kg (energy per mass of oxygen) is 13.1 MJ/kg = 13100000 J/kg
		UnitDouble epumo2 = new UnitDouble(13100, SI.KILO(SI.JOULE).divide(SI.KILOGRAM));
		// 13100 × 1000 = 1.31e7 J/kg.
		assertEquals(1.31e7, epumo2.getValue(SI.JOULE.divide(SI.KILOGRAM)), 1e-3);
		// an aircoil's kJ/s is a kW
		assertEquals(3.0, new UnitDouble(3.0, SI.KILO(SI.JOULE).divide(SI.SECOND)).getValue(SI.KILO(SI.WATT)), EPS);
		// 200 kW/m² in W/m²
		assertEquals(2e5, new UnitDouble(200, SI.KILO(SI.WATT).divide(SI.METER.pow(2)))
				.getValue(SI.WATT.divide(SI.METER.pow(2))), 1e-6);
	}

	@Test(expected = ConversionException.class)
	public void differentDimensionsDoNotConvert() {
		// The expected exception is declared on the annotation above, because metres and seconds
		// differ in dimension.
		new UnitDouble(1.0, SI.METER).getValue(SI.SECOND);
	}

	@Test
	public void equalAmountsInDifferentUnitsAreEqual() {
		UnitDouble foot = new UnitDouble(1.0, NonSI.FOOT);
		UnitDouble metres = new UnitDouble(0.3048, SI.METER);
		// Equal after conversion: 1 ft and 0.3048 m are one amount, so equal objects must also
		// give equal hash codes.
		assertEquals(foot, metres);
		assertEquals(foot.hashCode(), metres.hashCode());
		assertEquals(0, foot.compareTo(metres));
		assertFalse(new UnitDouble(1.0, SI.METER).equals(new UnitDouble(1.0, SI.SECOND)));
		// 1 ft is 0.3048 m, which is less than 1 m.
		assertTrue(new UnitDouble(1.0, NonSI.FOOT).compareTo(new UnitDouble(1.0, SI.METER)) < 0);
		// a sprinkler K-factor, L/(min·bar^½), has no SI form but still equals itself
		Unit<?> kFactor = NonSI.LITER.divide(NonSI.MINUTE.multiply(NonSI.BAR.root(2)));
		// The Unit wrapper documents a ConversionException for roots such as bar^½, so these lines
		// expect equals, hashCode and getValue in the same unit to succeed anyway.
		assertEquals(new UnitDouble(80, kFactor), new UnitDouble(80, kFactor));
		assertEquals(new UnitDouble(80, kFactor).hashCode(), new UnitDouble(80, kFactor).hashCode());
		assertEquals(80.0, new UnitDouble(80, kFactor).getValue(kFactor), EPS);
	}

	@Test
	public void arithmeticKeepsTheFirstUnit() {
		UnitDouble sum = new UnitDouble(1.0, SI.METER).add(new UnitDouble(1.0, NonSI.FOOT));
		assertEquals(SI.METER, sum.getUnit());
		// The foot is converted into the left unit: 1 + 0.3048 = 1.3048 m.
		assertEquals(1.3048, sum.getValueNoUnit(), EPS);
		UnitDouble floorTop = new UnitDouble(3.0, SI.METER).sub(new UnitDouble(0.5, SI.METER)).scale(2);
		// (3.0 − 0.5) × 2 = 5.0 m.
		assertEquals(5.0, floorTop.getValue(SI.METER), EPS);
		assertEquals(-5.0, floorTop.negate().getValue(SI.METER), EPS);
	}

	@Test
	public void pointTakesTheUnitOfItsX() {
		UnitPoint3D p = new UnitPoint3D(new UnitDouble(1.0, SI.METER), new UnitDouble(1.0, NonSI.FOOT),
				new UnitDouble(2.0, SI.MICRO(SI.METER)));
		assertEquals(SI.METER, p.getUnit());
		// y converts 1 ft to 0.3048 m, and z converts 2 µm to 2e-6 m, both into x's metres.
		assertEquals(0.3048, p.y(), EPS);
		assertEquals(2e-6, p.z(), EPS);
		assertEquals(new UnitPoint3D(1.0, 0.3048, 2e-6, SI.METER), p);
	}

	@Test
	public void rangeLimitsFollowTheFieldUnit() {
		// above absolute zero, asked for in degrees Celsius
		DoubleVR celsius = UnitDoubleVR.above(0.0, SI.KELVIN, false).getDoubleRange(SI.CELSIUS);
		// The exclusive lower bound of 0 K becomes −273.15 °C, so −273.0 lies inside and the limit
		// itself lies outside.
		assertTrue(celsius.contains(-273.0));
		assertFalse(celsius.contains(-273.15));
		assertFalse(celsius.contains(-300.0));
		// an unbounded range has no unit to convert
		assertTrue(UnitDoubleVR.UNBOUNDED.getDoubleRange(SI.METER).contains(-1e300));
		assertEquals(Unit.ONE, new UnitDouble(0.5, Unit.ONE).getUnit());
	}
}
