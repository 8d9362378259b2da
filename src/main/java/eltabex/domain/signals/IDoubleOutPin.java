package eltabex.domain.signals;

/**
 * An output that carries a value (such as a measured temperature) instead of on/off.
 */
public interface IDoubleOutPin extends IOutPin
{
   /** The unit type of the value (a kind code of {@link eltabex.unitsystem.UnitSystem}). */
   int getUnitType();
}// interface IDoubleOutPin
