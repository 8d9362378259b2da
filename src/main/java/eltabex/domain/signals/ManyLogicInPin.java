package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * An input driven by any number of on/off outputs, as the inputs of AND and OR.
 */
public class ManyLogicInPin extends AInPin
{
   static final long serialVersionUID = 1L;

   private LinkedIdentityHashSet<IOutPin> d_conns = new LinkedIdentityHashSet<IOutPin>();

   public ManyLogicInPin(ISignalSink sink)
   {
      super(sink);
   }// ManyLogicInPin()

   @Override
   public Object clone()
   {
      ManyLogicInPin ip = (ManyLogicInPin)super.clone();
      ip.d_conns = new LinkedIdentityHashSet<IOutPin>(d_conns);
      return ip;
   }// clone()

   @Override
   public Set<IOutPin> getConnections()
   {
      return Collections.unmodifiableSet(d_conns);
   }// getConnections()

   @Override
   public boolean isCompatible(IOutPin pin)
   {
      return !(pin instanceof IDoubleOutPin);
   }// isCompatible()

   @Override
   public void connect(IOutPin pin)
   {
      d_conns.add(pin);
   }// connect()

   @Override
   public boolean disconnect(IOutPin pin)
   {
      return d_conns.remove(pin);
   }// disconnect()

   @Override
   public void disconnectAll()
   {
      d_conns.clear();
   }// disconnectAll()
}// class ManyLogicInPin
