package eltabex;

/**
 * Internationalisation of the text shown to the user.  Every user-visible string passes
 * through {@link #intl(String)}; no translations ship with EltaBex, so the text given is the
 * text shown.
 */
public final class Intl {

	private Intl() {
	}

	/**
	 * Returns the text to show the user for the given text.
	 */
	public static String intl(String text) {
		return text;
	}
}
