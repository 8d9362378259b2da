package eltabex.domain.controls;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.OutPin;

/**
 * Base of the logic elements: one input pin, made by the subclass, and one on/off output.
 */
public abstract class AControl implements IControl, Serializable
{
   static final long serialVersionUID = 1L;

   private final IInPin d_in;
   private final IOutPin d_out = new OutPin(this, "OUTPUT");

   protected AControl()
   {
      d_in = createInputPin();
   }// AControl()

   /** Makes the input pin of the element. */
   protected abstract IInPin createInputPin();

   @Override
   public IInPin getInputPin()
   {
      return d_in;
   }// getInputPin()

   @Override
   public List<IOutPin> getOutputPins()
   {
      return Collections.singletonList(d_out);
   }// getOutputPins()
}// class AControl
