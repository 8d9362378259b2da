package eltabex.domain.signals;

import java.util.List;

/**
 * Something that gives signals: devices, controls and logic elements.
 */
public interface ISignalSource
{
   List<? extends IOutPin> getOutputPins();
}// interface ISignalSource
