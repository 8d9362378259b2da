/*
 * Pairs a quantity with the object it measures, such as a species for a density, so records of one
 * quantity differ by object.
 */
package eltabex.domain.quantity;

import java.util.Objects;

import eltabex.domain.INamed;

/**
 * A quantity of a given object, such as the density of a species.
 */
public class ObjectQuantity implements IQuantity {

    static final long serialVersionUID = 1L;

    private final Quantity d_quantity;
    private final INamed d_obj;

    public ObjectQuantity(Quantity quantity, INamed obj) {
        d_quantity = quantity;
        d_obj = obj;
    }

    public Quantity get() {
        return d_quantity;
    }

    /** The object the quantity is of. */
    public INamed getObject() {
        return d_obj;
    }

    public String getDescription() {
        // A null object still gives empty parentheses, as "Density ()".
        return d_quantity.getDescription() + " (" + ((d_obj == null) ? "" : d_obj.getName()) + ")";
    }

    public boolean equals(Object obj) {
        // Identity is enough for the quantity, since Quantity is an enum.
        return obj instanceof ObjectQuantity && d_quantity == ((ObjectQuantity) obj).d_quantity
            && Objects.equals(d_obj, ((ObjectQuantity) obj).d_obj);
    }

    public int hashCode() {
        // Hashing the quantity alone agrees with equals, because equal instances share the same
        // quantity constant.
        return d_quantity.hashCode();
    }

    public String toString() {
        return getDescription();
    }
}
