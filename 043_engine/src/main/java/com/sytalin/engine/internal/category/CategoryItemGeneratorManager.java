/*
 * Collects category item generators whose categories need rebuilding for one model and runs them
 * in a batch once calculation has settled. getManager keeps one manager per model as a model
 * property. registerPendingChange queues a generator, pauses undo and flushes at once when auto
 * calculation is off; otherwise a calculation listener flushes when a run ends without
 * interruption. flushQueue schedules flushQueueNow under the model's mutator lock, and that method
 * swaps out the queue and hands it to processChanges, which updates each generator inside one
 * transaction with calculation stopped. The pending list and queueFlushed together tell
 * areTherePendingChanges whether work is queued or still in progress.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.ICategoryItemGenerator;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.engine.internal.ModelUndoManager;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.XInternalUndoManager;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class CategoryItemGeneratorManager {

     private static Logger logger = StaticLoggerFactory.getLogger(
     CategoryItemGeneratorManager.class );

     private static final XAnonymousProperty<CategoryItemGeneratorManager> CIG_MANAGER_PROPERTY 
     	= XAnonymousProperty.cFactory.get( "CIGManager", CategoryItemGeneratorManager.class, false, false ); //$NON-NLS-1$

     public static CategoryItemGeneratorManager getManager( QModel model ){
          // Locks on the shared static property, so two threads asking for the same model cannot
          // each create and store a manager.
          synchronized ( CIG_MANAGER_PROPERTY ){
               CategoryItemGeneratorManager manager = model.get( CIG_MANAGER_PROPERTY );
               if ( manager == null ){                    
                    // The specified model has no associated manager.  Create one and put it on the model.
                    manager = new CategoryItemGeneratorManager( model );
                    model.set( CIG_MANAGER_PROPERTY, manager );
               }
               return manager;
          }
     }

     private List<ICategoryItemGenerator> pendingChanges = new ArrayList<>();
     private QModel                       model;
     private XInternalUndoManager         undoManager;
     /**
      * Is false only while a swapped-out batch is being processed, so areTherePendingChanges stays
      * true after the list has been emptied.
      */
     private boolean                      queueFlushed = true;
     private boolean                   shutDown     = false;

     private CategoryItemGeneratorManager( QModel model ){
          this.model = model;

          this.model.addListener( new QModel.CalculationThreadListenerAdapter(){
               // Example: an interrupted run followed by a run end gives no flush and clears the
               // flag, so the next uninterrupted run end does flush.
               boolean interrupted = false;
               /**
                * Flushes the queue when a calculation run ends without having
                * been interrupted.
                */
               @Override
               public void calculationRunEnded( QModel sender ){
                    if ( !interrupted )
                         flushQueue();
                    interrupted = false;
               }

               /**
                * Marks the current calculation run as interrupted so the next
                * run end does not flush the queue.
                */
               @Override
               public void calculationRunInterrupted( QModel sender ){
                    interrupted = true;
               }
          } );
          // Assumes the model is a QInternalModel; the undo manager may be null, and every later
          // use checks for that.
          this.undoManager = ( ( QInternalModel ) model ).getModelManager().getUndoManager( model );
     }

     /**
     * Tell the manager to process the changes queue.
     * 
     * This call will create a mutator lock (if required), and a full
     * transaction.
     */
     protected void flushQueue(){
          if ( shutDown )
               return;
          // Returns before any work is done; flushQueueNow runs later, under the mutator lock,
          // through QMutatorContract.
          QMutatorContract.cInstance.invokeLaterWithMutatorLock( model, this::flushQueueNow );
     }

     /**
     * Should only be called by flushQueue
     */
     protected void flushQueueNow(){
          final List<ICategoryItemGenerator> toFlush;
          synchronized ( this ){
               // Swaps the list under the lock, so generators registered during processing go into
               // the new list and wait for the next flush.
               toFlush = pendingChanges;
               pendingChanges = new ArrayList<ICategoryItemGenerator>();
               // An empty batch marks the queue flushed and does no further work.
               queueFlushed = toFlush.isEmpty();
          }
          if ( ! queueFlushed ){
               CurrentSession.performInsecurely( ( VoidOperation ) () -> {
                    if ( undoManager != null ){
                         XInternalUndoManager.Action action = undoManager.getLastAction();
                         // When the last undo action was an undo or redo, the swapped batch is not
                         // run and is not put back; it is only marked flushed.
                         if ( action != XInternalUndoManager.Action.UNDO
                              && action != XInternalUndoManager.Action.REDO ){
                              undoManager.performWithLastCommit( () -> processChanges( toFlush ) );
                         }
                         else{
                              queueFlushed = true;
                         }
                    }
                    else{
                         // With no undo manager, the batch runs directly rather than through
                         // performWithLastCommit.
                         processChanges( toFlush );
                    }
               } );
          }
     }

     /**
      * After this, flushQueue does nothing and registerPendingChange ignores new generators;
      * anything already queued is dropped.
      */
     public synchronized void shutDownNow(){
          shutDown = true;
          pendingChanges = new ArrayList<ICategoryItemGenerator>();
          queueFlushed = true;
     }

     protected void processChanges( List<ICategoryItemGenerator> changedCigs ){
          ITransaction t = TransactionManager.instance().begin();
          try{
               // Calculation is stopped while categories are rebuilt, and the finally block
               // restarts it even if an update throws.
               model.stopCalculation();
               try{
                    for ( ICategoryItemGenerator cig : changedCigs ){
                         logger.debug( "Processing {}", cig ); //$NON-NLS-1$
                         cig.updateCategory();
                    }
               }finally{
                    model.startCalculation();
               }
               // Set before the commit, so a failed commit still leaves the queue marked flushed.
               queueFlushed = true;
               TransactionManager.instance().commit( t );
          }catch ( OperationCanceledException oce ){
               TransactionManager.instance().rollback( t, oce );
               throw oce;
          }catch ( RuntimeException e ){
               logger.error( "Error flushing category item generator queue", e ); //$NON-NLS-1$
               TransactionManager.instance().rollback( t, e );
               throw e;
          }
     }

     public void registerPendingChange( ICategoryItemGenerator categoryItemGenerator ){         
          // The contains check means a generator that is already queued is added once, however
          // many times it is registered before a flush.
          if ( !shutDown && !pendingChanges.contains( categoryItemGenerator ) ){
               logger.debug( "Registering {}", categoryItemGenerator ); //$NON-NLS-1$
               // We do not register a pending change if we are in the midst of
               // an UNDO/REDO operation.
               XInternalUndoManager.Action action = undoManager == null ? null : undoManager.getLastAction();
               // A null undo manager gives a null action here, so the generator is queued as
               // normal.
               if ( action != XInternalUndoManager.Action.UNDO
                    && action != XInternalUndoManager.Action.REDO ){
                    // Pause undo until the model has stabilized.
                    if ( undoManager instanceof ModelUndoManager ) {
                         ( ( ModelUndoManager ) undoManager ).pauseUndoUntilStabilized(Messages.getString("CategoryItemGeneratorManager.WaitingMsg")); //$NON-NLS-1$
                    }

                    synchronized ( this ){
                         pendingChanges.add( categoryItemGenerator );
                    }
                    // With auto calculation off, no calculation run will end to trigger a flush,
                    // so the queue is flushed here.
                    if ( !model.isAutoCalculationOn() ){
                         flushQueue();
                    }
               }
          }
          // Logged for every call, including calls that are skipped because of shutdown, a
          // duplicate or an undo.
          logger.debug( "Registering change for {}", categoryItemGenerator.getCategory().getName() ); //$NON-NLS-1$
     }

     public void pendingChangeCompleted( ICategoryItemGenerator categoryItemGenerator ){
          logger.debug( "Changes complete for {}", categoryItemGenerator.getCategory().getName() ); //$NON-NLS-1$
     }

     /**
      * True while generators are queued or while a swapped batch has not finished processing.
      */
     public synchronized boolean areTherePendingChanges(){
          return !pendingChanges.isEmpty() || !queueFlushed;
     }

     public boolean isShutDown(){
          return shutDown;
     }
}
