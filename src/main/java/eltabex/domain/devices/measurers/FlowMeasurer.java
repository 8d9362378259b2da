package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import org.jscience.physics.units.Unit;

import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.units.UnitDouble;

/**
 * Measures the flow (of mass, heat or volume) through an axis-aligned rectangle: through an
 * opening of the gas, in the positive or negative direction of the rectangle's axis or both,
 * or into a solid surface.
 */
public class FlowMeasurer extends AMeasurer
{
	static final long serialVersionUID = 1L;

	/** The output kind of devices, as quantity parsing and choosing take it (slices are 128). */
	private static final int DEVICE_OUTPUT = 0;

	/**
	 * The flow direction: 0 positive, 1 negative, 2 both (for a solid surface, the direction
	 * taken from the surface).
	 */
	private int d_flowDir;

	public FlowMeasurer(String name, IQuantity quantity, AARectangle rect, int flowDir)
	{
		super(name, quantity, rect);
		d_flowDir = flowDir;
	}

	public AARectangle getRect()
	{
		return (AARectangle) getGeom();
	}

	public int getFlowDir()
	{
		return d_flowDir;
	}

	public void setFlowDir(int flowDir)
	{
		if (flowDir == d_flowDir)
			return;
		d_flowDir = flowDir;
		changedEvt();
	}

	/**
	 * Measures another quantity.  If its units are of another kind, the setpoint keeps its
	 * number and takes <code>unit</code>, the unit that the user sees for the new quantity.
	 */
	public void setQuantity(IQuantity quantity, Unit<?> unit)
	{
		AlarmInfo alarm = getMsrInfo().getAlarmInfo();
		if (alarm != null && quantity.get().unitType != getQuantity().get().unitType)
		{
			getMsrInfo().setAlarmInfo(new AlarmInfo(
				new UnitDouble(alarm.setpoint.getValueNoUnit(), unit), alarm.tripFlags));
		}
		setQuantity(quantity);
	}

	/**
	 * Accepts the flows (of mass, heat or volume) through the gas or into solids.
	 */
	public static Predicate<Quantity> getQuantityFilter()
	{
		return q -> (q.quantityType == QuantityType.GAS || q.quantityType == QuantityType.SOLID)
			&& (q.unitType == UnitSystem.MASS_FLOW || q.unitType == UnitSystem.POWER
				|| q.unitType == UnitSystem.VOLUME_FLUX);
	}

	/** The kind of output of a flow measurer among quantity outputs: a device's. */
	public static int getOutputType()
	{
		return DEVICE_OUTPUT;
	}

	/** Where flows are measured: through the gas, or into solids. */
	public static QuantityType[] getQuantityTypes()
	{
		return new QuantityType[] { QuantityType.GAS, QuantityType.SOLID };
	}
}
