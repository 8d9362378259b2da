package eltabex.domain.particle;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Particle output: how long particles live (FDS AGE) and which share of them Smokeview shows
	(FDS SAMPLING_FACTOR).
*/
public class Output implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final UnitDouble d_age;
	public final int d_samplingFactor;
	
	/**
		FDS's default age, 100000 s.
	*/
	public Output(int samplingFactor) {
		this(new UnitDouble(1.0e5, SI.SECOND), samplingFactor);
	}
	
	public Output(UnitDouble age, int samplingFactor) {
		d_age = age;
		d_samplingFactor = samplingFactor;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Output)) {
			return false;
		} else {
			Output other = (Output)obj;
			return d_samplingFactor == other.d_samplingFactor && theUtil.equal(d_age, other.d_age);
		}
	}
	
	@Override
	public int hashCode() {
		return d_samplingFactor;
	}
}
