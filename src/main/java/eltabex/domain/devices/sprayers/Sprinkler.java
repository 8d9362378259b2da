package eltabex.domain.devices.sprayers;

import java.io.Serializable;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Task;

/**
 * A sprinkler: sprays once it activates, by its heat link or when a gas quantity measured
 * where it is reaches a setpoint.  If it is on a dry pipe, the water reaches it only after
 * the pipe has filled.
 */
public class Sprinkler extends ASprayer
{
	static final long serialVersionUID = 1L;

	/**
	 * How a sprinkler activates; also whether it starts on (and turns off when it
	 * activates), and whether it stays activated.
	 */
	public static abstract class LinkModel implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final boolean d_initState;
		public final boolean d_latch;

		protected LinkModel(boolean initState, boolean latch)
		{
			d_initState = initState;
			d_latch = latch;
		}
	}

	/**
	 * Activation by a heat link.
	 */
	public static class TraditionalModel extends LinkModel
	{
		static final long serialVersionUID = 1L;

		public final SprinklerLinkModel d_link;

		public TraditionalModel(SprinklerLinkModel link, boolean initState, boolean latch)
		{
			super(initState, latch);
			d_link = link;
		}
	}

	/**
	 * Activation when a quantity measured at the sprinkler reaches a setpoint.
	 */
	public static class QuantityModel extends LinkModel
	{
		static final long serialVersionUID = 1L;

		public final IQuantity d_quantity;
		public final UnitDouble d_setPoint;

		public QuantityModel(IQuantity quantity, UnitDouble setPoint, boolean initState,
			boolean latch)
		{
			super(initState, latch);
			d_quantity = quantity;
			d_setPoint = setPoint;
		}

		/** Accepts the quantities that can activate a sprinkler: those of the gas. */
		public static Predicate<Quantity> getQuantityFilter()
		{
			return GasPointMeasurer.getQuantityFilter();
		}
	}

	private LinkModel d_linkModel;
	private DryPipe d_dryPipe;

	public Sprinkler(String name, SprayModel sprayModel, LinkModel linkModel, FreePointLoc loc)
	{
		super(name, sprayModel, loc);
		d_linkModel = linkModel;
	}

	public LinkModel getLinkModel()
	{
		return d_linkModel;
	}

	/** The dry pipe the sprinkler is on, or null if its pipe is wet. */
	public DryPipe getDryPipe()
	{
		return d_dryPipe;
	}

	public void setDryPipe(DryPipe dryPipe)
	{
		d_dryPipe = dryPipe;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		super.takeDepSnapshot(deps);
		if (d_linkModel instanceof TraditionalModel)
			deps.add(DLink.REQUIRED, ((TraditionalModel) d_linkModel).d_link);
		deps.add(DLink.WEAK, d_dryPipe);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		if (old instanceof SprinklerLinkModel)
			Util.removeAllNotOfType(replacements, SprinklerLinkModel.class);
		else if (old instanceof DryPipe)
			Util.removeAllNotOfType(replacements, DryPipe.class);
		else
			super.removeInvalidReplacements(old, replacements);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		if (old == d_dryPipe)
		{
			return new AReplaceRefTask<DryPipe>(old, replacement)
			{
				@Override
				protected void set(DryPipe pipe)
				{
					setDryPipe(pipe);
				}
			};
		}
		if (d_linkModel instanceof TraditionalModel
			&& old == ((TraditionalModel) d_linkModel).d_link)
		{
			final LinkModel orig = d_linkModel;
			final LinkModel repl = new TraditionalModel((SprinklerLinkModel) replacement,
				orig.d_initState, orig.d_latch);
			return new AReplaceRefTask<LinkModel>(orig, repl)
			{
				@Override
				protected void set(LinkModel model)
				{
					d_linkModel = model;
					changedEvt();
				}
			};
		}
		return super.taskReplaceDep(old, replacement);
	}
}
