package eltabex.domain.controls;

import java.util.List;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/**
 * A logic element of a control (an FDS CTRL): it turns the signals at its input into the
 * signal at its output.
 */
public interface IControl extends ISignalSource, ISignalSink
{
   List<IOutPin> getOutputPins();
}// interface IControl
