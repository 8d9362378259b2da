package eltabex.domain.signals;

import java.util.Set;

import eltabex.domain.dependencies.IDirectDependent;

/**
 * The input of a signal sink: the output pins connected to it.  Its connections are
 * references to the sources, which follow their renames and replacements.
 */
public interface IInPin extends IDirectDependent
{
   Set<IOutPin> getConnections();

   /** The sources of the connected outputs. */
   Set<ISignalSource> getConnectedSources();

   ISignalSink getAttachedSink();

   /** Whether an output of this kind (on/off or value) can drive this input. */
   boolean isCompatible(IOutPin pin);

   /** Whether <code>pin</code> may be connected: it is compatible and not the sink's own. */
   boolean canConnect(IOutPin pin);

   void connect(IOutPin pin);

   /** @return whether <code>pin</code> was connected */
   boolean disconnect(IOutPin pin);

   void disconnectAll();

   /** Returns a copy of this input, with the same connections, for the given sink. */
   Object clone(ISignalSink attachedSink);
}// interface IInPin
