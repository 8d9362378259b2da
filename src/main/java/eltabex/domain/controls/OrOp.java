package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ManyLogicInPin;

/**
 * On when any input is on (FDS ANY).
 */
public class OrOp extends AControl
{
   static final long serialVersionUID = 1L;

   @Override
   protected IInPin createInputPin()
   {
      return new ManyLogicInPin(this);
   }// createInputPin()
}// class OrOp
