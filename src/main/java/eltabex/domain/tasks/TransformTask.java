package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4d;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.IImplicitGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Undo-able task that moves objects by a transform, or makes transformed copies of them:
 * with <code>copies</code> n &gt; 0, copy i (1..n) is transformed by
 * {@link #getXFormForIteration(int)} i and put beside its original, under a free name.
 */
public abstract class TransformTask extends AUndoableTask
{
   private final PyroMod d_model;
   private final List<IPyroObject> d_objs;
   private final int d_copies;
   private List<IPyroGeomSrc> d_srcs;
   private List<IGeom> d_oldGeoms;
   private List<IGeom> d_newGeoms;
   private List<IPyroObject> d_made;
   private List<Composite<?>> d_madeParents;

   /**
    * @param copies 0 to move the objects, else the number of transformed copies to make
    */
   public TransformTask(PyroMod model, Collection<? extends IPyroObject> objs, int copies)
   {
      d_model = model;
      d_objs = new ArrayList<IPyroObject>(objs);
      d_copies = copies;
   }// TransformTask()

   /**
    * The transform of the objects (copies == 0) or of copy <code>num</code> (from 1).
    */
   public abstract Matrix4d getXFormForIteration(int num);

   @Override
   public void run()
   {
      d_model.pauseUpdates();
      if(d_copies == 0)
         move();
      else
         copy();
      d_model.resumeUpdates();
   }// run()

   private void move()
   {
      if(d_srcs == null)
      {
         LinkedIdentityHashSet<IPyroGeomSrc> srcs = new LinkedIdentityHashSet<IPyroGeomSrc>();
         IdentityHashSet<IPyroGeomSrc> seen = new IdentityHashSet<IPyroGeomSrc>();
         for(IPyroGeomSrc src : Hierarchy.flatten(d_objs, IPyroGeomSrc.class))
            addMoved(src, srcs, seen);
         d_srcs = new ArrayList<IPyroGeomSrc>(srcs);
         d_oldGeoms = new ArrayList<IGeom>(d_srcs.size());
         d_newGeoms = new ArrayList<IGeom>(d_srcs.size());
         Matrix4d xf = getXFormForIteration(0);
         for(IPyroGeomSrc src : d_srcs)
         {
            d_oldGeoms.add(src.getGeom());
            d_newGeoms.add(src.getGeom().transform(xf, IGeom.XformOp.ALIGNED));
         }
      }
      setGeoms(d_newGeoms);
   }// move()

   /**
    * Adds to <code>out</code> the objects to transform to move <code>src</code>: those its
    * geometry follows from, if any, else itself.
    */
   private static void addMoved(IPyroGeomSrc src, Set<IPyroGeomSrc> out, Set<IPyroGeomSrc> seen)
   {
      if(!seen.add(src))
         return;
      if(src instanceof IImplicitGeomSrc)
      {
         List<IPyroGeomSrc> defs = new ArrayList<IPyroGeomSrc>();
         ((IImplicitGeomSrc)src).getDefiningObjs(defs);
         if(!defs.isEmpty())
         {
            for(IPyroGeomSrc def : defs)
               addMoved(def, out, seen);
            return;
         }
      }
      out.add(src);
   }// addMoved()

   private void copy()
   {
      if(d_made == null)
      {
         d_made = new ArrayList<IPyroObject>();
         d_madeParents = new ArrayList<Composite<?>>();
         for(int i = 1; i <= d_copies; i++)
         {
            Matrix4d xf = getXFormForIteration(i);
            for(IPyroObject obj : d_objs)
            {
               IPyroObject made = (IPyroObject)obj.clone();
               for(IPyroGeomSrc src : Hierarchy.flatten(Collections.singleton(made), IPyroGeomSrc.class))
                  src.setGeom(src.getGeom().transform(xf, IGeom.XformOp.ALIGNED), false);
               d_made.add(made);
               d_madeParents.add((Composite<?>)obj.getParent());
            }
         }
      }
      for(int i = 0; i < d_made.size(); i++)
      {
         IPyroObject made = d_made.get(i);
         for(INamed named : Hierarchy.flatten(Collections.singleton(made), INamed.class))
            named.setName(d_model.getNames(named).generateValidName(named.getName()));
         d_madeParents.get(i).add(made);
      }
   }// copy()

   private void setGeoms(List<IGeom> geoms)
   {
      for(int i = 0; i < d_srcs.size(); i++)
         d_srcs.get(i).setGeom(geoms.get(i), true);
   }// setGeoms()

   @Override
   public void undo()
   {
      d_model.pauseUpdates();
      if(d_copies == 0)
         setGeoms(d_oldGeoms);
      else
      {
         for(int i = 0; i < d_made.size(); i++)
            d_madeParents.get(i).remove(d_made.get(i));
      }
      d_model.resumeUpdates();
   }// undo()
}// class TransformTask
