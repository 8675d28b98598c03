package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows a JTree in a popup below a source component, kept within the screen, and closes it on
 * outside presses, outside wheel events, or when the parent window moves, resizes, deactivates,
 * iconifies or closes. Subclasses handle mouse events on the tree.
 */
public abstract class AbstractTreePulldown {

    
    /**
     * The scroll pane holding the tree, shown inside the popup.
     */
    private JScrollPane spane;
    
    /**
     * The currently-visible popup, if any.
     */
    private Popup popup;
    
    /**
     * The component over which the popup should occur
     */
    private Component source;
    
    /**
     * Handler for mouse events on the tree
     */
    private MouseHandler mousehandler;

    /**
     *  The swing window which the popup is associated with. All references to
     *  "parent window" actually refer to this window.
     */
    protected Window grabbed=null;
    
    private KeyboardHandler keyhandler;
    private PopupDisposerHandler grabber;
    
    /**
     * Cached popup position in screen coordinates; resizePane moves this same Point in place, and
     * hide clears it so the next show recomputes it from the source.
     */
    private Point topLeft;

    /**
     * Computes the top left (in screen coordinates) of the popup tree window
     * 
     * @return The top left of the popup window.
     */
    protected Point getTopLeft(){
        if(topLeft==null){
            // The first call places the popup just below the source's bottom-left corner, e.g. a
            // 20-pixel-high source gives (0, 20) before conversion to screen coordinates.
            Point screencoords = new Point(0,source.getHeight());
            SubxSwingUtilities.convertPointToScreen(screencoords, source);
            topLeft=screencoords;
        }
        return topLeft;
    }
    
    public AbstractTreePulldown(){
        mousehandler = new MouseHandler();
        keyhandler = new KeyboardHandler();
        grabber = new PopupDisposerHandler();
    }

    /**
     * Shows the browser if it is hidden, hides the browser if it is shown.
     * 
     * @param src
     *            The source component which should be used a reference for
     *            showing the popup
     */
    public void showHide(Component src) {
        // The source is stored even when this call only hides the popup.
        source = src;
        if (popup != null) {
            hide();
            return;
        }
        // A fresh tree is built on every opening, and all listeners are attached to that new tree.
        tree = createTree();
        
        tree.addTreeExpansionListener(new TreeExpansionListener(){

            public void treeCollapsed(TreeExpansionEvent event) {
                resize();
            }

            public void treeExpanded(TreeExpansionEvent event) {
                resize();
            }
            
        });
        
        tree.setDragEnabled(false);
        tree.setEditable(false);
        spane = new JScrollPane(tree);
        tree.addKeyListener(keyhandler);
        tree.addMouseListener(mousehandler);
        tree.addMouseMotionListener(mousehandler);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // resizePane sets the scroll pane's preferred size and may move topLeft, and show then
        // uses both.
        resizePane();
        show();
        tree.requestFocus();
        addDisposerListeners(SwingUtilities.getWindowAncestor(src));
    }
    
    /**
     * Shows the popup at the top left point, hiding any popup already shown.
     * If the popup is a SubxPopup, its window is made focusable.
     */
    protected void show(){
        // Any shown popup is hidden and replaced; this is how resize and cleanUp apply a new size
        // or position.
        if (popup!=null){ popup.hide(); }
        Point topleft = getTopLeft();
        PopupFactory factory = PopupFactory.getSharedInstance();
        Popup pop;
        pop = factory.getPopup(source, spane, topleft.x, topleft.y);
        if (pop instanceof SubxPopup)
            ((SubxPopup)pop).setWindowFocusable(true);
        pop.show();
        popup = pop;
    }
    
    /**
     * Hides the currently-shown popup window if one is showing.
     */
    protected void hide(){
        if (popup!=null){
            removeDisposerListeners();
            popup.hide();
            popup=null;       
            // Clearing topLeft makes the next show compute its position from the source again.
            topLeft=null;
        }
    }

    /**
     * This method sets the size of the popup to the preferred size of the
     * tree, limited to the screen bounds, and moves the popup to fit on the
     * screen.
     */
    protected void resizePane(){
        
        // topLeft is the cached Point, so the adjustments below move the popup position itself.
        Point topLeft = getTopLeft();
        Rectangle screenBounds = UIUtilities.getScreenBounds(topLeft);
        Insets insets = spane.getInsets();
        //preferred size of the view itself
        Dimension spanesize = tree.getPreferredSize();
        //preferred size of the spane which encloses the view
        spanesize.height+=insets.top + insets.bottom;
        spanesize.width+=insets.left + insets.right;

        //move the popup to fit the screen
        if (topLeft.y + spanesize.height > screenBounds.getMaxY()){
            // E.g. screen bottom 1080, top 900, height 300 moves the top to 780; a pane taller
            // than the screen stops at screenBounds.y.
            topLeft.y = (int)Math.max(screenBounds.y, screenBounds.getMaxY() - spanesize.height);
        }
        if (topLeft.x + spanesize.width>screenBounds.getMaxX()){
            topLeft.x = (int)Math.max(screenBounds.x, screenBounds.getMaxX() - spanesize.width);
        }
        // resizes the spane to fit in the screen
        Rectangle rect = new Rectangle(topLeft.x,topLeft.y,spanesize.width,
                spanesize.height);
        // Clipping to the screen gives the room actually available; a scroll bar is needed on any
        // axis where the preferred size exceeds it.
        rect = rect.intersection(screenBounds);
        boolean needsVSB = spanesize.height > rect.height;
        boolean needsHSB = spanesize.width > rect.width;
        if (needsVSB){
            spanesize.height = rect.height;
            // A vertical scroll bar takes width, so the width grows by the bar's width; the
            // horizontal case likewise adds height.
            spanesize.width+= spane.getVerticalScrollBar().getPreferredSize().width;
        }
        if (needsHSB){
            spanesize.width = rect.width;
            spanesize.height+= spane.getHorizontalScrollBar().getPreferredSize().height;
        }
        //if there is no hsb, then we at least need to fix up the height again.
        spanesize.height = Math.min(spanesize.height, rect.height);
        
        //move the popup after resizing it again if necessary
        if (topLeft.y + spanesize.height > screenBounds.getMaxY()){
            topLeft.y = (int)Math.max(screenBounds.y, screenBounds.getMaxY() - spanesize.height);
        }
        if (topLeft.x + spanesize.width>screenBounds.getMaxX()){
            topLeft.x = (int)Math.max(screenBounds.x, screenBounds.getMaxX() - spanesize.width);
        }
        spane.setPreferredSize(spanesize);
    }
    
    /**
     * Resizes and re-shows an open popup, then returns focus to the tree on a later event cycle;
     * does nothing when no popup is shown.
     */
    public void cleanUp(){
        if(popup!=null){
            resizePane();
            show();
            SwingUtilities.invokeLater(new Runnable(){
               public void run(){
                       tree.requestFocus();
               }
           });
        }
    }

    /**
     * Receives both presses and clicks on the tree, so one user click arrives twice: first as a
     * press, then as a click.
     */
    public abstract void handleMouseEvent(MouseEvent e);

    /**
     * Forwards mouse clicks and presses on the tree to handleMouseEvent.
     */
    public class MouseHandler extends MouseAdapter{

        public void mouseClicked(MouseEvent e) {
            handleMouseEvent(e);
        }
        public void mousePressed(MouseEvent e) {
            handleMouseEvent(e);
        }
        public void mouseDragged(MouseEvent e) {
        }
        public void mouseMoved(MouseEvent e) {
        }
        
    }
    
    /**
     * Closes the popup when escape or enter is typed.
     */
    public class KeyboardHandler extends KeyAdapter{    
        public void keyTyped(KeyEvent e) {
            // VK_ESCAPE and VK_ENTER equal the escape and newline characters, so comparing them
            // with the typed character works.
            if (e.getKeyChar() == KeyEvent.VK_ESCAPE
                    || e.getKeyChar()==KeyEvent.VK_ENTER){
                hide();
            }
        }
    }

    /**
     * Registers the disposer handler on the given window and for toolkit-wide
     * mouse, mouse motion and mouse wheel events.
     */
    protected void addDisposerListeners(Window c){
        grabbed = c;
        // A new handler replaces the one from the constructor; removeDisposerListeners must see
        // this same instance to detach it.
        grabber = new PopupDisposerHandler();
        grabbed.addWindowListener(grabber);
        grabbed.addComponentListener(grabber);
        // The toolkit listener receives mouse events for every component in the application, not
        // only those of the parent window.
        Toolkit.getDefaultToolkit().addAWTEventListener(grabber,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    protected void removeDisposerListeners(){
        // A null grabbed means no listeners are registered, so a second call does nothing.
        if (grabbed!=null){
            Toolkit.getDefaultToolkit().removeAWTEventListener(grabber);
            grabbed.removeWindowListener(grabber);
            grabbed.removeComponentListener(grabber);
            grabbed=null;
        }
    }
    
    /**
     * Any time an event captured by the toolkit occurs on a component which is
     * not in the popup, or any time window/component listeners report that the
     * parent window has moved, closed, or lost focus, the popup needs to
     * disappear. there are a couple of hacks here, including allowing JMenu to
     * handle their own events, since unlike most swing components, they dont
     * want to let a window grab them.
     */
    public class PopupDisposerHandler extends WindowAdapter implements ComponentListener, AWTEventListener{

        /**
         * For all the window listener stuff, just hide the popup
         */
        public void windowClosing(WindowEvent e){ hide(); }
        public void windowDeactivated(WindowEvent e){ hide(); }
        public void windowIconified(WindowEvent e){hide(); }
        
        public void componentHidden(ComponentEvent e){ }
        public void componentMoved(ComponentEvent e){ hide(); }
        public void componentResized(ComponentEvent e){ hide(); }
        public void componentShown(ComponentEvent e){ }
        
        public void eventDispatched(AWTEvent event) {
            int id = event.getID();
            // Mouse motion events are also delivered here, but they match no case and are ignored.
            switch (id){
                // hide popup if mouse pressed outside of popup
                case MouseEvent.MOUSE_PRESSED:{
                    Component src = (Component) event.getSource();
                    // A press on a selected JMenu is left for the menu to handle; any other press
                    // outside the popup closes it and is consumed.
                    if (!isInPopup(src) && ! (src instanceof JMenu && ((JMenu)src).isSelected())){
                        hide();
                        ((MouseEvent)event).consume();
                    }
                    else return;
                }break;
                //hide popup if mouse wheel moved outside of popup
                case MouseEvent.MOUSE_WHEEL:{
                    // Wheel events inside the popup scroll it; any other wheel event closes it.
                    if (isInPopup((Component)event.getSource())) return;
                    else{
                        hide();
                    }
                }
            }
        }
        
        /**
         * Returns true if the component is the popup's scroll pane or lies
         * inside it. This is used to keep from closing the popup window if its
         * child is clicked.
         * 
         * @param component the component which fired the event to be delegated
         * @return true, if the component click was a click on the popup's tree
         */
        private boolean isInPopup(Component component){
            Component c = component;
            // Walks up the parent chain; reaching null without meeting the scroll pane means the
            // component is outside the popup.
            while (c!=null){
                // if the selected component is part of the tree pane
                if (c == spane) return true;
                c= c.getParent();
            }
            return false;
        }
    }

    /**
     * Null until the first showHide, and replaced on each opening.
     */
    protected JTree tree;
    
    public JTree getBrowserTree(){
        return tree;
    }
    
    /**
     * Creates the vanilla JTree. This method can be overridden to build
     * (customized) subclasses.
     * 
     * @return A new JTree.
     */
    protected JTree createTree(){
        return new JTree();        
    }
    
    /**
     * Whether or not a resize has been scheduled.
     */
    private transient volatile boolean dispatching=false;
    
    /**
     * Schedules a resize of the pane and a re-show of the popup on the event
     * thread. Calls made while one is already scheduled are ignored.
     */
    public void resize(){
        // Merges bursts of expand and collapse events into one resize per event-queue pass. The
        // flag is cleared before resizing, so a request made during the resize schedules another.
        if (dispatching) return;
        else dispatching=true;
        SwingUtilities.invokeLater(new Runnable(){
           public void run(){
               dispatching = false;
               if (popup == null) return;
               AbstractTreePulldown.this.resizePane();
               AbstractTreePulldown.this.show();
            }
        });
    }
}
