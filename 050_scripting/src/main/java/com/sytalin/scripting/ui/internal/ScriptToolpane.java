/*
 * Shows the document's script manager as a tree, with libraries as the top rows, their scripts
 * beneath them and functions under function sets, beside a vertical toolbar. Tree gestures, keys,
 * drag-and-drop and the clipboard become operations on the manager, mostly run through the frame's
 * undo manager or context. ScriptTreeModel reads the structure straight from the manager and
 * listens to its will/did notifications. For each one it posts StubChange objects whose undo or
 * redo bodies fire the matching TreeModel events, so the JTree follows edits as the undo history
 * replays them. The tree selection is the shared state: actions, clipboard, move up/down and
 * getInterface all read it, and update() broadcasts each change to context listeners and the
 * frame. setup must run before the other members, because it assigns manager, frame and tree.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.core.iapi.QScriptView;
import com.sytalin.scripting.ui.api.ScriptingConstants;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTree;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTreeModel;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Contains a toolbar and a tree of all the scripts.
 */
public class ScriptToolpane extends AbstractToolPane implements IActionContextChild, ICanCopyPaste, ContextSource, QHasOrderedItems {

	/**
	 * Pixel size of tree icons; it is also the tree row height and part of the editor's text
	 * offset.
	 */
	public static final int cTreeIconSize = 18;

	/**
	 * Pixel size of the icons set on the toolbar actions.
	 */
	public static final int cToolbarIconSize = 20;

	/**
	 * Holds the IActionContext listeners that update() tells about every selection or script
	 * change.
	 */
	private IndirectNotifier notifier = new IndirectNotifier ();

	/**
	 * The tree model's root object, looked up from the frame's document in setup.
	 */
	private QInternalScriptManager manager;

	/**
	 * Stays null until setup creates it; addNotify, removeNotify and every selection helper rely
	 * on it.
	 */
	private SubxDraggableTree tree = null;

	/**
	 * Supplies the undo manager, tab views and the action context; it is null before setup, which
	 * update, perform, isContextDisabled and beginLongTransaction check for.
	 */
	private QModelDocumentFrame frame;

	/**
	 * Picks an icon by node type, checking library, action and function set in that order; any
	 * other node, such as a QFunction, passes null on to getIcon.
	 */
	public static Icon getIconFor (Object o, int size) {
		String which = null;
		if (o instanceof QScriptLibrary) {
			which = "Library";
		} else if (o instanceof QScriptedAction) {
			which = "Action";
		} else if (o instanceof QScriptedFunctionSet) {
			which = "Function";
		}
		return (getIcon (which, size));
	}

	public static Icon getIcon (String which, int size) {
		// Builds the image name from the kind and size: getIcon("Run", 20) asks for
		// "Script_Run_20x20.png", and a library at size 18 asks for "Script_Library_18x18.png".
		return (Images.instance ().getIcon ("Script_" + which + "_" + size + "x" + size + ".png"));
	}

	/**
	 * Flavor arrays that getDataFlavorsFor hands out for dragged scripts and libraries.
	 */
	private static final DataFlavor[] sScriptDataFlavors = { ScriptingConstants.cScriptFlavor };
	private static final DataFlavor[] sLibraryDataFlavors = { ScriptingConstants.cLibraryFlavor };
	private static final String cScriptMenuContext = "ScriptContextMenu"; //$NON-NLS-1$
	
	/**
	 * Adapts the manager to a draggable tree model without wrapper nodes: the manager, its
	 * libraries, scripts and functions are the nodes themselves, so the root is recognised by
	 * identity (parent == manager). The constructor registers on manager, so the model can be
	 * built only after setup assigns it.
	 */
	private class ScriptTreeModel implements SubxDraggableTreeModel {

		/**
		 * TreeModelListeners (the JTree and its UI) that receive the events fired by the posted
		 * changes below.
		 */
		protected EventListenerList listeners = new EventListenerList ();

		/**
		 * Registers one manager listener for the model's lifetime; each notification captures its
		 * event right away, while the index and path still describe the state at that moment.
		 */
		public ScriptTreeModel () {
			manager.addListener (new QScriptManager.ListenerAdapter () {

				// A library event uses the root path plus the library's index among all libraries.
				private TreeModelEvent createEvent (QScriptLibrary library, int index) {
					return (new TreeModelEvent (this, getPathFor (manager), new int[] { index }, new Object[] {library}));
				}

				// A script event uses the path to its library plus the script's index inside that
				// library.
				private TreeModelEvent createEvent (QScriptLibrary library, QScript script, int index) {
					return (new TreeModelEvent (this, getPathFor (library), new int[] { index }, new Object[] {script}));
				}

				// Before a library registers, posts a change whose undo removes the node at the
				// index the library is about to occupy, so undoing the registration shrinks the
				// tree.
				@Override
				public void scriptLibraryWillRegister (QScriptManager sender, final QScriptLibrary library, int index) {
					final TreeModelEvent event = createEvent (library, index);
					new StubChange () {
						@Override
						public void undo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (event);
							}
						}
					}.post ();
				}

				// Before a library unregisters, posts a change whose undo reinserts it at its old
				// index.
				@Override
				public void scriptLibraryWillUnregister (QScriptManager sender, final QScriptLibrary library, int index) {
					final TreeModelEvent event = createEvent (library, index);
					new StubChange () {
						@Override
						public void undo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (event);
							}
						}
					}.post ();
				}

				// Posts the forward insert event for redo, then selects the new library.
				@Override
				public void scriptLibraryDidRegister (QScriptManager sender, QScriptLibrary library, int index) {
					final TreeModelEvent event = createEvent (library, index);
					new StubChange () {
						@Override
						public void redo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (event);
							}
						}
					}.post ();
					select (library);
				}

				// Posts the forward removal event for redo; the index is the slot the library
				// occupied.
				@Override
				public void scriptLibraryDidUnregister (QScriptManager sender, final QScriptLibrary library, int index) {
					final TreeModelEvent event = createEvent (library, index);
					new StubChange () {
						@Override
						public void redo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (event);
							}
						}
					}.post ();
				}

				// JTree collapses a node that is removed and reinserted, so the expanded state is
				// read before the move and reapplied afterwards. Undo removes at to and reinserts
				// at from: for a move from 0 to 2, undo removes row 2 and inserts at 0, then
				// re-expands the library if it had been open.
				@Override
				public void scriptLibraryWillMove (QScriptManager sender, final QScriptLibrary library, final int from, final int to) {
					final TreeModelEvent preEvent = createEvent (library, from);
					final TreeModelEvent postEvent = createEvent (library, to);
					final boolean expanded = tree.isExpanded (getPathFor (library));
					new StubChange () {
						@Override
						public void undo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (postEvent);
							}
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (preEvent);
							}
							if (expanded) {
								openLibrary (library);
							}
						}
					}.post ();
				}

				// The forward counterpart: redo removes at from, inserts at to and re-expands.
				// getPathFor ignores indices, so reading the expansion here still finds the
				// library.
				@Override
				public void scriptLibraryDidMove (QScriptManager sender, final QScriptLibrary library, final int from, final int to) {
					final TreeModelEvent preEvent = createEvent (library, from);
					final TreeModelEvent postEvent = createEvent (library, to);
					final boolean expanded = tree.isExpanded (getPathFor (library));
					new StubChange () {
						@Override
						public void redo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (preEvent);
							}
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (postEvent);
							}
							if (expanded) {
								openLibrary (library);
							}
						}
					}.post ();
				}

				// Before a script is added, posts a change whose undo removes it from its library
				// node at that index.
				@Override
				public void scriptWillAdd (QScriptManager sender, QScriptLibrary library, final QScript script, int index) {
					final TreeModelEvent event = createEvent (library, script, index);
					new StubChange () {
						@Override
						public void undo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (event);
							}
						}
					}.post ();
				}

				// Redo inserts the script node; the library is then expanded and the script
				// selected so the new row is visible.
				@Override
				public void scriptDidAdd (QScriptManager sender, QScriptLibrary library, final QScript script, int index) {
					final TreeModelEvent event = createEvent (library, script, index);
					new StubChange () {
						@Override
						public void redo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (event);
							}
						}
					}.post ();
					openLibrary (library);
					select (script);
				}

				// Before a script is removed, posts a change whose undo reinserts it at its old
				// index.
				@Override
				public void scriptWillRemove (QScriptManager sender, QScriptLibrary library, final QScript script, int index) {
					final TreeModelEvent event = createEvent (library, script, index);
					new StubChange () {
						@Override
						public void undo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesInserted (event);
							}
						}
					}.post ();
				}

				// Redo removes the script node from its library at the index it held.
				@Override
				public void scriptDidRemove (QScriptManager sender, QScriptLibrary library, final QScript script, int index) {
					final TreeModelEvent event = createEvent (library, script, index);
					new StubChange () {
						@Override
						public void redo () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesRemoved (event);
							}
						}
					}.post ();
				}

				// A function set's children come from getFunctions(), which can change with the
				// script's value, so its subtree is rebuilt with treeStructureChanged after the
				// change. For any script, update() then runs after the change so actions see the
				// new value.
				@Override
				public void scriptValueChanged (QScriptManager sender, QScriptLibrary library, final QScript script) {
					if (script instanceof QScriptedFunctionSet) {
						final TreeModelEvent event = new TreeModelEvent (this, getPathFor (script));
						new InsignificantAfterChange () {
							@Override
							public void after () {
								for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
									tml.treeStructureChanged (event);
								}
							}
						}.post ();
					}
					new InsignificantAfterChange () {
						@Override
						public void after () {
							update ();
						}
					}.post ();
				}

				// A rename keeps the node's place, so treeNodesChanged is enough for the row to be
				// repainted with the new name; the change is posted as a SingletonAfterChange
				// keyed on this toolpane.
				@Override
				public void scriptNameChanged (QScriptManager sender, QScriptLibrary library, final QScript script) {
					final TreeModelEvent event = new TreeModelEvent (this, getPathFor (script));
					new SingletonAfterChange (ScriptToolpane.this) {
						@Override
						protected void singleAfter () {
							for (TreeModelListener tml : listeners.getListeners (TreeModelListener.class)) {
								tml.treeNodesChanged (event);
							}
						}
					}.post ();
				}
			});
		}

		public Object getRoot () {
			return (manager);
		}

		/**
		 * Three levels have children: the manager (libraries), a library (scripts) and a function
		 * set (functions); any other parent yields null.
		 */
		public Object getChild (Object parent, int index) {
			if (parent == manager) {
				return (manager.getAllLibraries ().get (index));
			}
			if (parent instanceof QScriptLibrary) {
				return (((QScriptLibrary)parent).getScripts ().get (index));
			}
			if (parent instanceof QScriptedFunctionSet) {
				return (((QScriptedFunctionSet)parent).getFunctions ().get (index));
			}
			return (null);
		}

		/**
		 * Same three-way dispatch as getChild; nodes at any other level report no children.
		 */
		public int getChildCount (Object parent) {
			if (parent == manager) {
				return (manager.getAllLibraries ().size ());
			}
			if (parent instanceof QScriptLibrary) {
				return (((QScriptLibrary)parent).getScripts ().size ());
			}
			if (parent instanceof QScriptedFunctionSet) {
				return (((QScriptedFunctionSet)parent).getFunctions ().size ());
			}
			return (0);
		}

		/**
		 * Only scripted actions and functions are leaves; libraries, function sets and the root
		 * stay non-leaf even when empty.
		 */
		public boolean isLeaf (Object node) {
			if (!(node instanceof QScriptedAction) && !(node instanceof QFunction)) {
				return (false);
			}
			return (true);
		}

		/**
		 * Called when the cell editor commits. The rename runs as an undoable operation labelled
		 * with the node's type, and the edited node is cast to IHasName.Mutable.
		 */
		public void valueForPathChanged (TreePath path, final Object newValue) {
			final IHasName.Mutable selection = (IHasName.Mutable) path.getLastPathComponent ();
			frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_RenameUndoLabel"), new Object[] { ScriptingConstants.getSelectionType (selection) } ), new VoidOperation ()  { //$NON-NLS-1$
				public void execute () {
					selection.setName (newValue.toString ());
				}
			});
		}

		/**
		 * Same dispatch as getChild; indexOf yields -1 for a child that is not in the parent's
		 * list.
		 */
		public int getIndexOfChild (Object parent, Object child) {
			if (parent == manager) {
				return (manager.getAllLibraries ().indexOf (child));
			}
			if (parent instanceof QScriptLibrary) {
				return (((QScriptLibrary)parent).getScripts ().indexOf (child));
			}
			if (parent instanceof QScriptedFunctionSet) {
				return (((QScriptedFunctionSet)parent).getFunctions ().indexOf (child));
			}
			return (0);
		}

		public void addTreeModelListener (TreeModelListener l) {
			listeners.add (TreeModelListener.class, l);
		}

		public void removeTreeModelListener (TreeModelListener l) {
			listeners.remove (TreeModelListener.class, l);
		}

		/**
		 * Walks upward through the manager's lookups: libraries belong to the root, scripts to
		 * their library and functions to their function set.
		 */
		public Object getParent (Object child) {
			if (child instanceof QScriptLibrary) {
				return (manager);
			} else if (child instanceof QScript) {
				return (manager.getLibraryForScript ((QScript)child));
			} else if (child instanceof QFunction) {
				return (manager.getFunctionSetForFunction ((QFunction)child));
			}
			return (null);
		}

		public void removeNodeFromParent (Object node) {

		}

		public void insertNodeInto (Object newNode, Object parent, int index) {

		}

		/**
		 * Mirrors the levels that getChild serves.
		 */
		public boolean getAllowsChildren (Object node) {
			if (node instanceof QScriptManager || node instanceof QScriptLibrary || node instanceof QScriptedFunctionSet) {
				return (true);
			}
			return (false);
		}

		/**
		 * Only libraries and scripts can be dragged; functions and the hidden root cannot.
		 */
		public boolean canDrag (Object nodeToDrag) {
			if (nodeToDrag instanceof QScriptLibrary || nodeToDrag instanceof QScript) {
				return (true);
			}
			return (false);
		}

		public void dragBegun () {

		}

		public void dragEnded (boolean wasAccepted) {
			
		}

		/**
		 * Each node type is offered under a single flavor, which canAcceptData and acceptData
		 * switch on.
		 */
		public DataFlavor[] getDataFlavorsFor (Object node) {
			if (node instanceof QScriptLibrary) {
				return (sLibraryDataFlavors);
			} if (node instanceof QScript) {
				return (sScriptDataFlavors);
			}
			return (null);
		}

		/**
		 * Hands over the node object itself. That lets canAcceptData tell a node already in this
		 * manager, which may move, from one it doesn't hold, which is forced to copy.
		 */
		public Object getDataForNode (Object node, DataFlavor flavor) {
			return (node);
		}

		/**
		 * Refuses every drop when the manager cannot manage scripts. A script not held by any
		 * library here, or a library not in the manager's list, has its drop switched to Copy.
		 * Either known flavor is then accepted wherever it lands.
		 */
		public boolean canAcceptData (XTreeDropContext dropContext) {
			if (!manager.canManageScripts ()) {
				return (false);
			}
			Transferable transferable = dropContext.getTransferable ();
			try {
				if (transferable.isDataFlavorSupported (ScriptingConstants.cScriptFlavor)) {
					if (manager.getLibraryForScript ((QScript)transferable.getTransferData (ScriptingConstants.cScriptFlavor)) == null) {
						dropContext.setDropAction (DropAction.Copy);
					}
					return (true);
				} else if (transferable.isDataFlavorSupported (ScriptingConstants.cLibraryFlavor)) {
					if (!manager.getAllLibraries ().contains (transferable.getTransferData (ScriptingConstants.cLibraryFlavor))) {
						dropContext.setDropAction (DropAction.Copy);
					}
					return (true);
				}
			} catch (Exception e) {
				e.printStackTrace ();
			} 
			return (false);
		}

		/**
		 * Finds the target library and index from the drop parent, then moves or copies inside one
		 * undoable operation labelled with the node's type.
		 */
		public boolean acceptData (XTreeDropContext dropContext) {
			Transferable transferable = dropContext.getTransferable ();
			Object parent = dropContext.getParent ();
			if (parent instanceof QScriptManager) {
				// A drop on the root goes to the selected library, or failing that to the last
				// library or a newly created one.
				parent = getSelectedLibrary (true);
			}
			final DropAction operation = dropContext.getDropAction ();
			try {
				if (transferable.isDataFlavorSupported (ScriptingConstants.cScriptFlavor)) {
					final int index;
					// Index rule: a drop on the root inserts at 0, a drop on a library uses the
					// drop position, and a drop on a script takes that script's slot. Dropping
					// onto a library's third script inserts at 2.
					if (dropContext.getParent () instanceof QScriptManager) {
						// Dropped on the root: insert at the top of the library
						index = 0;
					} else {
						if (parent instanceof QScriptLibrary) {
							index = dropContext.getIndex ();
						} else {
							index = manager.getLibraryForScript ((QScript)parent).getScripts ().indexOf (parent);
						}
					}
					final QScript script = (QScript) transferable.getTransferData (ScriptingConstants.cScriptFlavor);
					final QScriptLibrary library;
					if (parent instanceof QScriptLibrary) {
						library = (QScriptLibrary) parent;
					} else if (parent instanceof QScript) {
						library = manager.getLibraryForScript ((QScript) parent);
					} else {
						library = null;
					}
					// Moving goes through moveScript, which also keeps the script's view
					// visibility and reselects it.
					if (operation == DropAction.Move) {
						frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_MoveUndoLabel"), new Object[] {ScriptingConstants.getSelectionType (script)}), new VoidOperation () { //$NON-NLS-1$
							public void execute () {
								moveScript (script, library, index);
							}
						});
					} else {
						// A copy is a clone renamed with nextLegalName against the manager, so it
						// cannot clash with the original, then added at the index and selected.
						frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_CopyUndoLabel"), new Object[] {ScriptingConstants.getSelectionType (script)}), new VoidOperation () { //$NON-NLS-1$
							public void execute () {
								QScript copy = script.clone ();
								copy.setName (StringUtilities.nextLegalName (script.getName (), true, manager));
								library.addScript (copy, index);
								select (copy);
							}
						});
					}
					// Expands the target so the moved or copied script is visible.
					openLibrary (library);
					return (true);
				} else if (transferable.isDataFlavorSupported (ScriptingConstants.cLibraryFlavor)) {
					// The dragged library takes the slot of the library it was dropped on.
					final QScriptLibrary library = (QScriptLibrary) transferable.getTransferData (ScriptingConstants.cLibraryFlavor);
					final int index = manager.getAllLibraries ().indexOf (parent);
					if (operation == DropAction.Move) {
						frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_MoveUndoLabel"), new Object[] {ScriptingConstants.getSelectionType (library)}), new VoidOperation () { //$NON-NLS-1$
							public void execute () {
								manager.moveLibrary (library, index);
								select (library);
							}
						});
					} else {
						// Copies go through getAddLibraryOperation, which renames the clone and
						// its scripts before registering.
						frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_CopyUndoLabel"), new Object[] {ScriptingConstants.getSelectionType (library)}), getAddLibraryOperation (library.clone (), index)); //$NON-NLS-1$
					}
					return (true);
				}
			} catch (Exception e) {
				e.printStackTrace ();
			} 
			return (false);
		}

		public Object createPlaceHolderNode (Transferable transferable, DropAction operation) {
			return (null);
		}

		/**
		 * With the menu shortcut modifier held on a scripted action, the action runs
		 * asynchronously in the frame's context, unless it is disabled there. Any other script
		 * opens its view, creating the tab when missing, and shows and selects it. Functions and
		 * libraries are ignored.
		 */
		public void open (Object node, MouseEvent e) {
			if (node instanceof QScript) {
				if ((e.getModifiers () & KeyboardUtilities.cMenuShortcutKeyMask) != 0 && node instanceof QScriptedAction) {
					final QScriptedAction action = (QScriptedAction) node;
					final IActionContext context = frame;
					if (!action.isEnabled (context)) {
						return;
					}
					Component c = AdaptableUtilities.getInterface (context, Component.class);
					AsyncUtilities.runOperation (c, action.getName (), context, new VoidOperation () {
						public void execute () {
							action.perform (context);
						}
					});
				} else {
					QScript script = (QScript) node;
					QTabView tab = frame.findUIForView (manager.getViewForScript (script), true);
					tab.setVisible (true);
					tab.setSelected (true);
				}
			}
		}
		
	}

	/**
	 * In-place rename editor that starts only by program and draws the toolpane's own icons beside
	 * the text field.
	 */
	private class ScriptTreeEditor extends DefaultTreeCellEditor implements SubxDraggableTree.IAutoEditable {
		ScriptTreeEditor (JTree tree) {
			super (tree, (DefaultTreeCellRenderer) tree.getCellRenderer ());
		}
		
		/**
		 * BasicTreeUI passes a null event when editing is started by program, such as
		 * JTree.startEditingAtPath, so clicks and keystrokes never open the editor.
		 */
		public boolean isCellEditable (EventObject event) {
			if (event == null) {
				return (true);
			}
			return (false);
		}

		/**
		 * Shifts the editor past the custom icon; with an icon-text gap of 4 the text field starts
		 * 4 + 18 = 22 pixels in.
		 */
		protected void determineOffset (JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			offset = renderer.getIconTextGap () + cTreeIconSize;
			editingIcon = getIconFor (value, cTreeIconSize);
		}

		/**
		 * Inserts text into the editor's text field at its selection; DefaultTreeCellEditor wraps
		 * a DefaultCellEditor whose component is a JTextComponent.
		 */
		public void replaceSelection (String newText) {
			((JTextComponent)((DefaultCellEditor)realEditor).getComponent ()).replaceSelection (newText);
		}
	}

	/**
	 * The tree is registered with the shared tooltip manager only while the pane is displayable,
	 * and unregistered in removeNotify.
	 */
	public void addNotify () {
		super.addNotify ();
		SubxToolTipManager.sharedInstance ().registerComponent (tree);
	}
	
	public void removeNotify () {
		SubxToolTipManager.sharedInstance ().unregisterComponent (tree);
		super.removeNotify ();
	}

	/**
	 * Order matters: manager and frame are set before ScriptTreeModel is built, because the
	 * model's constructor registers on manager and update() at the end reads frame.
	 */
	public void setup (QModelDocumentFrame parentFrame) {

		setLayout (new MigLayout ("insets 0", "", ""));  //$NON-NLS-1$//$NON-NLS-2$

		manager = QInternalScriptManager.cFactory.get (parentFrame.getDocument ());

		this.frame = parentFrame;

		// When a script view is added, focus goes back to the tree; invokeLater defers this until
		// the current event handling has finished.
		parentFrame.getModelDocument ().addListener (new QModelDocument.ListenerAdapter () {
			@Override
			public void documentViewDidAdd (QModelDocument source, QDocumentView view) {
				if (view instanceof QScriptView) {
					SwingUtilities.invokeLater (new Runnable () {
						public void run () {
							tree.requestFocus ();
						}
					});
				}
			}
		});
		// Records the selection around each undo transaction, so undo and redo restore it.
		parentFrame.getModelDocument ().getUndoManager ().addListener (undoManagerListener);

		TreeModel treeModel = new ScriptTreeModel ();
		// Tooltips are shown only for function sets: a header with the function count, then one
		// name per line, or an empty marker when there are none. Other nodes get no tooltip, and
		// locations off any node fall back to the default text.
		tree = new SubxDraggableTree (treeModel) {
			public JToolTip createToolTip () {
				JToolTip tip = new SubxScrollableToolTip ();
				tip.setComponent (this);
				// The tooltip is at most 300 pixels wide and no taller than the toolpane.
				tip.setMaximumSize (new Dimension (300, ScriptToolpane.this.getHeight ()));
				return tip;
			}
			public String getToolTipText (MouseEvent e) {
				Point p = e.getPoint ();
				TreePath path = getPathForLocation (p.x, p.y);
				if (path != null) {
					Object value = path.getLastPathComponent ();
					if (value instanceof QScriptedFunctionSet) {
						QScriptedFunctionSet functionSet = (QScriptedFunctionSet) value;
						List<? extends QFunction> functions = functionSet.getFunctions ();
						if (functions.size () > 0) {
							StringBuilder tooltip = new StringBuilder ();
							tooltip.append ("<html>");  //$NON-NLS-1$
							// With three functions, the header gets the count 3 plus the functions
							// label, and three name lines follow, each ending in <br>.
							tooltip.append (Printf.format ("<em>{0}&nbsp;{1}:</em><br>", new Object[] { functions.size (), Messages.getString ("ScriptToolpane_Functions") } ) );  //$NON-NLS-1$//$NON-NLS-2$
							for (QFunction function : functions) {
								tooltip.append (function.getName () + "<br>");  //$NON-NLS-1$
							}
							tooltip.append ("</html>");  //$NON-NLS-1$
							return (tooltip.toString ());
						} else {
							return (Printf.format ("<html><em>({0})</em></html>", new Object[] {Messages.getString ("ScriptToolpane_Empty") }));  //$NON-NLS-1$//$NON-NLS-2$
						}						
					} else {
						return (null);
					}
				}
				return super.getToolTipText (e);
			}
		};
		// Every selection change runs update(), so actions and the frame reread the selection.
		tree.addTreeSelectionListener (new TreeSelectionListener () {
			public void valueChanged (TreeSelectionEvent e) {
				update ();
			}
		});
		tree.setRowHeight (cTreeIconSize);
		// The manager root is hidden, so libraries are the top rows and show their own expand
		// handles.
		tree.setRootVisible (false);
		tree.setShowsRootHandles (true);
		tree.setEditable (true);
		// Single selection lets getSelection and the actions work with one path.
		tree.getSelectionModel ().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Under single selection a toggle click would only clear the row, so toggle events are
		// turned off.
		tree.setUI (new SubxTreeUI () {
			protected boolean isToggleSelectionEvent(java.awt.event.MouseEvent event) {
				if (getSelectionModel ().getSelectionMode () == TreeSelectionModel.SINGLE_TREE_SELECTION) {
					return (false);
				} else {
					return super.isToggleSelectionEvent (event);
				}
			}
		});
		// Passes hasFocus=false to the superclass, then uses it to pick colours itself. The
		// focused cell gets the default selection background, with white text when selected; other
		// cells get a colour derived from white, with black text.
		tree.setCellRenderer (new DefaultTreeCellRenderer () {
			final Color focusColor = getBackgroundSelectionColor ();
			final Color nonFocusColor = ColorUtilities.selectedColor (Color.white);
			public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, false);
				setBackgroundSelectionColor (hasFocus ? focusColor : nonFocusColor);
				setForeground (hasFocus ? (sel ? Color.white : Color.black) : Color.black);
				setIcon (getIconFor (value, cTreeIconSize));
				return this;
			}
		});
		tree.setCellEditor (new ScriptTreeEditor (tree));

		// Registry actions are looked up by id for this frame and cast to
		// AbstractSwingContextAction so toolbar icons can be set on them.
		AbstractSwingContextAction<?> addActionAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.AddScriptedAction", parentFrame); //$NON-NLS-1$
		addActionAction.setIcon (getIcon ("AddAction", cToolbarIconSize)); //$NON-NLS-1$

		AbstractSwingContextAction<?> addFunctionAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.AddScriptedFunctionSet", parentFrame); //$NON-NLS-1$
		addFunctionAction.setIcon (getIcon ("AddFunction", cToolbarIconSize)); //$NON-NLS-1$

		AbstractSwingContextAction<?> addLibraryAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.AddLibrary", parentFrame); //$NON-NLS-1$
		addLibraryAction.setIcon (getIcon ("AddLibrary", cToolbarIconSize)); //$NON-NLS-1$

		AbstractSwingContextAction<?> runAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.context.RunScriptedAction", parentFrame); //$NON-NLS-1$
		runAction.setIcon (getIcon ("Run", cToolbarIconSize)); //$NON-NLS-1$

		AbstractSwingContextAction<?> importAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.ImportScriptLibrary", parentFrame); //$NON-NLS-1$
		importAction.setIcon (getIcon ("ImportLibrary", cToolbarIconSize)); //$NON-NLS-1$

		AbstractSwingContextAction<?> exportAction = (AbstractSwingContextAction<?>) ActionRegistry.instance ().getAction ("com.sytalin.scripting.ui.ExportScriptLibrary", parentFrame); //$NON-NLS-1$
		exportAction.setIcon (getIcon ("ExportLibrary", cToolbarIconSize)); //$NON-NLS-1$

		// Runs delete(Object) on the current selection, which may ask for confirmation before
		// removing anything.
		final AbstractSimpleAction deleteAction = new AbstractSimpleAction () {
			{
				setIcon (ScriptToolpane.getIcon ("Delete", cToolbarIconSize)); //$NON-NLS-1$
			}
			protected void perform () {
				delete (getSelection ());
			}
			protected boolean getIsEnabled () {
				Object selection = getSelection ();
				if (manager.canManageScripts () && selection instanceof QScript || selection instanceof QScriptLibrary) {
					return (true);
				}
				return (false);
			}
		};
		deleteAction.setTooltip (Messages.getString ("ScriptToolpane_DeletActionTooltip"));  //$NON-NLS-1$


		// Enter adds an item of the selected kind: an action after an action, a function set after
		// a function set or function, and a library otherwise, including with no selection.
		final AbstractSimpleAction insertAction = new AbstractSimpleAction () {
			protected void perform () {
				Object selection = getSelection ();
				ActionEvent e = new ActionEvent (tree, 0, ""); //$NON-NLS-1$
				if (selection instanceof QScriptedAction) {
					addActionAction.actionPerformed (e);
				} else if (selection instanceof QScriptedFunctionSet || selection instanceof QFunction) {
					addFunctionAction.actionPerformed (e);
				} else {
					addLibraryAction.actionPerformed (e);
				}
			}
			protected boolean getIsEnabled () {
				return (manager.canManageScripts ());
			}
		};

		addUpdatable (deleteAction);
		addUpdatable (insertAction);

		// Child maps whose parents are the tree's own maps, so the bindings below override while
		// all other tree keys still work.
		ActionMap amap = new ActionMap ();
		amap.setParent (tree.getActionMap ());
		tree.setActionMap (amap);

		amap.put ("delete", deleteAction);  //$NON-NLS-1$
		amap.put ("insert", insertAction); //$NON-NLS-1$

		InputMap imap = new InputMap ();
		imap.setParent (tree.getInputMap ());
		tree.setInputMap (JComponent.WHEN_FOCUSED, imap);
		KeyboardUtilities.removeControlKeyBindings (tree.getInputMap (JComponent.WHEN_FOCUSED));
		// Delete and Backspace both delete; Enter triggers insert instead of any inherited Enter
		// binding.
		imap.put (KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0, false), "delete"); //$NON-NLS-1$
		imap.put (KeyStroke.getKeyStroke (KeyEvent.VK_BACK_SPACE, 0, false), "delete"); //$NON-NLS-1$
		imap.put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), "insert"); //$NON-NLS-1$

		// Fixed vertical toolbar docked on the west edge, with the tree filling the rest.
		JToolBar toolbar = new JToolBar (JToolBar.VERTICAL);
		toolbar.setFloatable (false);
		toolbar.add (addLibraryAction);
		toolbar.add (addActionAction);
		toolbar.add (addFunctionAction);
		toolbar.add (deleteAction);
		toolbar.add (runAction);
		toolbar.add (importAction);
		toolbar.add (exportAction);
		add (toolbar, "dock west"); //$NON-NLS-1$

		add (new JScrollPane (tree), "grow, push"); //$NON-NLS-1$

		// This pane is the context source for the tree's popup menu, whose type comes from
		// getContextMenuType.
		ContextMenuFactory.setupContextMenu (tree, parentFrame, this);

		// Pushes the first context change, so the actions pick up their enabled state.
		update ();

	}

	/**
	 * Walks the selection path from its last element toward the root, stopping before element 0
	 * (the manager). The first library found wins, so [manager, lib, set, function] yields lib.
	 */
	public QScriptLibrary getSelectedLibrary (boolean force) {
		TreePath selection = tree.getSelectionPath ();
		if (selection != null) {
			for (int i = selection.getPathCount () - 1; i > 0; i--) {
				if (selection.getPathComponent (i) instanceof QScriptLibrary) {
					return ((QScriptLibrary) selection.getPathComponent (i));
				}
			}
		}
		// With force, a new library is created and registered when none exist; otherwise the last
		// library is used.
		if (force) {
			// Create one if there is none, otherwise use the last library
			if (manager.getAllLibraries ().isEmpty ()) {
				return (manager.createAndRegisterNewLibrary ());
			} else {
				return ((QScriptLibrary) manager.getAllLibraries ().get (manager.getAllLibraries ().size () - 1));
			}
		} else {
			return (null);
		}
	}

	/**
	 * The referent check, confirmation, removal and reselection all run inside one undoable
	 * operation. The row is captured before removal so a neighbouring row can be selected
	 * afterwards.
	 */
	protected void delete (final Object selection) {
		if (selection != null) {
			frame.getModelDocument ().getUndoManager ().perform (Printf.format (Messages.getString ("ScriptToolpane_DeleteUndoLabel"), new Object[] { ScriptingConstants.getSelectionType (selection) } ), new VoidOperation () { //$NON-NLS-1$
				public void execute () {
					TreePath path = getPathFor (selection);
					int row = tree.getRowForPath (path);
					Set<QInternalScriptManager.IScriptReferent> referents = null;
					if (selection instanceof QScriptLibrary) {
						referents = CollectionUtilities.createHashSet ();
						for (QScript script : ((QScriptLibrary) selection).getScripts ()) {
							referents.addAll (manager.getReferents (script));
						}
					} else if (selection instanceof QScript) {
						referents = manager.getReferents ((QScript) selection);
					}
					// Only asks for confirmation when something refers to the scripts being
					// deleted; a whole library gathers referents from all of its scripts.
					if (!referents.isEmpty ()) {
						StringBuffer details = new StringBuffer (Messages.getString ("ScriptToolpane_ConfirmationDetailIntro"));  //$NON-NLS-1$
						details.append ("<br>");  //$NON-NLS-1$
						// Counts referents per view name: two in view A and one in view B give two
						// detail lines with counts 2 and 1. The first referent's generic name is
						// used in every line, pluralized when the count is not 1.
						Map<String,Integer> map = CollectionUtilities.createHashMap ();
						for (QInternalScriptManager.IScriptReferent ref : referents) {
							Integer count = map.get (ref.getViewName ());
							if (count == null) {
								count = 0;
							}
							map.put (ref.getViewName (), count + 1);
						}
						String genericName = referents.iterator ().next ().getGenericName ();
						for (Map.Entry<String,Integer> entry : map.entrySet ()) {
							details.append (Printf.format (Messages.getString ("ScriptToolpane_ConfirmationLine"), new Object[] {entry.getKey (), entry.getValue (), entry.getValue () == 1 ? genericName : StringUtilities.pluralize (genericName) } )).append ("<br>");  //$NON-NLS-1$//$NON-NLS-2$
						}
						String selectionType = ScriptingConstants.getSelectionType (selection);
						String message = Printf.format (Messages.getString ("ScriptToolpane_ConfirmationMessage"), new Object[] { selectionType, genericName } );  //$NON-NLS-1$
						// Cancel or No returns from execute before anything is removed; any other
						// answer proceeds with the deletion.
						switch (SubxOptionPane.showConfirmWithDetailsDialog (frame.getFrame (), message, Printf.format (Messages.getString ("ScriptToolpane_ConfirmationTitle"), new Object[] {selectionType}), details.toString (), false)) { //$NON-NLS-1$
						case Cancel:
						case No:
							return;
						}
					}
					if (selection instanceof QScriptLibrary) {
						manager.unregisterLibrary ((QScriptLibrary) selection);
					} else if (selection instanceof QScript) {
						manager.getLibraryForScript ((QScript) selection).removeScript ((QScript) selection);
					}
					// Row -1 means the node had no visible row, so the selection is cleared.
					// Otherwise the same row, which now shows the next node, is selected, stepping
					// back one if it was past the end or if a deleted script's row now shows the
					// next library. Deleting library A's last script at row 3, with library B now
					// on row 3, selects row 2.
					if (row == -1) {
						tree.setSelectionPath (null);
					} else {
						if (row == tree.getRowCount () || (selection instanceof QScript && tree.getPathForRow (row).getLastPathComponent () instanceof QScriptLibrary)) {
							row--;
						}
						tree.setSelectionRow (row);
					}
				}
			});	
		}
	}

	/**
	 * Builds the path recursively from the root: a script gives [manager, library, script], and a
	 * function gives its function set's path plus the function. Other objects give null.
	 */
	private TreePath getPathFor (Object object) {
		if (object == manager) {
			return (new TreePath (manager));
		} else {
			if (object instanceof QScriptLibrary) {
				return (getPathFor (manager).pathByAddingChild (object));
			} else if (object instanceof QScript) {
				return (getPathFor (manager.getLibraryForScript ((QScript)object)).pathByAddingChild (object));
			} else if (object instanceof QFunction) {
				return (getPathFor (manager.getFunctionSetForFunction ((QFunction)object)).pathByAddingChild (object));
			}
		}
		return (null);
	}

	/**
	 * JTree.expandPath also expands the library's ancestors, so the path becomes viewable.
	 */
	public void openLibrary (QScriptLibrary library) {
		tree.expandPath (getPathFor (library));
	}

	public void select (Object script) {
		tree.setSelectionPath (getPathFor (script));
	}

	/**
	 * Last element of the single selected path, or null when nothing is selected.
	 */
	public Object getSelection () {
		return (tree.getSelectionPath () == null ? null : tree.getSelectionPath ().getLastPathComponent ());
	}

	/**
	 * Notifies context listeners before the frame; frame may still be null if this runs before
	 * setup.
	 */
	public void update () {
		super.update ();
		for (IActionContext.Listener listener : notifier.getListenerArray (IActionContext.Listener.class)) {
			listener.contextChanged (this);
		}
		if (frame != null) {
			frame.childContextChanged (this);
		}
	}

	public boolean addListener (IListener listener) {
		return (notifier.addListener (listener));
	}

	public boolean removeListener (IListener listener) {
		return (notifier.removeListener (listener));
	}

	/**
	 * Adapter lookup order: the selected node first, then for a function its parent function set,
	 * then the pane itself.
	 */
	public <T> T getInterface (Class<T> theInterface) {
		T result = null;
		if (getSelection () != null) {
			result = AdaptableUtilities.getInterface (getSelection (), theInterface);
		}
		if (result == null && getSelection () instanceof QFunction) {
			result = AdaptableUtilities.getInterface (tree.getSelectionPath ().getParentPath ().getLastPathComponent (), theInterface);
		}
		if (result == null) {
			result = AdaptableUtilities.defaultGetInterface (this, theInterface);
		}
		return (result);
	}

	/**
	 * Union of the same three sources that getInterface searches.
	 */
	public Set<Class<?>> getAllInterfaces () {
		Set<Class<?>> result = CollectionUtilities.createHashSet ();
		if (getSelection () != null) {
			result.addAll (AdaptableUtilities.getAllInterfaces (getSelection ()));
		}
		if (getSelection () instanceof QFunction) {
			result.addAll (AdaptableUtilities.getAllInterfaces (tree.getSelectionPath ().getParentPath ().getLastPathComponent ()));
		}
		result.addAll (AdaptableUtilities.defaultGetAllInterfaces (this));
		return result;
	}

	/**
	 * Runs operations in the frame's context once setup has set it, otherwise in the null context.
	 */
	public <T> T perform (String name, IOperation<T> operation) {
		if (frame != null) {
			return (frame.perform (name, operation));			
		} else {
			return (IActionContext.cNullContext.perform (name, operation));
		}
	}

	public boolean isContextDisabled () {
		if (frame != null) {
			return (frame.isContextDisabled ());
		} else {
			return IActionContext.cNullContext.isContextDisabled ();
		}
	}

	public ITransaction beginLongTransaction (String name) {
		if (frame != null) {
			return (frame.beginLongTransaction (name));
		} else {
			return IActionContext.cNullContext.beginLongTransaction (name);
		}
	}

	public void willLoseCurrent (IActionContextParent oldParent) {

	}

	public void didGainCurrent (IActionContextParent newParent) {

	}

	/**
	 * At transaction start, captures the selection and posts a non-significant change that
	 * restores it on undo. At commit, captures the final selection and restores it on redo;
	 * firstDo does nothing because the selection is already in place.
	 */
	final XUndoManager.ListenerAdapter undoManagerListener = new XUndoManager.ListenerAdapter () {
		@Override
		public void undoManagerDidBeginTransaction (XUndoManager sender, ITransaction transaction) {
			final TreePath path = tree.getSelectionPath ();
			new StubChange () {
				@Override
				public void undo () {
					tree.setSelectionPath (path);
				}
				@Override
				public boolean isSignificant () {
					return false;
				}
			}.post ();
		}
		@Override
		public void undoManagerWillCommitTransaction (XUndoManager sender, ITransaction transaction) {
			final TreePath path = tree.getSelectionPath ();
			new StubChange () {
				@Override
				public void firstDo () {
					//  Do nothing here
				}
				@Override
				public void redo () {
					tree.setSelectionPath (path);
				}
				@Override
				public boolean isSignificant () {
					return false;
				}
			}.post ();
		}
	};

	/**
	 * Clipboard types named after the interface classes; their payload is the XML text written by
	 * copy.
	 */
	private static ApplicationClipboard.Type<String> cScriptType = ApplicationClipboard.Type.create (QScript.class.getName ());
	private static ApplicationClipboard.Type<String> cLibraryType = ApplicationClipboard.Type.create (QScriptLibrary.class.getName ());

	/**
	 * Opaque object tags that wrap the serialized script or library; paste reads with the same tag
	 * it was written with.
	 */
	private static final XMLTag cScriptClipboardTag = XMLObjectTag.createOpaqueObjectTag ("script");  //$NON-NLS-1$
	private static final XMLTag cLibraryClipboardTag = XMLObjectTag.createOpaqueObjectTag ("script-library");  //$NON-NLS-1$

	/**
	 * Serializes the selected script or library to XML and posts it under the matching type;
	 * functions or no selection post nothing.
	 */
	public void copy () {
		Object source = getSelection ();
		XMLTag tag = null;
		ApplicationClipboard.Type<String> type = null;
		if (source instanceof QScript) {
			tag = cScriptClipboardTag;
			type = cScriptType;
		} else if (source instanceof QScriptLibrary) {
			tag = cLibraryClipboardTag;
			type = cLibraryType;
		}
		if (tag != null) {
			StringWriter writer = new StringWriter ();
			XMLFileWriter.writeFile (source, writer, tag);
			ApplicationClipboard.instance ().post (type, writer.toString (), null);
		}
	}

	/**
	 * The delete may still be cancelled at its confirmation, in which case the copy stays on the
	 * clipboard.
	 */
	public void cut () {
		copy ();
		delete ();
	}

	public void delete () {
		delete (getSelection ());
	}

	/**
	 * Script content wins when both types are on the clipboard. The target library may be created
	 * by getSelectedLibrary(true). The index is 0 on a library or with no selection, the selected
	 * script's slot, or the slot of a selected function's set.
	 */
	public void paste () {
		if (ApplicationClipboard.instance ().isTypeAvailable (cScriptType)) {
			String value = ApplicationClipboard.instance ().get (cScriptType);
			final QScript source = (QScript) XMLFileReader.readFile (cScriptClipboardTag, new StringReader (value));
			final QScriptLibrary library = getSelectedLibrary (true);
			final int index;
			if (getSelection () instanceof QScriptLibrary) {
				index = 0;
			} else if (getSelection () instanceof QScript) {
				index = library.getScripts ().indexOf (getSelection ());
			} else if (getSelection () instanceof QFunction) {
				index = library.getScripts ().indexOf (manager.getFunctionSetForFunction ((QFunction) getSelection ()));
			} else {
				index = 0;
			}
			// The rename to a free name and the insertion run together as one asynchronous
			// operation in the frame's context.
			AsyncUtilities.runOperation (this, Printf.format (Messages.getString ("ScriptToolpane_PasteUndoLabel"), new Object[] { ScriptingConstants.getSelectionType (source) } ), frame, new VoidOperation () { //$NON-NLS-1$
				public void execute () {
					source.setName (StringUtilities.nextLegalName (source.getName (), true, manager));
					library.addScript (source, index);
				}
			});
			select (source);
		} else if (ApplicationClipboard.instance ().isTypeAvailable (cLibraryType)) {
			String value = ApplicationClipboard.instance ().get (cLibraryType);
			final QScriptLibrary source = (QScriptLibrary) XMLFileReader.readFile (cLibraryClipboardTag, new StringReader (value));
			// Without a selected library the paste appends at the end; otherwise it takes the
			// selected library's slot. With three libraries and the second selected, the index is
			// 1.
			QScriptLibrary selectedLibrary = getSelectedLibrary (false);
			final int index;
			if (selectedLibrary == null) {
				index = manager.getAllLibraries ().size ();
			} else {
				index = manager.getAllLibraries ().indexOf (selectedLibrary);
			}
			AsyncUtilities.runOperation (this, Printf.format (Messages.getString ("ScriptToolpane_PasteUndoLabel"), new Object[] { ScriptingConstants.getSelectionType (source) } ), frame, getAddLibraryOperation (source, index) ); //$NON-NLS-1$
		}
	}

	/**
	 * Renames the library against the manager. Each script is then renamed against both the
	 * manager and the other scripts in the same library, skipping itself, before the library is
	 * registered at the index and selected.
	 */
	private VoidOperation getAddLibraryOperation (final QScriptLibrary library, final int index) {
		return (new VoidOperation () {
			public void execute () {
				library.setName (StringUtilities.nextLegalName (library.getName (), true, manager));
				for (final QScript script : library.getScripts ()) {
					script.setName (StringUtilities.nextLegalName (script.getName (), true, new StringUtilities.NameLegalizer () {
						public boolean isLegalName (String name) {
							if (!manager.isLegalName (name)) {
								return (false);
							} else {
								for (QScript existing : library.getScripts ()) {
									if (script != existing) {
										if (existing.getName ().equals (name)) {
											return (false);
										}
									}
								}
							}
							return (true);
						}
					}));
				}
				manager.registerLibrary (library, index);
				select (library);
			}
		});
	}

	public boolean canCopy () {
		if (manager.canManageScripts () && getSelection () instanceof QScriptLibrary || getSelection () instanceof QScript) {
			return (true);
		}
		return (false);
	}

	/**
	 * Pasting depends only on the manager being able to manage scripts, not on the selection or
	 * clipboard.
	 */
	public boolean canPaste () {
		if (manager.canManageScripts ()) {
			return (true);
		}
		return (false);
	}

	/**
	 * Cut and delete are allowed exactly when copy is.
	 */
	public boolean canCut () {
		return (canCopy ());
	}

	public boolean canDelete () {
		return (canCopy ());
	}

	public String getContextMenuType () {
		return ("ScriptContextMenu"); //$NON-NLS-1$
	}

	public MenuConfiguration getDefaultConfiguration () {
		return (MenuManager.instance ().getConfiguration (getContextMenuType ()));
	}

	/**
	 * The tree, not the whole pane, is the component that context and focus handling use.
	 */
	public Component getComponent () {
		return (tree);
	}

	/**
	 * The pane is offered only when the manager can manage scripts; this reads manager, so setup
	 * must have run.
	 */
	public boolean canShow (QModelDocumentFrame frame) {
		if (super.canShow (frame) && manager.canManageScripts ()) {
			return true;
		} else {
			return false;			
		}
	}

	/**
	 * Scripts move only within their own library and libraries only within the manager, so moving
	 * up needs an index above 0. Functions or no selection give -1 and are refused.
	 */
	public boolean canMoveUp () {
		int index = -1;
		Object selection = getSelection ();
		if (selection instanceof QScript) {
			index = (manager.getLibraryForScript ((QScript)selection).getScripts ().indexOf (selection));
		} else if (selection instanceof QScriptLibrary) {
			index = manager.getAllLibraries ().indexOf (selection);
		}
		if (index > 0) {
			return (true);
		}
		return (false);
	}

	public void doMoveUp () {
		move (-1);
	}

	/**
	 * Shifts the selection by one slot relative to its current index; scripts go through
	 * moveScript, libraries are moved and reselected.
	 */
	private void move (int offset) {
		Object selection = getSelection ();
		if (selection instanceof QScript) {
			QScript script = (QScript) selection;
			final QScriptLibrary lib = manager.getLibraryForScript (script);
			moveScript (script, lib, lib.getScripts ().indexOf (selection) + offset);
		} else if (selection instanceof QScriptLibrary) {
			manager.moveLibrary ((QScriptLibrary)selection, manager.getAllLibraries ().indexOf (selection) + offset);
			select (selection);
		}		
	}

	/**
	 * Reads the view's visibility without creating a tab, then after the move finds or creates the
	 * tab and restores that visibility. A script with no tab gets a newly created, hidden one.
	 */
	private void moveScript (QScript script, QScriptLibrary lib, int index) {
		// Remember whether the script's view is visible
		QTabView view = frame.findUIForView (manager.getViewForScript (script), false);
		boolean visible = (view == null) ? false : view.isVisible ();
		manager.moveScript (script, lib, index);
		// Restore the view's visibility after the move
		frame.findUIForView (manager.getViewForScript (script), true).setVisible (visible);
		select (script);
	}

	/**
	 * Moving down needs an index below size - 1 in the same list that canMoveUp uses.
	 */
	public boolean canMoveDown () {
		Object selection = getSelection ();
		if (selection instanceof QScript) {
			List<? extends QScript> scripts = manager.getLibraryForScript ((QScript)selection).getScripts ();
			if (scripts.indexOf (selection) < scripts.size () -1) {
				return (true);
			}
			return (false);
		} else if (selection instanceof QScriptLibrary) {
			if (manager.getAllLibraries ().indexOf (selection) < manager.getAllLibraries ().size () - 1) {
				return (true);
			}
			return (false);
		} else {
			return (false);
		}
	}

	public void doMoveDown () {
		move (1);
	}

	/**
	 * Sorting is not offered, so doSortByName is never enabled through this check.
	 */
	public boolean canSortByName () {
		return (false);
	}

	public void doSortByName (boolean ascending) {

	}

	/**
	 * Items are ordered top to bottom, matching the tree.
	 */
	public Orientation getOrientation () {
		return Orientation.VERTICAL;
	}

}
