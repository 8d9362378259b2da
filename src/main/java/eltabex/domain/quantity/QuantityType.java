package eltabex.domain.quantity;

/**
 * Where an output quantity is measured.
 */
public enum QuantityType {
    /** At a point of the gas. */
    GAS,
    /** On a solid surface. */
    SOLID,
    /** Along a line through the gas (layer and obscuration quantities). */
    LINE,
    /** For the whole simulation. */
    GLOBAL;
}
