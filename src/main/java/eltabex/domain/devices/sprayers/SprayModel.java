package eltabex.domain.devices.sprayers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * What a sprinkler or nozzle sprays: the particle, the flow rate, and the jets the flow is
 * divided into.
 */
public class SprayModel extends NamedPyroObject implements IDeviceModel, IDirectDependent
{
	static final long serialVersionUID = 1L;

	/**
	 * The flow rate of a spray, and how it ramps up once the spray starts.
	 */
	public static abstract class FlowRate implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final TimeFunction<?> d_ramp;

		protected FlowRate(TimeFunction<?> ramp)
		{
			d_ramp = ramp;
		}
	}

	/**
	 * A flow rate given as such.
	 */
	public static class ExplicitFlowRate extends FlowRate
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble d_rate;

		/** The flow rate of the default nozzle (K-factor 1, at 1 bar). */
		public ExplicitFlowRate()
		{
			this(SIUS.newud(1.0, UnitSystem.VOLUME_FLOW_RATE), TimeFunction.newDefault());
		}

		public ExplicitFlowRate(UnitDouble rate, TimeFunction<?> ramp)
		{
			super(ramp);
			d_rate = rate;
		}
	}

	/**
	 * A flow rate that follows from the operating pressure and the K-factor of the nozzle.
	 */
	public static class PressurizedFlowRate extends FlowRate
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble d_opPressure;
		public final UnitDouble d_kFactor;

		/** FDS's defaults: 1 bar, K-factor 1. */
		public PressurizedFlowRate()
		{
			this(SIUS.newud(1.0, UnitSystem.PIPE_PRESSURE), SIUS.newud(1.0, UnitSystem.K_FACTOR),
				TimeFunction.newDefault());
		}

		public PressurizedFlowRate(UnitDouble opPressure, UnitDouble kFactor, TimeFunction<?> ramp)
		{
			super(ramp);
			d_opPressure = opPressure;
			d_kFactor = kFactor;
		}
	}

	/**
	 * A flow rate that varies with the pipe pressure, given over time by a ramp; two of the
	 * operating pressure, K-factor and flow rate are given (the others are null).
	 */
	public static class VaryingFlowRate extends FlowRate
	{
		static final long serialVersionUID = 1L;

		/** The pressure ramp gives the pipe pressure over time. */
		public static final RampInputs DEF_RAMP_INPUT = RampInputs.TIME;

		public final Ramp d_pressureRamp;
		public final UnitDouble d_opPressure;
		public final UnitDouble d_kFactor;
		public final UnitDouble d_rate;

		public VaryingFlowRate(Ramp pressureRamp, UnitDouble opPressure, UnitDouble kFactor,
			UnitDouble rate, TimeFunction<?> ramp)
		{
			super(ramp);
			d_pressureRamp = pressureRamp;
			d_opPressure = opPressure;
			d_kFactor = kFactor;
			d_rate = rate;
		}
	}

	/**
	 * One jet of a spray: its speed (or the orifice diameter it follows from), its share of
	 * the flow, and the band of latitude (from the downward axis) and, unless it is a cone,
	 * of longitude it fills.
	 */
	public static class Jet implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble d_velocity;
		public final UnitDouble d_orificeDiam;
		public final double d_flowFrac;
		public final UnitDouble d_long1, d_long2;
		public final UnitDouble d_lat1, d_lat2;

		/** FDS's default: a cone between 60 and 75 degrees. */
		public Jet()
		{
			this(SIUS.newud(0.0, UnitSystem.VELOCITY), null, 1.0,
				SIUS.newud(60.0, UnitSystem.ANGLE), SIUS.newud(75.0, UnitSystem.ANGLE));
		}

		/** A cone. */
		public Jet(UnitDouble velocity, UnitDouble orificeDiam, double flowFrac, UnitDouble lat1,
			UnitDouble lat2)
		{
			this(velocity, orificeDiam, flowFrac, null, null, lat1, lat2);
		}

		public Jet(UnitDouble velocity, UnitDouble orificeDiam, double flowFrac, UnitDouble long1,
			UnitDouble long2, UnitDouble lat1, UnitDouble lat2)
		{
			d_velocity = velocity;
			d_orificeDiam = orificeDiam;
			d_flowFrac = flowFrac;
			d_long1 = long1;
			d_long2 = long2;
			d_lat1 = lat1;
			d_lat2 = lat2;
		}

		/** True if the jet fills all longitudes between its latitudes. */
		public boolean isConicalSpray()
		{
			return d_long1 == null || d_long2 == null;
		}
	}

	private Particle d_particle;
	private UnitDouble d_sprayOffset;
	private FlowRate d_flowRate;
	private int d_dropsPerSecond;
	private List<Jet> d_jets;
	private String d_fyi = "";

	/**
	 * A spray of FDS's defaults.
	 */
	public SprayModel(String name, Particle particle)
	{
		this(name, particle, SIUS.newud(0.05, UnitSystem.LENGTH), new PressurizedFlowRate(), 5000,
			Collections.singletonList(new Jet()));
	}

	/**
	 * @param sprayOffset the distance from the nozzle at which the particles are put in
	 */
	public SprayModel(String name, Particle particle, UnitDouble sprayOffset, FlowRate flowRate,
		int dropsPerSecond, List<Jet> jets)
	{
		super(name);
		d_particle = particle;
		d_sprayOffset = sprayOffset;
		d_flowRate = flowRate;
		d_dropsPerSecond = dropsPerSecond;
		d_jets = new ArrayList<Jet>(jets);
	}

	/**
	 * Accepts the particles that can be sprayed: those that have mass.
	 */
	public static Predicate<Particle> getParticleFilter()
	{
		return p -> !p.isType(Particle.Type.TRACER);
	}

	public Particle getParticle()
	{
		return d_particle;
	}

	public void setParticle(Particle particle)
	{
		d_particle = particle;
		changedEvt();
	}

	public UnitDouble getSprayOffset()
	{
		return d_sprayOffset;
	}

	public void setSprayOffset(UnitDouble offset)
	{
		d_sprayOffset = offset;
		changedEvt();
	}

	public FlowRate getFlowRate()
	{
		return d_flowRate;
	}

	public void setFlowRate(FlowRate flowRate)
	{
		d_flowRate = flowRate;
		changedEvt();
	}

	public int getDropsPerSecond()
	{
		return d_dropsPerSecond;
	}

	public void setDropsPerSecond(int dropsPerSecond)
	{
		d_dropsPerSecond = dropsPerSecond;
		changedEvt();
	}

	public List<Jet> getJets()
	{
		return Collections.unmodifiableList(d_jets);
	}

	public void setJets(List<Jet> jets)
	{
		d_jets = new ArrayList<Jet>(jets);
		changedEvt();
	}

	/** The user's description. */
	public String getFYI()
	{
		return d_fyi;
	}

	public void setFYI(String fyi)
	{
		d_fyi = fyi;
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		deps.add(DLink.REQUIRED, d_particle);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		Util.removeAllNotOfType(replacements, Particle.class);
		replacements.removeIf(p -> p != null && !getParticleFilter().test((Particle) p));
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		if (old != d_particle)
			return EmptyTask.INSTANCE;
		return new AReplaceRefTask<Particle>(old, replacement)
		{
			@Override
			protected void set(Particle particle)
			{
				setParticle(particle);
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events)
	{
		return EmptyTask.INSTANCE;
	}
}
