package eltabex.domain.hvac;

import eltabex.domain.geom.IModelObj;

/**
 * An HVAC component with a place in the model's geometry (nodes and ducts); it is kept in the
 * model's geometry groups.
 */
public interface IHvacGeomComp extends IModelObj {
}
