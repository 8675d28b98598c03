package com.sytalin.ui.internal.export.wizard;

import com.sytalin.ui.internal.print.EditHeaderFooterDialog;
import com.sytalin.ui.internal.print.FontEditorToolBar;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * The <code>HTMLHeaderFooterEditorDialog</code> allows a user to specify
 * header or footer commands to be included in an HTML document.  This
 * takes the basic functionality of <code>EditHeaderFooterDialog</code>
 * and elides the controls that do not apply to HTML export.
 */
public class HTMLHeaderFooterEditorDialog extends EditHeaderFooterDialog 
{
  /**
   * Construct the HTML Header or Footer Editor Dialog.
   * 
   * @param owner the dialog that will be the owner of the dialog
   * @param headerFooter the header and footer to be edited.
   */
  public HTMLHeaderFooterEditorDialog(Dialog owner, 
                                      XPrintHeaderFooter headerFooter)
  {
    super(owner, headerFooter, null);
    setTitle(Printf.format(Messages.getString("HTMLHeaderFooterEditorDialog0"),  //$NON-NLS-1$
                           new Object[]{headerFooter.getName()}));
    setName("Edit" + " " + headerFooter.getName());  //$NON-NLS-1$//$NON-NLS-2$
  }
  
  /**
   * Create the format toolbar that should be placed in the dialog.
   *  
   * @return A format toolbar for HTML documents.
   */
  protected FontEditorToolBar createFormatToolbar() 
  {
    // The toolbar is kept in the inherited field as well as returned.
    fontEditorToolbar = new FontEditorToolBar(null, null);
    return fontEditorToolbar;
  }
  
  /**
   * Layout and add the dialog components appropriate for HTML
   * header and footer commands.
   */
  protected void construct()
  {
    // Only the name, format toolbar, editor and buttons are laid out here; other controls of the
    // base dialog are not added.
    Label nameLabel = new Label(cNameLabel);
    contentPane.add(nameLabel);
    contentPane.add(createNameBox());
    contentPane.add(new JLabel(cFormatLabel));
    contentPane.add(createFormatToolbar());
    contentPane.add(createEditorBox(), "spanx, alignx 50%, wrap");  //$NON-NLS-1$
    contentPane.add(makeOkCancelPanel(),
                    "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");  //$NON-NLS-1$
    // Focus order follows the FocusTraversal policy rather than the order the components were
    // added.
    contentPane.setFocusTraversalPolicy(new FocusTraversal());
    // pack() runs last so the size reflects every component added above.
    pack();
  }
  
  /**
   * Process the Ok and Cancel buttons appropriately.
   * 
   * @param event the event triggering the method.
   */
  public void actionPerformed(ActionEvent event)
  {
    // Only OK sets okd and copies the left, right and center documents into realHeaderFooter.
    // Cancel just disposes, so any edits are dropped.
    if (event.getSource() == okButton) {
      okd = true;
      realHeaderFooter.setLeftDocument
                          ((SubxStyledDocument) leftElement.getStyledDocument());
      realHeaderFooter.setRightDocument
                          ((SubxStyledDocument) rightElement.getStyledDocument());            
      realHeaderFooter.setCenterDocument
                          ((SubxStyledDocument) centerElement.getStyledDocument());
      dispose();           
    }
    else if (event.getSource() == cancelButton) {
      dispose();
    }
  }

}
