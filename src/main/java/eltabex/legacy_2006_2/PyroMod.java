package eltabex.legacy_2006_2;

/**
 * A model read from an EltaBex 2006.2 file: its objects in their order, as for the later files.
 */
public class PyroMod extends eltabex.legacy_2012_1.PyroMod {
}
