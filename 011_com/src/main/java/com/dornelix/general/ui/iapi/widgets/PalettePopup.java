/*
 * Shows a popup palette of options split into titled groups, one JList per group, and reports the
 * picked option through an inspector action. Subclasses supply the cell renderer, callers register
 * groups with addGroup and then pass the options to setOptions, which builds the lists and wires
 * shared mouse and key handlers to each. Selecting in any list updates selectedList and value
 * through valueChanged. A mouse release or the Enter key hands the choice to
 * WidgetAdapter.fireAction and hides the popup. When shown from a widget, the popup first takes
 * over that widget's inspector action.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTaskPane;

public abstract class PalettePopup<T> 
    extends JPopupMenu 
    implements ListSelectionListener, IWidget<T> {

    /**
     * One JList per group, in display order; null until setOptions first runs, which setValue and
     * setOptions use to tell whether lists have been built.
     */
    protected List<JList> lists;
    /**
     * Group headings and group sizes, filled in parallel by addGroup; index i of each describes
     * the i-th group.
     */
    protected List<String> titles =
        CollectionUtilities.createArrayList();
    protected List<Integer> sizes =
        CollectionUtilities.createArrayList();
    private AbstractInspectorAction<T> targetAction = null;
    /**
     * Maps each option to the JList that shows it, so setValue can find the list to select in;
     * setOptions also stores a null key.
     */
    protected Map<T,JList> listMap =
        CollectionUtilities.createHashMap();
    /**
     * List holding the current selection; handlers clear its selection before moving to another
     * list, so at most one list shows a highlight.
     */
    protected JList selectedList;
    protected T value;
    private final Color titleGradientEnd;
    private final Color titleGradientStart;
    private final Color labelTextColor;
    
    /**
     * Columns per group; with headings, each list gets ceil(groupSize / columnCount) visible rows
     * in vertical-wrap layout.
     */
    protected int columnCount;
    /**
     * Extra pixels added to the button size in cellWidth and cellHeight; both start at 0.
     */
    protected int gapX = 0;
    protected int gapY = 0;
    
    public PalettePopup() {
        this(4);
    }
    
    /**
     * UI colours are read once here and kept in final fields, so later look-and-feel changes do
     * not reach the headings.
     */
    public PalettePopup(int columnCount) {
        // creating a task pane makes sure its UI defaults are installed
        new JXTaskPane();
        
        titleGradientEnd =
            UIManager.getColor("TaskPane.titleBackgroundGradientEnd");
        // Heading gradients run from this start colour to the UIManager end colour; the start is
        // the end colour passed through ColorUtilities.adjustRGB with factors 1.2, 1.2 and 1.1.
        titleGradientStart =
            ColorUtilities.adjustRGB(titleGradientEnd, 
                                     1.2f, 1.2f, 1.1f);
        labelTextColor =
            UIManager.getColor("TaskPane.titleForeground");
        
        this.columnCount = columnCount;
        this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        setFocusable(true);

        // One handler of each kind is shared by every list, so unwireListeners can remove the
        // exact instances wireListeners added.
        mouseHandler = new MouseHandler();
        keyHandler = new KeyHandler();
    }
    
    public void setAction(AbstractInspectorAction<T> action) {
        // Identical action is ignored, so the WidgetAdapter before and after hooks run only on a
        // real change.
        if(targetAction != action) {
            WidgetAdapter.willSetAction(this, action);
            targetAction = action;
            WidgetAdapter.didSetAction(this, action);
        }
    }
    
    protected abstract ListCellRenderer getCellRenderer();

    public AbstractInspectorAction<T> getAction() {
        return targetAction;
    }
    
    /**
     * If the invoker is a widget, its action is adopted before showing; after showing, focus goes
     * to the selected list so the key handler receives keys.
     */
    public void show(Component invoker, int x, int y) {
        IWidget<T> widget = IWidget.Utilities.getAsWidget(invoker);
        if(widget != null) {
            setAction(getPopupAction(widget));
        }
        super.show(invoker, x, y);
        
        if(selectedList != null) {
            selectedList.requestFocus();
        }
    }

    protected AbstractInspectorAction<T>
    getPopupAction(IWidget<T> parentWidget) {
        return parentWidget.getInspectorAction();
    }
    
    /**
     * The width in pixels of one cell of the list.
     *
     * Should take into account the button width and the gap width.
     */
    protected int cellWidth(int buttonWidth) {
        // With the default gapX of 0, a 20-pixel button gives a 20-pixel cell; with gapX 4 it
        // gives 24.
        return buttonWidth + gapX;
    }
    
    /**
     * The height in pixels of one cell of the list.
     *
     * Should take into account the button height and the gap height.
     */
    protected int cellHeight(int buttonHeight) {
        return buttonHeight + gapY;
    }
        
    /**
     * Also runs for the list losing its selection, when the mouse handler clears it, so value
     * briefly becomes null before the new list reports its pick.
     */
    public void valueChanged(ListSelectionEvent e) {
        this.selectedList = (JList)e.getSource();
        this.value = (T)ObjectUtilities.cast(selectedList.getSelectedValue());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    public AbstractInspectorAction<T> getInspectorAction() {
        return targetAction;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        // Before setOptions has run there are no lists, so only the value is stored; setOptions
        // selects it later.
        if(lists != null) {
            this.selectedList = listMap.get(value);
            if(this.selectedList != null) {
                this.selectedList.setSelectedValue(value, true);
            }
        }
    }
    
    // notify all components listening to this:
    // push down value to action
    protected void fireAction() {
        // Only fires when the selected list has a valid selection; the firing is deferred with
        // invokeLater so it runs after the current event, including the list's own key handling,
        // has been processed.
        final int index = selectedList.getSelectedIndex();
        if((index >= 0) && (index < selectedList.getModel().getSize())) {
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      WidgetAdapter.fireAction(PalettePopup.this);
                  }
              });
        }
    }
    
    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }

    public void addGroup(String header, int size) {
        titles.add(header);
        sizes.add(size);
    }

    public void setOptions(Collection<? extends T> values) {
        // Rebuilding is skipped when the new options form the same set as before, ignoring order
        // and duplicates.
        if(lists != null && 
           ObjectUtilities.equals(CollectionUtilities.createHashSet(values), 
                                  listMap.keySet())) {
            return;
        }

        // Everything is rebuilt from scratch: old content is removed and listeners come off the
        // old lists before the list collection is replaced.
        removeAll();

        JPanel panel = new JPanel();
        panel.setBackground((new JPanel()).getBackground().brighter());
        add(panel);
        panel.setLayout(new MigLayout("wrap, insets 0 0 3 0"));

        if(lists != null) {
            unwireListeners();
        }
        lists = CollectionUtilities.createArrayList();
        listMap.clear();
        // A null key maps to an empty list that is never added to the panel, so looking up a null
        // value returns that list rather than null.
        listMap.put(null, new JList());
        int count = 0;
        int group = 0;
        JList list = null;
        for(T val:values) {
            // A group closes when its count reaches its registered size; with sizes [3, 2] and
            // options a to e, a, b, c fill the first list, d triggers the switch, and d, e fill
            // the second.
            if(!sizes.isEmpty() && 
               (count == sizes.get(group))) {
                lists.add(list);
                panel.add(list, "gapleft 4");
                count = 0;
                group++;
            }
            
            // A new list is started at the beginning of each group; headings and wrapped rows are
            // added only when group titles were registered.
            if(count == 0) {
                list = new JList(new ListModel()); 
                if(!titles.isEmpty()) {
                    panel.add(createHeading(group), "growx");
                    list.setLayoutOrientation(JList.VERTICAL_WRAP);
                    // With columnCount 4 and a group size of 6, this gives ceil(6 / 4.0) = 2
                    // visible rows.
                    list.setVisibleRowCount
                        ((int)Math.ceil(sizes.get(group)/
                                        (double)columnCount));
                }
                list.setCellRenderer(getCellRenderer());
            }
            listMap.put(val, list);
            ((ListModel)list.getModel()).add(val);
            
            count++;
        }
        // The last group has no following option to close it, so it is added here after the loop.
        lists.add(list);
        panel.add(list, "gapleft 5, gapright 5");

        wireListeners();
        // Restores the highlight for the value held before the rebuild, if it is among the new
        // options.
        this.selectedList = listMap.get(value);
        if(this.selectedList != null) {
            this.selectedList.setSelectedValue(value, true);
        }
    }

    /**
     * Builds the title bar for one group: a panel painted with a horizontal gradient behind a bold
     * label in the task pane title colour.
     */
    private JComponent createHeading(int group) {
        JPanel pane = new JPanel() {
                protected void paintComponent(Graphics g) {
                    GradientPaint gp =
                        new GradientPaint(0, 0, titleGradientStart, 
                                          getWidth(), 0, titleGradientEnd);
                    ((Graphics2D)g).setPaint(gp);
                    g.fillRect(0,0,getWidth(),getHeight());
                }
            };
        pane.setLayout(new MigLayout("insets 1"));
        JLabel label = new Label(titles.get(group));
        // Keeps the label's font name and size, changing only the style to bold.
        label.setFont(new Font(label.getFont().getName(),Font.BOLD,
                               label.getFont().getSize()));
        label.setForeground(labelTextColor);
        pane.add(label, "gapleft 4");        
        return pane;
    }

    protected void wireListeners() {
        for(JList list:lists) {
            list.addListSelectionListener(this);
            list.addMouseListener(mouseHandler);
            list.addMouseMotionListener(mouseHandler);            
            list.addKeyListener(keyHandler);
        }
    }

    protected void unwireListeners() {
        for(JList list:lists) {
            list.removeListSelectionListener(this);
            list.removeMouseListener(mouseHandler);
            list.removeMouseMotionListener(mouseHandler);            
            list.removeKeyListener(keyHandler);
        }
    }

    /**
     * Minimal list model backed by an append-only list; setOptions fills each model right after
     * creating it.
     */
    protected static class ListModel extends AbstractListModel {
        private List<Object> values = CollectionUtilities.createArrayList();

        public int getSize() {
            return values.size();
        }

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        public Object getElementAt(int index) {
            if(index >= 0 && index < values.size()) {
                return values.get(index);
            } else {
                return null;
            }
        }

        public void add(Object val) {
            values.add(val);
        }
    }

    private MouseInputListener mouseHandler;
    private KeyListener keyHandler;

    private class MouseHandler extends MouseInputAdapter {
        public void mouseDragged(MouseEvent e) {
            updateSelection(e, false);
        }

        public void mouseMoved(MouseEvent e) {
            updateSelection(e, false);
        }
        
        public void mousePressed(MouseEvent e) {
            updateSelection(e, false);
        }
        
        public void mouseReleased(MouseEvent e) {
            updateSelection(e, true);
        }

        /**
         * Moves the selection to the item under the pointer in the list that sent the event,
         * clearing the previous list first; with fireAction set, a hit fires the action directly
         * and hides the popup.
         */
        private void updateSelection(MouseEvent e, boolean fireAction) {
            if(selectedList != null) {
                selectedList.clearSelection();
            }

            selectedList = (JList)e.getSource();
            // Points below the last item can map to an index, so the range check keeps selection
            // and firing to real items.
            int index = selectedList.locationToIndex(e.getPoint());
            if((index >= 0) && (index < selectedList.getModel().getSize())) {
                selectedList.setSelectedIndex(index);
                if(fireAction) {
                    WidgetAdapter.fireAction(PalettePopup.this);
                    PalettePopup.this.setVisible(false);
                }
            }
        }
    }
    
    // process key events
    private class KeyHandler extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            int code = e.getKeyCode();
            switch(code) {
            // Enter fires the current selection and closes; Escape closes without firing.
            case KeyEvent.VK_ENTER:
                fireAction();
                PalettePopup.this.setVisible(false);
                break;
            case KeyEvent.VK_ESCAPE:
                PalettePopup.this.setVisible(false);
                break;
            // Arrow keys fire through the deferred fireAction, so the choice is reported while the
            // popup stays open.
            case KeyEvent.VK_DOWN:
                fireAction();
                break;
            case KeyEvent.VK_UP:
                fireAction();
                break;
            default:
                break;
            }
        }
    }
}
