package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
	Particles emitted by a surface: which particle, how many per cell, the mass flux and the insertion interval.
*/
public class ParticleInjection implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
	
	/**
		The emitted particle; null when none is chosen.
	*/
	private Particle d_particle;
	
	/**
		Number of particles inserted per cell (FDS NPPC).
	*/
	public final int d_numPartsPerCell;
	
	/**
		Particle mass flux and its ramp; null when not given (massless particles).
	*/
	private final TimeBasedValue<UnitDouble> d_massFlux;
	
	/**
		Time between insertions (FDS DT_INSERT).
	*/
	public final UnitDouble d_dtInsert;
	
	/**
		No particle, one per cell, no mass flux, inserted every 0.01 s (FDS defaults).
	*/
	public ParticleInjection() {
		this(null, 1,
			new TimeBasedValue<UnitDouble>(new UnitDouble(0.0, SI.KILOGRAM.divide(SI.METER.pow(2)).divide(SI.SECOND)), TimeFunction.newDefault()),
			new UnitDouble(0.01, SI.SECOND));
	}
	
	public ParticleInjection(Particle particle, int numPartsPerCell, TimeBasedValue<UnitDouble> massFlux, UnitDouble dtInsert) {
		d_particle = particle;
		d_numPartsPerCell = numPartsPerCell;
		d_massFlux = massFlux;
		d_dtInsert = dtInsert;
	}
	
	public Particle getParticle() {
		return d_particle;
	}
	
	public TimeBasedValue<UnitDouble> getMassFlux() {
		return d_massFlux;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParticleInjection)) {
			return false;
		} else {
			ParticleInjection other = (ParticleInjection)obj;
			return d_particle == other.d_particle
					&& d_numPartsPerCell == other.d_numPartsPerCell
					&& theUtil.equal(d_massFlux, other.d_massFlux)
					&& theUtil.equal(d_dtInsert, other.d_dtInsert);
		}
	}
	
	@Override
	public int hashCode() {
		return d_numPartsPerCell;
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent: the particle is a weak reference
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		deps.add(DLink.WEAK, d_particle);
	}
	
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		Util.removeAllNotOfType(replacements, Particle.class);
	}
	
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (old != d_particle) {
			return EmptyTask.INSTANCE;
		}
		return new AReplaceRefTask<Particle>(old, repl) {
			protected void set(Particle repl) {
				d_particle = repl;
			}
		};
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
