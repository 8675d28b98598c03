/*
 * Gives a browser tree node whose view model is a QDOMView its presentation and its open
 * behaviour. setup checks the node with isComponentFor, keeps the view model and the notice text,
 * and setOpen never marks the node open but calls showDialog instead. showDialog builds a notice
 * dialog around a MessagePanel, and its extra button calls showDOMViewer, which opens a second
 * dialog holding a DOMViewer. DOMViewer shows the element tree through DomTreeModel, which reads
 * the DOM root from documentView on each getRoot call, and fills a detail pane when a tree node is
 * selected. The check box in the notice flips the showDialog flag of this instance, so later opens
 * of the same node show nothing while the box stays ticked.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.general.QDOMView;
import com.sytalin.ui.iapi.browser.AbstractBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.dornelix.general.core.iapi.dom.SubxDOMElement;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.LayoutPanel;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.Tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Presentation and handler for DOMView.
 * <p>A DOMView is used to display a view on the persistent representation of a
 * SubxUIComponent.  Opening it displays a message dialog from which the DOM
 * viewer can be shown.
 */
public class DOMViewUI extends AbstractBrowserTreeNodeUI {
    /**
     * Starts true and follows the inverse of the check box in MessagePanel; showDialog() does
     * nothing while it is false.
     */
    protected boolean showDialog = true;
    /**
     * Text of the notice; setup fills it from the message bundle and MessagePanel reads it when it
     * is constructed, so a change only shows in notices built afterwards.
     */
    protected String message;
    /**
     * View model taken from the node in setup; DomTreeModel returns its DOM as the tree root, so
     * setup must run before showDOMViewer.
     */
    protected QDOMView documentView;

    @Override
    public void setup(QModelDocumentNode node, QHasModelBrowserTree browser) {
        // Rejects any node that is not a QViewNode with a QDOMView model before super.setup runs,
        // so the casts that set documentView below hold.
        if (!isComponentFor(node)) {
            throw new IllegalArgumentException("Node is not right type for DOMViewUI"); //$NON-NLS-1$
        }
        super.setup(node, browser);
        documentView = (QDOMView) ((QViewNode) node).getViewModel();
        setMessage(Messages.getString("DOMViewUI0")); //$NON-NLS-1$
    }

    /**
     * True only for a QViewNode whose view model is a QDOMView; a null node gives false because
     * instanceof fails on null.
     */
    @Override
    public boolean isComponentFor(QModelDocumentNode node) {
        if (node instanceof QViewNode) {
            QViewNode viewNode = (QViewNode) node;
            if (viewNode.getViewModel() instanceof QDOMView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always reports closed; an open request only shows a dialog and leaves no open state behind.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * The requested value is ignored: opening and closing both call showDialog.
     */
    @Override
    public void setOpen(boolean open) {
        showDialog();
    }

    protected void showDialog() {
        if (showDialog) {
            // The panel reads message at this moment, so it shows whatever text was last set.
            MessagePanel panel = new MessagePanel();

            JButton button = new JButton(Messages.getString("DOMViewUI1")); //$NON-NLS-1$
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showDOMViewer();
                }
            });
            // The viewer button is placed 6 pixels to the left of the panel's "ok" button and
            // aligned with its top; "ok" is the name MessagePanel gave its dismiss button, so the
            // two names must stay in step.
            panel.add(button, "showViewer"); //$NON-NLS-1$
            SubxLayout layout = (SubxLayout) panel.getLayout();
            layout.addConstraint("showViewer", SubxLayoutConstants.cRight, "ok", SubxLayoutConstants.cLeft, -6); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            layout.addConstraint("showViewer", SubxLayoutConstants.cTop, "ok", SubxLayoutConstants.cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Owned by the browser's model frame, which centerToOwner uses to centre the dialog.
            SubxDialog dialog = new SubxDialog(browser.getModelFrame()
                    .getFrame(), Messages.getString("DOMViewUI7"), false); //$NON-NLS-1$
            dialog.setContentPane(panel);
            dialog.pack();
            dialog.pack();
            dialog.centerToOwner();
            dialog.setVisible(true);
        }
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    /**
     * Notice holding the message text, a check box and a dismiss button, placed by named
     * SubxLayout constraints; it is the action listener of both its own controls.
     */
    protected class MessagePanel extends LayoutPanel implements ActionListener {
        JCheckBox box;
        JButton dismissButton;

        public MessagePanel() {
            TextArea area = new TextArea(message, false);
            area.setBackground(getBackground());
            box = new JCheckBox(Messages.getString("DOMViewUI_Message")); //$NON-NLS-1$
            box.addActionListener(this);
            dismissButton = new JButton(Messages.getString("DOMViewUI_OKButton")); //$NON-NLS-1$
            dismissButton.addActionListener(this);

            add(area, "area"); //$NON-NLS-1$
            add(box, "check"); //$NON-NLS-1$
            add(dismissButton, "ok"); //$NON-NLS-1$
            SubxLayout layout = (SubxLayout) getLayout();
            // The text area is pinned to the container's top-left corner at a fixed width of 300;
            // the check box sits 10 below it and the button 20 below the check box, right-aligned
            // with the area.
            layout.addConstraint("area", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("area", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("area", cWidth, 300); //$NON-NLS-1$

            layout.addConstraint("check", cTop, "area", cBottom, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            layout.addConstraint("check", cLeft, "area", cLeft); //$NON-NLS-1$ //$NON-NLS-2$

            layout.addConstraint("ok", cTop, "check", cBottom, 20); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            layout.addConstraint("ok", cRight, "area", cRight); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The two controls are told apart by comparing the event source by identity.
            if (e.getSource() == box) {
                showDialog = !box.isSelected();
            } else if (e.getSource() == dismissButton) {
                // Closes whichever window holds the panel; getWindowAncestor returns null when the
                // panel is not in a window, and then nothing happens.
                Window window = SwingUtilities.getWindowAncestor(this);
                if (window != null) {
                    window.dispose();
                }
            }
        }
    }

    protected static final Color sTransparent = new Color(0, 0, 0, 0);

    @Override
    public Icon getBaseIcon() {
        return Images.instance().getIcon("unknown.png"); //$NON-NLS-1$
    }

    /**
     * Shows the DOM representation: a tree of the nodes on the left and the
     * details of a single node on the right.
     */
    protected void showDOMViewer() {
        SubxDialog dialog = new SubxDialog(browser.getModelFrame().getFrame(),
                Messages.getString("DOMViewUI7"), false); //$NON-NLS-1$
        // DOMViewer keeps the dialog so that its own close button can dispose it.
        JPanel panel = new DOMViewer(dialog);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
    }

    /**
     * Split pane with the DOM tree on the left and text details on the right; as the tree's
     * selection listener it rewrites the detail text on every selection change.
     */
    private class DOMViewer extends JPanel implements TreeSelectionListener {
        TextArea detailArea;
        JDialog dialog;

        DOMViewer(JDialog d) {
            dialog = d;
            setLayout(new BorderLayout());
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            // Each tree node is labelled with its local name.
            JTree tree = new Tree<SubxDOMElement>(new DomTreeModel()) {
                @Override
                protected String getValueString(SubxDOMElement value) {
                    return value.getLocalName();
                }
            };
            tree.setRootVisible(true);
            // Single selection leaves one lead path, which valueChanged reads.
            tree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.getSelectionModel().addTreeSelectionListener(this);
            SubxScrollPane pane = new SubxScrollPane(tree);
            splitPane.add(pane, "left"); //$NON-NLS-1$
            detailArea = new TextArea("", false); //$NON-NLS-1$
            pane = new SubxScrollPane(detailArea);
            // The 150 by 100 minimum keeps the split divider from squeezing the detail pane below
            // that size.
            pane.setMinimumSize(new Dimension(150, 100));
            splitPane.add(pane, "right"); //$NON-NLS-1$
            add(splitPane, BorderLayout.CENTER);

            JPanel p = new JPanel();
            JButton okButton = new JButton(Messages.getString("DOMViewUI10")); //$NON-NLS-1$
            okButton.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    dialog.dispose();
                }
            });
            p.add(okButton);
            add(p, BorderLayout.SOUTH);
        }

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // A null lead path means the selection was cleared, and the detail text is emptied.
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                SubxDOMElement node = (SubxDOMElement) path.getLastPathComponent();
                // Builds three sections: one name=value line per attribute, then the reference
                // object if any, then the node value as CDATA; an empty section still leaves its
                // newline. E.g. attributes {id=a}, no reference and value "x" give "Attributes:
                // \nid=a\n\n\nCDATA=x".
                StringBuffer buf = new StringBuffer();
                buf.append("Attributes: \n"); //$NON-NLS-1$

                Map<String, Object> map = node.getAttributes();
                if (map != null) {
                    Iterator<String> it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        buf.append(key);
                        buf.append("="); //$NON-NLS-1$
                        buf.append(map.get(key));
                        buf.append("\n"); //$NON-NLS-1$
                    }
                } else {
                    // Only a null map prints None.; an empty map prints no attribute lines at all.
                    buf.append("     None."); //$NON-NLS-1$
                }
                buf.append("\n"); //$NON-NLS-1$

                Object obj = node.getReference();
                if (obj != null) {
                    buf.append("ref object="); //$NON-NLS-1$
                    buf.append(obj);
                }
                buf.append("\n"); //$NON-NLS-1$

                String string = node.getNodeValue();
                if (string != null) {
                    buf.append("CDATA="); //$NON-NLS-1$
                    buf.append(string);
                }

                detailArea.setText(buf.toString());
            } else {
                detailArea.setText(""); //$NON-NLS-1$
            }
        }
    }

    /**
     * Read-only adapter from the element tree to Swing's TreeModel; each method casts its argument
     * to SubxDOMElement and asks that element, so nothing is cached and the tree shows the DOM as
     * it is when Swing asks.
     */
    private class DomTreeModel implements TreeModel {
        /**
         * Holds the listeners that the tree registers; valueForPathChanged is the only place they
         * are notified.
         */
        EventListenerList list = new EventListenerList();

        @Override
        public Object getRoot() {
            return documentView.getDOM();
        }

        @Override
        public int getChildCount(Object parent) {
            return ((SubxDOMElement) parent).getChildCount();
        }

        @Override
        public boolean isLeaf(Object node) {
            // A node is a leaf exactly when it has no children, so a childless element shows
            // without an expand handle.
            if (getChildCount(node) == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            list.add(TreeModelListener.class, l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            list.remove(TreeModelListener.class, l);
        }

        @Override
        public Object getChild(Object parent, int index) {
            // An index outside the child list makes the list's get throw; callers are expected to
            // stay below getChildCount.
            return ((SubxDOMElement) parent).getChildNodes().get(index);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // indexOf compares with equals and returns -1 when child is not in the list, the value
            // TreeModel expects for a missing child.
            return ((SubxDOMElement) parent).getChildNodes().indexOf(child);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // The new value is not written into the DOM; listeners are only told that the node at
            // path changed.
            EventListener[] listeners = list.getListeners(TreeModelListener.class);

            TreeModelEvent event = new TreeModelEvent(this, path);

            for (EventListener element : listeners) {
                ((TreeModelListener) element).treeNodesChanged(event);
            }
        }
    }
}
