/*
 * A Swing tree for a model document's node hierarchy. It draws each node with its icon, label
 * format and state, renames nodes in place through an undoable operation, mirrors folder open
 * state to and from tree expansion, and opens a collapsed folder when a drag hovers over it. The
 * constructor installs BrowserTreeUI, and initialize then sets up a shared renderer, the editor
 * and the expansion listeners. Installing a BrowserTreeModel attaches the tree to it and schedules
 * the stored folder states to be applied later on the event thread. Icons, tooltips and view state
 * come from the browser's node UI objects, and operations are forwarded to a replaceable operation
 * context.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QLabelFormat;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.spreadsheet.FormulaEditClickable;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.role.AbstractSessionTimerAction;
import com.dornelix.general.ui.iapi.selection.TextSelection;
import com.dornelix.general.ui.iapi.swing.SubxComponent;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.TreeUI;
import javax.swing.text.DefaultCaret;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Acts as an operation context by forwarding perform and beginLongTransaction to operationContext,
 * and as a formula-edit target that never asks to end an edit.
 */
public class ModelBrowserTree extends SubxDraggableTree implements FormulaEditClickable, IOperationContext
{
    /**
     * Pending timer that expands the folder under a drag. At most one exists: it is replaced when
     * the drag moves to another collapsed folder, and cleared when it fires, when the drag leaves
     * folders or when the drag exits.
     */
    private FolderOpener opener;
    /**
     * Supplies the document, the per-node UI objects (icons, tooltips, open views) and the
     * selection that cleanUp reapplies after each edit.
     */
    private QHasModelBrowserTree browser;

    /**
     * Runs once when the class loads and changes the shared look-and-feel default for any tree
     * that reads this key afterwards, not just this one.
     */
    static
    {
        UIManager.put("Tree.drawsFocusBorderAroundIcon", Boolean.TRUE);
    }

    /**
     * Extends the renderer so the edited row keeps its look, and overlays a JTextField after the
     * icon and any full-name prefix. Only the short name is editable.
     */
    public class BrowserTreeCellEditor extends BrowserTreeCellRenderer implements TreeCellEditor, ActionListener, IEditor, IAutoEditable
    {
        /**
         * Holds the CellEditorListeners, normally the JTree, that are told when an edit stops or
         * is cancelled.
         */
        protected EventListenerList localListenerList = new EventListenerList();

        /**
         * Built by prepareEditor and discarded by cleanUp, so it is null between edits;
         * getCellEditorValue and stopCellEditing expect an edit in progress.
         */
        private JTextField realEditor;
        /**
         * Null when the edited value is not a QModelDocumentNode, and then stopping performs no
         * rename.
         */
        private QModelDocumentNode editingNode;
        private FocusListener focusListener;
        /**
         * Pixel width of the full-name prefix shown before the editable short name, so the field
         * starts after that prefix.
         */
        private int prefixOffset;
        /**
         * Set only when the browser is an ISelectionManager, linking the field's text selection to
         * it.
         */
        TextSelection selection;
        /**
         * Bounds of the edited row captured at configure time, so the editor cell matches the
         * rendered row exactly.
         */
        private Dimension prefSize;

        public BrowserTreeCellEditor(JTree tree)
        {
            super();
            // Layout is null because doLayout places the text field by hand.
            this.setLayout(null);
            this.tree = tree;
        }

        /**
         * Inserts text at the caret in place of any selected text; does nothing when no edit is
         * active.
         */
        public void replaceSelection(String editorInitialValue) {
            if (realEditor != null){
                realEditor.replaceSelection(editorInitialValue);
            }
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            if (value instanceof QModelDocumentNode) {
                editingNode = (QModelDocumentNode)value;
            } else {
                editingNode = null;
            }
            configureEditor(tree, value, isSelected, expanded, leaf, row);
            return this;
        }

        /**
         * Reuses the renderer setup, then keeps only the part of the full name before the short
         * name as painted text. For example, full name "Sales.Q1" and name "Q1" give lastIndexOf
         * 6, text "Sales." and a prefixOffset equal to that string's width. A non-null value is
         * cast, so it must be a QModelDocumentNode, and tree.getGraphics needs a displayed tree.
         */
        protected void configureEditor(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            configureFromValue(value, isSelected, expanded, leaf, row);
            dimmed = false;
            prefSize = tree.getPathBounds(tree.getPathForRow(row)).getSize();
            if (value != null) {
                QModelDocumentNode node = (QModelDocumentNode) value;
                if (!node.getName().equals(node.getFullName())) {
                    int index = node.getFullName().lastIndexOf(node.getName());
                    text = node.getFullName().substring(0, index);
                    FontMetrics metrics = tree.getGraphics().getFontMetrics(this.getFont());
                    this.prefixOffset = metrics.stringWidth(text);
                } else {
                    // With no prefix, text is null so nothing is painted under the field.
                    text = null;
                    prefixOffset = 0;
                }
            }
            prepareEditor();
        }

        /**
         * During an edit the size is the row bounds taken in configureEditor; before the first
         * configure it falls back to the renderer's measurement.
         */
        @Override
        public Dimension getPreferredSize()
        {
            if (prefSize != null)
                return prefSize;
            else
                return super.getPreferredSize();
        }

        /**
         * Places the field after the border, icon gap and prefix, inset by 2 px top and bottom.
         * For example, border 2, offsetX 20, prefix 0 and a 100x20 row give bounds (21, 2, 76,
         * 16).
         */
        @Override
        public void doLayout()
        {
            if (realEditor != null) {
                Dimension mySize = getPreferredSize();
                realEditor.setBounds(sBorderSize + offsetX + prefixOffset - 1, sBorderSize, mySize.width - (offsetX + prefixOffset + 4), mySize.height - 2 * 2);
            }
        }

        /**
         * The field is rebuilt for each edit because cleanUp nulls it. Each call resets the font,
         * the caret on OS X and the text to the short name, then adds the field and requests focus
         * for it.
         */
        protected void prepareEditor()
        {
            if (realEditor == null)
            {
                realEditor = new JTextField();
                realEditor.setBorder(new LineBorder(Color.BLACK, 1));
                realEditor.setBackground(Color.WHITE);
                realEditor.addActionListener(this);
                // Commits when focus goes to no component, or moves permanently to a component
                // outside a modal dialog. Temporary focus loss or focus moving into a modal dialog
                // leaves the edit open.
                focusListener = new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent evt) {
                        if (evt.getComponent() == realEditor)
                            if (evt.getOppositeComponent() == null || !(evt.isTemporary() || UIUtilities.isInModalDialog(evt.getOppositeComponent())))
                                stopCellEditing();
                    }
                };
                realEditor.addFocusListener(focusListener);
                if (browser instanceof ISelectionManager) {
                    selection = TextSelection.wireTextSelection((ISelectionManager) browser, realEditor);
                }
            }
            realEditor.setFont(getFont());

            // Use a plain caret on OS X.
            if (Platform.isOSX()) {
                realEditor.setCaret(new DefaultCaret());
            }
            // Starts with the short name only; the prefix stays painted text, not editable text.
            realEditor.setText(editingNode != null ? editingNode.getName() : "");
            add(realEditor);
            realEditor.requestFocus();
        }

        /**
         * Listeners hear of the cancel before cleanUp discards the field and reapplies the browser
         * selection.
         */
        @Override
        public void cancelCellEditing()
        {
            notifyListeners(new ChangeEvent(this), true);
            this.cleanUp();
        }

        @Override
        public boolean stopCellEditing()
        {
            // Read first because cleanUp discards the field.
            final String newName = realEditor.getText();
            // Only a non-empty name that differs from the current one starts the undoable rename.
            // Listeners are notified and the editor is cleaned up inside that operation, or
            // directly when no rename happens, and the method reports success either way.
            if (editingNode != null && newName != null && newName.length() > 0 && !newName.equals(editingNode.getName()))
            {
                getModelDocument().getUndoManager().perform(Messages.getString("ModelBrowserTree0"), new VoidOperation() {
                    public void execute()
                    {
                        // setName may reject the name with a beep; the operation still notifies
                        // listeners and cleans up.
                        if (editingNode != null) {
                            ModelBrowserTree.this.setName(editingNode, newName);
                        }
                        notifyListeners(new ChangeEvent(this), false);
                        cleanUp();
                    }
                });
            } else {
                notifyListeners(new ChangeEvent(this), false);
                cleanUp();
            }
            return true;
        }

        /**
         * Detaches and removes the field so the next edit builds a fresh one. It then reapplies
         * the browser's current selection to the browser itself, and lets a pulldown browser do
         * its own cleanup.
         */
        protected void cleanUp()
        {
            editingNode = null;
            if (realEditor != null) {
                realEditor.removeActionListener(this);
                realEditor.removeFocusListener(focusListener);
                remove(realEditor);
                realEditor = null;
            }
            browser.setBrowserSelection(browser.getBrowserSelection());

            if (browser instanceof ModelBrowserPulldown) {
                ((ModelBrowserPulldown) browser).cleanUp();
            }
        }

        @Override
        public Object getCellEditorValue()
        {
            // Valid only during an edit, since realEditor is null otherwise.
            return realEditor.getText();
        }

        /**
         * Only a null event, as sent when editing is started by code such as startEditingAtPath,
         * begins an edit; mouse and key events never do.
         */
        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
            if (anEvent == null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent)
        {
            return true;
        }

        /**
         * The canceled flag chooses editingCanceled over editingStopped for every registered
         * listener.
         */
        protected void notifyListeners(ChangeEvent event, boolean canceled)
        {
            EventListener[] listeners = localListenerList.getListeners(CellEditorListener.class);
            for (EventListener element : listeners) {
                if (canceled) {
                    ((CellEditorListener) element).editingCanceled(event);
                } else {
                    ((CellEditorListener) element).editingStopped(event);
                }
            }
        }

        @Override
        public void addCellEditorListener(CellEditorListener l)
        {
            localListenerList.add(CellEditorListener.class, l);
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l)
        {
            localListenerList.remove(CellEditorListener.class, l);
        }

        /**
         * Enter in the field goes through the tree's stopEditing, so JTree drives stopCellEditing
         * and removes the editing component.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            this.stopEditing();
        }

        /**
         * Delegates to the tree so JTree's own editing state is updated along with the editor's.
         */
        @Override
        public void cancelEditing()
        {
            ModelBrowserTree.this.cancelEditing();
        }

        @Override
        public void stopEditing()
        {
            ModelBrowserTree.this.stopEditing();
        }
    }

    /**
     * Starts as the null context until setOperationContext replaces it; perform and
     * beginLongTransaction forward here.
     */
    private IOperationContext operationContext = IOperationContext.cNullContext;
    /**
     * One instance is reused for every row, so configureFromValue resets each field for the row
     * being drawn.
     */
    private class BrowserTreeCellRenderer extends SubxComponent implements TreeCellRenderer
    {
        protected JTree tree;
        /**
         * Label text to draw; the editor may set it to a name prefix or to null.
         */
        protected String text;
        /**
         * When true, paintComponent covers the cell with sFog.
         */
        protected boolean dimmed = false;
        protected Icon icon;
        /**
         * Horizontal distance from the left border to the text: the icon width plus the icon-text
         * gap.
         */
        protected int offsetX;

        protected Color selectedForeground;
        protected SubxPaint selectedBackground;
        protected Color nonSelectedForeground;
        protected SubxPaint nonSelectedBackground;
        protected boolean selected;
        /**
         * Hidden rows report a zero preferred size.
         */
        protected boolean hidden;

        public BrowserTreeCellRenderer()
        {
            this.setLayout(null);
            // Insets are 2 px top and bottom, sBorderSize on the left and sRightPadding on the
            // right; getPreferredSize adds them.
            this.setBorder(new EmptyBorder(2, sBorderSize, 2, sRightPadding));
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // Stored before configuring because configureFromValue reads the drop location from
            // this tree.
            this.tree = tree;
            configureFromValue(value, sel, expanded, leaf, row);
            // The cast assumes every tree value is a QModelDocumentNode, and the tooltip comes
            // from the node's UI object.
            QBrowserTreeNodeUI comp = browser.findUIForDocumentNode((QModelDocumentNode)value, true);
            setToolTipText(comp.getTooltip());
            return this;
        }

        protected void configureFromValue(Object value, boolean sel, boolean expanded, boolean leaf, int row)
        {
            selected = sel;
            text = value.toString();
            QModelDocumentNode node = (QModelDocumentNode)value;
            // A node the model reports as not showing is sized to zero instead of being removed
            // from the tree.
            hidden = !getModel().isShowing(node);

            boolean isDropTarget = false;
            DropLocation location = this.tree.getDropLocation();
            // A row is the drop target only when the drop path ends at this same node object.
            if (location != null && location.getPath() != null && location.getPath().getLastPathComponent() == value) {
               isDropTarget = true;
            }

            icon = getIcon(node);
            dimmed = false;
            QLabelFormat  format = null;

            // Uses the node's own format, or else a default built from the look-and-feel tree text
            // colors.
            format = node.getFormat();

            if (format == null) {
                format = QLabelFormat.cFactory.create();
                format.setForegroundColor(UIManager.getColor("Tree.textForeground"));
                format.setBackgroundColor(SubxColor.wrap(UIManager.getColor("Tree.textBackground")));
            }

            setFont(format.getFont());
            nonSelectedForeground = format.getForegroundColor();
            selectedForeground = format.getSelectedForeground();
            nonSelectedBackground = format.getBackgroundColor();
            selectedBackground = format.getSelectedBackground();

            // The drop target ignores selection: it gets the normal foreground on the
            // look-and-feel drop background, or on a highlighted version of the normal background
            // when that color is missing.
            if (isDropTarget) {
                SubxPaint bColor = SubxColor.wrap(UIManager.getColor("Tree.dropCellBackground"));
                if (bColor == null) {
                    bColor = ColorUtilities.highlitPaint(nonSelectedBackground);
                }
                setForeground(nonSelectedForeground);
                setBackgroundPaint(bColor);
            } else {
                setForeground(selected ? selectedForeground : nonSelectedForeground);
                setBackgroundPaint(selected ? selectedBackground : nonSelectedBackground);
            }

            // For example, a 16 px icon gives offsetX 4 + 16 = 20, so the text starts at x 2 + 20
            // = 22.
            if (icon != null) {
                 offsetX = getIconTextGap() + icon.getIconWidth();
            } else {
                 offsetX = getIconTextGap();
            }

            // Only view nodes are ever dimmed: they are dimmed when they have no UI object yet or
            // when their view is not open.
            if (value instanceof QViewNode) {
                QBrowserTreeNodeUI view = browser.findUIForDocumentNode((QModelDocumentNode)value, false);
                dimmed = view == null || !view.isOpen();
            }
        }

        /**
         * The gap equals sRightPadding, which is 4 px.
         */
        private int getIconTextGap() {
            return sRightPadding;
        }

        /**
         * Hidden rows return 0x0, and with row height 0 the tree asks this method for each row's
         * height, so hidden rows take no space. For example, insets 2/4/2/2, a 16x16 icon, font
         * height 15 and text width 40 give 66x20.
         */
        @Override
        public Dimension getPreferredSize()
        {
            if (this.hidden) {
                return new Dimension(0, 0);
            }

            int iconWidth = 0;
            int iconHeight = 0;

            if (icon != null) {
                iconWidth = icon.getIconWidth();
                iconHeight = icon.getIconHeight();
            }

            Insets i = getInsets();
            Dimension size = new Dimension(i.left + i.right, i.top + i.bottom);
            FontMetrics fm = tree.getFontMetrics(getFont());
            size.height += Math.max(iconHeight, fm.getHeight());
            size.width += iconWidth + (text != null ? fm.stringWidth(text) : 0) + getIconTextGap();
            return size;
        }

        /**
         * Fills the whole cell with the inherited background paint, centers the icon vertically at
         * x sBorderSize, draws the text after offsetX, then fogs the cell if it is dimmed.
         */
        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
            background.fill((Graphics2D)g, rect);

            if (icon != null) {
                int yLoc = Math.max(0, (rect.height - icon.getIconHeight()) / 2);
                icon.paintIcon(this, g, sBorderSize, yLoc);
            }

            g.setFont(getFont());
            FontUtilities.setupAntialiasing(g, getFont());
            g.setColor(getForeground());
            if (text != null) {
                FontMetrics fm = g.getFontMetrics();
                int yLoc = rect.height - sBorderSize;
                // A row taller than the font plus both borders centers the baseline. For example,
                // height 20, font height 15 and ascent 12 give (20 - 2 + 12) / 2 = 15; shorter
                // rows put the baseline at the border plus the ascent.
                if (rect.height - 2 * sBorderSize > fm.getHeight())
                    yLoc = (rect.height - sBorderSize + g.getFontMetrics().getAscent()) / 2;
                else
                    yLoc = sBorderSize + fm.getAscent();
                g.drawString(text, sBorderSize + offsetX, yLoc);
            }

            if (dimmed) {
                g.setColor(sFog);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
    }

    /**
     * When folders are inserted, applies their stored open state and that of their folder
     * descendants; all other model events are ignored.
     */
    private class BrowserTreeModelListener implements TreeModelListener
    {
        @Override
        public void treeNodesChanged(TreeModelEvent e)
        {}

        @Override
        public void treeNodesInserted(TreeModelEvent e)
        {
            for(Object element : e.getChildren())
                if (element instanceof QFolderNode)
                    setExpandedState((QFolderNode)element);
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e)
        {}

        @Override
        public void treeStructureChanged(TreeModelEvent e)
        {}
    }

    /**
     * super(newModel) already calls setModel before browser is assigned, which is one reason
     * setModel defers expansion work with invokeLater.
     */
    public ModelBrowserTree(BrowserTreeModel newModel, QHasModelBrowserTree browser)
    {
        super(newModel);
        this.browser = browser;
        setUI(new BrowserTreeUI());
        // When editing is interrupted, for example by a selection change, JTree calls
        // stopCellEditing, so the rename is committed rather than cancelled.
        setInvokesStopCellEditing(true);
        this.initialize();
    }

    /**
     * Registering with the shared tooltip manager while displayable lets the per-row tooltips set
     * by the renderer appear.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public void removeNotify()
    {
        ToolTipManager.sharedInstance().unregisterComponent(this);
        super.removeNotify();
    }

    public void setOperationContext(IOperationContext context)
    {
        this.operationContext = context;
    }

    /**
     * Any UI other than BrowserTreeUI is replaced, so look-and-feel updates keep the custom tree
     * UI.
     */
    @Override
    public void setUI(TreeUI ui)
    {
        if (!(ui instanceof BrowserTreeUI))
            ui = new BrowserTreeUI();
        super.setUI(ui);
    }

    /**
     * Detaches the old model from this tree before the switch, then attaches a BrowserTreeModel
     * and schedules its stored folder states to be applied.
     */
    @Override
    public void setModel(TreeModel newModel)
    {
        if (this.getModel() != null)
            this.getModel().setTree(null);
        super.setModel(newModel);
        if (newModel instanceof BrowserTreeModel) {
            this.initializeWithBrowserTreeModel(((BrowserTreeModel)newModel).getRoot());
            ((BrowserTreeModel)newModel).setTree(this);
        }
        newModel.addTreeModelListener(new BrowserTreeModelListener());
    }

    @Override
    public BrowserTreeModel getModel()
    {
        return (BrowserTreeModel)super.getModel();
    }

    /**
     * Deferred to a later event-thread pass instead of running during model installation, which
     * can happen inside the constructor.
     */
    private void initializeWithBrowserTreeModel(final QModelDocumentNode root) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                setExpandedState(root);
            }
        });
    }

    /**
     * Children are processed before their parent because JTree's expandPath also expands
     * ancestors. An open child inside a closed folder therefore briefly opens the folder, and the
     * later collapse of that folder restores its closed state while the child stays marked
     * expanded. Only folder children are descended into, and an expansion vetoed by
     * TreeVetoExpansionListener leaves the folder collapsed.
     */
    protected void setExpandedState(QModelDocumentNode folder)
    {
        boolean open = folder instanceof QFolderNode && ((QFolderNode)folder).isOpen();
        for(QModelDocumentNode node : folder.getChildren())
            if (node instanceof QFolderNode)
                setExpandedState(node);
        if (folder instanceof QFolderNode) {
            TreePath path = BrowserTreeModel.findPathToRoot(folder);
            if (!open) {
                collapsePath(path);
            } else {
                expandPath(path);
            }
        }
    }

    public QHasModelBrowserTree getBrowser()
    {
        return browser;
    }

    /**
     * Reads the treeModel field directly; it returns the same object as getModel.
     */
    public BrowserTreeModel getBrowserTreeModel()
    {
        return (BrowserTreeModel)treeModel;
    }

    public QModelDocument getModelDocument()
    {
        return browser.getModelDocument();
    }

    protected void initialize()
    {
        setBorder(new EmptyBorder(1, 1, 1, 1));
        BrowserTreeCellRenderer renderer = new BrowserTreeCellRenderer();
        setCellRenderer(renderer);
        setCellEditor(new BrowserTreeCellEditor(this));
        setEditable(true);
        setRootVisible(false);
        setShowsRootHandles(false);
        // A row height of 0 makes each row take the renderer's preferred height, which hidden
        // nodes rely on to collapse to nothing.
        setRowHeight(0);

        wireListeners();
    }

    /**
     * Editable only when JTree's editable flag allows it and canEdit approves the node.
     */
    @Override
    public boolean isPathEditable(TreePath path)
    {
        if (super.isPathEditable(path) && this.canEdit(path))
            return true;
        return false;
    }

    /**
     * View nodes decide by their own canSetName; other nodes go through the change permission
     * check. A null path is never editable.
     */
    protected boolean canEdit(TreePath path)
    {
        if (path == null)
            return false;
        if (path.getLastPathComponent() instanceof QViewNode)
            return ((QViewNode)path.getLastPathComponent()).canSetName();
        return QModelDocumentNode.cCanChangeNode.checkPermission((QModelDocumentNode)path.getLastPathComponent(), null);
    }

    protected void wireListeners()
    {
        this.addTreeWillExpandListener(new TreeVetoExpansionListener());
        this.addTreeExpansionListener(new ExpansionListener());
    }

    /**
     * Does nothing when the view has no node in the document.
     */
    public void selectView(QDocumentView view)
    {
        QViewNode node = getModelDocument().findDocumentViewNode(view);
        if (node != null)
            selectNode(node);
    }

    /**
     * Selects the node and expands its ancestors so the row exists; it does nothing when no path
     * to the root is found.
     */
    public void selectNode(QModelDocumentNode node)
    {
        TreePath path = BrowserTreeModel.findPathToRoot(node);
        if (path != null) {
            getSelectionModel().setSelectionPath(path);
            makeVisible(path);
        }
    }

    /**
     * The node must also be a TreeNode; a rejected name beeps and leaves the node unchanged.
     */
    protected void setName(QModelDocumentNode node, String name)
    {
        if (((TreeNode)node).canSetName(name)) {
            node.setName(name);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Ignores x and starts from the closest row. If y falls below or above that row's bounds, it
     * moves one row down or up, and returns null past the last or before the first row. For
     * example, a point under the last row yields null.
     */
    @Override
    public TreePath getPathForLocation(int x, int y)
    {
        TreePath path = getClosestPathForLocation(x, y);
        if (path == null) {
            return null;
        }
        Rectangle rect = getPathBounds(path);
        if (rect == null) {
            return null;
        } else if (y > rect.y + rect.height) {
            int row = getRowForPath(path);
            row++;
            if (row >= getRowCount()) {
                return null;
            } else {
                path = getPathForRow(row);
            }
        } else if (y < rect.y) {
            int row = getRowForPath(path);
            row--;
            if (row < 0) {
                return null;
            } else {
                path = getPathForRow(row);
            }
        }
        return path;
    }

    /**
     * Drops are refused while a view-name filter is active.
     */
    @Override
    public boolean canAcceptDrag(TransferHandler.TransferSupport support)
    {
        if (this.getModel().getViewNameFilter() == null)
            return super.canAcceptDrag(support);
        else
            return false;
    }

    /**
     * Hovering a collapsed folder starts an opener, and moving to a different collapsed folder
     * restarts it. Hovering an expanded folder keeps any pending opener, and moving off folders
     * cancels it. Paths are compared with TreePath.equals.
     */
    @Override
    protected void dragOver(Point p, int action)
    {
        if (this.getModel().getViewNameFilter() != null)
            return;
        super.dragOver(p, action);
        TreePath path = getPathForLocation(p.x, p.y);
        if (path != null && path.getLastPathComponent() instanceof QFolderNode)
        {
            if (!isExpanded(path))
            {
                if (opener == null) {
                    opener = new FolderOpener(path);
                    opener.start();
                } else {
                    if (!opener.folder.equals(path)) {
                        opener.stop();
                        opener = new FolderOpener(path);
                        opener.start();
                    }
                }
            }
        } else {
            if (opener != null) {
                opener.stop();
                opener = null;
            }
        }
    }

    @Override
    protected void dragExit()
    {
        super.dragExit();
        if (opener != null) {
            opener.stop();
            opener = null;
        }
    }

    /**
     * Used by TreeVetoExpansionListener to decide whether a node may be expanded.
     */
    protected boolean canOpenNode(QModelDocumentNode node)
    {
        return (QModelDocumentNode.cCanOpenNode.checkPermission(node, null));
    }

    /**
     * A timer created with 750 passed to its base. When it fires it expands the folder, subject to
     * the expansion veto, and clears opener so the next hover can start another.
     */
    private class FolderOpener extends AbstractSessionTimerAction
    {
        TreePath folder;

        public FolderOpener(TreePath folder) {
            super(750);
            this.folder = folder;
        }

        public void performAction(ActionEvent e)
        {
            expandPath(folder);
            opener = null;
        }
    }

    /**
     * Collapsing is never vetoed. Expanding a node without open permission throws
     * ExpandVetoException, which makes JTree cancel the expansion; the cast assumes each path ends
     * in a QModelDocumentNode.
     */
    private class TreeVetoExpansionListener implements TreeWillExpandListener
    {
        @Override
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
        {}

        @Override
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
        {
            TreePath path = event.getPath();
            QModelDocumentNode node = (QModelDocumentNode)path.getLastPathComponent();
            if (!canOpenNode(node)) {
                throw new ExpandVetoException(event);
            }
        }
    }

    /**
     * Writes the tree's expansion back into folder nodes, so setExpandedState can restore it on a
     * later model install or insert.
     */
    private class ExpansionListener implements TreeExpansionListener
    {
        @Override
        public void treeCollapsed(TreeExpansionEvent event)
        {
            TreePath path = event.getPath();
            Object pathNode = path.getLastPathComponent();
            if (pathNode instanceof QFolderNode)
                ((QFolderNode)pathNode).setOpen(false);
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event)
        {
            TreePath path = event.getPath();
            Object pathNode = path.getLastPathComponent();
            if (pathNode instanceof QFolderNode)
                ((QFolderNode)pathNode).setOpen(true);
        }
    }

    @Override
    public boolean wantsToEndEdit()
    {
        return false;
    }

    @Override
    public <T> T perform(String name, IOperation<T> operation)
    {
        return operationContext.perform(name, operation);
    }

    @Override
    public ITransaction beginLongTransaction(String name)
    {
        return operationContext.beginLongTransaction(name);
    }

    /**
     * Looks up the node's UI object in the same way as the tooltip lookup; a null icon is handled
     * by the renderer.
     */
    protected Icon getIcon(QModelDocumentNode node)
    {
        QBrowserTreeNodeUI comp = browser.findUIForDocumentNode(node, true);
        return comp.getIcon();
    }

    /**
     * Packs the panel in an undecorated frame so it gets a real size and layout, then prints it
     * into an ARGB image so the translucent shadow is kept. The graphics context and the frame are
     * both disposed afterwards.
     */
    protected Image createDragImage(TreePath path)
    {
        JFrame frame = new JFrame();
        frame.setUndecorated(true);
        DragPanel panel = new DragPanel(path);
        frame.getContentPane().add(panel);
        frame.pack();
        Image image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        panel.print(g);
        g.dispose();
        frame.dispose();
        return image;
    }

    /**
     * A white label tile for the dragged node. Folders get the closed-folder image, view nodes
     * their own icon and other nodes no icon; the right and bottom padding leaves room for the
     * shadow.
     */
    private class DragPanel extends JPanel
    {
        private JLabel label;

        public DragPanel(TreePath path) {
            this.setBorder(new EmptyBorder(0, 0, sDragShadowPadding, sDragShadowPadding));
            setLayout(new BorderLayout());
            Icon icon = null;
            QModelDocumentNode node = (QModelDocumentNode)path.getLastPathComponent();
            if (node instanceof QFolderNode)
                icon = Images.instance().getIcon("FolderClosed.png");
            else if (node instanceof QViewNode) {
                icon = getIcon(node);
            }
            label = new JLabel(node.toString(), icon, SwingConstants.LEFT);
            label.setBorder(new EmptyBorder(sBorderSize - 1, 0, sBorderSize - 1, sBorderSize));
            QLabelFormat format = node.getFormat();
            if (format != null){
                label.setFont(format.getFont());
                label.setForeground(format.getForegroundColor());
            }
            label.setOpaque(true);
            this.setOpaque(false);
            label.setBackground(Color.WHITE);
            this.add(label, BorderLayout.CENTER);
            this.setSize(this.getPreferredSize());
        }

        /**
         * Stacks translucent shadow layers under the tile, then fills the tile in the label's
         * background. With padding 4, offset 1 and count 4, layer 0 starts at (1,1) with size w+3
         * x h+3 and alpha 10, and layer 3 starts at (4,4) with size w x h and alpha 40. Every
         * layer ends at the same corner, so the shadow darkens toward it.
         */
        @Override
        protected void paintBorder(Graphics g)
        {
            Graphics2D graphics = (Graphics2D)g;
            Rectangle tileRect = this.getBounds();
            tileRect.width -= sDragShadowPadding;
            tileRect.height -= sDragShadowPadding;
            for (int shadowIndex = 0;shadowIndex < sDragShadowBlurCount; shadowIndex ++) {
                int shadowOffset = (sDragShadowPadding - (shadowIndex + 1)) * sDragShadowOffset;
                int alpha = ModelBrowserTree.sDragShadowAlpha * (shadowIndex + 1) / sDragShadowBlurCount;
                graphics.setColor(new Color(100, 100, 100, alpha));
                graphics.fill(getTileShape(sDragShadowPadding - shadowOffset, sDragShadowPadding - shadowOffset, tileRect.width + shadowOffset, tileRect.height + shadowOffset));
            }
            graphics.setColor(label.getBackground());
            graphics.fill(getTileShape(tileRect.x, tileRect.y, tileRect.width, tileRect.height));
        }

        /**
         * Overridable hook for the tile and shadow shape; the default is a plain rectangle.
         */
        protected Shape getTileShape(float x, float y, float width, float height)
        {
            return new Rectangle2D.Float(x, y, width, height);
        }
    }

    /**
     * Half-transparent white laid over dimmed view rows.
     */
    private static final Color sFog = new Color(255, 255, 255, 128);
    /**
     * Left inset of each cell and the base x for both the icon and the text field.
     */
    private static final int sBorderSize = 2;
    private static final int sRightPadding = 4;

    /**
     * Shadow settings for the drag image: the padding is the space reserved right and bottom, the
     * blur count is the number of layers, and the alpha is the strongest layer's opacity.
     */
    private static final int sDragShadowAlpha = 40;
    private static final int sDragShadowOffset = 1;
    private static final int sDragShadowBlurCount = 4;
    private static final int sDragShadowPadding = 4;
}
