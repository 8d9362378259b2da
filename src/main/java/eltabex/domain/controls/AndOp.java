package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ManyLogicInPin;

/**
 * On when all inputs are on (FDS ALL).
 */
public class AndOp extends AControl
{
   static final long serialVersionUID = 1L;

   @Override
   protected IInPin createInputPin()
   {
      return new ManyLogicInPin(this);
   }// createInputPin()
}// class AndOp
