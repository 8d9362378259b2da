package eltabex.domain.devices.detectors;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * How smoke enters a smoke detector's chamber, and the obscuration at which it trips.
 */
public class SmokeLinkModel extends NamedPyroObject implements IDeviceModel, IDirectDependent
{
	static final long serialVersionUID = 1L;

	/**
	 * The model of the smoke's entry into the chamber.
	 */
	public static interface ISpec extends Serializable
	{
	}

	/**
	 * Cleary's two-parameter model: the lag of the entry and of the chamber.
	 */
	public static class Cleary implements ISpec
	{
		static final long serialVersionUID = 1L;

		public final double d_cAlpha, d_cBeta, d_eAlpha, d_eBeta;

		public Cleary(double cAlpha, double cBeta, double eAlpha, double eBeta)
		{
			d_cAlpha = cAlpha;
			d_cBeta = cBeta;
			d_eAlpha = eAlpha;
			d_eBeta = eBeta;
		}
	}

	/**
	 * Heskestad's model: a characteristic length.
	 */
	public static class Heskestad implements ISpec
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble d_length;

		public Heskestad(UnitDouble length)
		{
			d_length = length;
		}
	}

	private final UnitDouble d_activationObscuration;
	private ExSpec d_smokeSpecies;
	private final ISpec d_spec;

	/**
	 * @param smokeSpecies the species taken as smoke, or null for the default smoke
	 */
	public SmokeLinkModel(String name, UnitDouble activationObscuration, ExSpec smokeSpecies,
		ISpec spec)
	{
		super(name);
		d_activationObscuration = activationObscuration;
		d_smokeSpecies = smokeSpecies;
		d_spec = spec;
	}

	public UnitDouble getActivationObscuration()
	{
		return d_activationObscuration;
	}

	/** The species taken as smoke, or null for the default smoke. */
	public ExSpec getSmokeSpecies()
	{
		return d_smokeSpecies;
	}

	public void setSmokeSpecies(ExSpec species)
	{
		d_smokeSpecies = species;
		changedEvt();
	}

	public ISpec getSpec()
	{
		return d_spec;
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		deps.add(DLink.WEAK, d_smokeSpecies);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		Util.removeAllNotOfType(replacements, ExSpec.class);
	}

	/** A replaced smoke species is replaced here too; a removed one leaves the default smoke. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		if (old != d_smokeSpecies)
			return EmptyTask.INSTANCE;
		return new AReplaceRefTask<ExSpec>(old, replacement)
		{
			@Override
			protected void set(ExSpec species)
			{
				setSmokeSpecies(species);
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events)
	{
		return EmptyTask.INSTANCE;
	}
}
