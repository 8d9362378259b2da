package eltabex.gui;

import eltabex.Intl;

/**
 * Thrown when a name the user entered is already taken by another object of its kind.
 */
public class NameInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	public NameInUseException() {
		super(Intl.intl("The name is already in use."));
	}
}
