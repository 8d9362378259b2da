package eltabex.domain.geom;

import eltabex.domain.Composite;

import thunderheadeng.units.UnitDouble;

/**
 * An FDS 'OBST'. Its option bits are those of the OBST record: 1 = THICKEN, 4 = PERMIT_HOLE,
 * 8 = ALLOW_VENT, 16 = BNDF_OBST, 32 = OUTLINE, 64 = REMOVABLE.
 */
public interface IObstruction extends ISurfObj {

	/** The bulk density of obstructions, null where the surfaces' materials give it. */
	public static final Composite.IObjectProp<IObstruction, UnitDouble> bulkDensityProp =
		new Composite.AObjectProp<IObstruction, UnitDouble>(IObstruction.class) {
			public void set(IObstruction obj, UnitDouble val) {
				obj.setBulkDensity(val);
			}

			public Object get(IObstruction obj) {
				return obj.getBulkDensity();
			}
		};

	/** True if all of the given option bits are set. */
	public boolean getOptions(int options);

	/** Sets or clears the given option bits. */
	public void setOptions(int options, boolean val);

	/** The option bits that are set. */
	public int getSetOptions();

	public UnitDouble getBulkDensity();

	/** Sets the bulk density; null to take it from the surfaces' materials. */
	public void setBulkDensity(UnitDouble density);

	/**
	 * One option bit of obstructions, as a property.
	 */
	public static class OptionProp extends Composite.AObjectProp<IObstruction, Boolean> {
		private final int d_option;

		public OptionProp(int option) {
			super(IObstruction.class);
			d_option = option;
		}

		public void set(IObstruction obj, Boolean val) {
			obj.setOptions(d_option, val.booleanValue());
		}

		public Object get(IObstruction obj) {
			return Boolean.valueOf(obj.getOptions(d_option));
		}
	}
}
