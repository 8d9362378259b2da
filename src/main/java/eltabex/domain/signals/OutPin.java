package eltabex.domain.signals;

import java.io.Serializable;

import eltabex.domain.dependencies.SkipDep;

/**
 * An on/off output of a signal source.
 */
public class OutPin implements IOutPin, Serializable
{
   static final long serialVersionUID = 1L;

   /** The owner; a back pointer, not a dependency. */
   @SkipDep private final ISignalSource d_source;
   private final String d_name;

   public OutPin(ISignalSource source, String name)
   {
      d_source = source;
      d_name = name;
   }// OutPin()

   @Override
   public ISignalSource getAttachedSource()
   {
      return d_source;
   }// getAttachedSource()

   @Override
   public String getName()
   {
      return d_name;
   }// getName()
}// class OutPin
