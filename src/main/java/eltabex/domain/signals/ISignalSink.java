package eltabex.domain.signals;

/**
 * Something that signals drive: objects that are switched by controls, and logic elements.
 */
public interface ISignalSink
{
   IInPin getInputPin();
}// interface ISignalSink
