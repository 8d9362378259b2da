package eltabex;

/**
 * The versions of FDS whose input files EltaBex writes.
 */
public enum FDSVersion {
	V6_1_2("6.1.2");

	private final String d_name;

	private FDSVersion(String name) {
		d_name = name;
	}

	/** The version number, as FDS gives it ("6.1.2"). */
	public String toString() {
		return d_name;
	}
}
