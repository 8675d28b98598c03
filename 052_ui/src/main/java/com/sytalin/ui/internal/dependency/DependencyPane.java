/*
 * Shows a three-column dependency view: the predecessor list on the left, the current target node
 * in the middle and the successor list on the right, inside a vertically scrolling canvas with
 * back and forward buttons. setTarget is the central step: it rebuilds the shared commonItems map
 * and both side lists, updates the heading label, lays out again and repaints. The inner pane
 * reads those same fields to measure, paint and hit-test mouse presses. Pressing a side node
 * selects its cells in the spreadsheet grid and makes it the new target. The old target goes onto
 * a back stack that is stored as a property of the model document, so each document keeps its own
 * history.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.dependency.QDependencyNodeContext;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.TabView;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.border.EmptyBorder;

/**
 * Implements the JPanel for the dependency pane.
 */
public class DependencyPane extends JPanel implements IUpdatable
{
    /**
     * Maps each category of the target's table to a shared item, or to the
     * DependencyNode.cMultiple marker, which the heading skips. It is filled by
     * initializeCommonItems and passed to every fill, height and paint call.
     */
    HashMap<QInternalCategory, QInternalItem> commonItems = new HashMap<QInternalCategory, QInternalItem>();
    InternalPane internal;
    JLabel commonItemsLabel;
    ModelFrame modelFrame;
    /**
     * Holds the centre node. After clear() it is null; the side lists then stay empty and only the
     * white background is painted.
     */
    DependencyNode target;
    /**
     * Holds the left and right columns, refilled by setTarget. List order is the top-to-bottom
     * order used for painting and hit-testing.
     */
    ArrayList<DependencyNode> predecessors = new ArrayList<DependencyNode>();
    ArrayList<DependencyNode> successors = new ArrayList<DependencyNode>();
    /**
     * Each of these actions is asked to update() whenever the pane's own update() runs, for
     * example after a push or a target change.
     */
    ArrayList<IUpdatable> actions = new ArrayList<IUpdatable>();

    /**
     * Serves as the gap between columns and also as the length of each connector line.
     */
    protected static final int sColumnSpacing = 20;
    /**
     * Sets the vertical gap between nodes in a column and also both scroll increments.
     */
    protected static final int sRowSpacing = 10;
    protected static final int sCommonNameHeight = 15;
    /**
     * Caps the back stack only; pushBackNode drops the oldest entry beyond this count, while the
     * forward stack is unbounded.
     */
    protected static final int sBackStackLimit = 20;

    /**
     * Keys under which the back and forward stacks are kept on the document, so each document has
     * its own navigation history.
     */
    protected static final XAnonymousProperty<Stack<DependencyNode>> sBackStackPropertyKey = XAnonymousProperty.cFactory.get("DependencyInspector.BackStack", null, CollectionUtilities.getClassForStack(DependencyNode.class), false, false);
    protected static final XAnonymousProperty<Stack<DependencyNode>> sForwardStackPropertyKey = XAnonymousProperty.cFactory.get("DependencyInspector.ForwardStack", null, CollectionUtilities.getClassForStack(DependencyNode.class), false, false);
    
    @SuppressWarnings("unchecked")
    public DependencyPane(ModelFrame modelFrame)
    {
        setName("DependencyPane");
        setBorder(new EmptyBorder(3, 5, 5, 5));
        setLayout(new BorderLayout());

        this.modelFrame = modelFrame;

        internal = new InternalPane();
        internal.setBorder(new EmptyBorder(5, 5, 5, 5));
        commonItemsLabel = new JLabel();
        commonItemsLabel.setName("Label");
        
        // The vertical bar is always shown and the horizontal one never is, which fits
        // InternalPane tracking the viewport width.
        JScrollPane scroller = new JScrollPane(internal, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setName("Scroller");
        // Makes the viewport white to match the white fill in paintComponent.
        scroller.getViewport().setBackground(Color.white);
        scroller.getViewport().setOpaque(true);
        
        // setup the buttons
        JPanel buttons = new JPanel();
        buttons.setName("buttons");
        // The names GoBack and GoForward match the suffixes of the actionDo/actionCan method pairs
        // below; each action is also kept in actions for update().
        SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void>("<", "GoBack", this);
        actions.add(action);
        Button<Void> button = new Button<Void>(action);
        button.setName("GoBack");
        buttons.add(button);
        action = new SimpleWidgetAction<Void>(">", "GoForward", this);
        actions.add(action);
        button = new Button<Void>(action);
        button.setName("GoForward");
        buttons.add(button);
        
        // setup the main dependency pane
        add(scroller, BorderLayout.CENTER);
        add(commonItemsLabel, BorderLayout.NORTH);
        add(buttons, BorderLayout.SOUTH);
        
        // Runs one initial refresh so the buttons reflect the current document's stacks.
        update();
    }

    public void update()
    {
        Iterator<IUpdatable> i = actions.iterator();
        while (i.hasNext())
        {
            i.next().update();
        }
    }
    
     /**
      * With no model document, each call returns a new empty stack that is not stored, so pushes
      * onto it are lost. Otherwise the stack is created on first use and stored on the document.
      */
     protected Stack<DependencyNode> getBackStack()
    {
        if (modelFrame.getModelDocument() == null)
        {
            return createStack();
        }
        else
        {
            Stack<DependencyNode> result = modelFrame.getDocument().get(sBackStackPropertyKey);
            if (result == null)
            {
                result = createStack();
                modelFrame.getDocument().set(sBackStackPropertyKey, result);
            }
            return result;
        }
    }
    
     /**
      * Uses the same create-on-first-use, per-document lookup as getBackStack, but under the
      * forward key.
      */
     protected Stack<DependencyNode> getForwardStack()
    {
        if (modelFrame.getModelDocument() == null)
        {
            return createStack();
        }
        else
        {
            Stack<DependencyNode> result = modelFrame.getDocument().get(sForwardStackPropertyKey);
            if (result == null)
            {
                result = createStack();
                modelFrame.getDocument().set(sForwardStackPropertyKey, result);
            }
            return result;
        }
    }

    private Stack<DependencyNode> createStack()
    {
        return new  Stack<DependencyNode>();
    }
    
    /**
     * Runs whenever setTarget is called with clearStacks true, which is the default for outside
     * target changes and clear().
     */
    protected void clearStacks()
    {
        getBackStack().clear();
        getForwardStack().clear();
    }
    
    /**
     * Records a node to return to. Past 20 entries the bottom element at index 0, the oldest, is
     * removed; for example the 21st push drops the first one. The forward stack is cleared because
     * a new move discards forward history; update() then refreshes the buttons.
     */
    protected void pushBackNode(DependencyNode node)
    {
        Stack<DependencyNode> stack = getBackStack();
        stack.push(node);
        if (stack.size() > sBackStackLimit)
        {
            stack.remove(0);
        }
        getForwardStack().clear();
        update();
    }
    
    /**
     * Needs a non-empty back stack, since pop on an empty Stack throws; actionCanGoBack reports
     * whether a pop is possible. The current target is saved for going forward, and the move keeps
     * history and sets skip. Cells are selected after the target changes, so any setTarget call
     * that selection triggers is dropped.
     */
    public void actionDoGoBack()
    {
        DependencyNode node= getBackStack().pop();
        getForwardStack().push(target);
        setTarget(node, true, false);
        selectNodeCells(node);
    }
    
    public boolean actionCanGoBack()
    {
        if (getBackStack().size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Mirrors actionDoGoBack: it pops the forward stack and saves the current target on the back
     * stack.
     */
    public void actionDoGoForward()
    {
        DependencyNode node = getForwardStack().pop();
        getBackStack().push(target);
        setTarget(node, true, false);
        selectNodeCells(node);
    }
    
    public boolean actionCanGoForward()
    {
        if (getForwardStack().size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Builds a node from the table and coordinate and goes through the default path, so both
     * history stacks are cleared.
     */
    public void setTarget(QInternalMatrix table, XCoordinate from)
    {
        setTarget(new DependencyNode(table, from));
    }

    /**
     * Returns true as soon as one category's entry is not the cMultiple marker. A category with no
     * entry also counts, because null is not the marker. Returns false when there is no target.
     */
    protected boolean hasCommonName()
    {
        if (target != null)
        {
            Iterator<? extends QInternalCategory> i = target.getTable().getCategories().iterator();
            while (i.hasNext())
            {
                if (commonItems.get(i.next()) != DependencyNode.cMultiple)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With categories A -> item x, B -> cMultiple and C -> item z, the result is the
     * DependencyPane1 prefix followed by x's minimal name, ":" and z's minimal name. With no
     * target it returns the DependencyPane0 message.
     */
    protected String getCommonName()
    {
        if (target == null)
        {
            return Messages.getString("DependencyPane0");
        }
        
        StringBuffer result = new StringBuffer();
        QInternalMatrix table = target.getTable();
        Iterator<? extends QInternalCategory> i = target.getTable().getCategories().iterator();
        while (i.hasNext())
        {
            QInternalCategory category = i.next();
            if (commonItems.get(category) != DependencyNode.cMultiple)
            {
                if (result.length() > 0)
                {
                    result.append(":"); //$NON-NLS-1$
                }
                else
                {
                    result.append(Messages.getString("DependencyPane1")); //$NON-NLS-1$
                }
                result.append(commonItems.get(category).getMinimalName(table, true));
            }
        }
        return result.toString();
    }
    
    /**
     * Default path for outside target changes: no skip, and both stacks are cleared.
     */
    protected void setTarget(DependencyNode target)
    {
        setTarget(target, false);
    }
    
    /**
     * A setTarget call with skip true sets this flag, and the next call is then ignored except for
     * passing on its own skip value. A run of ignored calls therefore continues while each one
     * also passes skip true.
     */
    private boolean skipping = false;
    
    protected void setTarget(DependencyNode target, boolean skip)
    {
        setTarget(target, skip, true);
    }
    
    /**
     * Applies a new target in order: clear history if asked, reset and refill the lists, update
     * the label, lay out, recentre, update the buttons and repaint.
     */
    protected void setTarget(DependencyNode target, boolean skip, boolean clearStacks)
    {
        if (skipping)
        {
            skipping = skip;
            return;
        }
        skipping = skip;
        
        if (clearStacks)
        {
            clearStacks();
        }
        
        this.target = target;

        // Clearing before refilling means a null target leaves the map and both lists empty.
        commonItems.clear();
        predecessors.clear();
        successors.clear();
        
        if (this.target != null)
        {
            // initializeCommonItems must run first, because both fill calls read the map it fills.
            this.target.initializeCommonItems(commonItems);
            this.target.fillPredecessors(predecessors, commonItems);
            this.target.fillSuccessors(successors, commonItems);
        }

        // getCommonName returns an empty string when every category is marked cMultiple, and the
        // label is then blank.
        String commonName = this.getCommonName();
        if (commonName.length() > 0)
        {
            commonItemsLabel.setText(commonName);
        }
        else
        {
            commonItemsLabel.setText(""); //$NON-NLS-1$
        }
        
        // Makes the layout query getPreferredSize again, which depends on the lists just refilled.
        internal.revalidate();

        // recenter the pane vertically when its preferred height exceeds the viewport height
        int heightAtGraphics = 0;
        if(getGraphics() != null){
            //getGraphics() returns null in the case that the Dependency pane is not yet displayable
            heightAtGraphics =  internal.getPreferredSize().height;
        }
        int actualHeight = internal.getParent().getHeight();
        int defaultY = (actualHeight - heightAtGraphics) / 2;
        if (defaultY < 0)
        {
            internal.setLocation(getX(), defaultY);
        }
        
        update();
        repaint();
    }

    /**
     * Brings the spreadsheet to the node's cell: it picks a full projection, sets its page items
     * from the node's coordinate, then selects the cell in the matching grid.
     */
    protected void selectNodeCells(DependencyNode node)
    {
        MatrixGridUISelection selection = modelFrame.getInterface(MatrixGridUISelection.class);
        QMatrixGridComponent<?> matrixGrid = modelFrame.getInterface(QMatrixGridComponent.class);
        
        QInternalFullProjection projection = null;
        
        // Reuses the current selection's projection when it is a full projection on the node's own
        // table. Otherwise the table's modelling view tab is shown and its projection and grid are
        // used.
        if (selection != null && 
                 selection.getSelectedProjectionRange().getProjection().getMatrix() == node.getTable() &&
                 selection.getSelectedProjectionRange().getProjection() instanceof QInternalFullProjection)
        {
            projection = (QInternalFullProjection)selection.getSelectedProjectionRange().getProjection();
        }
        else
        {
            // If no UI is found, projection stays null and nothing is selected.
            QMatrixView view = modelFrame.getModelDocument().getModelingMatrixViewFor(node.getTable());
            TabView ui = modelFrame.findUIForView(view, true);
            if (ui != null)
            {
                ui.setVisible(true);
                ui.setSelected(true);
                
                projection = (QInternalFullProjection)view.getProjection();
                // The grid comes from the newly shown view, so the cell is selected there and not
                // in the grid that was active before.
                matrixGrid = ((MatrixViewUI)ui.getView()).getSpreadsheetComponent().getMatrixGrid();
            }
        }
        
        if (projection != null)
        {
            // select the page
            XCoordinate location = node.getFrom();
            // For each page-axis category, the value the node's coordinate holds on that
            // category's matrix axis is used as an item position, and that item becomes the shown
            // page. For example, if a category sits on axis 2 and the coordinate holds 3 there,
            // the item at position 3 is chosen.
            Iterator<? extends QCategory> i = projection.getPageAxis().getCategories().iterator();
            while (i.hasNext())
            {
                QInternalCategory category = (QInternalCategory)i.next();
                int axis = projection.getMatrix().getAxisOf(category);
                int position = location.getDimensionValue(axis);
                QInternalItem item = category.getItemAt(position);
                projection.setZAxisItem(category, item);
            }
            // select the cell
            RowColumn rc = projection.getCellForLocation(location);
            matrixGrid.selectCell(rc, false);
        }
    }
    
    /**
     * A scrollable canvas that draws the three columns itself instead of using child components.
     * Its preferred size, painting and hit-testing all recompute node heights from the outer
     * pane's fields.
     */
    private class InternalPane extends JComponent implements Scrollable, MouseListener
    {
        /**
         * One context is shared by measuring, painting and hit-testing. It is built over the
         * renderers registered for the DEPENDENCY type; clear() starts a pass and reset() comes
         * before each node.
         */
        private DependencyNodeRenderContext renderContext =
            new DependencyNodeRenderContext(CellRendererExtensionManager.instance().<QDependencyNodeContext>getRenderers(CellRendererExtensionManager.RendererType.DEPENDENCY), this);

        InternalPane()
        {
            addMouseListener(this);
        }
        
        public Dimension getMinimumSize()
        { 
            return super.getMinimumSize();
        }

        /**
         * Gives three equal columns plus two gaps. For example, width 640 with insets 5 and 5
         * gives 640 - 10 - 40 = 590, and 590 / 3 rounds to 197.
         */
        protected int getColumnWidth()
        {
            Insets insets = getInsets();
            // we want the columns to be about 1/3 width, with a little space
            int columnWidth = getWidth() - insets.left - insets.right - (2 * sColumnSpacing); // margins are sColumnSpacing
            return (int)Math.round(columnWidth / 3.0);
        }
        
        /**
         * The height is the tallest of the predecessor column, the target and the successor
         * column, plus the top and bottom insets.
         */
        public Dimension getPreferredSize()
        {
            renderContext.clear();
            
            Insets insets = getInsets();
            int predecessorColumnWidth = getColumnWidth();
            int sampleColumnWidth = predecessorColumnWidth;
            int height = getHeight(predecessors, predecessorColumnWidth);

            renderContext.reset();
            if (target != null)
            {
                height = Math.max(height, target.getHeight(renderContext, sampleColumnWidth, target.getTable(), commonItems));
            }
            height = Math.max(height, getHeight(successors, predecessorColumnWidth));
            height = height + insets.top + insets.bottom;
            // Never shorter than the viewport, so the white fill covers it. This also keeps
            // setTarget's centring offset at or below zero.
            height = Math.max(height, getParent().getHeight());
            // The width is left at the current width, since the viewport width is tracked.
            return new Dimension(getWidth(), height);
        }

        /**
         * Adds one gap between each pair of nodes by starting at -sRowSpacing. For example,
         * heights 30 and 40 give -10 + 10 + 30 + 10 + 40 = 80. An empty list gives -10 when there
         * is a target, and 0 when there is none.
         */
        protected int getHeight(List<DependencyNode> column, int width)
        {
            int height = 0;
            if (target != null)
            {
                height -= sRowSpacing;
                Iterator<DependencyNode> i = column.iterator();
                while (i.hasNext())
                {
                    renderContext.reset();
                    height += sRowSpacing + i.next().getHeight(renderContext, width, target.getTable(), commonItems);
                }
            }
            return height;
        }
        
        
        public void paintComponent(Graphics graphics)
        {
            // work by filling background with white, to ensure that we overwrite any previous frames completely
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(Color.black);
            if (target != null)
            {
                renderContext.clear();
                renderContext.setGraphics(graphics);
                
                Insets insets = getInsets();
                int predecessorColumnWidth = getColumnWidth();
                int sampleColumnWidth = predecessorColumnWidth;
                // The target is centred in the visible rectangle so it stays in view while
                // scrolling. The side columns are centred in the full height, and all their
                // connector lines meet at verticalCenter.
                Rectangle visibleRect = getVisibleRect();
                int height = target.getHeight(renderContext, sampleColumnWidth, target.getTable(), commonItems);
                int verticalCenter = visibleRect.y + (visibleRect.height / 2);
                paintColumn(graphics, insets.left, predecessorColumnWidth, predecessors, verticalCenter, true);
                // Places the successor column at insets.left + 2 * width + 2 * sColumnSpacing.
                paintColumn(graphics, insets.left + predecessorColumnWidth + sampleColumnWidth + (2 * sColumnSpacing), predecessorColumnWidth, successors, verticalCenter, false);

                // Places the target at insets.left + width + sColumnSpacing. It is the only node
                // painted with the final flag true.
                target.paint(renderContext, graphics, insets.left + predecessorColumnWidth + sColumnSpacing, visibleRect.y + ((visibleRect.height - height) / 2), sampleColumnWidth, height, target.getTable(), commonItems, true);
                
            }
        }
        
        protected void paintColumn(Graphics graphics, int offset, int predecessorColumnWidth, ArrayList<DependencyNode> column, int verticalCenter, boolean left)
        {
            Insets insets = getInsets();
            // Centres the column's total height inside the insets. For example, a 500 px
            // component, zero insets and an 80 px column start at y = 210.
            int y = ((getHeight() - insets.top - insets.bottom - getHeight(column, predecessorColumnWidth)) / 2) + insets.top;
            // For the left column, lines run from the node's right edge to the target's left edge.
            // For the right column, they run from the node's left edge to the target's right edge.
            int connectionX = left ? offset + predecessorColumnWidth : offset;
            int connectionRight = connectionX + (left ? sColumnSpacing : -sColumnSpacing);

            Iterator<DependencyNode> i = column.iterator();
            while (i.hasNext())
            {
                renderContext.reset();
                DependencyNode node = i.next();
                int height = node.getHeight(renderContext, predecessorColumnWidth, target.getTable(), commonItems);
                node.paint(renderContext, graphics, offset, y, predecessorColumnWidth, height, target.getTable(), commonItems, false);
                int center = y + (height / 2);
                graphics.setColor(Color.gray);
                graphics.drawLine(connectionX, center, connectionRight, verticalCenter); 
                y += height + sRowSpacing;
            }
        }
        
        /**
         * Height is not tracked, so a preferred height above the viewport scrolls vertically.
         * Width is tracked, so columns always fit across.
         */
        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }
        
        /**
         * Both increments are sRowSpacing pixels, whatever the orientation or direction.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return sRowSpacing;
        }
        
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return sRowSpacing;
        }
        
        /**
         * Repeats paintColumn's layout to find which node covers pointY. The loop stops once
         * pointY is above the current node's top, so a press in a gap, above the column or below
         * its last node returns null.
         */
        protected DependencyNode findNode(int pointY, List<DependencyNode> column)
        {
            int columnWidth = getColumnWidth();
            
            Insets insets = getInsets();
            int y = ((getHeight() - insets.top - insets.bottom - getHeight(column, columnWidth)) / 2) + insets.top;

            Iterator<DependencyNode> i = column.iterator();
            while (i.hasNext() && pointY >= y)
            {
                DependencyNode node = i.next();
                renderContext.reset();
                int height = node.getHeight(renderContext, columnWidth, target.getTable(), commonItems);
                if (pointY < (y + height))
                {
                    return node;
                }
                y += height + sRowSpacing;
            }
            return null;
        }
        
        /**
         * For example, with insets.left 5 and width 197, the predecessors span x 5-202, the target
         * 222-419 and the successors 439-636. Presses in the gaps between them return null.
         */
        protected DependencyNode findNode(Point point)
        {
            int columnWidth = getColumnWidth();
            
            Insets insets = getInsets();
            int x = insets.left;
            if ((point.x >= x) && (point.x <= (x + columnWidth)))
            {
                return findNode(point.y, predecessors);
            }
            x += columnWidth + sColumnSpacing;
            if ((point.x >= x) && (point.x <= (x + columnWidth)))
            {
                // Hit-tests the target as a one-node column centred in the full height.
                return findNode(point.y, Collections.singletonList(target));
            }
            x += columnWidth + sColumnSpacing;
            if ((point.x >= x) && (point.x <= (x + columnWidth)))
            {
                return findNode(point.y, successors);
            }
            return null;
        }
        
        public void mouseClicked(MouseEvent event)
        {
        }

        /**
         * Pressing the current target or empty space does nothing.
         */
        protected void selectNode(Point point)
        {
            DependencyNode node = findNode(point);

            if ((node != null) && (node != target))
            {
                // This is computed before selectNodeCells and setTarget replace the lists.
                boolean predecessor = predecessors.contains(node);

                selectNodeCells(node);
                
                // force receives the current target and which side the node came from, and it runs
                // before the node becomes the target.
                if ((node != null) && (node.isMultiple()))
                {
                    node.force(target, predecessor);    
                }
                
                // Pressing a link-reference node only selects its cells; the target stays the
                // same.
                if (node != null && !node.isLinkReference())
                {
                    // Only moves within the same model are recorded. A move to another model
                    // leaves both stacks as they are and does not add the old target.
                    if (target != null && target.getTable().getModel() == node.getTable().getModel())
                    {
                        pushBackNode(target);
                    }
                    // Uses skip true and keeps the stacks, so clicking a node does not wipe the
                    // history just pushed.
                    setTarget(node, true, false);
                }
            }
        }
        
        public void mouseEntered(MouseEvent event)
        {
        }

        public void mouseExited(MouseEvent event)
        {
        }

        /**
         * Selection happens on press rather than click; the other listener methods do nothing.
         */
        public void mousePressed(MouseEvent event)
        {
            selectNode(event.getPoint());
        }

        public void mouseReleased(MouseEvent event)
        {
        }
    }

    /**
     * Uses the default path, so both stacks are cleared too, unless a pending skip drops this
     * call.
     */
    public void clear()
    {
        setTarget(null);
    }
}
