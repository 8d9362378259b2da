package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.DepUtil;
import eltabex.domain.dependencies.Dependency;

import thunderheadeng.util.CompositeTask;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.Task;

/**
 * Factory of the common undo-able tasks on model objects.
 */
public class Tasks
{
   private Tasks()
   {
   }// Tasks()

   /**
    * Returns the task that deletes objects from the model.  Weak references to them from
    * objects that stay are dropped as well; references that are required must have been
    * redirected before (see {@link DepUtil#getReplacementTask}).
    */
   public static Task delete(IPyroObject... objs)
   {
      return delete(Arrays.asList(objs));
   }// delete()

   public static Task delete(Collection<? extends IPyroObject> objs)
   {
      PyroMod model = objs.isEmpty() ? null : objs.iterator().next().getDomain();
      CompositeTask task = new CompositeTask(model);
      if(model != null)
      {
         DepSnapshot snapshot = model.getDependencies(objs);
         IdentityHashSet<IPyroObject> deleted =
            new IdentityHashSet<IPyroObject>(Hierarchy.flatten(objs, IPyroObject.class));
         for(IPyroObject o : deleted)
         {
            IdentityHashSet<Object> sources = new IdentityHashSet<Object>();
            for(Dependency dep : snapshot.getDependents(o))
            {
               if(dep.link == DLink.WEAK && !deleted.contains(dep.owner) && sources.add(dep.source))
                  task.addTask(DepUtil.getReplacementTask(snapshot, dep.source, o, null));
            }
         }
      }
      task.addTask(new DeletePreserveTask(objs));
      return task;
   }// delete()
}// class Tasks
