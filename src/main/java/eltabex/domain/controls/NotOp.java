package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * On when its input is off.
 */
public class NotOp extends AControl
{
   static final long serialVersionUID = 1L;

   @Override
   protected IInPin createInputPin()
   {
      return new OneLogicInPin(this);
   }// createInputPin()
}// class NotOp
