package eltabex.domain.controls;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The controls of a model.
 */
public class ControlMgr extends Composite<ControlBridge>
{
   static final long serialVersionUID = 1L;

   public ControlMgr()
   {
      super(Intl.intl("Controls"), ControlBridge.class);
   }// ControlMgr()
}// class ControlMgr
