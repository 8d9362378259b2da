package eltabex.domain.controls;

import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.units.UnitDouble;

/**
 * On when the value at its input is above a set point.
 */
public class DblGreaterThanOp extends AControl
{
   static final long serialVersionUID = 1L;

   private final UnitDouble d_setPoint;

   public DblGreaterThanOp(UnitDouble setPoint)
   {
      d_setPoint = setPoint;
   }// DblGreaterThanOp()

   public UnitDouble getSetpoint()
   {
      return d_setPoint;
   }// getSetpoint()

   /** The input takes one value output. */
   @Override
   protected IInPin createInputPin()
   {
      return new OneLogicInPin(this)
      {
         static final long serialVersionUID = 1L;

         @Override
         public boolean isCompatible(IOutPin pin)
         {
            return pin instanceof IDoubleOutPin;
         }// isCompatible()
      };
   }// createInputPin()
}// class DblGreaterThanOp
