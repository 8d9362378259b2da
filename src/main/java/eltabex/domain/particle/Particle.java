package eltabex.domain.particle;

import java.util.Collection;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ExSpec;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.Variant;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
	A particle type (FDS PART): massless tracers, liquid droplets of a species, or solid particles
	made of a surface. Its insertion can be switched by a device or control.
*/
public class Particle extends NamedPyroObject implements ICustomFDSPropsContainer, ISignalSink, IDirectDependent {
	static final long serialVersionUID = 1L;
	
	public enum Type {
		TRACER, LIQUID, SOLID;
	}
	
	/**
		Drag of solid particles: a drag law, or a given coefficient.
	*/
	public enum Drag {
		SPHERE, CYLINDER, SCREEN, COEF;
	}
	
	/**
		Size distribution of droplets: one diameter, Rosin-Rammler, lognormal, or Rosin-Rammler-lognormal (FDS default).
	*/
	public enum Distribution {
		CONST, ROSIN, LOGNORMAL, ROSINLOGNORMAL;
	}
	
	private Type d_type;
	private Output d_output;
	/** Null for Smokeview's default colouring. */
	private IColoring d_coloring;
	private String d_fyi;
	private boolean d_static;
	
	private Drag d_drag;
	private double d_dragCoef;
	private double d_denseVolumeFraction;
	
	private Distribution d_distribution;
	/** Median diameter. */
	private Variant d_diameter;
	private UnitDouble d_minDiameter;
	private UnitDouble d_maxDiameter;
	private Double d_gammaD;
	/** Null when FDS computes it. */
	private Double d_sigmaD;
	
	/** Surface of solid particles. */
	private Surface d_surface;
	/** Species of liquid droplets. */
	private ExSpec d_species;
	
	private IInPin d_inPin;
	private CustomFDSProps d_customFDSProps;
	
	/**
		A particle with FDS's defaults: sphere drag, dense volume fraction 1e-5, and droplets of
		median diameter 500 micrometers in a Rosin-Rammler-lognormal distribution with gamma 2.4.
		@param coloring null for the default colouring
	*/
	public Particle(String name, Type type, Output output, IColoring coloring) {
		super(name);
		d_type = type;
		d_output = output;
		d_coloring = coloring;
		d_fyi = "";
		d_static = false;
		d_drag = Drag.SPHERE;
		d_dragCoef = 0.0;
		d_denseVolumeFraction = 1.0e-5;
		d_distribution = Distribution.ROSINLOGNORMAL;
		d_diameter = Variant.constant(new UnitDouble(5.0e-4, SI.METER));
		// FDS's: the smallest droplet is 0.005 of the median, the largest is unbounded
		d_minDiameter = new UnitDouble(2.5e-6, SI.METER);
		d_maxDiameter = new UnitDouble(Double.POSITIVE_INFINITY, SI.METER);
		d_gammaD = Double.valueOf(2.4);
		d_sigmaD = null;
		d_inPin = new OneLogicInPin(this);
		d_customFDSProps = CustomFDSProps.EMPTY;
	}
	
	public Object clone() {
		Particle copy = (Particle)super.clone();
		copy.d_inPin = (IInPin)d_inPin.clone(copy);
		return copy;
	}
	
	//----------------------------------------------------------------------------
	//	Accessors
	//----------------------------------------------------------------------------
	
	public Type getType() {
		return d_type;
	}
	
	public boolean isType(Type type) {
		return d_type == type;
	}
	
	public void setType(Type type) {
		if (d_type != type) {
			d_type = type;
			changedEvt();
		}
	}
	
	public Output getOutput() {
		return d_output;
	}
	
	public void setOutput(Output output) {
		if (!theUtil.equal(d_output, output)) {
			d_output = output;
			changedEvt();
		}
	}
	
	public IColoring getColoring() {
		return d_coloring;
	}
	
	public void setColoring(IColoring coloring) {
		if (!theUtil.equal(d_coloring, coloring)) {
			d_coloring = coloring;
			changedEvt();
		}
	}
	
	public String getFYI() {
		return d_fyi;
	}
	
	public void setFYI(String fyi) {
		if (!theUtil.equal(d_fyi, fyi)) {
			d_fyi = fyi;
			changedEvt();
		}
	}
	
	/**
		Whether the particles stay where they are inserted.
	*/
	public boolean isStatic() {
		return d_static;
	}
	
	public void setStatic(boolean isStatic) {
		if (d_static != isStatic) {
			d_static = isStatic;
			changedEvt();
		}
	}
	
	public Drag getDragType() {
		return d_drag;
	}
	
	public void setDrag(Drag drag) {
		if (d_drag != drag) {
			d_drag = drag;
			changedEvt();
		}
	}
	
	/**
		Drag coefficient, used with {@link Drag#COEF}.
	*/
	public double getDragCoef() {
		return d_dragCoef;
	}
	
	public void setDragCoef(double dragCoef) {
		if (d_dragCoef != dragCoef) {
			d_dragCoef = dragCoef;
			changedEvt();
		}
	}
	
	public double getDenseVolumeFraction() {
		return d_denseVolumeFraction;
	}
	
	public void setDenseVolumeFraction(double fraction) {
		if (d_denseVolumeFraction != fraction) {
			d_denseVolumeFraction = fraction;
			changedEvt();
		}
	}
	
	public Surface getSurface() {
		return d_surface;
	}
	
	public void setSurface(Surface surface) {
		if (d_surface != surface) {
			d_surface = surface;
			changedEvt();
		}
	}
	
	public ExSpec getSpecies() {
		return d_species;
	}
	
	public void setSpecies(ExSpec species) {
		if (d_species != species) {
			d_species = species;
			changedEvt();
		}
	}
	
	//----------------------------------------------------------------------------
	//	Size distribution
	//----------------------------------------------------------------------------
	
	public Distribution getDistribution() {
		return d_distribution;
	}
	
	/**
		The median diameter.
	*/
	public Variant getDiameter() {
		return d_diameter;
	}
	
	public UnitDouble getMinDiameter() {
		return d_minDiameter;
	}
	
	public UnitDouble getMaxDiameter() {
		return d_maxDiameter;
	}
	
	/**
		Width of the Rosin-Rammler distribution (FDS GAMMA_D).
	*/
	public Double getGammaD() {
		return d_gammaD;
	}
	
	/**
		Width of the lognormal distribution (FDS SIGMA_D); null when FDS computes it.
	*/
	public Double getSigmaD() {
		return d_sigmaD;
	}
	
	/**
		All particles have the given diameter (FDS MONODISPERSE).
	*/
	public void setConstDistribution(UnitDouble diameter) {
		setDistribution(Distribution.CONST, diameter, d_minDiameter, d_maxDiameter, d_gammaD, d_sigmaD);
	}
	
	public void setRosinRammler(UnitDouble diameter, UnitDouble minDiameter, UnitDouble maxDiameter, Double gammaD) {
		setDistribution(Distribution.ROSIN, diameter, minDiameter, maxDiameter, gammaD, d_sigmaD);
	}
	
	public void setLognormal(UnitDouble diameter, UnitDouble minDiameter, UnitDouble maxDiameter, Double sigmaD) {
		setDistribution(Distribution.LOGNORMAL, diameter, minDiameter, maxDiameter, d_gammaD, sigmaD);
	}
	
	public void setRosinRammlerLognormal(UnitDouble diameter, UnitDouble minDiameter, UnitDouble maxDiameter, Double gammaD) {
		setDistribution(Distribution.ROSINLOGNORMAL, diameter, minDiameter, maxDiameter, gammaD, d_sigmaD);
	}
	
	private void setDistribution(Distribution dist, UnitDouble diameter, UnitDouble minDiameter, UnitDouble maxDiameter,
			Double gammaD, Double sigmaD) {
		Variant diam = Variant.constant(diameter);
		if (d_distribution == dist
				&& theUtil.equal(d_diameter, diam)
				&& theUtil.equal(d_minDiameter, minDiameter)
				&& theUtil.equal(d_maxDiameter, maxDiameter)
				&& theUtil.equal(d_gammaD, gammaD)
				&& theUtil.equal(d_sigmaD, sigmaD)) {
			return;
		}
		d_distribution = dist;
		d_diameter = diam;
		d_minDiameter = minDiameter;
		d_maxDiameter = maxDiameter;
		d_gammaD = gammaD;
		d_sigmaD = sigmaD;
		changedEvt();
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of ISignalSink
	//----------------------------------------------------------------------------
	
	/**
		The input that switches the insertion of the particle on and off.
	*/
	public IInPin getInputPin() {
		return d_inPin;
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of ICustomFDSPropsContainer
	//----------------------------------------------------------------------------
	
	public void getCustomFDSTypes(Collection<String> types) {
		types.add("PART");
	}
	
	public CustomFDSProps getCustomFDSProps(String fdsKeyword) {
		return d_customFDSProps;
	}
	
	public void setCustomFDSProps(String fdsKeyword, CustomFDSProps props) {
		d_customFDSProps = props;
		changedEvt();
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent: the surface and the species are weak references
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		deps.add(DLink.WEAK, d_surface, d_species);
	}
	
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		if (oldObj instanceof Surface) {
			Util.removeAllNotOfType(replacements, Surface.class);
		} else if (oldObj instanceof ExSpec) {
			Util.removeAllNotOfType(replacements, ExSpec.class);
		}
	}
	
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (old == d_surface) {
			return new AReplaceRefTask<Surface>(old, repl) {
				protected void set(Surface repl) {
					setSurface(repl);
				}
			};
		} else if (old == d_species) {
			return new AReplaceRefTask<ExSpec>(old, repl) {
				protected void set(ExSpec repl) {
					setSpecies(repl);
				}
			};
		} else {
			return EmptyTask.INSTANCE;
		}
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
