/*
 * Supplies IToolPane factories through one shared instance, with the lookup itself done by the
 * base registry. The overrides name the extension point, the namespace and the produced type.
 * populateSetupMap swaps an icon path in each setup map for an ImageIcon loaded from the declaring
 * element's resources.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.api.view.ToolPaneFactory;
import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Singleton registry of IToolPane factories from the "toolPanes" extension point in the
 * "com.sytalin.ui" namespace.
 */
public class ToolPaneRegistry extends AbstractFactoryExtensionRegistry<IToolPane> {
    private static ToolPaneRegistry sInstance = new ToolPaneRegistry();
    
    public static ToolPaneRegistry instance() {
        return sInstance;
    }
    
    private ToolPaneRegistry() {}

    @Override
    public ToolPaneFactory getFactory(String id) {
        // The base lookup result is cast, so every factory registered here has to be a
        // ToolPaneFactory or this throws ClassCastException.
        return (ToolPaneFactory) find(id);
    }

    @Override
    protected String getExtensionPoint() {
        return "toolPanes"; //$NON-NLS-1$
    }

    @Override
    protected String getNamespace() {
        return "com.sytalin.ui"; //$NON-NLS-1$
    }

    @Override
    public Class<IToolPane> getProducedType() {
        return IToolPane.class;
    }

    @Override
    protected void populateSetupMap(final Element element, Map<String, Object> setupMap) {
        super.populateSetupMap(element, setupMap);
        
        // The icon entry comes in as a resource path string and is replaced in the same map by an
        // ImageIcon. The resource is looked up on the element inside a privileged block.
        final String iconPath = (String) setupMap.get("icon"); //$NON-NLS-1$
        
        if (iconPath != null) {
            try {
                URL url;
                
                url = AccessController.doPrivileged(new PrivilegedAction<URL>() {
                    public URL run() {
                        return element.getResource(iconPath);
                    }});
                 
                Image image = Toolkit.getDefaultToolkit().getImage(url);
                setupMap.put("icon", new ImageIcon(image)); //$NON-NLS-1$
            } catch (Exception ex) {
                Logger.getLogger(ToolPaneRegistry.class.getName()).log(Level.cWarning,
                    "Missing icon for {0} due to {1}", //$NON-NLS-1$
                    element.getAttribute(getIdAttribute()), ex.getMessage(), ex);
            }
        }
    }
}
