package com.dornelix.general.ui.iapi.tristate;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TriStateTree is a tree whose nodes are displayed with a tristate checkbox.
 * The objects which are part of the tree have to be 
 * <code><b>AbstractTriStateTreeNode</b></code> instances.
 */
public class TriStateTree extends JTree
{
    /**
     * Adjusts how a node is shown after the default renderer has set up its check box.
     */
    public interface TriStateTreeRendererDelegate
    {
        void setupRenderer(AbstractTriStateTreeNode node, TriStateCheckBox renderer);
    }

    private final List<TriStateTreeRendererDelegate> rendererDelegates = new ArrayList<TriStateTreeRendererDelegate>();

    /**
     * Lets the delegate adjust every node's check box, after the delegates added before it.
     */
    public void addRendererDelegate(TriStateTreeRendererDelegate delegate)
    {
        rendererDelegates.add(delegate);
        repaint();
    }

    /**
     * Expands every node, those below expanded nodes included.
     */
    public void expandAll()
    {
        // Expanding a row adds its children as rows after it, so they are reached too.
        for (int row = 0; row < getRowCount(); row++)
            expandRow(row);
    }

    /**
     * Constructs a tristate tree with the specified root node, the root node
     * is not visible
     * @param root is the root node in a tree.
     */
    public TriStateTree(AbstractTriStateTreeNode root)
    {
        // The JTree constructor calls the overridden setModel, so the root receives its model
        // during construction.
        super(new DefaultTreeModel(root));
        setRootVisible(false);
        // With the root hidden, the handles are the only way to expand the top-level nodes.
        setShowsRootHandles(true);
        // Every row is drawn by one shared checkbox. The root and every node must be
        // AbstractTriStateTreeNode instances, or the casts below throw ClassCastException.
        setCellRenderer(new DefaultTriStateTreeRenderer(this));
        // One handler serves both clicks and tooltips.
        MouseAdapter handler = createMouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
        // A click count is never 0, so clicking a row never expands or collapses it. Clicks only
        // change state, and the handles do the expanding.
        setToggleClickCount(0);
    }

    /**
     * This creates a new mouse handler for the given tree and returns it.
     * This new mouse handler can react to and respond the events which are fired 
     * from the mouse when using the tree.
     * @return MouseAdapter which is dedicated to the tri-state tree
     */
    /**
     * Applies a click's new state to a node; subclasses may wrap the change, e.g. in an undoable
     * operation.
     */
    protected void setSelected(AbstractTriStateTreeNode node, TriState selection)
    {
        node.setState(selection);
    }

    protected MouseAdapter createMouseHandler()
    {
        return (new MouseHandler());
    }

    /**
     * This is a tri-state Tree mouse adapter which is able to handle the events like
     * mouse pressing, mouse releasing and mouse moving to let the corresponding 
     * tree respond to these events accordingly.
     */
    protected class MouseHandler extends MouseAdapter
    {
        /**
         * path of the node on which the mouse key was held down
         */
        protected TreePath pressedPath;

        /**
         * This is called when the mouse is pressed down.
         * This method is called when the mouse has been pressed.
         * It determines where on the tree the mouse was pressed and
         * saves the tree path to that location, later it will be used
         * to act in accordance with that path 
         * @param e Mouse event that occurred.
         */
        public void mousePressed(MouseEvent e)
        {
        	// obtain the path which corresponds to the given location on the tree
            pressedPath = getPathForLocation(e.getX(), e.getY());
        }

        /**
         * This is called when the mouse is released.
         * This method is called when the mouse has been released.
         * It determines if an event occurred that should cause an
         * node to be selected or unselected and post the event.
         * @param e Mouse event that occurred.
         */
        public void mouseReleased(MouseEvent e)
        {
            // get the path which corresponds to the location of this event
        	TreePath path = getPathForLocation(e.getX(), e.getY());
        	
        	// check which treepath has been selected
            if ((path != null) && path.equals(pressedPath))
            {
                // ok - this is the element that has been pressed
                // change the state of that tree path accordingly to let it
            	// be selected or unselected
            	AbstractTriStateTreeNode node = (AbstractTriStateTreeNode)
                	path.getLastPathComponent();
            	
            	// A click counts only when press and release land on the same row, so dragging off
            	// a row cancels it. Disabled nodes ignore the click, but the event is still
            	// consumed.
            	if (node.isEnabled()) {
            		switch (node.getState()) {
            		// MIXED goes to SELECTED, the same order as in the standalone checkbox.
            		case MIXED:
            		case UNSELECTED:
            			setSelected(node, TriState.SELECTED);
            			break;
            		case SELECTED:
            			setSelected(node, TriState.UNSELECTED);
            			break;   
            		}
            	}
                
                // The event can be consumed...
                e.consume();
            }
        }
        
        /**
         * This method is called when the mouse was moved and makes sure
         * that the tool tip text is set accordingly to the data
         * under the mouse
         */
        public void mouseMoved (MouseEvent e)
        {
            // get the path which corresponds to the location of this event
        	TreePath path = getPathForLocation(e.getX(), e.getY());
        	
        	if (path != null)
        	{
        		// take the path element and set its tooltip as the one of
        		// the tooltip of the current tree
                AbstractTriStateTreeNode node = (AbstractTriStateTreeNode)
                	path.getLastPathComponent();
        		// Setting non-null text registers the tree with the tooltip manager.
        		setToolTipText(node.getToolTipText());
        	}
        	else
        	{
                // Null turns the tree's tooltip off while the pointer is not over a row.
                setToolTipText(null);
        	}
            e.consume();
        }
    }

    /**
     * This default renderer is a tri-state Tree cell renderer. It returns 
     * the component that has to be displayed in case the tri-state tree 
     * has to be rendered.
     */
    protected static class DefaultTriStateTreeRenderer
        implements TreeCellRenderer
        {
        /**
         * The tree whose renderer delegates adjust each row
         */
        private final TriStateTree owner;

        /**
         * The underlying checkbox has the ability of displaying various states, 
         * simply UNSELECTED, SELECTED or MIXED
         */
        protected TriStateCheckBox box;

        /**
         * This constructor of the default tri state Tree cell renderer
         * creates the inner checkbox object which is used to represent the
         * state of the tree
         * @param owner the tree rendered
         */
        public DefaultTriStateTreeRenderer(TriStateTree owner)
        {
            this.owner = owner;
            // One checkbox is reused for every row. Each call must set every property again, or
            // values from the previously drawn row remain.
            this.box = new TriStateCheckBox();
        }
        
        /**
         * This configures and returns the Component that has to be drawn
         * @param tree Tree for which the cell is rendered
         * @param value Node of the tree for which the corresponding component should
         * be returned
         * @param selected Selected state of the tree
         * @param expanded Expanded state of the tree
         * @param leaf Bound to a leaf
         * @param row Row number
         * @param hasFocus True if this entry in the tree is the focus owner.
         * @return Shared checkbox configured for the given node
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, 
            boolean selected, boolean expanded, boolean leaf, int row, 
            boolean hasFocus)
        {
        	// The tree background is used regardless of selected and hasFocus, so selected rows
        	// are not highlighted.
        	this.box.setBackground(tree.getBackground());
        	AbstractTriStateTreeNode node = (AbstractTriStateTreeNode)value;
            this.box.setText(node.getLabel());
            this.box.setToolTipText(node.getToolTipText());
            this.box.setEnabled(node.isEnabled());
            this.box.setState(node.getState());
            this.box.setIcon(null);
            this.box.setForeground(tree.getForeground());
            for (TriStateTreeRendererDelegate delegate : owner.rendererDelegates)
                delegate.setupRenderer(node, this.box);
            return (this.box);
        }
    }

    /**
     * This method let us set our model for the current Tree.
     * This is our own overridden method which passes the model
     * to the root node of the tree.
     * @param model New model of the tree to set
     * @exception NullPointerException If the given model is null
     */
    public void setModel(TreeModel model)
    {
        // This is also reached from the JTree constructor. The root must be an
        // AbstractTriStateTreeNode and the model a DefaultTreeModel, or ClassCastException
        // follows. A null model throws NullPointerException at getRoot.
        super.setModel(model);
        
        // Call the corresponding method for the predefined passed model
        ((AbstractTriStateTreeNode)getModel().getRoot()).setModel(
            (DefaultTreeModel)model);
    }
}
