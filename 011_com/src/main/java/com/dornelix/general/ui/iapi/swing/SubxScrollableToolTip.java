package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Implements a JToolTip capable of rendering either HTML or plain
 * text.  HTML text containing more content than can be rendered in the
 * maximum tip window size is rendered within a scroll pane.
 */
public class SubxScrollableToolTip extends JToolTip implements MouseListener,
							       MouseMotionListener,
							       SubxLayoutConstants
{

    JEditorPane noteArea;
    SubxScrollPane scrollPane;
    JPanel glassPane;
    /**
     * Starts true so that the constructor's default maximum size (180x120) is stored on the scroll
     * pane by the setMaximumSize override, not on the tooltip itself.
     */
    boolean isRenderingScrollableText = true;

    /**
     * The tooltip holds a transparent glass pane on top of a scroll pane. The scroll pane wraps a
     * read-only editor pane for HTML text. The glass pane takes every mouse event and forwards it
     * to whatever lies under the pointer.
     */
    public SubxScrollableToolTip(int maxWidth, int maxHeight)
    {
        this();
        setMaximumSize (new Dimension (maxWidth, maxHeight));
    }

    public SubxScrollableToolTip() 
    {
        setLayout (new SubxLayout());
        noteArea = new JEditorPane();
        //
        // Create and set a stylesheet for our editorpane so we can
        // ensure that the unstyled links don't have underlines or colors
        // and use our fonts for all body content.
        Font toolTipFont = getFont();
        // The quoted braces are the CSS rule's own braces, so they are not taken as placeholders;
        // {0} and {1} take the family and point size, e.g. body { font-family: Dialog; font-size:
        // 12pt }.
        String fontRule =
            Printf.format("body '{' font-family: {0}; font-size: {1}pt '}'",
                          new Object[] {toolTipFont.getFamily(), toolTipFont.getSize()});
        // Anchors or other elements with class unstyled_link render black and without underline.
        String linkRule = ".unstyled_link {color: #000000; text-decoration:none;}";
        // This tooltip's own sheet, linked to the default one, so the rules stay with this kit.
        final StyleSheet styles = new StyleSheet();
        styles.addStyleSheet (new HTMLEditorKit().getStyleSheet());
        styles.addRule (fontRule);
        styles.addRule (linkRule);
        HTMLEditorKit editorKit = new HTMLEditorKit()
        {
            @Override
            public StyleSheet getStyleSheet()
            {
                return styles;
            }
        };
        // The rules are added to the kit's style sheet before the kit is installed, so the
        // document the pane creates from it sees them.
        noteArea.setEditorKit (editorKit);

        noteArea.setEditable (false);
        Color bg = getBackground();
        // Matching the tooltip background lets the HTML pane blend into the tip.
        noteArea.setBackground (bg);
        
        // Add the glass pane (intercepts all mouse events).
        glassPane = new JPanel();
        glassPane.setOpaque (false);
        // Added before the scroll pane, so it sits above it in Swing's z-order and receives mouse
        // events first. Being non-opaque keeps the text visible through it.
        add (glassPane, "glass");
        glassPane.addMouseListener (this);
        glassPane.addMouseMotionListener (this);
        
        // Create a scrollpane and add it to this component.
        scrollPane = 
            new SubxScrollPane (noteArea, 
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // No border, so getPreferredSize only has to add the editor margins and the scrollbar
        // width.
        scrollPane.setBorder (null);
        add (scrollPane, "scroller");
        noteArea.setCaretPosition (0);
        // Default maximum size.
        setMaximumSize (new Dimension (180, 120));
        
        // Fix: This is all ugly and hardwired.  At least fix it so that 
        // the config specifies everything.
        SubxLayout layout = (SubxLayout)getLayout();
        // The scroller fills the container; the glass pane then takes the scroller's right and
        // bottom edges, so both cover the same area.
        layout.addConstraint ("scroller", cLeft, "_container", cLeft);
        layout.addConstraint ("scroller", cTop, "_container", cTop);
        layout.addConstraint ("scroller", cRight, "_container", cRight);
        layout.addConstraint ("scroller", cBottom, "_container", cBottom);
        layout.addConstraint ("glass", cLeft, "_container", cLeft);
        layout.addConstraint ("glass", cRight, "scroller", cRight);
        layout.addConstraint ("glass", cTop, "_container", cTop);
        layout.addConstraint ("glass", cBottom, "scroller", cBottom);
    }



    /**
     * Sets the tip text.  HTML text is rendered in the editor pane
     * inside the scrollpane; other text is rendered as a plain tip.
     */
    @Override
    public void setTipText (String tipText) 
    {
        // Set first: the size overrides and the rest of this method route on this flag.
        isRenderingScrollableText = isScrollableText (tipText);
        super.setTipText (tipText);
        // Allow this component to receive focus if we're showing HTML.
        setFocusable (isRenderingScrollableText);
        // For plain text the scroll pane is hidden and the JToolTip UI paints the text itself.
        scrollPane.setVisible (isRenderingScrollableText);
        if (isRenderingScrollableText) 
        {
            noteArea.setText (tipText);
            // Caret at 0 so the scrolled view opens at the top of the text rather than where
            // setText left it.
            noteArea.setCaretPosition (0);

            // We poke margins into EditorPane because JEditorPane
            // doesn't do well rendering HTML when it has a border.
            // In the getPreferredSize method below, the size
            // is adjusted to account for the margins.
            noteArea.setMargin (new Insets (0, 2, 2, 2));
            // So that the preferred size of the scrollpane is updated.
            invalidate();
            validate();
        }
        else
        {
            // Plain tips get the default margin back, so the HTML margins do not carry over to a
            // later tip.
            noteArea.setMargin (null);
        }
    }



    /**
     * Sets the preferred size of the component.  If the text in this
     * component is scrollable, the preferred size is applied to the
     * editor pane instead.
     */
    @Override
    public void setPreferredSize (Dimension preferredSize)
    {
        // The value goes to one of two places depending on the current mode. A size set while
        // showing HTML is not seen after switching to plain text, and the reverse holds too.
        if (isRenderingScrollableText)
        {
            noteArea.setPreferredSize (preferredSize);
        }
        else
        {
            super.setPreferredSize (preferredSize);
        }
    }


    @Override
    public void setMaximumSize (Dimension maximumSize)
    {
        if (isRenderingScrollableText)
        {
            scrollPane.setMaximumSize (maximumSize);
        }
        else
        {
            super.setMaximumSize (maximumSize);
        }
    }
    

    @Override
    public void setMinimumSize (Dimension minimumSize)
    {
        if (isRenderingScrollableText)
        {
            scrollPane.setMinimumSize (minimumSize);
        }
        else
        {
            super.setMinimumSize (minimumSize);
        }
    }


    @Override
    public Dimension getMaximumSize()
    {
        if (isRenderingScrollableText)
        {
            return scrollPane.getMaximumSize();
        }
        else
        {
            return super.getMaximumSize();
        }
    }


    @Override
    public Dimension getMinimumSize()
    {
        if (isRenderingScrollableText)
        {
            return scrollPane.getMinimumSize();
        }
        else
        {
            return super.getMinimumSize();
        }
    }





    
    /**
     * Returns the preferred size of the component.  If the text
     * in this component is scrollable, the size is computed from the
     * editor pane's preferred viewport size, limited by the maximum
     * size of the JScrollPane.
     */
    @Override
    public Dimension getPreferredSize()
    {
        if (isRenderingScrollableText)
        {
            // The preferred scrollable viewport size depends on the
            // current size of the editor pane, so first size it to the
            // maximum size.  Have to do this dance because we can't
            // disable word-wrap for the HTML editorpane, and we don't
            // know how much to make the component to display ALL the text.

            Dimension max = scrollPane.getMaximumSize();

            // We set the size of the editor pane (prefscrollvpsize depends on this).
            noteArea.setSize (max); 

            // The editor has just been sized to the maximum, so text wraps at the maximum width.
            // The height returned here is what all the wrapped text needs.
            Dimension d = noteArea.getPreferredScrollableViewportSize();

            // Account for the margins poked into JEditorPane.
            Insets insets = noteArea.getInsets();
            int scrollBarWidth = 
                scrollPane.getVerticalScrollBar().getPreferredSize().width;
            // The scrollbar width is always added, whether or not the bar will show. Example: max
            // 180x120, viewport 150x300, insets 0/2/2/2, bar 15 gives width min(180, 169) = 169
            // and height min(120, 302) = 120.
            d.width =
                Math.min (max.width, d.width + insets.left +
                          insets.right + scrollBarWidth);
            d.height =
                Math.min (max.height, d.height + insets.top + insets.bottom);
            return d;
        }
        else
        {
            return super.getPreferredSize();
        }
    }
    

    /**
     * This does not hide at once; the manager's exit timer hides the tip after 200 ms unless the
     * tip is entered again.
     */
    public void closeTip()
    {
        SubxToolTipManager.sharedInstance().tipExited();
    }


    /**
     * Dispatch event to the scrollpane for processing.  Events are converted
     * to local coordinate system prior to processing.
     */
    public void mouseClicked (MouseEvent e) 
    {
        redispatchEvent (e);
    }
    
    
    public void mouseEntered (MouseEvent e) 
    {
        // Stops the pending exit timer and marks the tip focused, so the manager ignores motion
        // over the owning component while the pointer is inside the tip.
        SubxToolTipManager.sharedInstance().focusToolTip();
        redispatchEvent (e);
    }

    
    public void mouseExited (MouseEvent e) 
    {
        // Exits are not forwarded; leaving the glass pane schedules the tip to close.
        closeTip();
    }

    
    public void mousePressed (MouseEvent e) 
    {
        redispatchEvent (e);
    }

    
    public void mouseReleased (MouseEvent e) 
    {
        redispatchEvent (e);
    }


    private void redispatchEvent (MouseEvent e)
    {
        // Converts the point from glass-pane coordinates to scroll-pane coordinates, then finds
        // the innermost child at that point, such as the editor pane or a scrollbar.
        Point p = SubxSwingUtilities.convertPoint (glassPane, e.getPoint(),
                                                   scrollPane);
        Component comp =
            SwingUtilities.getDeepestComponentAt (scrollPane, p.x, p.y);
        // Null when the point lies outside the scroll pane; the event is then dropped.
        if (comp != null)
        {
            // Create a new event with coords relative to the component.
            e = SwingUtilities.convertMouseEvent (glassPane, e, comp);
            comp.dispatchEvent (e);
        }
    }


    public void mouseDragged (MouseEvent e) 
    {
        redispatchEvent (e);        
    }

    
    public void mouseMoved (MouseEvent e) 
    {
        redispatchEvent (e);
    }


    /**
     * Return true if the tip text is longer than six characters and
     * starts with an "<HTML>" tag (case-insensitive).
     */
    public static boolean isScrollableText (String tipText)
    {
       // Exactly "<html>" with nothing after it is treated as plain text. "<HTML>Hi" or "<html>x"
       // qualify; null does not.
       if (tipText != null
           && tipText.length() > 6
           && tipText.substring (0, 6).equalsIgnoreCase ("<HTML>"))
       {
          return true;
       }
       return false;
    }



    /**
     * Returns the editor pane that renders HTML tip text.
     */
    public JEditorPane getEditorPane()
    {
        // Returns the live pane, not a copy; text set here is replaced by the next setTipText.
        return noteArea;
    }
}
