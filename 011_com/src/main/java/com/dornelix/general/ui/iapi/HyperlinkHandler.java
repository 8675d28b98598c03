/*
 * Reacts to Swing hyperlink events: an activated link's URL is opened through Opener. Entering or
 * leaving a link switches the source component between the hand cursor and the default cursor.
 */
package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;

import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HyperlinkHandler implements HyperlinkListener {


    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL url = e.getURL();
            try {
                // getURL is null when the link's target could not be turned into a URL; such
                // clicks do nothing.
                if(url != null) {
                    Opener.open(url.toExternalForm());
                }
            } catch(IOException ie) {
                // Open failures are not rethrown; they go to SoftException.raise at warning level
                // with the exception attached.
                SoftException.raise("com.dornelix.general.core.HyperlinkHandler", Level.cWarning, ie.getMessage(), ie);
            }
        }
        else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            Object obj = e.getSource();
            // Only JComponent sources get the cursor change; other sources are ignored.
            if (obj instanceof JComponent) {
                ((JComponent ) obj).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
        else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            Object obj = e.getSource();
            if (obj instanceof JComponent) {
                ((JComponent ) obj).setCursor(Cursor.getDefaultCursor());
            }
        }
    }
}
