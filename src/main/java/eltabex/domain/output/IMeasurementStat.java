package eltabex.domain.output;

import eltabex.domain.INamed;
import eltabex.domain.quantity.IQuantity;

/**
 * A statistic output of a model: a statistic of a quantity over a region, written over time.
 */
public interface IMeasurementStat extends INamed
{
	public IQuantity getQuantity();

	/** The statistic, as FDS names it (MEAN, MAX, ...). */
	public String getStatistic();
}
