package eltabex.domain.quantity;

import java.io.Serializable;

/**
 * An output quantity as a device or slice records it: a {@link Quantity}, with the object it
 * applies to when it needs one (the species of a density).
 */
public interface IQuantity extends Serializable {

    Quantity get();

    /** The quantity as the user reads it. */
    String getDescription();
}
