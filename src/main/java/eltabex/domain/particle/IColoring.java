package eltabex.domain.particle;

import java.io.Serializable;

/**
	How particles are coloured in Smokeview: {@link ConstColoring} or {@link DropletColoring}.
*/
public interface IColoring extends Serializable {
}
