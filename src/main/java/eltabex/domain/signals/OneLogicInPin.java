package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

/**
 * An input driven by at most one on/off output; connecting another replaces it.
 */
public class OneLogicInPin extends AInPin
{
   static final long serialVersionUID = 1L;

   private IOutPin d_conn;

   public OneLogicInPin(ISignalSink sink)
   {
      super(sink);
   }// OneLogicInPin()

   @Override
   public Set<IOutPin> getConnections()
   {
      return (d_conn == null) ? Collections.<IOutPin>emptySet() : Collections.singleton(d_conn);
   }// getConnections()

   @Override
   public boolean isCompatible(IOutPin pin)
   {
      return !(pin instanceof IDoubleOutPin);
   }// isCompatible()

   @Override
   public void connect(IOutPin pin)
   {
      d_conn = pin;
   }// connect()

   @Override
   public boolean disconnect(IOutPin pin)
   {
      if(d_conn != pin)
         return false;
      d_conn = null;
      return true;
   }// disconnect()

   @Override
   public void disconnectAll()
   {
      d_conn = null;
   }// disconnectAll()
}// class OneLogicInPin
