/*
 * Keeps at most one long transaction for a tool. begin opens it through the canvas UI, and commit
 * or abort closes it and clears the field, so a repeated commit or abort does nothing. When the
 * tool is popped, any transaction still open is rolled back or committed according to the
 * subclass's abortOnEarlyTermination.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.ToolAdapter;
import com.dornelix.general.core.api.transaction.ITransaction;

public abstract class AbstractTransactionalTool extends ToolAdapter
{
   private ITransaction transaction;
   
   protected AbstractTransactionalTool(XCanvasParentUI parent)
   {
      super(parent);
   }

   protected void begin(String name)
   {
      transaction = parent.getCanvasUI().beginLongTransaction(name);
   }
   
   protected void commit()
   {
      if(transaction != null)
      {
         transaction.commit();
      }
      transaction = null;
   }
   
   protected void abort()
   {
      if(transaction != null)
      {
         transaction.rollback();
      }
      transaction = null;
   }
   
   protected abstract boolean abortOnEarlyTermination();
   
   @Override
   public void popped()
   {
      if(abortOnEarlyTermination())
      {
         abort();
      }
      else
      {
         commit();
      }
      super.popped();
   }
}
