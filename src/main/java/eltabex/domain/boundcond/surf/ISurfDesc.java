package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
	Describes how a surface behaves in the simulation: inert, burning, blowing air, layered solid, ...
	
	Descriptions are immutable values; a surface changes behaviour by getting a new description.
	Two descriptions are equal when they describe the same behaviour.
*/
public interface ISurfDesc extends Serializable {
}
