/*
 * Shows a popup under the formula editor that names the function whose argument list holds the
 * caret, with the current argument in bold. registerComponent attaches one editor and listens to
 * its frames and split-pane children. Each refreshTip call rescans the formula up to the caret,
 * rebuilds a stack of nested FunctionArgumentTip objects and shows the innermost one. The scan,
 * the show and hide methods and the listeners all share currentTip, argumentIndex, the two stacks
 * and tipWindow. The listeners drop the tip when editing ends and redisplay it when an ancestor
 * moves, resizes or is shown.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.ui.iapi.editors.TextEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Implements function tips, telling people what a function's arguments
 * are.
 *
 *@see JToolTip
 */
public class FormulaToolTipManager implements ComponentListener
{
    /**
     * The one editor being tracked; registering a different editor detaches this one first.
     */
    private FormulaTextEditor currentEditor = null;

    /**
     * Tips of enclosing functions, with the outermost at the bottom; currentTip is kept out of it
     * and is pushed only when a nested function opens.
     */
    private Stack<FunctionArgumentTip> functionStack;
    /**
     * One entry per open parenthesis: 1 when it opened a function, 0 for a plain grouping
     * parenthesis.
     */
    private Stack<Integer> parensStack;
    private FunctionArgumentTip currentTip;

    private Rectangle popupRect;

    /**
     * True while a tip should be showing; showToolTip repaints the enclosing panel only when this
     * was already set.
     */
    private boolean isActive = false;

    /**The <I>tipWindow</I> is the window in which the tip is drawn */
    private Popup tipWindow;

    /**
     * Zero-based argument of currentTip that holds the caret; each comma raises it, and closing a
     * nested function reloads it from the outer tip.
     */
    private int argumentIndex;

    /** List of components that must be monitored to get when a tip hides
     * because the window was destroyed or disappeared (Internal Frames don't
     * immediately repaint, and leave tips around, for instance)
     */
    private ArrayList<Component> components;

    /** The location of the editor field on screen... to detect when a 
     * component containing the field has moved, so we can reposition the tip window 
     * in that case.
     */
    private Point lastLocation = null;

    PopupFactory popupFactory = PopupFactory.getSharedInstance();

    private static final FormulaToolTipManager singletonManager = new FormulaToolTipManager();


    /**
     * Shared instance built when the class loads; the public constructor still allows separate
     * managers.
     */
    public static FormulaToolTipManager getManager()
    {
        return singletonManager;
    }

    public FormulaToolTipManager()
    {
        functionStack = new Stack<FunctionArgumentTip>();
        parensStack = new Stack<Integer>();
        components = new ArrayList<Component>();
    }

    /**
     * Ending, cancelling or leaving the edit drops the tip entirely, so the next refreshTip starts
     * from nothing.
     */
    private final TextEditor.Listener textListener = new TextEditor.ListenerAdapter() {
        private void cancelTip() {
            hideToolTip();
            isActive = false;
            currentTip = null;
        }

        @Override
        public void cancelEdit(TextEditor editor) {
            cancelTip();
        }
        @Override
        public void endEdit(TextEditor editor, TextEditor.Direction direction) {
            cancelTip();
        }
        @Override
        public void lostFocus(TextEditor editor) {
            cancelTip();
        }
    };

    public void registerComponent(FormulaTextEditor forComponent)
    {
        // Registering the same editor again does nothing, so its ancestors are not listened to
        // twice.
        if(currentEditor != forComponent) {
            // remove ourselves from the old	
            if ( currentEditor != null )
                unRegisterComponent(currentEditor); 

            currentEditor = forComponent;
            currentEditor.addListener(textListener);

            // Listens to every JFrame and JInternalFrame above the editor, and to any ancestor
            // placed directly in a JSplitPane, since moving or resizing those shifts the editor on
            // screen.
            for (Container parent = currentEditor.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.getParent() instanceof JSplitPane || 
                 parent instanceof JInternalFrame|| parent instanceof JFrame) {
                    parent.addComponentListener(this);
                    components.add(parent);
                }
            }
        }
    }

    /**
     * Unregister this tooltip manager from listening to this component's events
     */
    public void unRegisterComponent(FormulaTextEditor component) {
        // Only the current editor can be detached; any other argument is ignored.
        if (currentEditor == component) {
            hideToolTip();

            currentEditor.removeListener(textListener);

            for (int i = 0; i < components.size(); i++) {
                (components.get(i)).removeComponentListener(this);
            }

            currentEditor = null;
            functionStack.clear();	
            components.clear();
            currentTip = null;
        }
    }

    /**
     * Finds the nearest JPanel ancestor of the current editor.
     */
    private JComponent getFormulaTableComponent() {
        if(currentEditor != null) {
            Container parent;
            // The loop has an empty body and climbs until it finds a JPanel or reaches the top;
            // with no JPanel ancestor, parent ends null and null is returned.
            for (parent = currentEditor.getParent(); parent != null && !(parent instanceof JPanel); parent = parent.getParent());
            return (JPanel)parent;
        }
        return null;
    }

    /**
     * Example: if SUM and MAX are registered, "SUM(A1, MAX(B1, C1" with the caret at the end opens
     * SUM and counts one comma. It then pushes SUM's tip and opens MAX, and counts one more comma,
     * so MAX is shown with its second argument bold.
     */
    public void refreshTip(String formulaString, int caretPos) {
        functionStack.clear();
        parensStack.clear();
        boolean inQuotedName = false;

        currentTip = null;
        boolean showTip = false;

        // A caret past the end is clamped so charAt stays in range.
        caretPos = Math.min(caretPos, formulaString.length());
        for (int i = 0; i < caretPos; i++) {
            switch (formulaString.charAt(i)) {
            // Characters between apostrophes belong to a quoted name, so parentheses and commas
            // inside them are not counted.
            case '\'':
                inQuotedName = !inQuotedName;
                break;
            case '(':
                if (!inQuotedName) {
                    // The name just before the parenthesis decides whether this is a function call
                    // or plain grouping.
                    IFunction function = findFunction(formulaString, i);
                    if (function != null) {
                        openFunction(function);
                        parensStack.push(IntegerCache.get(1));
                        showTip = true;
                    }
                    else
                        parensStack.push(IntegerCache.get(0));
                }
                break;
            case ')':
                if (!inQuotedName) {
                    // A plain grouping parenthesis (0 on the stack) closes and the current
                    // function stays; a function's own parenthesis closes the function.
                    if (parensStack.isEmpty() || parensStack.pop().intValue() != 0) {
                        // With the outer tip restored, argumentIndex is reloaded from it so later
                        // commas continue its count.
                        closeFunction();
                        if(currentTip != null) {
                            showTip = true;
                            argumentIndex = currentTip.getArgumentIndex();
                        }
                        else
                            showTip = false;
                    }
                }
                break;
            case ',':
                // Commas outside any function are ignored.
                if (currentTip != null) {
                    if (!inQuotedName) {
                        argumentIndex++;
                        currentTip.setArgumentIndex(argumentIndex);
                    }
                }
                break;
            }
        }

        // The old popup is hidden first in every case; a new one appears only when the scan ended
        // inside a function.
        hideToolTip();
        isActive = showTip;		
        if (currentTip != null) {
            // The text is rebuilt because commas may have moved the index after the tip was
            // created.
            currentTip.updateToolTipText();
            if(showTip) {
                showToolTip();
            }
        }
    }

    private void openFunction(IFunction function) {
        if (function != null) {
            // The enclosing function's tip is saved so that closing this one returns to it.
            if (currentTip != null)
                functionStack.push(currentTip);

            argumentIndex = 0;
            currentTip = new FunctionArgumentTip(function);
            currentTip.setComponent(currentEditor);
            currentTip.setArgumentIndex(0);
        }
    }

    private void closeFunction() {
        // Closing the outermost function leaves no current tip.
        if (!functionStack.isEmpty()) {
            currentTip = functionStack.pop();
            currentTip.updateToolTipText();
        }
        else
            currentTip = null;
    }

    private IFunction findFunction(String formulaString, int index) {
        int i;
        // Walks left from the character before the parenthesis over identifier characters, '@' and
        // ':'; "x+ABS(" with '(' at index 5 stops at '+' and yields "ABS".
        for (i = index-1; i >= 0; i--) {
            if (!Character.isJavaIdentifierPart(formulaString.charAt(i))
                    && '@' != formulaString.charAt(i) && ':' != formulaString.charAt(i))
                break;
        }

        // Colons are turned into '@' before the registry lookup, so both spellings look up the
        // same name.
        String possibleName = formulaString.substring(i+1, index).replace(':','@');
        return QFunctionRegistry.cSingleton.getInstance().getFunctionNamed(possibleName);
    }

    /**
     * Reveal the tip
     */
    protected void showToolTip() {
        if (currentEditor != null && currentEditor.isShowing()) {
            Rectangle rect = currentEditor.getBounds();
            // The screen position is saved so the component listeners can tell whether the editor
            // really moved.
            lastLocation = currentEditor.getLocationOnScreen();
            Point location = new Point();
            // The tip sits 10 pixels right of the editor's left edge and 2 pixels below its
            // bottom.
            location.x = lastLocation.x + 10;
            location.y = lastLocation.y + 2 + rect.height;
            currentTip.setLocation(location);

            Dimension size = currentTip.getPreferredSize();

            if (popupRect == null)
                popupRect = new Rectangle();
            popupRect.setBounds(location.x, location.y, size.width, size.height);

            // A new popup is created on each show; hideToolTip discards it.
            tipWindow = popupFactory.getPopup(currentEditor, currentTip, location.x, location.y); 
            tipWindow.show();

            JComponent parent = getFormulaTableComponent();
            // When a tip was already active, the nearest JPanel above the editor is repainted.
            if(isActive && parent != null)
                parent.repaint();

            isActive = true;
        }
    }

    public JToolTip getCurrentToolTip() {
        return currentTip;
    }

    /**
     * Hide the tip
     */
    protected void hideToolTip() {    	
        if (tipWindow != null)
            tipWindow.hide();

        // Dropping the reference makes a second hide do nothing.
        tipWindow = null;
    }

    /**Hide the tip when the component is hidden */
    @Override
    public void componentHidden(ComponentEvent e) {
        hideToolTip();
        // The tip itself is kept, so componentShown can bring it back.
        isActive = false;
    }

    /**Reposition when the component moves - this can leave tips hanging around */
    @Override
    public void componentMoved(ComponentEvent e) {
        // Only a change in the editor's screen position since the last show re-creates the popup;
        // a move that leaves the editor in place does nothing.
        if (currentEditor != null && currentEditor.isShowing() && lastLocation != null &&
                !lastLocation.equals(currentEditor.getLocationOnScreen())) 
        {
            hideToolTip();
            if (currentTip != null)
                showToolTip();
        }
    }

    /**Reposition when the component resizes - this can leave tips hanging around */
    @Override
    public void componentResized(ComponentEvent e) {
        // Uses the same test as componentMoved: resizing an ancestor matters only when it shifts
        // the editor on screen.
        if (currentEditor != null && currentEditor.isShowing() &&  lastLocation != null &&
                !lastLocation.equals(currentEditor.getLocationOnScreen())) 
        {
            hideToolTip();

            if (currentTip != null)
                showToolTip();
        }
    }

    /**Reveal the tip when it is shown */
    @Override
    public void componentShown(ComponentEvent e) {
        // Any tip still held is shown again, including one hidden by componentHidden.
        hideToolTip();
        if (currentTip != null)
            showToolTip();
    }
}
