package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.Messages;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class AxisCategoryDropTarget 
	implements 
		IDropTargetHandler<AbstractCategoryTileContainer<?> > 
{
	private AbstractCategoryTileContainer<?> target;
	/**
	 * Per-drag state. original is the tile being dragged. ghost is the placeholder tile inserted
	 * into the target while hovering. dragExit and acceptDrop both clear them.
	 */
	private transient AbstractCategoryTileComponent original;
	private transient AbstractCategoryTileComponent ghost;
	
	/**
	 * {@inheritDoc}
	 */
	public boolean acceptDrop(final XDropContext context) {
		Component component = context.getComponent();
		final Transferable t = context.getTransferable();
		final DropAction operation = context.getDropAction();
		Point location = context.getLocation();
		
		try {
			
			if(!t.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)){
				return false;
			}

			try {
				final QCategoryTile.CategoryTransferable categoryTransferable = (QCategoryTile.CategoryTransferable)t.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);

				boolean canMoveOrLink = target.canMoveOrLink(categoryTransferable,operation, location);
				boolean canCopy = target.canCopy(categoryTransferable, operation, location);
	
				final Point point = SubxSwingUtilities.convertPoint(component, location, target);
				final int index = target.calculateCategoryDropIndex(point, categoryTransferable.getCategory());

				// A copy needs canCopy. Every other action, move or link, needs canMoveOrLink.
				if(operation==DropAction.Copy && canCopy || 
				  (operation!=DropAction.Copy && canMoveOrLink)){
					
					// The ghost is handed to the async task and the field is cleared, so the
					// finally block below does not remove it. The ghost stays in place until
					// done() removes it after the drop has run.
					final AbstractCategoryTileComponent tile = ghost;
					ghost=null;
					String name = (operation == DropAction.Copy?Messages.getString("AbstractCategoryTileContainer_Copy"):Messages.getString("AbstractCategoryTileContainer_Move")) + //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("AbstractCategoryTileContainer_Category"); //$NON-NLS-1$
					
					// perform the drop as an async task; the ghost tile is removed once it is done
					AsyncUtilities.run(target, name, new AbstractVoidAsyncTask() {
						@Override
						protected void execute() throws Exception {
							target.drop(categoryTransferable,operation,
									point, index);
						}
						@Override
						public void done() {
							if(tile!=null){
								target.remove(tile);
								target.repaint();
								tile.unwire();
							}
						}
					});

					return true;
				}
			} catch(Exception ioe) {
				// Do nothing
			}
		} finally {
			// If the drop was not scheduled, this removes the ghost from the target. Its old
			// bounds are repainted before removal.
			if (ghost!=null) {
				target.repaint(ghost.getBounds());
				target.remove(ghost);
				ghost.unwire();
				ghost=null;
				if (original != null) {
					original.setVisible(true);
				}
			}
			original = null;
		}

		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	public void dragExit(XDropContext context) {
		if(ghost!=null){
			target.repaint(ghost.getBounds());
			target.remove(ghost);
			ghost.unwire();
			ghost=null;
		}
		if (original != null) {
			original.setVisible(true);
		}
		original = null;
	}


	/**
	 * {@inheritDoc}
	 */
	public DataFlavor getPreferredDataFlavor() {
		return AbstractCategoryTileComponent.cCategoryTileFlavor;
	}


	/**
	 * {@inheritDoc}
	 */
	public void setTarget(AbstractCategoryTileContainer<?> target) {
		this.target = target;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean supportsFlavor(DataFlavor flavor) {
		return AbstractCategoryTileComponent.cCategoryTileFlavor.match(flavor);
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean updateDrag(XDropContext context) {
		DropAction operationReturned = DropAction.None;
		Component comp = context.getComponent();
		Transferable t = context.getTransferable();
		DropAction action = context.getDropAction();
		Point loc = context.getLocation();

		switch(context.getDragEvent()) {
			case DragEnter:
				operationReturned = dragEnter(t, comp, loc,action);
				break;
			case DragOver:
				operationReturned = dragOver(t, comp, loc,action);
				break;
			case DropActionChange:
				if (dropActionChanged(t, comp, loc,action))
					operationReturned = action;
				break;

		}
		// Any action other than None accepts the drag. For DropActionChange, the requested action
		// is passed back unchanged when the flavor is supported.
		if(operationReturned!=DropAction.None)
			return true;
		
		return false;
	}


	/**
	 * Drag enter default behaviour
	 * @param t
	 * @param comp
	 * @param loc
	 * @param action
	 * @return the drop action to use
	 */
	protected DropAction dragEnter(Transferable t, Component comp, Point loc, DropAction action) {
		try {
            QCategoryTile.CategoryTransferable ct = (QCategoryTile.CategoryTransferable)t.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);
	        original = (AbstractCategoryTileComponent)ct.getOriginalTile();
	        // a move or link of a category from a different model becomes a copy
	        if( (action==DropAction.Move || action==DropAction.Link) &&
	            original.getCategory().getModel()!=((QCategoryAxis)(target.getAxis())).getMatrix().getModel()) {
	        	action = DropAction.Copy;
	        }
	        return action;
		} catch (Exception e) {
			return DropAction.None;
		}
	}


	/**
	 * Drag over default behaviour
	 * @param t
	 * @param comp
	 * @param loc
	 * @param operation
	 * @return the drop action to use
	 */
	protected DropAction dragOver(Transferable t, Component comp, Point loc, DropAction operation) {
		QCategoryTile.CategoryTransferable ct; 

		// An unsupported flavor means no drop. The hidden original is shown again so it does not
		// stay invisible.
		if(!t.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)){
			// restore the original tile
			if(original!=null)
				original.setVisible(true);
			return DropAction.None;
		}

		loc = SubxSwingUtilities.convertPoint(comp, loc, target);
		
		try {
			ct = (QCategoryTile.CategoryTransferable)t.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);
			boolean canMoveOrLink = target.canMoveOrLink(ct, operation, loc);
			boolean canCopy = target.canCopy(ct, operation, loc);

			/* if we can't do the operation we were invited to do, politely decline
			 */
			if( ! ((operation!=DropAction.Copy && canMoveOrLink) || (operation==DropAction.Copy && canCopy))) {
				if(original!=null)
					original.setVisible(true);
				return DropAction.None;
			}

			// work out properly where we insert this tile
			AbstractCategoryTileComponent newOriginal = (AbstractCategoryTileComponent)ct.getOriginalTile();

			// The ghost is created once per drag from the dragged tile's category and reused on
			// later drag-over events.
			if(ghost==null)
				ghost = target.createTileForCategory(newOriginal.getCategory(), true);

			int newIndex = target.calculateCategoryDropIndex(loc, ct.getCategory());

			// Counts visible components up to and including the ghost, starting at -1 so the first
			// visible one is 0. Visible, hidden, ghost gives 1. If the ghost is not yet a child,
			// the result is the last visible index.
			int existingIndex = -1;

			// find the ghost's current position among the visible tiles
			for (int c=0; c<target.getComponentCount(); c++) {
				Component result = target.getComponent(c);

				if(result.isVisible()) {
					existingIndex++;
				}
				
				if(result==ghost)
					break;
			}
						
			// The ghost is only added when it is not yet a child, or moved when its slot changes,
			// so most drag-over events skip the revalidate and repaint.
			if (existingIndex!=newIndex || ghost.getParent()==null) {
				if (ghost.getParent()!=null) {
					target.remove(ghost);
				}
				target.add(ghost,newIndex);
				target.revalidate();
				target.repaint();
			}

			// work out if we should show the drag tile as a link
			boolean forceLink = operation!=DropAction.Copy && target.canLink(ghost.getCategory());
			
			// the original stays visible when linking or copying
			newOriginal.setVisible(forceLink || operation==DropAction.Copy);
			
			newOriginal.forceLinked(forceLink);
			ghost.forceLinked(forceLink);

			ghost.setVisible(true);
			
			// When a link is forced, Link is reported instead of the requested move.
			return forceLink?DropAction.Link:operation;
		} catch (Exception e) {
			if(original!=null)
				original.setVisible(true);
			return DropAction.None;
		}

	}
	
	/**
	 *
	 * @param t
	 * @param comp
	 * @param loc
	 * @param action
	 * @return whether the transferable supports the category tile flavor
	 */
	protected boolean dropActionChanged(Transferable t, Component comp, Point loc, DropAction action) {
		if (t.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)) {
			return true;
		}
		return false;
	}
	
}
