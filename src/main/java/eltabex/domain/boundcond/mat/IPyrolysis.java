package eltabex.domain.boundcond.mat;

import java.io.Serializable;

/**
	How a material decomposes when heated: {@link SolidPyrolysis} or {@link LiquidPyrolysis}.
*/
public interface IPyrolysis extends Serializable {
}
