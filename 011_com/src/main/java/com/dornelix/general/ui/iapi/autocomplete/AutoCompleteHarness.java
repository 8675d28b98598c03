/*
 * Adds completion to a text component. Tab asks the provider for candidates at the caret, inserts
 * the untyped rest of one candidate as a selected span, and shows a popup listing all candidates;
 * further Tabs cycle through them. Enter, or a typed character that cannot be part of a Java
 * identifier, commits: the typed prefix and the span are replaced with the commit text. Escape, an
 * identifier character or focus loss rolls back by deleting the span. The state shared by these
 * paths is insertion, insertions and the popup with its action; clear() resets them without
 * editing the text.
 */
package com.dornelix.general.ui.iapi.autocomplete;

import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.ListPopup;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A harness for adding auto completion to a text component.
 * <p>
 * This component will add a key listener to a text component.
 * When auto completion is requested the input will be passed off
 * to an AutoCompleteProvider, which should return an array of
 * AutoCompletions. These will be presented to the user.
 * </p>
 */
public class AutoCompleteHarness
{
    
    protected String include = "";
    protected ITextComponent component;
    protected AutoCompleteProvider provider;
    // containers for currently displayed data
    protected AutoCompletion[] insertions;
    /**
     * Non-null exactly while a candidate's remainder is inserted and selected in the text; Escape,
     * Enter, rollback and commit all key off this.
     */
    protected AutoCompletion insertion;
    protected SimpleWidgetAction<AutoCompletion> listAction;
    /**
     * Non-null while the popup is open; the key listener uses this to decide whether navigation
     * keys belong to the list.
     */
    protected ListPopup<AutoCompletion> listPopup;

    public AutoCompleteHarness(
        JTextComponent component,
        AutoCompleteProvider provider,
        String include)
    {
        this(new JTextComponentWrapper(component), provider, include);
    }
    
    public AutoCompleteHarness(
        ITextComponent component,
        AutoCompleteProvider provider,
        String include)
    {
        this.component = component;
        this.provider = provider;
        this.include = include;
        // A null include is replaced by the empty string.
        if (this.include == null)
            this.include = "";
        
        component.addKeyListener(this.createKeyListener());
        component.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e)
            {
            }
            public void focusLost(FocusEvent e)
            {
                // Losing focus drops any pending insertion, deleting its selected text.
                AutoCompleteHarness.this.rollback();
            }
        });
    }

    protected KeyListener createKeyListener()
    {
        return new DefaultKeyListener();
    }
    
    protected class DefaultKeyListener
        implements KeyListener
    {
        public void keyPressed(KeyEvent e)
        {
            char c = e.getKeyChar();
            // Tab forces a fresh provider query even when nothing is inserted yet.
            if (e.getKeyChar() == '\t')
            {
                AutoCompleteHarness.this.update(true);
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE &&
                AutoCompleteHarness.this.insertion != null)
            {
                AutoCompleteHarness.this.rollback();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER &&
                AutoCompleteHarness.this.insertion != null)
            {
                AutoCompleteHarness.this.commit();
                e.consume();
            } else if (Character.getType(c) != 0)
            {
                if (Character.isJavaIdentifierPart(e.getKeyChar()) ||
                    AutoCompleteHarness.this.insertion == null)
                {
                    AutoCompleteHarness.this.rollback();
                } else
                {
                    AutoCompleteHarness.this.commit();
                }
            } else
            {
                // Keys without a character: while the popup is open, list navigation keys pass
                // through to it and any other key commits, including a bare modifier such as
                // Shift.
                if (AutoCompleteHarness.this.listPopup != null)
                {
                    switch (e.getKeyCode())
                    {
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_END:
                        break;
                    default:
                        AutoCompleteHarness.this.commit();
                    }
                }
            }
        }
        
        public void keyReleased(KeyEvent e)
        {
        }
        
        public void keyTyped(KeyEvent e)
        {
        }
    }
    
    protected void clear()
    {
        // insertion is cleared before the popup is hidden, so if hiding reports back through the
        // popup's status listener, the rollback or commit it calls finds no insertion and does
        // nothing.
        this.insertion = null;
        if (this.listPopup != null)
        {
            this.listPopup.hidePopup(true);
        }
        this.listPopup = null;
        this.listAction = null;
    }

    public void rollback()
    {
        if (this.insertion != null)
        {
            // This relies on the inserted remainder still being the selection.
            this.component.replaceSelection("");
            this.clear();
        }
    }
    
    public void commit()
    {
        if (this.insertion != null)
        {
            // Start of the word being completed. For example, with "pri" typed and "println"
            // (prefix length 3) inserted, the span "ntln" is selected at 3..7; key is 3-3=0, the
            // selection is stretched to 0..7 and replaced by "println", and the caret ends at 7.
            int key = this.component.getSelectionStart()-this.insertion.getPrefixLength();
            String commit = this.insertion.getCommitCompletion();
            // remove selected content
            this.component.setSelectionStart(key);
            this.component.replaceSelection(commit);
            key += commit.length();
            this.component.select(key, key);
            this.clear();
        }
    }
    
    protected void update(boolean force)
    {
        if (this.insertion != null || force)
        {
            // The provider sees the full text, including any remainder already inserted, and the
            // caret position at the start of the selection.
            this.insertions = this.provider.complete(this.component.getText(), this.component.getSelectionStart());
        }

        if (this.insertions != null && this.insertions.length > 0)
        {
            // Moves to the candidate after the current one and wraps at the end. With three
            // candidates and the third showing, index 2 becomes 3 and wraps to 0, so repeated Tabs
            // cycle.
            int index = ArrayUtilities.indexOf(this.insertions, this.insertion);
            index += 1;
            if (index >= this.insertions.length)
                index = 0;
            this.insertion = this.insertions[index];
            this.updateInsertion();
            
            // The first non-empty result opens the popup; later results only refresh the list
            // action.
            if (this.listPopup == null)
            {
                this.showPopup();
            } else
            {
                this.listAction.update();
            }
        } else
        {
            // A null or empty result only resets the state; any text already inserted is left in
            // place.
            this.clear();
        }
    }
    
    protected ListPopup<AutoCompletion> createPopup()
    {
        // The action is created and updated before the popup is built on it. The popup's hide
        // callback maps a cancel to rollback and any other hide to commit.
        this.listAction = new SimpleWidgetAction<AutoCompletion>(
            "SelectChoice",
            this);
        this.listAction.update();
        this.listPopup = new ListPopup<AutoCompletion>(
            this.component.getComponent(),
            this.listAction,
            new ListPopup.PopupStatusListener(){
                public void popupHidden(boolean canceled)
                {
                    if (canceled)
                    {
                        AutoCompleteHarness.this.rollback();
                    } else
                    {
                        AutoCompleteHarness.this.commit();
                    }
                }
            });
        this.listPopup.setMinimumWidth(75);
        this.listPopup.setListCellRenderer(new ListCellRenderer());
        return this.listPopup;
    }
    
    protected void showPopup()
    {
        this.listPopup = this.createPopup();

        try
        {
            // find location
            Rectangle rect = this.component.modelToView(this.component.getSelectionStart());
            // Places the popup 2 pixels right of and below the caret's rectangle; a
            // BadLocationException from modelToView is rethrown unchecked.
            Point p = new Point(rect.x+rect.width+2, rect.y+rect.height+2);
            this.listPopup.showPopup(p.x, p.y);
        } catch (BadLocationException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    private class ListCellRenderer
        extends DefaultListCellRenderer
    {
        public ListCellRenderer()
        {
            super();
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            JLabel comp = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Rows use the text component's font and show the full completion text rather than the
            // object's toString.
            comp.setFont(AutoCompleteHarness.this.component.getComponent().getFont());
            if (value instanceof AutoCompletion)
            {
                comp.setText(((AutoCompletion) value).getCompletion());
            }
            return comp;
        }
    }
    
    /**
     * Replace the insertion portion up to the cursor.
     */
    protected void updateInsertion()
    {
        if (this.insertion != null)
        {
            int    selectionStart = this.component.getSelectionStart();
            // Only the part past the typed prefix is inserted, for example "ntln" for "println"
            // with prefix length 3. A prefix length longer than the completion would throw
            // StringIndexOutOfBoundsException.
            String insert         = this.insertion.getCompletion().substring(this.insertion.getPrefixLength());
            this.component.replaceSelection(insert);
            // The inserted text is left selected so the next cycle, a rollback or a commit can
            // replace it.
            this.component.select(selectionStart, selectionStart + insert.length());
        }
    }
    
    public void actionUpdateSelectChoice(SimpleWidgetAction<AutoCompletion> action)
    {
        action.setCurrentValue(this.insertion);
    }

    public void actionDoSelectChoice(IWidget<AutoCompletion> widget)
    {
        // The previous pick's remainder is still selected, so updateInsertion swaps it for the new
        // pick's remainder.
        this.insertion = widget.getValue();
        this.updateInsertion();
    }

    public Collection<AutoCompletion> actionGetOptionsSelectChoice()
    {
        // A fixed-size view over the current array; the popup exists only after a non-empty
        // result, so insertions is set whenever the popup asks.
        return Arrays.asList(this.insertions);
    }

    /**
     * Maps each ITextComponent method one-to-one onto the matching JTextComponent call.
     */
    private static class JTextComponentWrapper
        implements ITextComponent
    {
        private JTextComponent component;
        
        JTextComponentWrapper(JTextComponent comp)
        {
            this.component = comp;
        }

        public Component getComponent()
        {
            return this.component;
        }

        public int getSelectionEnd()
        {
            return this.component.getSelectionEnd();
        }

        public int getSelectionStart()
        {
            return this.component.getSelectionStart();
        }

        public String getText()
        {
            return this.component.getText();
        }

        public void setText(String t)
        {
            this.component.setText(t);
        }

        public void replaceSelection(String content)
        {
            this.component.replaceSelection(content);
        }
        public void select(int selectionStart, int selectionEnd)
        {
            this.component.select(selectionStart, selectionEnd);
        }

        public void setSelectionStart(int start)
        {
            this.component.setSelectionStart(start);
        }

        public Rectangle modelToView(int position)
            throws BadLocationException
        {
            return this.component.modelToView(position);
        }

        public void addFocusListener(FocusListener l)
        {
            this.component.addFocusListener(l);
        }

        public void addKeyListener(KeyListener l)
        {
            this.component.addKeyListener(l);
        }

        public void addMouseListener(MouseListener l)
        {
            this.component.addMouseListener(l);
        }

        public void removeFocusListener(FocusListener l)
        {
            this.component.removeFocusListener(l);
        }

        public void removeKeyListener(KeyListener l)
        {
            this.component.removeKeyListener(l);
        }

        public void removeMouseListener(MouseListener l)
        {
            this.component.removeMouseListener(l);
        }
        
    }

}
