package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.IdentityHashSet;

/**
 * Undo-able task that moves objects into a group at a given position, from wherever they
 * are in the model (the same group, for a reorder), as when they are dragged in the tree.
 */
public class ReorderObjectsTask extends AUndoableTask
{
   private final Composite<?> d_target;
   private final int d_index;
   private final List<IPyroObject> d_moved;
   private final DeletePreserveTask d_takeOut;

   /**
    * @param target the group that receives the objects
    * @param index position among the target's current members before which they go
    * @param moved the objects, in the order they will have
    */
   public ReorderObjectsTask(Composite<?> target, int index, Collection<? extends IPyroObject> moved)
   {
      d_target = target;
      d_index = index;
      d_moved = new ArrayList<IPyroObject>(moved);
      d_takeOut = new DeletePreserveTask(d_moved);
   }// ReorderObjectsTask()

   @Override
   public void run()
   {
      IdentityHashSet<IPyroObject> moved = new IdentityHashSet<IPyroObject>(d_moved);
      // position among the members that stay
      int pos = 0;
      List<IPyroObject> members = d_target.getMembers();
      for(int i = 0; i < d_index && i < members.size(); i++)
      {
         if(!moved.contains(members.get(i)))
            pos++;
      }

      d_target.pauseUpdates();
      d_takeOut.run();
      List<IPyroObject> newOrder = new ArrayList<IPyroObject>(d_target.getMembers());
      newOrder.addAll(pos, d_moved);
      d_target.addAll(d_moved);
      d_target.reorder(newOrder);
      d_target.resumeUpdates();
   }// run()

   @Override
   public void undo()
   {
      d_target.pauseUpdates();
      d_target.removeAll(d_moved);
      d_takeOut.undo();
      d_target.resumeUpdates();
   }// undo()
}// class ReorderObjectsTask
