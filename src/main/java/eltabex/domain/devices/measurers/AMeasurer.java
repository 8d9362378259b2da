package eltabex.domain.devices.measurers;

import java.util.List;

import eltabex.Intl;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.signals.IOutPin;

import thunderheadeng.geometry.objs.IGeom;

/**
 * Base of the devices that measure one quantity; their outputs are those of their
 * {@link MeasureOutInfo}.
 */
public abstract class AMeasurer extends ASourceDevice
{
	static final long serialVersionUID = 1L;

	private IQuantity d_quantity;
	private MeasureOutInfo d_msrInfo;

	protected AMeasurer(String name, IQuantity quantity, IGeom geom)
	{
		super(name, geom);
		d_quantity = quantity;
		d_msrInfo = new MeasureOutInfo(this, Intl.intl("Value"), quantity.get().unitType);
	}

	public IQuantity getQuantity()
	{
		return d_quantity;
	}

	/**
	 * Measures another quantity; the value output takes the unit kind of the new quantity.
	 */
	public void setQuantity(IQuantity quantity)
	{
		d_quantity = quantity;
		d_msrInfo.setUnitType(quantity.get().unitType);
		changedEvt();
	}

	public MeasureOutInfo getMsrInfo()
	{
		return d_msrInfo;
	}

	@Override
	public List<IOutPin> getOutputPins()
	{
		return d_msrInfo.getPins();
	}

	@Override
	protected void copyPins()
	{
		d_msrInfo = d_msrInfo.copy(this);
	}
}
