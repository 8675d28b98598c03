/*
 * Shows a model document's aggregated data sources in a Swing tree and makes the pane the action
 * context for whatever is selected in it. For every node below the hidden root, the children, leaf
 * state, label, rendering and field provider come from a per-source browser, which getBrowser
 * fetches from the registry once and caches. Each tree selection change is wrapped in a
 * DataSourceTreeSelection and stored in selection, and update then refreshes the add and remove
 * actions and notifies context listeners and the frame. Dragging exports fields as a FieldList,
 * and copy and paste move a data source through the application clipboard as XML. setup assigns
 * the manager, the frame and the tree that the rest of the pane reads.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IHasSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.api.IDataSourceBrowser;
import com.sytalin.aggregation.ui.api.IProvidesFields;
import com.sytalin.aggregation.ui.internal.wizard.AggregatedDataSourceWizard;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.dnd2.IDragSource;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.AsynchronousTree;
import com.dornelix.general.ui.iapi.swing.SimpleTreeModel;

import java.awt.BorderLayout;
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
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Both a tool pane and an action context: interface lookups, transactions and operations are
 * answered from the current tree selection, the last projected view and the owning frame.
 */
public class DataSourcePane extends AbstractToolPane implements IActionContextChild, ContextSource {

	
    /**
     * Data source tree
     */
    private class DataSourceTree extends AsynchronousTree implements IDragSource {
        /**
         * Created lazily by getSelectionListener and installed only once by setUI.
         */
        private MouseListener selectionListener;

        /**
         * Set when a plain left press lands on a path that is already selected. The press is
         * consumed so a multi-selection survives for dragging, and mouseReleased then narrows the
         * selection to this path. exportDone clears it, so a release that ends a drag leaves the
         * selection unchanged.
         */
        protected TreePath ignoredPath = null;

        /**
         * One shared adapter, so repeated calls return the same listener instance.
         */
        private MouseListener getSelectionListener() {
            if (selectionListener == null) {
                selectionListener = new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        // handle non-left button
                        if (!SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                            // A single click with a non-left button selects the row under the
                            // pointer, so the context menu acts on that row. A click on empty
                            // space leaves the selection unchanged.
                            Point p = e.getPoint();
                            TreePath path = DataSourceTree.this.getPathForLocation(p.x, p.y);

                            if (path != null) {
                                DataSourceTree.this.setSelectionPath(path);
                                DataSourceTree.this.requestFocus();
                            }
                        }
                        // also handle already selected left button
                        else if (SwingUtilities.isLeftMouseButton(e)
                            && e.getClickCount() == 1 && !e.isControlDown() && !e.isShiftDown() && !e.isMetaDown()) {
                            // Only a bare single left click is handled here. Ctrl, Shift and Meta
                            // clicks keep their normal multi-selection behaviour.
                            TreePath path = DataSourceTree.this.getPathForLocation(e.getX(), e.getY());

                            // Consuming the press keeps the whole current selection; the narrowing
                            // to this path is deferred to mouseReleased.
                            if (DataSourceTree.this.getSelectionModel().isPathSelected(path)) {
                                DataSourceTree.this.ignoredPath = path;
                                e.consume();
                            }
                        }
                    }

                    // Completes the deferred click: if no drag cleared ignoredPath, the selection
                    // collapses to the clicked path.
                    public void mouseReleased(MouseEvent e) {
                        if (DataSourceTree.this.ignoredPath != null) {
                            DataSourceTree.this.setSelectionPath(DataSourceTree.this.ignoredPath);
                            DataSourceTree.this.ignoredPath = null;
                        }
                    }
                };
            }
            return selectionListener;
        }

        /**
         * Tree Model
         */
        private final class DataSourceTreeModel extends SimpleTreeModel.Model implements IDataSourceBrowser.TreeContext {

            /**
             * Sentinel node for the hidden top level; its children are the manager's data sources,
             * sorted by label.
             */
            Root root;

            private DataSourceTreeModel() {
                root = new Root();
            }

            /**
             * Children below the root are delegated to the browser of the node's own data source.
             * Nodes that are neither the root nor IHasSource report no children.
             */
            public List<? extends Object> getChildrenOf(Object parent) {
                if (parent == root) {
                    return root.getChildren();
                }
                else if (parent instanceof IHasSource) {
                    return getBrowser(((IHasSource) parent).getSource()).getChildren((IHasSource) parent);
                }
                else {
                    return Collections.emptyList();
                }
            }

            /**
             * The root and unknown node types are never reported as leaves; leaf state of
             * IHasSource nodes is decided by their browser.
             */
            public boolean isLeaf(Object parent) {
                if (parent == root) {
                    return false;

                }
                else if (parent instanceof IHasSource) {
                    return getBrowser(((IHasSource) parent).getSource()).isLeaf((IHasSource) parent);
                }
                else {
                    return false;
                }
            }

            public Object getRoot() {
                return root;
            }

            /**
             * Browsers may call this from any thread, so the model change event is always fired on
             * the event dispatch thread, either directly or via invokeLater.
             */
            public void treeChanged() {
                if (SwingUtilities.isEventDispatchThread()) {
                    notifyTreeChanged();
                }
                else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            notifyTreeChanged();
                        }
                    });
                }
            }

            /**
             * Renaming a data source runs setLabel as a named undoable operation through the
             * frame. Edits to any other node fall back to the default model handling.
             */
            public void setModelValue(final Object node, final Object value) {
                if (node instanceof IAggregatedDataSource) {
                    modelFrame.perform(Messages.getString("DataSourcePane_SetLabel"), new VoidOperation() { //$NON-NLS-1$
                        public void execute() {
                            ((IAggregatedDataSource) node).setLabel(value.toString());                            
                        }
                    });
                }
                else {
                    super.setModelValue(node, value);
                }                              
            }
        }

        /**
         * Tree cell renderer
         */
        private final class DataSourceRenderer extends DefaultTreeCellRenderer {
            /**
             * IHasSource nodes are drawn by their browser's renderer. Any other value, such as the
             * root, gets the default label renderer.
             */
            @Override
            public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                if (value instanceof IHasSource) {
                    return getBrowser(((IHasSource) value).getSource()).getTreeCellRendererComponent(
                        tree, value, sel, expanded, leaf, row, hasFocus);
                }
                else {
                    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                    return this;
                }
            }
        }

        /**
         * Editor based on custom cell renderer
         */
        private class DataSourceEditor extends DefaultTreeCellEditor {

            /**
             * Uses the same renderer type as the tree, so the icon offset it measures matches what
             * is drawn.
             */
            DataSourceEditor() {
                super(DataSourceTree.this, new DataSourceRenderer(), new DefaultCellEditor(new JTextField()));
            }

            /**
             * The offset is the icon-to-text gap plus the icon width, minus 3. With a gap of 4 and
             * a 16-pixel icon it is 17, so the text field is placed 17 pixels right of the row
             * bounds. Without a renderer there is no icon and the offset is 0.
             */
            protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
                if (renderer != null) {
                    // The cast requires a JLabel; the default branch of DataSourceRenderer returns
                    // itself, and a DefaultTreeCellRenderer is a JLabel.
                    JLabel component = (JLabel) renderer.getTreeCellRendererComponent(
                        tree, value, isSelected, expanded, leaf, row, true);
                    editingIcon = component.getIcon();

                    if (editingIcon != null) {
                        offset = component.getIconTextGap() + editingIcon.getIconWidth() - 3;
                    }
                    else {
                        offset = component.getIconTextGap() - 3;
                    }
                }
                else {
                    editingIcon = null;
                    offset = 0;
                }
            }

            /**
             * A null event or a non-tree source, as from startEditingAtPath in processKeyBinding
             * or a menu command, is always editable and edits the selected row.
             */
            public boolean isCellEditable(EventObject event) {
                // if event is null then the editor was called via menu or other method
                if (event == null || !(event.getSource() instanceof JTree)) {
                    lastRow = tree.getRowForPath(tree.getSelectionPath());
                    return true;
                }

                setTree((JTree) event.getSource());

                // By mouse, only a double click on a data source node can start editing; single
                // clicks and other node types never do.
                if (event instanceof MouseEvent && ((MouseEvent) event).getClickCount() >= 2) {
                    TreePath path = tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());

                    if (path != null && path.getLastPathComponent() instanceof IAggregatedDataSource) {
                        lastRow = tree.getRowForPath(path);
                        Object value = path.getLastPathComponent();
                        boolean isSelected = tree.isRowSelected(lastRow);
                        boolean expanded = tree.isExpanded(path);
                        TreeModel treeModel = tree.getModel();
                        boolean leaf = treeModel.isLeaf(value);
                        determineOffset(tree, value, isSelected, expanded, leaf, lastRow);

                        // With bounds.x 40 and offset 17, a double click at x 50 (on the icon) is
                        // refused, while one at x 60 (on the text) starts editing.
                        Rectangle bounds = tree.getPathBounds(path);

                        if (((MouseEvent) event).getX() > bounds.x + offset) {
                            return true;
                        }

                        return false;
                    }
                }

                return false;
            }

            /**
             * Called right after editing starts, so the typed character or the current label
             * replaces any preselected text in the field.
             */
            public void replaceSelection(String text) {
                ((JTextField) ((DefaultCellEditor) realEditor).getComponent()).replaceSelection(text);
            }
        }


        /**
         * TreeSelectionModel. Limits a multiple selection to sibling fields.
         */
        private class TreeSelectionModel extends DefaultTreeSelectionModel {

            /**
             * A new path is accepted only if it shares the parent of the first selected path and
             * both that path and the new one end in an IAggregationField. For example, with field
             * A of table T selected, adding field B of T passes, while adding a field of another
             * table or any data source node fails. An empty current selection, or no new paths,
             * always passes.
             */
            protected boolean canPathsBeAdded(TreePath[] paths) {
                if (paths == null || paths.length == 0 || selection == null || selection.length == 0) {
                    return true;
                }

                TreePath parent = selection[0].getParentPath();
                Object ref = selection[0].getLastPathComponent();

                for (TreePath path : paths) {
                    if (!parent.equals(path.getParentPath())) {
                        return false;
                    }

                    if (!isCompatibleObject(ref, path.getLastPathComponent())) {
                        return false;
                    }
                }

                return super.canPathsBeAdded(paths);
            }

            /**
             * True only when both are aggregation fields, so a selected non-field node blocks
             * every addition to the selection.
             */
            private boolean isCompatibleObject(Object ref, Object testObject) {

                // compare ref to testObject
                if (ref instanceof IAggregationField && testObject instanceof IAggregationField) {
                    return true;
                }
                else {
                    return false;
                }

            }

            /**
             * Rejected additions are dropped silently and the current selection stays as it was.
             */
            public void addSelectionPaths(TreePath[] paths) {
                if (canPathsBeAdded(paths)) {
                    super.addSelectionPaths(paths);
                }
            }

            /**
             * A single path always replaces the selection, so clicking any node starts a fresh
             * selection. A null array or several paths are checked against the existing selection
             * first; null passes the check and clears it.
             */
            public void setSelectionPaths(TreePath[] pPaths) {
            	// only call the canPathsBeAdded method unless there is exactly one element in pPaths
            	if(pPaths == null || pPaths.length != 1) {
            		if(canPathsBeAdded(pPaths)) {
            			super.setSelectionPaths(pPaths);
            		}
            	}
            	else { // only one element is being added
            		super.setSelectionPaths(pPaths);
            	}
            }
        }


        DataSourceTreeModel dataSourceTreeModel;

        /**
         * The hidden root makes data sources appear as the top-level rows. Discontiguous selection
         * is allowed but filtered by TreeSelectionModel to sibling fields.
         */
        public DataSourceTree() {
            dataSourceTreeModel = new DataSourceTreeModel();

            setModel(new SimpleTreeModel(dataSourceTreeModel));
            setRootVisible(false);
            setShowsRootHandles(true);
            setCellRenderer(new DataSourceRenderer());
            setCellEditor(new DataSourceEditor());
            setInvokesStopCellEditing(true);
            setSelectionModel(new TreeSelectionModel());
            getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        /**
         * Only data source nodes can be renamed; fields and other browser nodes are read-only.
         */
        public boolean isPathEditable(TreePath path) {
            return path.getLastPathComponent() instanceof IAggregatedDataSource;
        }

        /**
         * When exactly one editable node is selected and no edit is in progress, a qualifying key
         * starts editing instead of running its normal binding. Returning true consumes the key.
         */
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            // start editing if the user starts typing
            if (!isEditing() &&
                getSelectionModel().getSelectionCount() == 1 &&
                isPathEditable(getSelectionModel().getSelectionPath()) &&
                KeyboardUtilities.shouldBeginEdit(e)) {

                TreePath path = getSelectionPath();
                startEditingAtPath(path);

                // start with typed character or current label for F2 key
                String editorInitialValue;

                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    // F2 seeds the editor with the node's current label; any other key seeds it
                    // with the typed character.
                    editorInitialValue = convertValueToText(path.getLastPathComponent(), true, false, false, -1, true);
                }
                else {
                    editorInitialValue = String.valueOf(e.getKeyChar());
                }

                ((DataSourceEditor) getCellEditor()).replaceSelection(editorInitialValue);
                return true;
            }

            return super.processKeyBinding(ks, e, condition, pressed);
        }

        public DataSourceTreeModel getDataSourceTreeModel() {
            return dataSourceTreeModel;
        }

        public void setUI(TreeUI ui) {
            if (getUI() == null) {
                addMouseListener(getSelectionListener());
            }
            super.setUI(ui);
        }

        /**
         * Supplies the text used as the F2 initial value. List values get a fixed localized name,
         * IHasSource nodes get their browser's label, and null gives an empty string.
         */
        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof List) {
                return Messages.getString("QueryResultsPanel_DataSourceListName");
            }
            else if (value instanceof IHasSource) {
                return getBrowser(((IHasSource) value).getSource()).getLabel((IHasSource) value);
            }
            else if (value != null) {
                return value.toString();
            }

            return ""; //$NON-NLS-1$
        }

        /**
         * On any data-source change, the after-change hook clears the tree selection and reloads
         * the model. Clearing fires the selection listener, which installs an empty selection; the
         * field is then set to null, so getSelectedDataSource returns null until the next
         * selection event.
         */
        private final XAggregatedDataSourceManager.Listener managerListener = new XAggregatedDataSourceManager.ListenerAdapter() {
            public void dataSourcesDidChange(XAggregatedDataSourceManager sender) {
                new InsignificantAfterChange() {
                    @Override
                    public void after() {
                        tree.clearSelection();
                        tree.getDataSourceTreeModel().treeChanged();
                        selection = null;
                    }
                }.post();
            }
        };

        /**
         * Drag state: shouldInitiateDrag records these on the press, and the transfer handler
         * reads them when the drag starts.
         */
        private Point initialPoint;
        private TreePath selectedPath;
        private TreePath[] paths;

		/**
		 * The drag source, the manager listener and tooltips are active only while the tree is
		 * displayable. removeNotify undoes them in reverse order, so a removed tree stops
		 * receiving manager events.
		 */
		@Override
		public void addNotify() {
			super.addNotify();
			SubxDragSupport.setupDragSource(this);
			manager.addListener(managerListener);
	    	ToolTipManager.sharedInstance().registerComponent(this);			
		}
		
		@Override
		public void removeNotify() {
	    	ToolTipManager.sharedInstance().unregisterComponent(this);
			manager.removeListener(managerListener);
			SubxDragSupport.teardownDragSource(this);
			super.removeNotify();			
		}

		@Override
		public SubxTransferHandler createTransferHandler() {
			return new SubxTransferHandler() {

				// A single path is drawn with the tree's renderer at its row size. Several paths
				// are drawn as a generic labelled icon at its preferred size. The component is
				// packed into a hidden undecorated frame so it is laid out, printed onto a white
				// ARGB image, and the frame is then disposed. Returns null when no press recorded
				// a selection.
				@Override
				public Image getDragImage() {
					if (paths != null) {
						Rectangle rect;
						Component c;

						if (paths.length == 1) {
							// individual situation
							TreePath selectedPath = paths[0];

							rect = getPathBounds(selectedPath);
							int row = tree.getRowForPath(selectedPath);

							c = tree.getCellRenderer()
								.getTreeCellRendererComponent(tree, selectedPath.getLastPathComponent(),
									false, false, true, row, false);

						}
						else {
							JLabel label = new JLabel(Messages.getString("DataSourcePane_MultiFieldLabel")); //$NON-NLS-1$
							label.setIcon(Images.instance().getIcon("fields.png")); //$NON-NLS-1$
							c = label;

							Dimension size = label.getPreferredSize();
							rect = new Rectangle(0, 0, size.width, size.height);
						}

						JFrame frame = new JFrame();
						frame.setUndecorated(true);
						frame.getContentPane().add(c);
						frame.pack();
						// The image is exactly the node's row bounds or the label's preferred
						// size.
						BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
                        Graphics g = image.getGraphics();
                        g.setFont(tree.getFont());
                        g.setColor(Color.white);
                        g.fillRect(0, 0, rect.width, rect.height);
						c.print(g);
                        g.dispose();

                        frame.dispose();
						return image;
					}

					return null;
				}

				// A single non-field node exports every field its browser's IProvidesFields
				// offers. Any other selection, which validateSelection has limited to fields only,
				// is exported as those fields in selection order. Without a recorded press path
				// there is nothing to transfer and null is returned.
				protected Transferable createTransferable(JComponent c) {
					if (selectedPath != null && paths != null) {
						final FieldList fieldList;

						if (paths.length == 1 &&  !(paths[0].getLastPathComponent() instanceof IAggregationField)) {
							IHasSource hs = (IHasSource) paths[0].getLastPathComponent();
							IProvidesFields pf = getBrowser(hs.getSource())
								.getInterface(hs, IProvidesFields.class);

							if (pf == null) {
								// validateSelection checked that a provider existed at press time,
								// so this case only arises if that provider disappears before the
								// drag starts.
								throw new RuntimeException("Unable to find a field provider");
							}

							fieldList = pf.getFields();
						}
						else {
							// create a new list of fields
							
							List<IAggregationField> fields =
								CollectionUtilities.createArrayList(paths.length);

							for (TreePath path: paths) {
								fields.add((IAggregationField) path.getLastPathComponent());
							}

							fieldList = new FieldList(fields);
						}

						// The payload is offered only under cAggregationFieldFlavor; a request for
						// any other flavor throws UnsupportedFlavorException.
						return new Transferable() {
							public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
								if (cAggregationFieldFlavor.equals(flavor)) {
									return fieldList;
								}

								throw new UnsupportedFlavorException(flavor);
							}

							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] { cAggregationFieldFlavor };
							}

							public boolean isDataFlavorSupported(DataFlavor flavor) {
								return cAggregationFieldFlavor.match(flavor);
							}
						};
					}

					return null;
				}

				// Both move and copy are offered; nothing shown here removes the fields from the
				// tree after a move.
				public int getSourceActions(JComponent c) {
					return DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;
				}

				// Clearing the deferred click stops the release after a drag from collapsing the
				// multi-selection.
				protected void exportDone(JComponent source, Transferable data, int action) {
					super.exportDone(source, data, action);
					ignoredPath = null;
				}

			};
		}

		public JComponent getDragSourceComponent() {
			return this;
		}

		/**
		 * A left press records the selection and the path under the pointer, and arms the drag
		 * only if validateSelection passes. The next drag event starts the drag once the pointer
		 * has moved more than 2 pixels, then disarms. For example, a press at (10,10) and a drag
		 * to (11,12), a distance of about 2.24, starts it; (11,11), about 1.41, does not. Any
		 * other event disarms.
		 */
		public boolean shouldInitiateDrag(InputEvent event) {
			if (event instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) event;
				Point p = me.getPoint();

				if (event.getID() == MouseEvent.MOUSE_PRESSED && me.getButton() == MouseEvent.BUTTON1) {
					paths = getSelectionPaths();
					selectedPath = getPathForLocation(p.x, p.y);

					if (validateSelection(selectedPath, paths)) {
						initialPoint = p;
					}
				}
				else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
					if (selectedPath != null && initialPoint != null && initialPoint.distance(p) > 2) {
						initialPoint = null;
						return true;
					}
				}
				else {
					initialPoint = null;
					selectedPath = null;
				}
			}

			return false;
		}

		/**
		 * The path under the pointer must be part of the selection. A single selected node
		 * qualifies if it is a field or its browser offers IProvidesFields. Two or more qualify
		 * only if every one is a field, so fields mixed with a table node are refused.
		 */
		private boolean validateSelection(TreePath selected, TreePath[] paths) {
			if (selected == null || paths == null) {
				return false;
			}

			if (!ArrayUtilities.contains(paths, selected)) {
				// not a part of the selection set - don't init drag
				return false;
			}

			if (paths.length == 1) {
				Object comp = paths[0].getLastPathComponent();

				if (comp instanceof IAggregationField) {
					return true;
				}

				if (comp instanceof IHasSource) {
					IHasSource hasSource = (IHasSource) comp;

					if (getBrowser(hasSource.getSource()).getInterface(hasSource, IProvidesFields.class) != null) {
						return true;
					}

					return false;
				}

				return false;
			}

			for (TreePath path: paths) {
				if (!(path.getLastPathComponent() instanceof IAggregationField)) {
					return false;
				}
			}

			return true;
		}
    }

    /**
     * The only flavor the drag payload supports; drop targets must request it to receive the
     * FieldList.
     */
    public static final DataFlavor cAggregationFieldFlavor =
    	SubxDragSupport.createDataFlavor(FieldList.class, "cAggregationFieldFlavor"); //$NON-NLS-1$

    /**
     * Context menu type key, used both as the menu type and to look up its default configuration.
     */
    private static final String cDatasourceMenuContext = "DatasourceMenu";

    private DataSourceTree tree;
    private XAggregatedDataSourceManager manager;
    private QModelDocumentFrame modelFrame;
    /**
     * Holds the IActionContext listeners, which update notifies after each change.
     */
    private IndirectNotifier notifier = new IndirectNotifier();
	/**
	 * Current tree selection. It is null after a data-source change until the tree reports a new
	 * selection.
	 */
	DataSourceTreeSelection selection;
	/**
	 * The most recent non-null projected view from the frame's context. It is kept when a later
	 * context offers none.
	 */
	private QProjectedView lastSelectedView;

   
    /**
     * The manager and frame must be assigned before the tree exists, because the tree registers
     * with the manager once shown and renames run through the frame. Starting with an empty
     * selection lets getSelectedDataSource answer before any click, and the final update sets the
     * initial action states.
     */
    public void setup(QModelDocumentFrame frame) {
        setLayout(new BorderLayout());
        this.modelFrame = frame;
        this.manager = XAggregatedDataSourceManager.cFactory.getManager(modelFrame.getModel());

        selection = new DataSourceTreeSelection(Collections.emptyList(), this);

        tree = new DataSourceTree();
        // Each selection change is turned into a list of the selected nodes (the last component of
        // each path), and an empty list when nothing is selected.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath[] paths = tree.getSelectionPaths();

                if (paths != null && paths.length != 0) {
                    List<Object> selectedNodes = CollectionUtilities.createArrayList(paths.length);
                    for (int ct = 0; ct < paths.length; ct++) {
                        selectedNodes.add(paths[ct].getLastPathComponent());
                    }
                    setCurrentSelection(new DataSourceTreeSelection(selectedNodes, DataSourcePane.this));
                }
                else {
                    setCurrentSelection(new DataSourceTreeSelection(Collections.emptyList(), DataSourcePane.this));
                }
            }
        });

        JScrollPane pane = new JScrollPane(tree,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(pane, BorderLayout.CENTER);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(addAction);
        toolbar.add(removeAction);

        addUpdatable(addAction);
        addUpdatable(removeAction);
        add(toolbar, BorderLayout.NORTH);
        
        // track the selected view
        modelFrame.addListener(new IActionContext.Listener() {
			// Only a non-null view that differs from the current one replaces lastSelectedView, so
			// the pane keeps answering for the last view the user worked in.
			public void contextChanged(IActionContext context) {
				QProjectedView view = context.getInterface(QProjectedView.class);
				
				if(view != null && view != lastSelectedView) {
					lastSelectedView = view;
				}
			}
		});

        // Installs the right-click menu on the tree, with this pane as its context.
        ContextMenuFactory.setupContextMenu(tree, modelFrame, this);
        update();
    }

    //
    // OVER-RIDE
    //
    public boolean canShow(QModelDocumentFrame frame) {
        // Shown only when the frame's model has a manager that can supply data sources. The
        // manager is looked up from the frame's model here, since this check may run before setup
        // assigns the field.
        if (super.canShow(frame) &&
            XAggregatedDataSourceManager.cFactory.getManager(frame.getModel()).canGetDataSources()) {
            return true;
        }

        return false;
    }

    //
    // IMPLEMENTATION
    //

    public void update() {
        // Refreshes both actions, then notifies this pane's listeners and finally the frame, so
        // menus and actions see the new selection. It runs after every selection change.
        super.update();
        addAction.update();
        removeAction.update();

        for (IActionContext.Listener listener: notifier.getListenerArray(IActionContext.Listener.class)) {
            listener.contextChanged(this);
        }

        if (modelFrame != null) {
            modelFrame.childContextChanged(this);
        }
    }

    /**
     * Opens the new data source wizard. It is enabled only while the manager can add data sources.
     */
    private AbstractInspectorAction<Void> addAction = new AbstractInspectorAction<Void>() {
        protected void init() {
            super.init();
            setTooltip(Messages.getString("DataSourcePane_AddTooltip")); //$NON-NLS-1$
            setIcon(Images.instance().getIcon("add-database.png")); //$NON-NLS-1$
        }

        protected void performAction(ActionEvent e) {
            AggregatedDataSourceWizard.showNewAggregatedDataSourceWizard(modelFrame, Messages.getString("QueryResultsPanel_NewDataWizardTitle"));
        }

        protected void updateAction() {
            setEnabled(manager.canAddDataSource());
        }
    };

    private AbstractInspectorAction<Void> removeAction = new AbstractInspectorAction<Void>() {
        protected void init() {
            super.init();
            setTooltip(Messages.getString("DataSourcePane_RemoveTooltip")); //$NON-NLS-1$
            setIcon(Images.instance().getIcon("remove-database.png")); //$NON-NLS-1$
        }

        // Enabled only when exactly one data source is selected and the manager allows removing
        // it.
        protected void updateAction() {
        	IAggregatedDataSource source = getSelectedDataSource();
            setEnabled(source != null && manager.canRemoveDataSource(source));
        }

        protected void performAction(ActionEvent e) {
        	DataSourceRemover.removeDataSource(modelFrame, getSelectedDataSource());
        }
    };

    /**
     * Returns a data source only when the selection holds exactly one; none or several give null.
     * For example, selecting two fields or no nodes returns null.
     */
    public IAggregatedDataSource getSelectedDataSource() {
    	if (selection == null) {
    		return null;
    	}
    	List<IAggregatedDataSource> nodes = selection.getObjectsOfClass(IAggregatedDataSource.class);
    	return nodes.size() == 1 ? nodes.get(0) : null;
    }

    public JTree getDataTree() {
        return tree;
    }

    //
    // Data source support
    //
    IDataSourceBrowser.TreeContext treeContext = new IDataSourceBrowser.TreeContext() {
        // The callback handed to every browser, so a browser can ask for a tree refresh from any
        // thread.
        public void treeChanged() {
            tree.getDataSourceTreeModel().treeChanged();
        }
    };

    /**
     * One browser per data source. Weak keys let an entry go once its data source is no longer
     * referenced elsewhere.
     */
    Map<IAggregatedDataSource, IDataSourceBrowser> browsers = new WeakHashMap<IAggregatedDataSource, IDataSourceBrowser>();

    /**
     * On the first request for a source, the browser is fetched from the registry, given this
     * pane's tree context and cached; later calls reuse it.
     */
    IDataSourceBrowser getBrowser(IAggregatedDataSource source) {
        IDataSourceBrowser browser = browsers.get(source);

        if (browser == null) {
            browser = IDataSourceBrowser.cRegistry.getBrowser(source);
            browser.setContext(source, treeContext);
            browsers.put(source, browser);
        }

        return browser;
    }

    /**
     * Wraps the top level so the tree model can tell it apart from browser nodes by identity.
     */
    private class Root {
        List<IAggregatedDataSource> getChildren() {
            return getDataSources();
        }
    }

    /**
     * Copies the manager's list before sorting, so the manager's own collection is not reordered.
     * Labels are compared with String.compareTo, which is case-sensitive: "Zeta" sorts before
     * "alpha".
     */
    public List<IAggregatedDataSource> getDataSources() {
        List<IAggregatedDataSource> list = CollectionUtilities.createArrayList();
        list.addAll(manager.getDataSources());

        QuickSort.sort(list, new Comparator<IAggregatedDataSource>() {
            public int compare(IAggregatedDataSource o1, IAggregatedDataSource o2) {
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });

        return list;
    }


	//
    // IActionContextChild
    //
	public void didGainCurrent(IActionContextParent parent) {
	}

	public void willLoseCurrent(IActionContextParent parent) {
	}

	//
	// IActionContext
	//
	public boolean addListener(IListener listener) {
		// Delegated to the notifier, whose listeners receive contextChanged from update.
		return notifier.addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}

	/**
	 * The union of what the selection, the last projected view and the pane itself can supply.
	 */
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = CollectionUtilities.createHashSet();
		if (selection != null) {
			set.addAll(selection.getAllInterfaces());
		}
		if (lastSelectedView != null) {
			set.addAll(AdaptableUtilities.getAllInterfaces(lastSelectedView));
		}
		set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
		return set;
	}

	/**
	 * Lookup order is the selection first, then the last projected view, then the pane's defaults;
	 * the first non-null result wins.
	 */
	public <T> T getInterface(Class<T> clazz) {
		T value = null;
		if (selection != null) {
			value = selection.getInterface(clazz);
		}
		if (value == null && lastSelectedView != null) {
			value = AdaptableUtilities.getInterface(lastSelectedView, clazz);
		}
		if (value == null) {
			value = AdaptableUtilities.defaultGetInterface(this, clazz);
		}
		return value;
	}

	/**
	 * Without a frame, as before setup, the shared null context handles the request; perform and
	 * isContextDisabled below fall back the same way.
	 */
	public ITransaction beginLongTransaction(String name) {
		if (modelFrame != null) {
			return modelFrame.beginLongTransaction(name);
		}
		else {
			return IActionContext.cNullContext.beginLongTransaction(name);
		}
	}

	public <T> T perform(String name, IOperation<T> operation) {
		if (modelFrame != null) {
			return modelFrame.perform(name, operation);
		}
		else {
			return IActionContext.cNullContext.perform(name, operation);
		}
	}

	public boolean isContextDisabled() {
		return modelFrame != null ? modelFrame.isContextDisabled() : IActionContext.cNullContext.isContextDisabled();
	}

	/**
	 * The tree, not the pane, is reported as the context's component.
	 */
	public Component getComponent() {
		return tree;
	}

	//
	// Context Menu support
	//
	public String getContextMenuType() {
		// Used both as the menu type and as the key for the default menu configuration.
		return cDatasourceMenuContext;
	}
	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration(getContextMenuType());
	}

    //
    // COPY/PASTE SUPPORT
    //
    static ApplicationClipboard.Type<String> cDataSourceType =
    	ApplicationClipboard.Type.create(IAggregatedDataSource.class.getName());

    /**
     * Root XML tag for a data source on the clipboard. copy writes with it and paste reads with
     * it, so the two round-trip.
     */
    static final XMLTag cDataSourceClipboardTag =
    	XMLObjectTag.createObjectTag("datasource", IAggregatedDataSource.cRegistry); //$NON-NLS-1$

    /**
     * Serializes the single selected data source to XML text and posts it under the data-source
     * clipboard type.
     */
    public void copy() {
    	IAggregatedDataSource source = getSelectedDataSource();
    	StringWriter writer = new StringWriter();

    	XMLFileWriter.writeFile(source, writer, cDataSourceClipboardTag);
    	ApplicationClipboard.instance().post(cDataSourceType, writer.toString(), null);
    }

    /**
     * Removes the single selected data source through DataSourceRemover, as the toolbar remove
     * action does.
     */
    public void delete() {
    	DataSourceRemover.removeDataSource(modelFrame, getSelectedDataSource());
    }

    /**
     * The clipboard XML is parsed into a new data source on the calling thread. Only adding it to
     * the manager runs as a named asynchronous operation through the frame.
     */
    public void paste() {
    	String value = ApplicationClipboard.instance().get(cDataSourceType);
    	final IAggregatedDataSource source = (IAggregatedDataSource)
    		XMLFileReader.readFile(cDataSourceClipboardTag, new StringReader(value));

		AsyncUtilities.runOperation(this, Messages.getString("DataSourcePane_PasteLabel"), modelFrame, new VoidOperation() {
			public void execute() {
				manager.addDataSource(source);
			}
		});
    }

	public void clearSelection() {
		tree.clearSelection();
	}

	/**
	 * Every selection change passes through here, so the actions and listeners are re-evaluated
	 * each time.
	 */
	public void setCurrentSelection(DataSourceTreeSelection dataSourceTreeSelection) {

        selection = dataSourceTreeSelection;
        update();		
	}

	public XAggregatedDataSourceManager getManager() {
		return manager;
	}

}
