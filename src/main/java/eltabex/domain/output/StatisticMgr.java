package eltabex.domain.output;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The statistic outputs of a model.
 */
public class StatisticMgr extends Composite<IMeasurementStat>
{
	static final long serialVersionUID = 1L;

	public StatisticMgr()
	{
		super(Intl.intl("Statistics"), IMeasurementStat.class);
	}
}
