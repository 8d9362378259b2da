/*
 * Reports the smoke layer along a line segment, with its geometry converted to and from the beam
 * by PathObscurationMeasurer's helpers. Each of the three values has its own MeasureOutInfo,
 * created whatever the flags say, but only values whose flag is set contribute output pins.
 */
package eltabex.domain.devices.measurers;

import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.IOutPin;

import thunderheadeng.units.UnitLineSeg3D;

/**
 * Measures the smoke layer along a vertical line: the height of the layer, and the
 * temperatures of the upper and lower layers, each as it is chosen.
 */
public class LayerMeasurer extends ASourceDevice implements IBeamDevice
{
	static final long serialVersionUID = 1L;

	private final boolean d_height, d_upperTemp, d_lowerTemp;
	/**
	 * Not final because copyPins replaces them with infos owned by the copy, which keep the
	 * setpoints.
	 */
	private MeasureOutInfo d_heightInfo, d_upperTempInfo, d_lowerTempInfo;

	public LayerMeasurer(String name, boolean height, boolean upperTemp, boolean lowerTemp,
		UnitLineSeg3D beam)
	{
		super(name, PathObscurationMeasurer.toGeom(beam));
		d_height = height;
		d_upperTemp = upperTemp;
		d_lowerTemp = lowerTemp;
		d_heightInfo = new MeasureOutInfo(this, Intl.intl("Layer Height"),
			Quantity.LAYER_HEIGHT.unitType);
		d_upperTempInfo = new MeasureOutInfo(this, Intl.intl("Upper Temperature"),
			Quantity.UPPER_TEMPERATURE.unitType);
		d_lowerTempInfo = new MeasureOutInfo(this, Intl.intl("Lower Temperature"),
			Quantity.LOWER_TEMPERATURE.unitType);
	}

	@Override
	public UnitLineSeg3D getBeam()
	{
		// A geometry that is not a segment yields the diagonal of its bounding box, from minimum
		// to maximum corner.
		return PathObscurationMeasurer.toBeam(getGeom());
	}

	public boolean measureHeight()
	{
		return d_height;
	}

	public boolean measureUpperTemp()
	{
		return d_upperTemp;
	}

	public boolean measureLowerTemp()
	{
		return d_lowerTemp;
	}

	public MeasureOutInfo getHeightInfo()
	{
		return d_heightInfo;
	}

	public MeasureOutInfo getUpperTempInfo()
	{
		return d_upperTempInfo;
	}

	public MeasureOutInfo getLowerTempInfo()
	{
		return d_lowerTempInfo;
	}

	/**
	 * The outputs of the measured values.
	 */
	@Override
	public List<IOutPin> getOutputPins()
	{
		List<IOutPin> pins = new ArrayList<IOutPin>();
		// Order is height, upper, lower; each adds its value pin, then its state pin only if a
		// setpoint is set, so height alone without a setpoint gives one pin.
		if (d_height)
			pins.addAll(d_heightInfo.getPins());
		if (d_upperTemp)
			pins.addAll(d_upperTempInfo.getPins());
		if (d_lowerTemp)
			pins.addAll(d_lowerTempInfo.getPins());
		return pins;
	}

	@Override
	protected void copyPins()
	{
		d_heightInfo = d_heightInfo.copy(this);
		d_upperTempInfo = d_upperTempInfo.copy(this);
		d_lowerTempInfo = d_lowerTempInfo.copy(this);
	}
}
