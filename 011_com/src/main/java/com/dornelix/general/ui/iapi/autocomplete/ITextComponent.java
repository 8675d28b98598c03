/*
 * Lists the text operations AutoCompleteHarness needs, so completion can run on components other
 * than JTextComponent. The harness's private wrapper maps each operation straight onto a
 * JTextComponent.
 */
package com.dornelix.general.ui.iapi.autocomplete;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.text.BadLocationException;

public interface ITextComponent
{

    Component getComponent();
    
    int getSelectionEnd();
    
    int getSelectionStart();
    
    String getText();
    
    void setText(String t);

    void replaceSelection(String content);

    void select(int selectionStart, int selectionEnd);

    /**
     * The harness calls this during commit to stretch the current selection back over the typed
     * prefix before replacing it.
     */
    void setSelectionStart(int start);

    /**
     * The harness turns the BadLocationException for an invalid position into a RuntimeException.
     */
    Rectangle modelToView(int position) throws BadLocationException;
    
    void addFocusListener(FocusListener l);
    
    void addKeyListener(KeyListener l);
    
    void addMouseListener(MouseListener l);
    
    void removeFocusListener(FocusListener l);
    
    void removeKeyListener(KeyListener l);
    
    void removeMouseListener(MouseListener l);
}
