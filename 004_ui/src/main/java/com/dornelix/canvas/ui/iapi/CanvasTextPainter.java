/*
 * Renders canvas text as a read-only Swing cell that turns hyperlink clicks into protocol-handler
 * calls and shows a hand cursor over links. setDocument picks an editor kit to match the
 * document's class before installing it. Focus-loss and property-change callbacks stop editing
 * when focus really moves away, but not when it moves into a font combo box's text field.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.document.ISubxStyledDocument;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.document.XHTMLDocument;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.iapi.document.SubxHTMLEditorKit;
import com.dornelix.general.core.iapi.util.AllowedListProvider;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.editors.SubxTextCell;
import com.dornelix.general.ui.iapi.widgets.FontComboBox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Text Painter for the Canvas.  Provides mouse handling to support and display
 * HTML-based hyperlinks and to display the resulting cursor.
 */
@SuppressWarnings("serial")
public class CanvasTextPainter extends SubxTextCell
                               implements PropertyChangeListener {

  private XInternalCanvasComponent canvasComponent;
  
  /**
   * Constructor.
   */
  public CanvasTextPainter(XInternalCanvasComponent canvasComponent) {
    super(false);
    
    this.canvasComponent = canvasComponent;
    // Rendering Component - Use HTML
    textComponent.setEditorKit(new SubxHTMLEditorKit());
    // A JEditorPane delivers hyperlink events from its HTML kit only while it is not editable, so
    // this is needed for handleHyperlink to fire.
    textComponent.setEditable(false);
    textComponent.addHyperlinkListener(this::handleHyperlink);
    textComponent.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseExited(MouseEvent e) {
        // Resets the cursor when the pointer leaves the component, so a hand cursor set on ENTERED
        // does not stay after leaving.
        textComponent.setCursor(Cursor.getDefaultCursor());
      }
    });

    setView(textComponent);
    setBackground(SubxColors.cTransparent);
    setOpaque(false);
    
    // The initial document goes through setDocument rather than straight to the text component, so
    // the editor kit is matched to its type.
    ISubxStyledDocument doc = ISubxStyledDocument.createDocument();
    setDocument(doc);
  }
  
  protected void handleHyperlink(HyperlinkEvent e) {
    // Any exception raised while handling the event, including one from the protocol handler, is
    // replaced by a SubxHandledException carrying only a generic invalid-link message.
    try {
      // Only ACTIVATED follows the link; ENTERED shows the hand cursor, and every other type, such
      // as EXITED, restores the default cursor.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        String url = e.getDescription();
        // Locate handler
        IProtocol handler = ProtocolRegistry.instance().getProtocol(url);
        // The allowed list is consulted only when the handler asks for it. A rejected URL is not
        // handled; instead an error dialog shows it cut to 60 characters.
        if (handler.requiresAllowedListCheck() && !AllowedListProvider.getInstance().getHyperlinkAllowedListManager().isValid(url)) {
          SOptionPane.showMessageDialog(canvasComponent.getComponent(),
                                        MessageFormat.format(Messages.getString("CanvasTextPainter.ForbiddenURLMessage"), StringUtilities.truncate(url, 60)), //$NON-NLS-1$
                                        Messages.getString("CanvasTextPainter.ForbiddenURLTitle"), //$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE);
        }
        else {
          handler.handle(canvasComponent.getComponent(), url);
        }
      }
      else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
        textComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      else {
        textComponent.setCursor(Cursor.getDefaultCursor());
      }
    }
    catch (Exception exc) {
      // handle gracefully 
      throw new SubxHandledException(Messages.getString("CanvasTextEditor.InvalidLinkMsg")); //$NON-NLS-1$
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Expects the event's new value to be a Component or null; null is ignored below.
    Component comp = (Component)evt.getNewValue();
    
    if (comp != null && 
        comp != textComponent &&
        !isFontComboBox(comp))
    {
      // Editing ends once another component takes over, unless it is the text component itself or
      // a font combo box field.
      stopEditing();
    }
  }

  public void setDocument(ISubxStyledDocument doc) {
    // The kit is replaced only when it is not already the matching kind, and other document
    // classes keep the current kit. JEditorPane.setEditorKit installs the kit's default document,
    // so the kit must change before the document is set below.
    if (doc instanceof SubxStyledDocument && !(textComponent.getEditorKit() instanceof RTFEditorKit)) {
      textComponent.setEditorKit(new RTFEditorKit());
    }
    else if (doc instanceof XHTMLDocument && !(textComponent.getEditorKit() instanceof HTMLEditorKit)) {
      textComponent.setEditorKit(new HTMLEditorKit());
    }
    textComponent.setDocument(doc);
  }
  
  public StyledDocument getStyledDocument() {
    return textComponent.getStyledDocument();
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Keep editing while focus moves temporarily or into the font combo box
    if (isEditing() && !e.isTemporary() && !isFontComboBox(e.getOppositeComponent())) {
      super.focusLost(e);
    }
  }

  /**
   * Whether the component is the text field of a font combo box.
   */
  @SuppressWarnings("deprecation")
  private boolean isFontComboBox(Component c) {
    return c instanceof JTextField && c.getParent() instanceof FontComboBox;
  }
  
  @Override
  public Cursor getCursor() {
    // Reports the inner text component's cursor, so callers see the hand cursor set by hyperlink
    // events.
    return textComponent.getCursor();
  }

}
