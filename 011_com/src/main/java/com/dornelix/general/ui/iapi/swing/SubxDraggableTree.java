package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * JTree with support for drag-and-drop.
 */
public class SubxDraggableTree extends JTree {
	
	/**
	 * Creates a new JTree.
	 */
	public SubxDraggableTree() {
		super();
	}
	
	/**
	 * Creates a new JTree.
	 * @param newModel the model for the tree (should implement SubxDraggableTreeModel).
	 */
	public SubxDraggableTree(TreeModel newModel) {
		super(newModel);
	}
	
	@Override
	public void setModel(TreeModel newModel) {
		super.setModel(newModel);
		// This only runs for a SubxDraggableTreeModel. Any other model keeps the current transfer
		// handler, drag setting and drop mode.
		if (newModel instanceof SubxDraggableTreeModel) {
			// When the drag ends, the drag source reports the result to the handler. The handler
			// then notifies the model and puts the original node back if it is still detached.
			setTransferHandler(new XTreeTransferHandler(new DragSourceAdapter() {
				@Override
				public void dragDropEnd(DragSourceDropEvent dsde) {
					((XTreeTransferHandler) getTransferHandler()).dragDropEnd(dsde.getDropSuccess());
				}
			}));
			setDragEnabled(true);
			// ON mode gives a path as the drop location. canImport and importData turn that path
			// into a parent and child index themselves.
			setDropMode(DropMode.ON);
			try {
				// This listener only drives visual feedback. It adds to the drop target installed
				// by setTransferHandler.
				getDropTarget().addDropTargetListener(new DropTargetAdapter() {
					@Override
					public void dragExit(DropTargetEvent dte) {
						SubxDraggableTree.this.dragExit();
					}
					@Override
					public void dragOver(DropTargetDragEvent dtde) {
						SubxDraggableTree.this.dragOver(dtde.getLocation(), dtde.getDropAction());
					}
					@Override
					public void dropActionChanged(DropTargetDragEvent dtde) {
						SubxDraggableTree.this.dropActionChanged(dtde.getDropAction());
					}
					@Override
					public void drop(DropTargetDropEvent dtde) {
						// we handle by ourselves in the TransferHandler
					}				 
				});
			} catch (TooManyListenersException e) {
				// Checked exception from the API, rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void setCellRenderer(TreeCellRenderer x) {
		// Every non-null renderer is wrapped so rows can be drawn as a placeholder. Null is passed
		// through unwrapped.
		if (x != null) {
			super.setCellRenderer(new DraggingRenderer(x));
		} else {
			super.setCellRenderer(x);
		}
	}

	/**
	 * Called when the mouse is moved out of a drop target
	 */
	protected void dragExit() {
		// When the pointer leaves the tree, the placeholder is dropped. If the drag started here,
		// the original node reappears in its old place.
		removePlaceHolder();
		if (isDragSource) {
			restoreOriginalNode();
		}
	}

	/**
	 * Called when the drop action via the keyboard is changed so that the feedback
	 * can be updated appropriately.
	 * @param newAction the current drop action type: One of the values
	 * of the table in the class description for
	 * <code>DnDConstants</code>.
	 */
	protected void dropActionChanged(int newAction) {
		if (isDragSource) {
			// For a move, the placeholder stands in for the node, so the original is hidden. For
			// any other action, it is shown again.
			if (newAction == DnDConstants.ACTION_MOVE) {
				removeOriginalNode();
			} else {
				restoreOriginalNode();
			}
		}
	}

	/**
	 * Called when a drag source selects drop target.
	 */
	protected void dragOver(Point point, int action) {
		// this method intentionally left blank as a convenience for subclasses
		// that may want to override
	}

	/**
	 * Called immediately prior to the installation of an accepted drag.
	 * Restores the original node.
	 * @param action the action that will be taken.
	 */
	protected void willDrop(DropAction action) {
		// The original node is reinserted before acceptData runs, so the model sees it at its old
		// parent and index.
		restoreOriginalNode();
	}

	/**
	 * Called immediately after the installation of an accepted drag.
	 * Removes the placeholder and clears the original node.
	 * @param action the action taken.
	 * @param success true if the drag was successful
	 */
	protected void didDrop(DropAction action, boolean success) {
		removePlaceHolder();
		// Clearing these fields stops dragDropEnd from restoring the node a second time.
		originalNode = null;
		originalParent = null;
	}
	
	/**
	 * Returns true if dragging.
	 * @return true if drag/drop is underway.
	 */
	public boolean isDragging() {
		if (originalNode == null && placeHolder == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks if the given data flavor will be accepted by the tree.
	 * @param support the transfer support which will be examined.
	 * @return true if supported.  Default is to always return true.  Subclasses may wish to override as needed.
	 */
	public boolean canAcceptDrag(TransferHandler.TransferSupport support) {
		return true;
	}
	
	/**
	 * Indicates that a drag has been initiated.
	 */
	private transient boolean isDragSource = false;
	/**
	 * Node used as a placeholder for the new location of a dragged node.
	 */
	private Object placeHolder;
	/**
	 * Node that was originally selected.
	 */
	private Object originalNode;
	/**
	 * The original parent of the node.  Not valid if original node is null.
	 */
	private Object originalParent;
	/**
	 * The original index of the node.  Not valid if original node is null.
	 */
	private int originalIndex;

	/**
	 * Removes the place holder.
	 */
	private void removePlaceHolder() {
		if (getModel() instanceof SubxDraggableTreeModel) {
			SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
			if (placeHolder != null) {
				model.removeNodeFromParent(placeHolder);
				placeHolder = null;
			}
		}
	}

	/**
	 * Restores the original node in the model if it has been removed.
	 */
	private void restoreOriginalNode() {
		if (getModel() instanceof SubxDraggableTreeModel) {
			SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
			// A null parent means the node is detached. It is reinserted at the parent and index
			// recorded when the drag began.
			if (originalNode != null && model.getParent(originalNode) == null) {
				CurrentSession.performInsecurely(new VoidOperation() {
						@Override
						public void execute() {
							model.insertNodeInto(originalNode, originalParent, originalIndex);
						}
					});
			}
		}
	}
	
	/**
	 * Removes the original node from the model.  As the placeholder represents it.
	 */
	private void removeOriginalNode() {
		if (getModel() instanceof SubxDraggableTreeModel) {
			SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
			// The parent check makes repeated calls harmless.
			if (originalNode != null && model.getParent(originalNode) != null) {
				model.removeNodeFromParent(originalNode);
			}
		}		
	}

	/**
	 * Updates the visual feedback to indicate allowed actions.
	 * @param parent the parent component in which the drop can occur
	 * @param index the index at which the drop could occur
	 * @param source the source of the drop
	 * @param operation the operation type which will be used for the drop
	 * @param accepting flag indicating if drop would be accepted.
	 */
	private void showFeedback(final Object parent, int index, final Transferable source, final DropAction operation, boolean accepting) {
		// When the drop is not accepted, nothing changes, so an existing placeholder stays where
		// it was last shown.
		if (accepting) {
			CurrentSession.performInsecurely(new VoidOperation() {
					@Override
					public void execute() {
						Object pParent;
						SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
						if (placeHolder == null) {
							int newIndex = index;
							placeHolder = model.createPlaceHolderNode(source, operation);
							if (placeHolder != null) {
								// The original is removed only for a move, and only while it is
								// still attached.
								if (originalNode != null && operation == DropAction.Move && model.getParent(originalNode) != null) {
									// We only really remove 1 in case of a MOVE.  The place holder will act as the actual
									// act of removals.
									if (newIndex > model.getIndexOfChild(model.getParent(originalNode), originalNode)) {
										newIndex--;
									}
									removeOriginalNode();
								}
								// If the model returns no placeholder, nothing is inserted, and
								// the next canImport call tries to create one again.
								model.insertNodeInto(placeHolder, parent, newIndex);
							}
						} else if ((pParent = model.getParent(placeHolder)) != null) {
							// The placeholder is moved only when its parent or index changes,
							// which avoids model events on every dragOver.
							if (pParent != parent || model.getIndexOfChild(pParent, placeHolder) != index) {
								model.removeNodeFromParent(placeHolder);
								// Removing the placeholder from the same parent shortens that
								// parent by one, so the index is clamped. For example, 4 children
								// including the placeholder and index 4 leaves 3 children, so it
								// is inserted at 3.
								model.insertNodeInto(placeHolder, parent, Math.min(index, model.getChildCount(parent)));
							}
						} else {
							// the placeholder is detached, insert it at the target location
							model.insertNodeInto(placeHolder, parent, index);
						}
					}
				});
		}
	}

	/**
	 * Creates a drag image for the given path.
	 * @param path the path of the content being dragged.
	 * @return the icon which can be used as a drag image.
	 */
	protected Image createDragImage(TreePath path) {
		Rectangle rect = getPathBounds(path);
		BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		// print paints the whole tree. The shift puts the dragged row's bounds at the image
		// origin, so only that row lands in the image.
		g.translate(-rect.x, -rect.y);
		g.setColor(Color.white);
		g.fillRect(0, 0, rect.width, rect.height);
		print(g);
		g.dispose();
		return image;
	}
	/**
	 * Interface for implements that want custom automatic editing abilities.
	 */
	public interface IAutoEditable {
		/**
		 * Replaces the current selection with the given contents and selects it.
		 * @param newValue the new value to show.
		 */
		public void replaceSelection(String newValue);
	}
	/**
	 * Subclass of TransferHandler specifically to drag tree nodes.  It renders the drag
	 * object as an image of the node, and supports moving via a placeholder node.
	 */
	@SuppressWarnings("synthetic-access")
	private class XTreeTransferHandler extends SubxTransferHandler {
		
		XTreeTransferHandler(DragSourceListener newDragSourceAdapter) {
			super(newDragSourceAdapter);
		}
		@Override
		public Transferable createTransferable(JComponent c) {
			if (getModel() instanceof SubxDraggableTreeModel) {
				// This is set whenever the model type matches, even if no transferable is built
				// below.
				isDragSource = true;
				TreePath[] paths = getSelectionPaths();
				// Only a single selected node can be dragged. Other selections fall back to the
				// default transferable.
				if (paths != null && paths.length == 1) {
					final SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
					Object node = paths[0].getLastPathComponent();
					if (model.canDrag(node)) {
						originalNode = node;
						originalParent = model.getParent(originalNode);
						// The parent and index are recorded before any removal, so
						// restoreOriginalNode can put the node back exactly.
						originalIndex = model.getIndexOfChild(originalParent, originalNode);
						dragIcon = createDragImage(paths[0]);
						model.dragBegun();
						// These methods read the tree's originalNode field on each call, not the
						// local node.
						return new Transferable() {
							/**
							 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
							 */
							public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
								Object data = model.getDataForNode(originalNode, flavor);
								if (data == null) {
									// The model returns null for a flavor it cannot supply. The
									// Transferable contract reports that as
									// UnsupportedFlavorException.
									throw new UnsupportedFlavorException(flavor);
								}
								return data;
							}
							/**
							 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
							 */
							public DataFlavor[] getTransferDataFlavors() {
								return model.getDataFlavorsFor(originalNode);
							}
							/**
							 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
							 */
							public boolean isDataFlavorSupported(DataFlavor flavor) {
								return ArrayUtilities.contains(model.getDataFlavorsFor(originalNode), flavor);
							}				 
						};
					}
				}
			}
			return super.createTransferable(c);
		}
		/**
		 * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
		 */
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}
			JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
			if (getModel() instanceof SubxDraggableTreeModel && canAcceptDrag(support)) {
				SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
				int index = location.getChildIndex();
				Object parent;
				TreePath path = location.getPath();
				// A drop on empty space appends to the root.
				if (path == null) {
					parent = getModel().getRoot();
					index = model.getChildCount(parent);
				} else {
					parent = location.getPath().getLastPathComponent();
					// A node that allows children takes the drop as its first child. For a leaf,
					// the drop goes into the leaf's parent at the leaf's index. For example, a
					// leaf at index 3 gives index 3, which pushes the leaf to 4.
					if (model.getAllowsChildren(parent)) {
						index = 0;
					} else {
						Object node = parent;
						parent = model.getParent(node);
						index = model.getIndexOfChild(parent, node);
					}
				}
				DropContext dc = new DropContext(support, parent, index, XDropContext.DragEventType.DragOver);
				// Non-drop imports, such as paste, are rejected before the drop location is read.
				// showFeedback changes nothing when accept is false.
				boolean accept = ((SubxDraggableTreeModel) getModel()).canAcceptData(dc);
				showFeedback(parent, index, support.getTransferable(), dc.getDropAction(), accept);
				return accept;
			}
			return false;
		}
		/**
		 * @see javax.swing.TransferHandler#importData(javax.swing.TransferHandler.TransferSupport)
		 */
		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			boolean success = false;
			JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
			if (getModel() instanceof SubxDraggableTreeModel) {
				SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
				DropContext dc= null;
				int index = location.getChildIndex();
				Object parent; 
				// A placeholder already marks the target, and its position includes the move
				// adjustment made in showFeedback. It is read before willDrop can change sibling
				// indexes.
				if (placeHolder != null) {
					parent = model.getParent(placeHolder);
					index = model.getIndexOfChild(parent, placeHolder);
				} else {
					TreePath path = location.getPath();
					if (path == null) {
						parent = model.getRoot();
						index = model.getChildCount(parent);
					} else {
						parent = location.getPath().getLastPathComponent();
						if (model.getAllowsChildren(parent)) {
							index = 0;
						} else {
							Object node = parent;
							parent = model.getParent(parent);
							index = model.getIndexOfChild(parent, node);
						}
					}
				}
				dc = new DropContext(support, parent, index, XDropContext.DragEventType.Drop);
				boolean drop = ((SubxDraggableTreeModel) getModel()).canAcceptData(dc);
				try {
					// The original must be back in place before the model applies the drop.
					willDrop(dc.getDropAction());
					if (drop) {
						success = ((SubxDraggableTreeModel) getModel()).acceptData(dc);
					}
				} finally {
					// didDrop runs even when acceptData throws or the drop is refused, so the
					// placeholder is always removed.
					didDrop(dc.getDropAction(), success);
				}
			} else {
				success = super.importData(support);
			}
			return success;
		}
		
		/**
		 * Clears the drag item and any properties.
		 * @param success true if the drag/drop was successful.
		 */
		public void dragDropEnd(boolean success) {
			if (getModel() instanceof SubxDraggableTreeModel) {
				SubxDraggableTreeModel model = (SubxDraggableTreeModel) getModel();
				if (isDragSource) {
					// Only the tree that started the drag reports the end to the model.
					model.dragEnded(success);
				}
				// After a cancelled or refused move, the node may still be detached. It is put
				// back here.
				if (originalNode != null) {
					// restore the original node if it is still detached.
					restoreOriginalNode();
					originalNode = null;
					originalParent = null;
				}
				dragIcon = null;
			}
		}
		/**
		 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
		 */
		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY | TransferHandler.MOVE;
		}
		/**
		 * Computes the actual drag icon.
		 * @see javax.swing.TransferHandler#getDragImage()
		 */
		@Override
		public Image getDragImage() {
			if (dragIcon == null) {
				TreePath path = getSelectionPath();
				if (path == null && selectedPath == null) {
					return null;
				}
				dragIcon = createDragImage(path);
			}
			return dragIcon;
		}
		/**
		 * @see javax.swing.TransferHandler#computeImageOffset(javax.swing.JComponent, java.awt.event.InputEvent)
		 */
		@Override
		protected Point computeImageOffset(JComponent c, InputEvent e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				// The event may come from a child component, so the point is converted into tree
				// coordinates.
				Point mouseLoc = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), SubxDraggableTree.this);
				TreePath path = getSelectionPath();
				if (path == null) {
					return new Point(0, 0);
				}
				Rectangle rect = getPathBounds(path);
				// The offset is the row's top-left corner relative to the pointer. For example, a
				// row at (20,40) and a mouse at (35,48) give (-15,-8).
				return new Point(rect.x - mouseLoc.x, rect.y - mouseLoc.y);
			} else {
				return super.computeImageOffset(c, e);
			}
		}

		private transient TreePath selectedPath;

		private transient Image dragIcon;
	}

	/**
	 * Renderer that shows the dragged item using a placeholder.
	 */
	private class DraggingRenderer extends DefaultTreeCellRenderer {

		/**
		 * @param actual the base renderer to extend.
		 */
		DraggingRenderer(TreeCellRenderer actual) {
			this.actualRenderer = actual;
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The wrapper is shared by all rows, so any previous child is cleared before each row
			// is built.
			setBackground(tree.getBackground());
			removeAll();
			// While a placeholder exists, no row is drawn as selected or focused, except the
			// dragged node, which is forced to look selected.
			if (placeHolder != null) {
				selected = false;
				hasFocus = false;
			}
			if (value == originalNode) {
				selected = true;
			}
			// Only the placeholder row is drawn as a filled block instead of its renderer
			// component.
			visible = placeHolder != value;
			rendererComponent = (JComponent) actualRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			add(rendererComponent);
			return this;
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getPreferredSize()
		 */
		@Override
		public Dimension getPreferredSize() {
			// The size is cached so the placeholder row reuses the last size measured for a real
			// row.
			if ((lastPreferredSize == null) || visible) {
				if (rendererComponent != null) {
					lastPreferredSize = rendererComponent.getPreferredSize();
				} else {
					lastPreferredSize = super.getPreferredSize();
				}
			}
			return lastPreferredSize;
		}

		/**
		 * Paints the placeholder as a filled drop-cell background.
		 * @see javax.swing.tree.DefaultTreeCellRenderer#paint(java.awt.Graphics)
		 */
		@Override
		public void paint(Graphics g) {
			if (visible && rendererComponent != null) {
				rendererComponent.paint(g);
			} else {
				// Some look and feels do not define this key, so a highlight derived from the
				// background is used instead.
				Color bColor = UIManager.getColor("Tree.dropCellBackground");
				if (bColor == null) {
					bColor = ColorUtilities.highlitColor(getBackground());
				}
				g.setColor(bColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}

		/**
		 * @see javax.swing.JLabel#setBounds(int, int, int, int)
		 */
		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			if (rendererComponent != null) {
				// The wrapped component fills the whole wrapper.
				rendererComponent.setBounds(0, 0, width, height);
			}
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			return rendererComponent.getToolTipText(event);
		}
		
        private Dimension lastPreferredSize;
        private TreeCellRenderer actualRenderer;
        private JComponent rendererComponent;
        private boolean visible = true;

	}
	
	/**
	 * Implementation of the XTreeDropContext interface.
	 */
	private static class DropContext implements SubxDraggableTreeModel.XTreeDropContext {
		
		/**
		 * Creates a new context.
		 * @param newTransferSupport the support from the JTree
		 * @param newParent the parent on which the drop will be done.
		 * @param newIndex the index where the drop would be done.
		 * @param newEvent the drag event type (DragOver, Drop, etc)
		 */
		DropContext(TransferHandler.TransferSupport newTransferSupport, Object newParent, int newIndex, XDropContext.DragEventType newEvent) {
			transferSupport = newTransferSupport;
			parent = newParent;
			index = newIndex;
			event = newEvent;
		}


		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#getTransferable()
		 */
		public Transferable getTransferable() {
			return transferSupport.getTransferable();
		}
		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#getDropAction()
		 */
		public DropAction getDropAction() {
			return DropAction.getOperation(transferSupport.getDropAction());
		}
		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#setDropAction(com.dornelix.general.ui.api.dnd.DropAction)
		 */
		public void setDropAction(DropAction action) {
			if (action == null) {
				throw new IllegalArgumentException("Action cannot be null");
			}
			transferSupport.setDropAction(action.getAction());
		}

		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#getComponent()
		 */
		public Component getComponent() {
			return transferSupport.getComponent();
		}

		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#getLocation()
		 */
		public Point getLocation() {
			return transferSupport.getDropLocation().getDropPoint();
		}

		/**
		 * @see SubxDraggableTreeModel.XTreeDropContext#getIndex()
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * @see SubxDraggableTreeModel.XTreeDropContext#getParent()
		 */
		public Object getParent() {
			return parent;
		}

		/**
		 * @see com.dornelix.general.ui.api.dnd.XDropContext#getDragEvent()
		 */
		public XDropContext.DragEventType getDragEvent() {
			return event;
		}

		private TransferHandler.TransferSupport transferSupport;
		private int index;
		private Object parent;
		private XDropContext.DragEventType event;

	}
	
	/**
	 * Expands all nodes in the tree.
	 */
	public void expandAll() {
		// The row count is read on every pass. Rows revealed by expanding are reached later, so
		// nested nodes expand too.
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	/**
	 * Collapses all nodes in the tree.
	 */
	public void collapseAll() {
		// Collapsing a row removes the rows after it. Walking backwards keeps the indexes of rows
		// not yet visited valid.
		for (int i = getRowCount()-1; i >= 0; i--) {
			collapseRow(i);
		}
	}
	/**
	 * Returns the edit status for a particular row.  Default is the value of isEditable at present.
	 * @param path the path to a node.
	 * @return true if editable.
	 */
	protected boolean canEdit(TreePath path) {
		return isEditable();
	}
	/**
	 * Starts edits if applicable.
	 * @see javax.swing.JComponent#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Typing starts editing only with an IAutoEditable editor, no edit in progress, exactly
		// one selected path, and canEdit allowing it.
		if (getCellEditor() instanceof IAutoEditable && !isEditing() && getSelectionModel().getSelectionCount() == 1 && canEdit(getSelectionModel().getSelectionPath())) {
			if (KeyboardUtilities.shouldBeginEdit(e)) {
				TreePath path = getSelectionPath();
				// The editor must be started first, so it exists before replaceSelection is
				// called.
				startEditingAtPath(path);
				String editorInitialValue;
				// F2 on a named node starts from its current name. Any other key starts from the
				// typed character.
				if (e.getKeyCode() == KeyEvent.VK_F2 && path.getLastPathComponent() instanceof IHasName.Single) {
					editorInitialValue = ((IHasName.Single) path.getLastPathComponent()).getName();
				} else {
					editorInitialValue = String.valueOf(e.getKeyChar());
				}
				((IAutoEditable) getCellEditor()).replaceSelection(editorInitialValue);
				return true;
			}
		}		
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	
	/**
	 * Scrolls the specified path directly to the visible area of the <code>JTree</code>.
	 * The path is expanded if it exists.
	 * <p>Normally, it would be completely visible.  However, the entire visible part
	 * is horizontally scrolled, as you almost always want the indent of the hierarchy to be
	 * visible, along with some of the path as shown by the default.</p>
	 * <p>If the path points to a TreePath that has a visible parent that is
	 * not expanded, the closest visible parent will become expanded but not
	 * scrolled to.</p>
	 * @param path the <code>TreePath</code> to make visible
	 * @see #makeVisible
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void scrollPathToVisible(TreePath path) {
		if (path != null) {
			makeVisible(path);
			Rectangle r = getPathBounds(path);

			if (r != null) {
				// Setting x to 0 keeps the left edge, including the hierarchy indent, in view.
				r.x = 0;
				scrollRectToVisible(r);
				if (accessibleContext != null) {
					((JTree.AccessibleJTree)accessibleContext).fireVisibleDataPropertyChange();
				}
			}
		}
	}

}
