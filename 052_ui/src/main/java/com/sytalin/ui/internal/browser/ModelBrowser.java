/*
 * Shows the document's node tree in the top half of a splitter, with expand, collapse and a
 * delayed name filter, and a comment editor for the selected node in the bottom half. Tree
 * selection events reach SelectionHandler.valueChanged, which builds a new BrowserSelection and
 * passes it to setBrowserSelection. That method saves any pending comment edit, syncs the tree
 * paths, reloads the comment editor and notifies selection listeners. The undo manager listener
 * records the selection around each transaction so undo and redo restore it. setup must run before
 * the tree, editor, listeners and find methods are usable; wire and unwire register and remove the
 * listeners as a pair.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.browser.BrowserFindContext;
import com.sytalin.core.iapi.view.browser.BrowserNodeFinder;
import com.sytalin.engine.api.QModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.iapi.browser.QInternalBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QInternalModelBrowser;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.TabView;
import com.sytalin.ui.internal.general.ToolView;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.DocumentCloner;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.swing.SubxRichTextPane;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.infonode.docking.View;
import net.miginfocom.swing.MigLayout;

/**
 * Tree of the document's views and folders, with a name filter field and a comment editor.
 */
public class ModelBrowser extends JPanel implements QInternalModelBrowser, ISelectionManager, IActionContextChild {

	/**
	 * Used only for debug traces of selection changes in SelectionHandler.
	 */
	private static final Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.browser.ModelBrowser");

	/**
	 * Created in setup, so it is null before then; currentContextChanged checks this before doing
	 * anything.
	 */
	protected ModelBrowserTree viewTree;
	protected JTextPane commentEditor;
	protected JTextField filterField;
	private ModelFrame modelFrame;
	/**
	 * Kept as a field so the handler registered on the tree stays reachable; it is built with
	 * selectChangesFocus false, so a selected view's tab is marked selected rather than moved to
	 * front.
	 */
	SelectionHandler handler;
	/**
	 * The browser's own selection object; setBrowserSelection replaces it, and the cast there
	 * means it must always be a BrowserSelection.
	 */
	BrowserSelection browserSelection;
	/**
	 * The selection reported to IHasSelection listeners and used first by getInterface; it starts
	 * as browserSelection and changes only through setCurrentSelection.
	 */
	ISelection selection;

	SplitView splitter;
	private ToolView parentView;

	/**
	 * Holds the IHasSelection listeners that setCurrentSelection notifies before and after a
	 * change.
	 */
	IndirectNotifier notifier = new IndirectNotifier();

	/**
	 * Shared action-map key, so both Delete and Backspace reach the same registry action.
	 */
	private static final String cDelete = "Delete";

	/**
	 * Only the empty splitter is created here; both halves are filled by setup.
	 */
	public ModelBrowser() {
		setLayout(new BorderLayout());
		setName("model-browser");
		splitter = new SplitView();
        add(splitter, BorderLayout.CENTER);
	}
	
	/**
	 * The docking view returned by getComponent and getInfonodeView; those return null until this
	 * is called.
	 */
	public void setParentView(ToolView view) {
		parentView = view;
	}
	

	/**
	 * @return String containing the display name for the Model Browser.
	 */
	public String getTitle() {
		return Messages.getString("ModelBrowserFrameView1");
	}

	public Icon getIcon() {
		return Images.cModelBrowserIcon;
	}

	@Override
	public Component getComponent() {
		// Hands the docking framework the enclosing view, not this panel itself.
		return getInfonodeView();
	}

	/**
	 * Perform the setup for the ModelBrowser.
	 */
	@Override
	public void setup(QModelDocumentFrame frame) {
		// The cast means the frame passed in must be a ModelFrame.
		modelFrame = (ModelFrame) frame;
		viewTree = new ModelBrowserTree(new BrowserTreeModel(modelFrame.getModelDocument()), this);
		viewTree.setName("BrowserTree");
		viewTree.setOperationContext(this);
		handler = new SelectionHandler(this, viewTree, false);
		// Must exist before the CommentEditor is constructed below, because that constructor sets
		// a context-menu type on the selection field.
		browserSelection = new BrowserSelection(this);
		selection = browserSelection;

		////////////////// TOP
		SubxScrollPane pane = new SubxScrollPane(viewTree);
		pane.setName("BrowserTreeScrollPane");
		pane.setBorder(new LineBorder(Color.gray));
		pane.getViewport().setBackground(Color.white);

		JPanel upper = new JPanel(new MigLayout("insets 0, gap 2"));
		ToolBar finder = new ToolBar("model-browser");

		finder.setLayout(new MigLayout("gapx 1, insets 0", "", "[align center]"));
		JButton expand = new JButton("+");
		expand.setToolTipText(Messages.getString("ModelBrowser_ExpandAllTooltip"));
		expand.setFont(expand.getFont().deriveFont(Font.BOLD));
		expand.setFocusable(false);
		// On macOS the plus and minus buttons get a fixed width of 20; elsewhere the layout sizes
		// them freely.
		String plusMinusButtonsConstraint = Platform.isOSX() ? "width 20!" : "";
		finder.add(expand, plusMinusButtonsConstraint);
		JButton collapse = new JButton("-");
		collapse.setToolTipText(Messages.getString("ModelBrowser_CollapseAllTooltip"));
		collapse.setFont(expand.getFont().deriveFont(Font.BOLD));
		collapse.setFocusable(false);
		finder.add(collapse, plusMinusButtonsConstraint);
		JLabel label = new JLabel(Images.instance().getIcon("filter.png"));
		finder.add(label);
		filterField = new JTextField();
		filterField.setFont(UIDefaults.cEditorFont);
		Dimension fD = filterField.getPreferredSize();
		// Caps the field height at its preferred height on macOS and two pixels less elsewhere, so
		// a preferred height of 24 gives hmax 24 or 22.
		finder.add(filterField, new StringBuilder("grow, pushx, hmax ").append(Platform.isOSX() ?  fD.height : fD.height - 2).toString());

		final JButton x = new JButton(Images.instance().getIcon("x.png"));

		// Makes the clear button square, with each side equal to the filter field's preferred
		// height.
		fD.width = fD.height;
		x.setPreferredSize(fD);
		x.setMaximumSize(fD);
		finder.add(x, "");
		// Stays disabled until the filter has text; the document listener below turns it on and
		// off.
		x.setEnabled(false);
		x.setFocusable(false);
		expand.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewTree.expandAll();
			}

		});
		collapse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				viewTree.collapseAll();
			}

		});
		x.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the text fires the document listener, which then applies the empty
				// filter immediately.
				filterField.setText("");
			}

		});
		filterField.getDocument().addDocumentListener(new DocumentListener() {

			// Debounces filtering: each keystroke restarts this 300 ms timer, so the filter runs
			// once typing pauses rather than on every character.
			Timer timer = new Timer(300, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					viewTree.getModel().setViewNameFilter(filterField.getText());
				}
			});
			{
				// A single shot per restart; without this the filter would be reapplied every 300
				// ms.
				timer.setRepeats(false);
			}

			private void update() {
				// An empty field cancels any pending timer and clears the filter at once, so
				// removing the last character does not wait out the delay.
				if (filterField.getText().length() == 0) {
					timer.stop();
					x.setEnabled(false);
					viewTree.getModel().setViewNameFilter(filterField.getText());
				} else {
					x.setEnabled(true);
					timer.restart();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				update();
			}

		});

		upper.add(finder, "growx,pushx,wrap");
		// The tree pane grows to take all space left under the toolbar.
		upper.add(pane, "wrap,grow,push");

		splitter.setTopComponent(upper);

		//////// BOTTOM
		commentEditor = new CommentEditor(this);
		commentEditor.setName("CommentEditor");
		commentEditor.setBackground(Color.white);
		// No horizontal scrollbar is offered for the comment pane.
		pane = new SubxScrollPane(commentEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setName("CommentScrollPane");
		pane.getViewport().setBackground(Color.white);
		pane.setBorder(new LineBorder(Color.gray));
		splitter.setBottomComponent(pane);

		// initialize the editor with the proper comment and make sure it is enabled properly.
		setupCommentEditor(null);

		// Runs after the tree exists, because it replaces the tree's action and input maps.
		wireInputMaps();

		wire();

		// The context menu is bound to the selection object that exists now.
		ContextMenuFactory.setupContextMenu(viewTree, getModelFrame(), browserSelection);

	}

	@Override
	public QModelDocumentFrame getModelFrame() {
		return modelFrame;
	}

	@Override
	public JComponent getContentPane() {
		return this;
	}

	/**
	 * Listens to the tree model, the root node, the undo manager and the model's calculation runs;
	 * unwire removes the same four in reverse order.
	 */
	private void wire() {
		viewTree.getBrowserTreeModel().wire();
		viewTree.getBrowserTreeModel().getRoot().addListener(nodeListener);
		getModelFrame().getModelDocument().getUndoManager().addListener(undoManagerListener);
		getModelFrame().getModel().addListener(calculationListener);
	}

	public void unwire() {
		getModelFrame().getModel().removeListener(calculationListener);
		getModelFrame().getModelDocument().getUndoManager().removeListener(undoManagerListener);
		viewTree.getBrowserTreeModel().getRoot().removeListener(nodeListener);
		viewTree.getBrowserTreeModel().unwire();
	}

	/**
	 * Repaints the browser after each calculation run, queued on the Swing event thread through
	 * invokeLater.
	 */
	final QModel.CalculationThreadListener calculationListener = new QModel.CalculationThreadListenerAdapter() {
		@Override
		public void calculationRunEnded(final QModel sender) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ModelBrowser.this.repaint();
				}
			});
		}
	};

	/**
	 * Brackets each transaction with two insignificant changes: one records the selection at the
	 * start and restores it on undo, the other records it at commit and restores it on redo. Being
	 * insignificant, they do not count as user edits of their own.
	 */
	final XUndoManager.ListenerAdapter undoManagerListener = new XUndoManager.ListenerAdapter() {
		@Override
		public void undoManagerDidBeginTransaction(XUndoManager sender, ITransaction transaction) {
			// Taken before any edits in the transaction, so undoing lands back on the selection
			// the user started from.
			final List<QModelDocumentNode> selection = browserSelection.getSelectedNodes();
			new StubChange() {
				// restore the selection from before the transaction on undo.
				@Override
				public void undo() {
					updateSelection(selection);
				}

				@Override
				public boolean isSignificant() {
					return false;
				}
			}.post();
		}

		@Override
		public void undoManagerWillCommitTransaction(XUndoManager sender, ITransaction transaction) {
			// Taken at commit time; firstDo does nothing because this selection is already
			// current.
			final List<QModelDocumentNode> selection = browserSelection.getSelectedNodes();
			new StubChange() {
				// nothing to do the first time through.
				@Override
				public void firstDo() {
				}

				// restore the selection from the end of the transaction on redo.
				@Override
				public void redo() {
					updateSelection(selection);
				}

				@Override
				public boolean isSignificant() {
					return false;
				}
			}.post();
		}
	};

	/**
	 * Replaces the whole tree selection with one path per node, so an empty list clears it.
	 * Setting the paths fires SelectionHandler.valueChanged, which is how undo and redo reach
	 * setBrowserSelection.
	 */
	protected void updateSelection(List<QModelDocumentNode> nodes) {
		// The array size equals the node count, and each slot is filled in list order.
		TreePath[] selectedPaths = new TreePath[nodes.size()];
		int ct = 0;
		for (QModelDocumentNode node : nodes) {
			TreePath path = BrowserTreeModel.findPathToRoot(node);
			selectedPaths[ct++] = path;
		}
		viewTree.getSelectionModel().setSelectionPaths(selectedPaths);
	}

	/**
	 * Reloads the comment editor when the lead selected node changes, for example when its
	 * comments are set by undo.
	 */
	final QModelDocumentNode.Listener nodeListener = new QModelDocumentNode.ListenerAdapter() {

		@Override
		public void nodeChanged(QModelDocumentNode sender, final QModelDocumentNode changed) {
			// An identity check, so changes to other nodes are ignored.
			if (changed == browserSelection.getLeadSelectedNode()) {
				// Deferred until the change completes, so the editor reads the node's final
				// comments.
				new InsignificantAfterChange() {
					@Override
					public void after() {
						setupCommentEditor(changed);
					}
				}.post();
			}
		};

	};

	// context for outer Model Browser.
	public static final String cModelBrowserContext = "Model Browser";

	// context for Comment window.
	public static final String cModelBrowserCommentContext = "Model Browser Comment";

	/**
	 * Checks permission on this browser's own document; the frame argument is not used.
	 */
	@Override
	public boolean canShow(QModelDocumentFrame frame) {
		// The null passed as the second argument is used here and in the other permission checks
		// below.
		return QModelDocument.cCanOpenBrowser.checkPermission(getModelDocument(), null);
	}

	/**
	 * Called when the action context changes: it does nothing before setup, otherwise it moves the
	 * tree to the current tab's view and refreshes the comment editor's enabled state.
	 */
	public void currentContextChanged(IActionContext context) {
		if (viewTree == null || getModelDocument() == null) {
			return;
		}

		QTabView view = modelFrame.getCurrentView();
		// Skipped when the current tab is this browser, so it does not try to select itself.
		if (view != null && view != this) {
			viewTree.selectView(view.getView().getDocumentView());
		}

		List<QModelDocumentNode> list = browserSelection.getSelectedNodes();
		// With zero or several nodes selected, the editor's enabled state is left as it was.
		if (list.size() == 1) {
			IHasComments node = list.get(0).getInterface(IHasComments.class);
			if (node != null && node.canEditComments()) {
				commentEditor.setEnabled(true);
			} else {
				commentEditor.setEnabled(false);
			}
		}
	}

	@Override
	public QModelBrowserUISelection getBrowserSelection() {
		return browserSelection;
	}

	@Override
	public ModelBrowserTree getBrowserTree() {
		return viewTree;
	}

	/**
	 * Input mapping for the Model Browser tree. Here is where you add in additional key actions for maps.
	 */
	protected void wireInputMaps() {
		// New maps are chained to the tree's existing ones as parents, so the tree's default
		// bindings still work behind the added keys.
		ActionMap amap;

		//////////// Map for actions.

		// replace the default ActionMap to wire in the actions.
		amap = new ActionMap();
		// Lookups that miss in the new map fall back to the tree's original actions.
		amap.setParent(viewTree.getActionMap());
		viewTree.setActionMap(amap);

		ModelFrame modelFrame = (ModelFrame) getModelFrame();
		// Delete, toggle and move up or down come from the frame's action registry; only insert
		// and the hierarchy shifts are local.
		amap.put(cDelete, modelFrame.getActionRegistry().getAction("EditDelete", getModelFrame()));
		amap.put("toggle", modelFrame.getActionRegistry().getAction("ToggleView", getModelFrame()));
		amap.put("insert-matrix", new InsertAction());
		amap.put("EditMoveUp", modelFrame.getActionRegistry().getAction("EditMoveUp", getModelFrame()));
		amap.put("EditMoveDown", modelFrame.getActionRegistry().getAction("EditMoveDown", getModelFrame()));
		// true shifts the selection left in the hierarchy, false shifts it right.
		amap.put("moveleft", new HierarchyChangeAction(true));
		amap.put("moveright", new HierarchyChangeAction(false));

		//////////// Map for keys.

		// replace the default InputMap to wire in the keys to the actions.
		InputMap imap = new InputMap();
		// put in any system specific default Actions.
		imap.setParent(viewTree.getInputMap());
		// Binds the keys only while the tree has focus.
		viewTree.setInputMap(WHEN_FOCUSED, imap);

		// Take out the control key bindings so they fall through to the main menu.
		KeyboardUtilities.removeControlKeyBindings(viewTree.getInputMap(WHEN_FOCUSED));

		// Both keys are listed with no modifiers and fire on key press.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), cDelete);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), cDelete);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyboardUtilities.cMenuShortcutKeyMask, false), "toggle");

		// Enter runs InsertAction, adding a sibling view or a child folder next to the single
		// selected node.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "insert-matrix");

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyboardUtilities.cReorderSelectionKeyMask, false),
				"moveleft");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyboardUtilities.cReorderSelectionKeyMask, false),
				"moveright");

		// Test-only binding that throws on purpose so the application's exception handler can be
		// exercised.
		if (Application.testExceptionHandler) {
			amap.put("ExceptionThrower", new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					throw new RuntimeException("Test of Exception Handler");
				}
			});
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyboardUtilities.cShiftControlKeyMask, false),
					"ExceptionThrower");
		}
	}

	/**
	 * Cleanup method
	 */
	public void deactivate() {
		// Stops editing only when the current editor sits inside this panel, such as the comment
		// editor, which makes it save its pending comment.
		IEditor editor = Application.instance().getCurrentEditor();
		if (editor instanceof Component && SwingUtilities.isDescendingFrom((Component) editor, this)) {
			editor.stopEditing();
		}
	}

	@Override
	public QInternalModelDocument getModelDocument() {
		return (QInternalModelDocument) getModelFrame().getModelDocument();
	}

	/**
	 * The comments object the editor is bound to; it is null when no single node with comments is
	 * shown, and then postEndEditEvent saves nothing.
	 */
	private transient IHasComments currentComments = null;
	/**
	 * Set by the document listener on any undoable edit, and cleared after a save or a cancel.
	 */
	private transient boolean hasUndoEdits = false;
	private UndoableEditListener commentEditorListener = new UndoableEditListener() {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			hasUndoEdits = true;
		};
	};


	/**
	 * Prepare the comment editor for standard editing.
	 *
	 * @param view Node we are editing.
	 */
	protected void setupCommentEditor(QModelDocumentNode view) {
		// we have a document
		if (commentEditor.getDocument() != null) {
			// remove the edited listener.
			commentEditor.getDocument().removeUndoableEditListener(commentEditorListener);
		}
		// grab the comments.
		currentComments = view != null ? view.getInterface(IHasComments.class) : null;
		// The editor gets a clone of the node's comments, so typing does not touch the node until
		// postEndEditEvent writes a clone back. The listener is moved from the old document to the
		// new one so that only edits to the current document raise hasUndoEdits.
		if (currentComments != null) {
			// we have comments so use them.
			commentEditor.setDocument(DocumentCloner.clone(currentComments.getComments(), SubxStyledDocument.class));
		} else {
			// we do nto have comments so fake an empty document.
			commentEditor.setDocument(new SubxStyledDocument());
		}
		// make sure we can edit the comments.
		if (currentComments != null && currentComments.canEditComments()) {
			// The editor accepts input only when the node has comments and allows editing them.
			commentEditor.setEnabled(true);
		} else {
			commentEditor.setEnabled(false);
		}
		// now wire in the new document.
		commentEditor.getDocument().addUndoableEditListener(commentEditorListener);
	}

	/**
	 * Writes the editor's text back to the node's comments only when edits happened since the last
	 * save. It goes through perform, so the save is a named, undoable operation.
	 */
	protected void postEndEditEvent() {
		// We want to check that we have an undoable edit in the document
		if (currentComments != null && hasUndoEdits) {
			// post an operation setting the comments to the contents of the document.
			perform(Messages.getString("ModelBrowser_SetCommentsUndoName"), new VoidOperation() {
				// A fresh clone is stored, so later typing in the editor does not change the saved
				// comments.
				public void execute() {
					currentComments.setComments((StyledDocument) 
							DocumentCloner.clone(commentEditor.getDocument(), SubxStyledDocument.class));
				}
			});
			// Reset after posting, so a second focus loss without new edits does not post again.
			hasUndoEdits = false;
		}
	}

	/**
	 * Saves first: setupCommentEditor below replaces both the document and currentComments, which
	 * would drop unsaved edits.
	 */
	@Override
	public void setBrowserSelection(QModelBrowserUISelection selection) {
		// save the comments.
		postEndEditEvent();
		// Callers must pass a BrowserSelection or this cast fails.
		browserSelection = (BrowserSelection) selection;
		List<QModelDocumentNode> list = browserSelection.getSelectedNodes();
		// Under the handler's modifying flag, the tree event this causes is ignored, which
		// prevents a loop.
		updateSelection(list);
		// Only a single selected node gets its comments shown; zero or several selections show a
		// disabled, empty editor.
		if (list.size() == 1) {
			setupCommentEditor(list.get(0));
		} else {
			// nothing selected this time.
			setupCommentEditor(null);
		}
		viewTree.scrollPathToVisible(viewTree.getSelectionPath());

		// Done last, so listeners see a selection whose tree and editor are already updated.
		setCurrentSelection(selection);
	}

	/**
	 * This is the text area for the comment editor.
	 */
	private class CommentEditor extends SubxRichTextPane implements IEditor {

		/**
		 * Marks the browser's selection with the comment context type so the editor's context menu
		 * uses it.
		 */
		public CommentEditor(ModelBrowser modelFrameView) {
			super(modelFrameView);
			selection.setContextMenuType(cModelBrowserCommentContext);
			ContextMenuFactory.setupContextMenu(this, modelFrameView.getModelFrame(), selection);
			// wire in a focus listener so we know when we leave the edited view.
			addFocusListener(new FocusAdapter() {
				// make sure we do not post for a temporary focus change.
				public void focusLost(FocusEvent e) {
					// Temporary focus losses, such as a popup opening, are skipped so a save is
					// not posted in the middle of editing.
					if (!e.isTemporary()) {
						postEndEditEvent();
					}
				}
			});
		}

		/**
		 * Loses the changes in the comments.
		 */
		@Override
		public void cancelEditing() {
			// Only the flag is cleared: the edited text stays in the editor, but nothing is saved
			// to the node unless new edits raise the flag again.
			hasUndoEdits = false;
		}

		/**
		 * Saves the changes in the comments.
		 */
		@Override
		public void stopEditing() {
			postEndEditEvent();
		}
	}

	/**
	 * adds an object to a document.
	 *
	 */
	private class InsertAction extends AbstractSwingContextAction<Void> {

		/**
		 * Uses the frame as the action's context.
		 */
		private InsertAction() {
			setContext(ModelBrowser.this.modelFrame);
		}

		@Override
		public void performAction(ActionEvent e) {
			// Acts only on a single selected node. Example: a matrix view at child index 2 gets a
			// new table inserted at index 3, right after it.
			QInternalModelDocument document = modelFrame.getModelDocument();
			List<QModelDocumentNode> list = browserSelection.getSelectedNodes();
			if (list.size() == 1) {
				QModelDocumentNode node = list.get(0);
				if (node instanceof QViewNode) {
					QDocumentView iview = ((QViewNode) node).getViewModel();
					// The else branch also covers a matrix view when table insertion is not
					// allowed, and creates a view through createNewView instead.
					if (iview instanceof QModelingMatrixView && document.canInsertTable()) {
						QModelDocumentNode parent = node.getParent();
						int index = parent.getIndexOfChild(node) + 1;
						QModelingMatrixView newView = document.doInsertTable(parent, index);
						if (newView != null) {
							setSelectedDocumentNode(document.findDocumentViewNode(newView));
						}
					} else if (document.canAddDocumentView()) {
						// Assumes every view reached here implements QInternalDocumentView.
						QInternalDocumentView newView = ((QInternalDocumentView) iview).createNewView();
						if (newView != null) {
							setSelectedDocumentNode(document.findDocumentViewNode(newView));
						}
					}
				} else if (node instanceof QFolderNode) {
					if (QModelDocumentNode.cCanModifyChildren.checkPermission(node, null)) {
						QFolderNode folder = QFolderNode.cFactory.create();
						// A new folder goes in as the first child, at index 0, of the selected
						// folder.
						node.addChild(folder, 0);
						setSelectedDocumentNode(folder);
					}
				}
				// Focus is given back to the tree on a later event, after the selection change has
				// had a chance to bring a tab forward.
				SwingUtilities.invokeLater(new InvokeLaterRunner(viewTree) {
					@Override
					public void doRun() {
						viewTree.requestFocus();
					}
				});
			}
		}
	}

	/**
	 * Moves the selected nodes up or down one level in the hierarchy.
	 */
	private class HierarchyChangeAction extends AbstractAction {

		private boolean left;

		public HierarchyChangeAction(boolean left) {
			this.left = left;
		}

		@Override
		public final void actionPerformed(final ActionEvent e) {
			// Wraps the shift in a frame operation named after the action, so it becomes one
			// undoable step.
			getActionContext().perform((String) getValue(Action.NAME), new VoidOperation() {
				@Override
				public void execute() {
					_actionPerformed(e);
				}
			});
		}

		public void _actionPerformed(ActionEvent e) {
			if (left) {
				browserSelection.shiftHierarchy(true);
			} else {
				browserSelection.shiftHierarchy(false);
			}
		}

		protected IActionContext getActionContext() {
			return getModelFrame();
		}
	}
	
	/**
	 * Cross couples the ModelBrowserTree and Document View tabs.
	 */
	public static class SelectionHandler implements TreeSelectionListener, FocusListener {

		/**
		 * The tree being watched and the browser whose selection it feeds; both are set in the
		 * constructor.
		 */
		JTree tree;
		QHasModelBrowserTree browser;
		/**
		 * When true, a single selected view's tab is moved to front; when false, it is only marked
		 * selected.
		 */
		boolean selectChangesFocus;

		public SelectionHandler(QHasModelBrowserTree browser, JTree tree, boolean selectChangesFocus) {
			this.browser = browser;
			this.selectChangesFocus = selectChangesFocus;
			setTree(tree);
		}

		public TreeSelectionModel getSelectionModel() {
			return tree.getSelectionModel();
		}

		/**
		 * Moves both listeners from the old tree to the new one; removal happens before
		 * reassignment because getSelectionModel reads this.tree.
		 */
		private void setTree(JTree tree) {
			if (this.tree != null) {
				getSelectionModel().removeTreeSelectionListener(this);
				this.tree.removeFocusListener(this);
			}
			this.tree = tree;
			if (tree != null) {
				getSelectionModel().addTreeSelectionListener(this);
				tree.addFocusListener(this);
			}
		}

		/**
		 * Set while setBrowserSelection runs. That call sets tree paths and so fires valueChanged
		 * again, and the flag makes that nested event return at once.
		 */
		volatile boolean modifying = false;

		/**
		 * When the tree gains focus, selects the tab of the single selected document view if it is not current.
		 */
		public void focusGained(FocusEvent e) {
			// When the tree gains focus with exactly one document view selected, that view's tab
			// is selected unless it is already the current tab.
			List<QDocumentView> selectedNodes = browser.getBrowserSelection().getSelectedDocumentViews(
					QDocumentView.class);
			if (selectedNodes.size() == 1) {
				QDocumentView view = selectedNodes.get(0);
				QTabView frameView = browser.getModelFrame().getCurrentView();
				if (frameView == null || (view != frameView.getView().getDocumentView())) {
					// true lets the frame create the tab's UI if it does not exist yet.
					QTabView frame = browser.getModelFrame().findUIForView(view, true);
					if (frame != null) {
						frame.setSelected(true);
					}
				}
			}
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * Main selection listener to cause the document views to recieve selection from the Model Browser and the Model
		 * Browser to recieve selection from the Document Views.
		 */
		public void valueChanged(TreeSelectionEvent e) {
			// Builds the new selection from the previous one and this event's changed paths,
			// brings a single selected view's tab forward, then installs the selection.
			if (!modifying) {
				QModelBrowserUISelection selection = browser.getBrowserSelection();
				sLogger.log(Level.cDebug, "Changing Model Browser ISelection");
				// Only the changed paths are listed, and isAddedPath gives each one's direction.
				// Clicking B while A is selected yields added [B] and removed [A].
				TreePath[] paths = e.getPaths();
				if (paths != null) {
					List<QModelDocumentNode> added = CollectionUtilities.createArrayList();
					List<QModelDocumentNode> removed = CollectionUtilities.createArrayList();
					for (int ct = 0; ct < paths.length; ct++) {
						if (e.isAddedPath(ct)) {
							added.add((QModelDocumentNode) paths[ct].getLastPathComponent());
							sLogger.log(Level.cDebug, "Adding Selected {0}", paths[ct].getLastPathComponent());
						} else {
							removed.add((QModelDocumentNode) paths[ct].getLastPathComponent());
							sLogger.log(Level.cDebug, "Removing Selected {0}", paths[ct].getLastPathComponent());
						}
					}
					selection = selection.createByModifyingSelection(added, removed);
				} else {
					sLogger.log(Level.cDebug, "Clearing selection");
					// A null path array is treated as clearing the whole selection.
					selection = selection.createByClearing();
				}
				List<QDocumentView> selectedNodes = selection.getSelectedDocumentViews(QDocumentView.class);
				// Only a selection holding exactly one document view affects the tabs.
				if (selectedNodes.size() == 1) {
					QDocumentView view = selectedNodes.get(0);
					QTabView frame = browser.getModelFrame().findUIForView(view, true);
					if (frame != null) {
						if (selectChangesFocus) {
							sLogger.log(Level.cDebug, "Move to front on {0} from {1}", frame.getTitle(), browser
									.getClass().getName());
							frame.moveToFront();
						} else {
							sLogger.log(Level.cDebug, "Selected {0} from {1}", frame.getTitle(), browser.getClass()
									.getName());
							frame.setSelected(true);
						}
					}
				}
				// Cleared in finally, so an exception from setBrowserSelection does not leave
				// later tree events ignored.
				modifying = true;
				try {
					browser.setBrowserSelection(selection);
				} finally {
					modifying = false;
				}
			}
		}

	}

	/**
	 * @return The ration of the top portion of the splitter to the whole as a number between 0.0 and 1.0, inclusive.
	 */
	@Override
	public double getSplitterPosition() {
		// The ratio of the top part to the whole, between 0.0 and 1.0.
		return splitter.getSplitterPosition();
	}


	/**
	 * @param d ratio of the top portion of the splitter to the whole as a number between 0.0 and 1.0,
	 *        inclusive.
	 */
	@Override
	public void setSplitterPosition(double d) {
		splitter.setSplitterPosition(d);
	}

	/**
	 * The node names and comments are what this browser can search.
	 */
	private static final String[] sFindableTypes = new String[] { QFindable.cNameType, QFindable.cCommentType };

	/**
	 * Created by findNext and reused across calls; replace and canReplace do nothing until it
	 * exists.
	 */
	FindVisitor finder;

	@Override
	public String[] getFindableTypes() {
		return sFindableTypes;
	}

	@Override
	public String getContextName() {
		return finder != null ? finder.getContextName() : null;
	}

	/**
	 * Search for the next occurrence
	 */
	@Override
	public IFindLocation findNext(IFindLocation context, String findString, XFindOptions settings, boolean changeSelection) {

		// Returns null when the options name neither of this browser's types.
		if (!settings.getTypes().contains(QFindable.cCommentType)
				&& !settings.getTypes().contains(QFindable.cNameType)) {
			// not one of our types.
			return null;
		}
		// A null context, or no finder yet, starts a new search from the document root.
		if (context == null || finder == null) {
			finder = new BrowserNodeFinder(modelFrame.getModelDocument().getRoot(), Messages.getString("ModelBrowserFrameView12"));
			context = new FindLocation();
		}

		FindLocation newContext = (FindLocation) finder.findNext(context, findString, settings, changeSelection);

		// With a match and changeSelection, the node is selected, which reloads the comment
		// editor; a match inside the comments is then highlighted there. An offset of 10 for "abc"
		// selects from 10 to 13.
		if (newContext != null && newContext.getContextObject() != null && changeSelection) {
			QModelDocumentNode node = (QModelDocumentNode) newContext.getContextObject();
			viewTree.selectNode(node);
			if ((Object) newContext instanceof BrowserFindContext
					&& ((BrowserFindContext) (Object) newContext).inComments) {
				int newMark = newContext.getOffset();
				int newCaret = newContext.getOffset() + findString.length();
				commentEditor.setCaretPosition(newMark);
				commentEditor.moveCaretPosition(newCaret);
			}
		}

		return newContext;
	}

	@Override
	public IFindLocation replace(IFindLocation context, int length, String replaceString, XFindOptions settings, boolean changeSelection) {
		// Returns null when no search has been started.
		if (finder != null) {
			return finder.replace(context, length, replaceString, settings, changeSelection);
		}
		return null;
	}

	@Override
	public boolean canReplace(IFindLocation context, int length, String replaceString, XFindOptions settings) {
		// Returns false when no search has been started.
		if (finder != null) {
			return finder.canReplace(context, length, replaceString, settings);
		}
		return false;
	}

	/**
	 * Looks the interface up in the current selection first, then on this browser.
	 */
	@Override
	public <T> T getInterface(Class<T> iface) {
		// The current selection's answer wins; the browser's own interfaces are consulted only
		// when the selection yields null.
		T result = null;

		if (selection != null) {
			result = selection.getInterface(iface);
		}

		if (result == null) {
			result = AdaptableUtilities.defaultGetInterface(this, iface);
		}

		return result;
	}

	/**
	 * Interfaces of this browser together with those of the current selection.
	 */
	@Override
	public Set<Class<?>> getAllInterfaces() {
		// The union of this browser's interfaces and the selection's.
		Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
		if (selection != null) {
			set.addAll(selection.getAllInterfaces());
		}
		return set;
	}

	/**
	 * Helper to ease implementing selection managers.
	 *
	 * @param selection New selection for the IHasSelection.
	 */
	@Override
	public void setCurrentSelection(ISelection selection) {
		// An identity check, so passing the current selection again sends no notifications.
		// Listeners are told before and after the swap, and the frame is told afterwards that this
		// child's context changed.
		if (selection != this.selection) {
			IHasSelection.Listener before[] = notifier.getListenerArray(IHasSelection.Listener.class);
			for (IHasSelection.Listener listener : before) {
				listener.selectionWillChange(this, this.selection);
			}
			this.selection = selection;
			// The listener array is read again, so listeners added during selectionWillChange also
			// receive selectionDidChange.
			IHasSelection.Listener after[] = notifier.getListenerArray(IHasSelection.Listener.class);
			for (IHasSelection.Listener listener : after) {
				listener.selectionDidChange(this, this.selection);
			}
			modelFrame.childContextChanged(this);
		}
	}

	/**
	 * Add a listener.
	 *
	 * @param listener Listener to add.
	 */
	@Override
	public boolean addListener(IListener listener) {
		// Returns the notifier's result for the add.
		return notifier.addListener(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener Listener to remove.
	 */
	@Override
	public boolean removeListener(IListener listener) {
		// Returns the notifier's result for the remove.
		return notifier.removeListener(listener);
	}

	/**
	 * Retrurn the current selection.
	 *
	 * @return the current ISelection representing the selection.
	 */
	@Override
	public ISelection getSelection() {
		// Can differ from browserSelection whenever setCurrentSelection has been given another
		// selection.
		return selection;
	}

	/**
	 * Signal change in visibility.
	 *
	 * @param abstractModelFrameView
	 */
	public void stateChanged(QTabView abstractModelFrameView) {
		// Repaints the tree when a tab's visibility changes.
		viewTree.repaint();
	}


	/**
	 * When a session first opens we need to hide folders and views that may not be opened or shown, then refresh
	 * the tree.
	 */
	public void ensureTreeVibilityForSession() {
		// Applies the hiding rules to the whole tree, tells the tree its structure changed from
		// the root down, then restores each node's expanded state.
		QModelDocument document = modelFrame.getModelDocument();
		hideChildViews(document.getRoot());
		viewTree.getBrowserTreeModel().fireTreeStructureChanged(viewTree.getModel(), new TreePath(document.getRoot()));
		viewTree.setExpandedState(viewTree.getBrowserTreeModel().getRoot());
	}

	/**
	 * Recurses down the document tree and sets the visibility of each node:
	 * <ul>
	 * <li>A folder node is hidden if it may not be opened.
	 * <li>A view node is hidden if its view may not be hidden or shown, and its tab is then hidden as well.
	 * </ul>
	 *
	 * @param folder node whose children are processed.
	 */
	protected void hideChildViews(QModelDocumentNode folder) {
		// Depth first: a folder's own visibility is set before its children are visited, and a
		// hidden folder's children are still processed.
		for (QModelDocumentNode node : folder.getChildren()) {
			if (node instanceof QFolderNode) {
				node.setHidden(!QModelDocumentNode.cCanOpenNode.checkPermission(node, null));
			}
			if (node.getChildCount() > 0) {
				hideChildViews(node);
			}
			if (node instanceof QViewNode) {
				QDocumentView view = ((QViewNode) node).getViewModel();
				node.setHidden(!QDocumentView.cCanHideShowView.checkPermission(view, null));
				// For a hidden view, its tab is hidden too, but only if a tab already exists,
				// because false does not create one.
				if (node.isHidden()) {
					TabView fv = (TabView) getModelFrame().findUIForView(view, false);
					if (fv != null) {
						fv.setVisible(false, true);
					}
				}
			}
		}
	}

	@Override
	public void setSelectedDocumentNode(QModelDocumentNode node) {
		// Clears any active filter so the node cannot be filtered out of the tree; the empty text
		// is applied at once by the filter listener.
		if (viewTree.getModel().getViewNameFilter() != null) {
			filterField.setText("");
		}
		viewTree.selectNode(node);
	}

	/**
	 * Read from the object stream.
	 */
	@Override
	public void readState(ObjectInputStream in) throws IOException {
		// Version 1 stored an extra boolean that is read and discarded; later versions go straight
		// to the splitter state.
		final int version = in.readInt();
		if (version == 1) {
			// outdated
			in.readBoolean();
		}
		// Fields are read in the order writeState writes them: the state name, then the position.
		splitter.setState(SplitView.State.valueOf(in.readUTF()));
		splitter.setSplitterPosition(in.readDouble());
	}

	/**
	 * Write to the object stream.
	 */
	@Override
	public void writeState(ObjectOutputStream out) throws IOException {
		// Writes version 2, so readState skips the old boolean on reload.
		out.writeInt(2); // version
		out.writeUTF(splitter.getState().name());
		out.writeDouble(splitter.getSplitterPosition());
	}

	@Override
	public ITransaction beginLongTransaction(final String name) {
		// Delegated to the frame, so transactions started here share the frame's undo history.
		return getModelFrame().beginLongTransaction(name);
	}

	@Override
	public <T> T perform(final String name, final IOperation<T> operation) {
		// Delegated to the frame, so operations started here share the frame's undo history.
		return getModelFrame().perform(name, operation);
	}

	@Override
	public boolean isContextDisabled() {
		// Treated as disabled when there is no frame or the frame itself is disabled.
		if (getModelFrame() == null || getModelFrame().isContextDisabled()) {
			return true;
		}
		return false;
	}

	public View getInfonodeView() {
		return parentView;
	}
	
	/**
	 * One UI per document node, filled on demand by findUIForDocumentNode.
	 */
	HashMap<QModelDocumentNode, QBrowserTreeNodeUI> nodeUIs = new HashMap<QModelDocumentNode, QBrowserTreeNodeUI>();
	/**
     * Find the corresponding UI for the document node.
     *
     * @param node document node we want to find UI for.
     * @param force true then create will create a new UI if one does not exist.
     */
	@Override
    public QInternalBrowserTreeNodeUI findUIForDocumentNode(QModelDocumentNode node, boolean force) {
    	// With force false, a node that has no cached UI gets null.
    	QInternalBrowserTreeNodeUI ui = (QInternalBrowserTreeNodeUI) nodeUIs.get(node);
    	if (ui == null && force) {
    		// The registry's component is set up for this node before being cached, so later
    		// lookups return the same instance.
    		ui = (QInternalBrowserTreeNodeUI) BrowserNodeUIRegistry.instance().getComponentFor(node);
    		ui.setup(node, this);
    		nodeUIs.put(node, ui);
    	}
		return ui;
    }

	@Override
	public void didGainCurrent(IActionContextParent parent) {
	}

	/**
	 * When we lose being current we want to clean up a bit.
	 */
	@Override
	public void willLoseCurrent(IActionContextParent parent) {
		// Saves any comment edit in progress before this browser stops being current.
		deactivate();
	}
	
	@Override
	public ISelection getSelection(String selectionString) {
		// Builds a selection from a string of view names, parsed with a comma and a single quote
		// as given. Each name is trimmed and looked up, and names with no matching view or node
		// are skipped, so the result may be empty.
		List<QModelDocumentNode> nodes = CollectionUtilities.createArrayList();
		for (String name : StringUtilities.parse(selectionString, ',', '\'')) {
			QDocumentView view = modelFrame.getDocument().getViewNamed(name.trim());
			if (view != null ) {
				QModelDocumentNode node = modelFrame.getDocument().findDocumentViewNode(view);
				if (node != null) {
					nodes.add(node);
				}
			} 
		}
		return new BrowserSelection(nodes, this);
	}

}	// end ModelBrowser.java
