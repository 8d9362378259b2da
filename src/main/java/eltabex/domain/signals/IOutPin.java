package eltabex.domain.signals;

/**
 * An output of a signal source, which input pins connect to.
 */
public interface IOutPin
{
   /** The source whose output this is. */
   ISignalSource getAttachedSource();

   /** The name of the output; it tells the outputs of a source apart. */
   String getName();
}// interface IOutPin
