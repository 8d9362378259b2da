package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.units.UnitDouble;

/**
 * Turns on a given time after its input turns on (FDS TIME_DELAY).
 */
public class TimeDelayCtrl extends AControl
{
   static final long serialVersionUID = 1L;

   private final UnitDouble d_delay;

   public TimeDelayCtrl(UnitDouble delay)
   {
      d_delay = delay;
   }// TimeDelayCtrl()

   public UnitDouble getDelay()
   {
      return d_delay;
   }// getDelay()

   @Override
   protected IInPin createInputPin()
   {
      return new OneLogicInPin(this);
   }// createInputPin()
}// class TimeDelayCtrl
