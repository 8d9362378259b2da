/*
 * Models one FDS material. Its pyrolysis decides whether it is solid or liquid, and it also
 * carries thermal properties, free notes and custom FDS properties for the MATL keyword. Each
 * setter stores the new value and fires changedEvt. The pyrolysis, thermal and note setters skip
 * both when the new value equals the old by theUtil.equal, while setCustomFDSProps always fires.
 * Equality combines the inherited check with pyrolysis, thermal properties and custom properties,
 * leaving the notes out.
 */
package eltabex.domain.boundcond.mat;

import java.util.Collection;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;

import thunderheadeng.util.theUtil;

/**
	A material (FDS MATL) that surface layers are made of: its thermal properties and its pyrolysis.
	A material is solid or liquid according to its pyrolysis.
*/
public class Material extends NamedPyroObject implements ICustomFDSPropsContainer {
	static final long serialVersionUID = 1L;
	
	private IPyrolysis d_pyrolysis;
	private ThermalProps d_thermalProps;
	private String d_fyi;
	private CustomFDSProps d_customFDSProps;
	
	public Material(String name, IPyrolysis pyrolysis, ThermalProps thermalProps) {
		super(name);
		d_pyrolysis = pyrolysis;
		d_thermalProps = thermalProps;
		// Notes start as an empty string, not null.
		d_fyi = "";
		// Starts with the shared CustomFDSProps.EMPTY until custom properties are set.
		d_customFDSProps = CustomFDSProps.EMPTY;
	}
	
	/**
		True when the pyrolysis is a {@link SolidPyrolysis}.
	*/
	public boolean isSolid() {
		// Any other pyrolysis, including null, counts as not solid, so isSolid is false for a
		// LiquidPyrolysis.
		return d_pyrolysis instanceof SolidPyrolysis;
	}
	
	/**
		A {@link SolidPyrolysis} or a {@link LiquidPyrolysis}.
	*/
	public IPyrolysis getPyrolysis() {
		return d_pyrolysis;
	}
	
	public void setPyrolysis(IPyrolysis pyrolysis) {
		// Skipping an equal value keeps a change event from firing when nothing changed.
		if (!theUtil.equal(d_pyrolysis, pyrolysis)) {
			d_pyrolysis = pyrolysis;
			changedEvt();
		}
	}
	
	public ThermalProps getThermalProps() {
		return d_thermalProps;
	}
	
	public void setThermalProps(ThermalProps thermalProps) {
		if (!theUtil.equal(d_thermalProps, thermalProps)) {
			d_thermalProps = thermalProps;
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
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof Material)) {
			return false;
		} else {
			Material other = (Material)obj;
			// The notes take no part, so two materials that differ only in notes are equal.
			return super.equals(obj)
					&& theUtil.equal(d_pyrolysis, other.d_pyrolysis)
					&& theUtil.equal(d_thermalProps, other.d_thermalProps)
					&& theUtil.equal(d_customFDSProps, other.d_customFDSProps);
		}
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of ICustomFDSPropsContainer
	//----------------------------------------------------------------------------
	
	public void getCustomFDSTypes(Collection<String> types) {
		// Only MATL is offered, so a single custom property set serves this material.
		types.add("MATL");
	}
	
	public CustomFDSProps getCustomFDSProps(String fdsKeyword) {
		// The keyword is ignored: the same set is returned for any keyword asked.
		return d_customFDSProps;
	}
	
	public void setCustomFDSProps(String fdsKeyword, CustomFDSProps props) {
		// Stored and announced even when equal to the current set, unlike the other setters.
		d_customFDSProps = props;
		changedEvt();
	}
}
