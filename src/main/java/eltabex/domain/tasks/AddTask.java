package eltabex.domain.tasks;

import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;

/**
 * Undo-able task that adds an object to a group of the model.
 *
 * @param <T> the kind of object the caller adds (only documents the caller's intent)
 */
public class AddTask<T> extends AUndoableTask
{
   private final Composite<?> d_parent;
   private final IPyroObject d_obj;

   public AddTask(Composite<?> parent, IPyroObject obj)
   {
      d_parent = parent;
      d_obj = obj;
   }// AddTask()

   @Override
   public void run()
   {
      d_parent.add(d_obj);
   }// run()

   @Override
   public void undo()
   {
      d_parent.remove(d_obj);
   }// undo()
}// class AddTask
