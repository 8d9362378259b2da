package eltabex.domain.devices;

import eltabex.domain.INamed;

/**
 * A definition shared by devices (a link or spray model), written to FDS as a PROP record.
 */
public interface IDeviceModel extends INamed
{
}
