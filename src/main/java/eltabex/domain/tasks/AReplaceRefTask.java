package eltabex.domain.tasks;

import thunderheadeng.util.AUndoableTask;

/**
 * Undo-able task that makes a reference point at a replacement object instead of the
 * original one.  Subclasses say how the reference is set.
 *
 * @param <T> type of the referenced objects
 */
public abstract class AReplaceRefTask<T> extends AUndoableTask
{
   private final Object d_orig;
   private final Object d_repl;

   /**
    * @param orig the object referenced now
    * @param repl the object to reference instead (may be null to drop the reference)
    */
   public AReplaceRefTask(Object orig, Object repl)
   {
      d_orig = orig;
      d_repl = repl;
   }// AReplaceRefTask()

   /**
    * Makes the reference point at <code>obj</code>.
    */
   protected abstract void set(T obj);

   @SuppressWarnings("unchecked")
   @Override
   public void run()
   {
      set((T)d_repl);
   }// run()

   @SuppressWarnings("unchecked")
   @Override
   public void undo()
   {
      set((T)d_orig);
   }// undo()
}// class AReplaceRefTask
