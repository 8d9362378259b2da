package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ManyLogicInPin;

/**
 * On when any input is on (FDS ANY).
 */
public class OrOp extends AControl
{
   @Override
   protected IInPin createInputPin()
   {
      return new ManyLogicInPin(this);
   }// createInputPin()
}// class OrOp
