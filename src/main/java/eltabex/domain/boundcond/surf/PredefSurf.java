package eltabex.domain.boundcond.surf;

/**
	The surfaces that FDS predefines. A surface is predefined when its name is the name of one of these.
*/
public enum PredefSurf {
	INERT,
	OPEN,
	MIRROR,
	HVAC,
	PERIODIC;
}
