package eltabex.domain.controls;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * Turns on with its input and stays on.
 */
public class LatchCtrl extends AControl
{
   static final long serialVersionUID = 1L;

   @Override
   protected IInPin createInputPin()
   {
      return new OneLogicInPin(this);
   }// createInputPin()
}// class LatchCtrl
