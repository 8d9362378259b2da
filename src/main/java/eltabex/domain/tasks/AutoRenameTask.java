package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.INamed;

import thunderheadeng.util.AUndoableTask;

/**
 * Undo-able task that renames an object whose name is taken in a model, before it is put
 * into it, to the first free name made of its name and a number.
 *
 * @param <T> type of the renamed object
 */
public class AutoRenameTask<T extends INamed> extends AUndoableTask
{
   private final PyroMod d_model;
   private final T d_obj;
   private String d_oldName;

   public AutoRenameTask(PyroMod model, T obj)
   {
      d_model = model;
      d_obj = obj;
   }// AutoRenameTask()

   @Override
   public void run()
   {
      d_oldName = d_obj.getName();
      d_obj.setName(d_model.getNames(d_obj).generateValidName(d_oldName));
   }// run()

   @Override
   public void undo()
   {
      d_obj.setName(d_oldName);
   }// undo()
}// class AutoRenameTask
