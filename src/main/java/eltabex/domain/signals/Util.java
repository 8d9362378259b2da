package eltabex.domain.signals;

/**
 * Operations on signal sources and pins.
 */
public class Util
{
   private Util()
   {
   }// Util()

   /**
    * Returns the output of <code>src</code> with the given name, or null.
    */
   public static IOutPin getPin(ISignalSource src, String name)
   {
      for(IOutPin pin : src.getOutputPins())
      {
         if(pin.getName().equals(name))
            return pin;
      }
      return null;
   }// getPin()
}// class Util
