package eltabex.domain.devices.aspiration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.measurers.AMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * An aspiration smoke detector: draws air through sampling lines from its samplers and
 * measures the obscuration of the mix (FDS ASPIRATION), an obscuration per length like that
 * of {@link Quantity#PATH_OBSCURATION}, as which it is given.
 */
public class Aspirator extends AMeasurer implements IFreePointDevice, IDirectDependent
{
	static final long serialVersionUID = 1L;

	/**
	 * A line from a sampler to the detector: the flow drawn through it, and the time the air
	 * takes to reach the detector.
	 */
	public static class SamplerLine implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final AspiratorSampler d_sampler;
		public final UnitDouble d_flowrate;
		public final UnitDouble d_delay;

		public SamplerLine(AspiratorSampler sampler, UnitDouble flowrate, UnitDouble delay)
		{
			d_sampler = sampler;
			d_flowrate = flowrate;
			d_delay = delay;
		}
	}

	private final UnitDouble d_bypassFlowrate;
	private List<SamplerLine> d_lines = new ArrayList<SamplerLine>();

	public Aspirator(String name, UnitDouble bypassFlowrate, FreePointLoc loc)
	{
		super(name, Quantity.PATH_OBSCURATION.create(), new FreePointGeom(loc, POINT_SHAPE));
		d_bypassFlowrate = bypassFlowrate;
	}

	/** The flow drawn in besides the sampling lines. */
	public UnitDouble getBypassFlowrate()
	{
		return d_bypassFlowrate;
	}

	public List<SamplerLine> getSamplerLines()
	{
		return Collections.unmodifiableList(d_lines);
	}

	/**
	 * Sets the line from its sampler, in place of the one there was from it.
	 */
	public void setSamplerLine(SamplerLine line)
	{
		List<SamplerLine> lines = new ArrayList<SamplerLine>(d_lines);
		int ix = indexOf(line.d_sampler);
		if (ix < 0)
			lines.add(line);
		else
			lines.set(ix, line);
		setLines(lines);
	}

	private int indexOf(IPyroObject sampler)
	{
		for (int i = 0; i < d_lines.size(); i++)
		{
			if (d_lines.get(i).d_sampler == sampler)
				return i;
		}
		return -1;
	}

	private void setLines(List<SamplerLine> lines)
	{
		d_lines = lines;
		changedEvt();
	}

	@Override
	public FreePointLoc getLocation()
	{
		return ((FreePointGeom) getGeom()).loc;
	}

	@Override
	public Object clone()
	{
		Aspirator copy = (Aspirator) super.clone();
		copy.d_lines = new ArrayList<SamplerLine>(d_lines);
		return copy;
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		for (SamplerLine line : d_lines)
			deps.add(DLink.WEAK, line.d_sampler);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		Util.removeAllNotOfType(replacements, AspiratorSampler.class);
	}

	/**
	 * The line from a replaced sampler comes from its replacement; a removed sampler's line
	 * is removed.
	 */
	@Override
	public Task taskReplaceDep(IPyroObject old, final IPyroObject replacement)
	{
		final int ix = indexOf(old);
		if (ix < 0)
			return EmptyTask.INSTANCE;
		return new AUndoableTask()
		{
			private List<SamplerLine> d_orig;

			@Override
			public void run()
			{
				d_orig = d_lines;
				List<SamplerLine> lines = new ArrayList<SamplerLine>(d_orig);
				SamplerLine line = lines.remove(ix);
				if (replacement != null)
					lines.add(ix, new SamplerLine((AspiratorSampler) replacement, line.d_flowrate,
						line.d_delay));
				setLines(lines);
			}

			@Override
			public void undo()
			{
				setLines(d_orig);
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events)
	{
		return EmptyTask.INSTANCE;
	}
}
