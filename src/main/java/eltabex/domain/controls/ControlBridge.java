package eltabex.domain.controls;

import java.util.Collections;
import java.util.List;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.signals.OutPin;

/**
 * A named control of the model: the logic at its input (from devices and other controls)
 * drives, through its output, the objects that it controls.
 */
public class ControlBridge extends NamedPyroObject implements ISignalSource, ISignalSink
{
   static final long serialVersionUID = 1L;

   private OneLogicInPin d_in;
   private OutPin d_out;

   public ControlBridge(String name)
   {
      super(name);
      d_in = new OneLogicInPin(this);
      d_out = new OutPin(this, "OUTPUT");
   }// ControlBridge()

   @Override
   public IInPin getInputPin()
   {
      return d_in;
   }// getInputPin()

   @Override
   public List<IOutPin> getOutputPins()
   {
      return Collections.<IOutPin>singletonList(d_out);
   }// getOutputPins()

   /** A copy has pins of its own, with the same input connection. */
   @Override
   public Object clone()
   {
      ControlBridge copy = (ControlBridge)super.clone();
      copy.d_in = (OneLogicInPin)d_in.clone(copy);
      copy.d_out = new OutPin(copy, d_out.getName());
      return copy;
   }// clone()

   @Override
   public boolean equals(Object obj)
   {
      return super.equals(obj) && d_in.equals(((ControlBridge)obj).d_in);
   }// equals()

   @Override
   public String toString()
   {
      return getName();
   }// toString()
}// class ControlBridge
