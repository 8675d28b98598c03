/*
 * Loads the icons registered as "entry" elements under the "browserNodeViewIcons" extension point
 * of the "com.sytalin.ui" namespace. Each entry's icon attribute is resolved as a resource of its
 * declaring element and loaded through the AWT toolkit. An entry whose resource cannot be found
 * raises an exception instead of producing an icon.
 */
package com.sytalin.ui.iapi.view;

import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ViewBrowserUIExtensionRegistry extends
        AbstractExtensionRegistry<Icon> {

    protected String getElementName() {
        return "entry"; //$NON-NLS-1$
    }

    protected String getExtensionPoint() {
        return "browserNodeViewIcons"; //$NON-NLS-1$
    }

    protected String getNamespace() {
        return "com.sytalin.ui"; //$NON-NLS-1$
    }
    
    @Override 
    protected Icon createExtensionElement(final Element element) throws Exception {
        final String path = element.getAttribute("icon"); //$NON-NLS-1$
        // The resource lookup runs in a privileged block, so it is checked against this code's
        // permissions rather than those of its callers.
        URL location = AccessController.doPrivileged(new PrivilegedAction<URL>(){
            public URL run()
            {
                return element.getResource(path);
            }}
         );
        if (location != null) {
            // Toolkit.getImage loads lazily, so a broken image file is not detected here.
            Image image = Toolkit.getDefaultToolkit().getImage(location);
            if (image != null) {
                return new ImageIcon(image);
            }
        }
        // Reached when the resource URL is null, or if the toolkit returns no image. The message
        // names the attribute path.
        throw new Exception("Unable to find icon at "+path);  //$NON-NLS-1$
    }

}
