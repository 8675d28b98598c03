/*
 * Listens for documents opened in the application UI and checks each one for a message stored
 * under the incomplete-matrices property. When it is present, the message is shown in a warning
 * dialog between two localized lines. The dialog is queued onto the Swing event thread and is
 * skipped while automated tests run.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.internal.ModelDateConverter;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.general.core.iapi.testutil.Flags;
import com.dornelix.general.ui.api.swing.SOptionPane;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ModelDateConverterNotifier
extends XInternalDocumentApplicationUI.ListenerAdapter
{

    @Override
    public void uiApplicationDocumentOpened(XDocumentApplicationUI sender,
                                            XDocumentFrame document)
    {
        // A null result means the property is absent, and nothing is shown.
        String message = document.getDocument().get(ModelDateConverter.INCOMPLETE_MATRICES_PROP);
        
        if(message != null && !Flags.cRunAutomatedTests)
        {
            // invokeLater lets this listener return before the dialog opens, instead of blocking
            // the open notification.
            SwingUtilities.invokeLater(() -> showMessage(document.getFrame(), message));
        }
    }

    private void showMessage(JFrame frame, String message)
    {

        StringBuilder text = new StringBuilder(Messages.getString("ModelDateConverterNotifier.MessageLine1"));
        text.append("\n\n");
        
        text.append(message);
        text.append("\n\n");
        
        text.append(Messages.getString("ModelDateConverterNotifier.MessageLine2"));
        
        // With zero rows and 75 columns, the columns set the width and word wrapping lets the
        // height follow the length of the text.
        JTextArea textArea = new JTextArea(text.toString(), 0, 75);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        
        SOptionPane.showMessageDialog(frame, textArea, Messages.getString("ModelDateConverterNotifier.MessageTitle"), JOptionPane.WARNING_MESSAGE);
    }

}
