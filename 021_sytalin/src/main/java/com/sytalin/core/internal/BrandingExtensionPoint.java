/*
 * Finds, validates and caches the application's branding contributor. getBranding loads lazily:
 * loadBranding reads the "com.sytalin.core.branding" extension and instantiates each
 * "brandingContributor" element under privilege. It passes each one that reports a key to
 * setBrandingInfo. setBrandingInfo joins the contributor's names, extensions, icon path and
 * about-panel class into one colon-separated string and checks the key against it with the license
 * manager. Only a contributor that passes is kept in the branding field. The single instance is
 * reached through instance().
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.IBrandingContributor;
import com.sytalin.core.iapi.QBrandingExtensionPoint;
import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

public class BrandingExtensionPoint implements QBrandingExtensionPoint
{
    private static final Logger sLogger = Logger.getLogger(BrandingExtensionPoint.class.getName());
    
    private IBrandingContributor branding;
    /**
     * Eager singleton with a private constructor; no branding is loaded until getBranding is first
     * called.
     */
    private static final BrandingExtensionPoint cInstance = new BrandingExtensionPoint();
    
    public static final BrandingExtensionPoint instance()
    {
        return cInstance;
    }
    
    private BrandingExtensionPoint()
    {
        
    }
    
    private void loadBranding()
    {
        try {
            // Any Throwable raised while reading extensions, including a rethrow from
            // SoftException.raise, is swallowed by the outer catch, so branding just stays unset.
            Extension[] exts = Extension.getExtensions("com.sytalin.core.branding");
            
            // Branding is read only when exactly one extension exists; zero or several extensions
            // leave branding null.
            if (exts.length == 1) {
                Extension ext = exts[0];
                
                for (Element element : ext.getElements()) {
                    // Every matching element is tried in turn. Each one that validates overwrites
                    // the field, so the last valid contributor wins.
                    if (element.getName().equals("brandingContributor")) {
                        try {
                            // The contributor class named by the element's "class" attribute is
                            // created inside doPrivileged, so instantiation runs with this code's
                            // own permissions.
                            IBrandingContributor contributor = (IBrandingContributor)AccessController.doPrivileged(Priv.createExecutableExtension(element, "class"));
                        
                            /*
                             * Make sure contributor is valid
                             */
                            if (contributor != null && contributor.getBrandingKey() != null) {
                                setBrandingInfo(contributor);
                            }
                        }  catch (Exception e) {
                            // A failing contributor is reported as a soft exception under the
                            // Globals key; the loop then goes on to the next element.
                            SoftException.raise("com.sytalin.core.Globals", e.getMessage(), e);
                        }
                    }
                }
            }
        }  catch (Throwable ex) {
            // Suppress
        }
    }

    /**
     * Leaves branding unchanged when a required value is missing or the key does not match the
     * assembled string.
     */
    private void setBrandingInfo(IBrandingContributor contributor)
    {
        /*
         * Retrieve the branding info necessary to validate the key
         */
        String key = contributor.getBrandingKey();
        String longName = contributor.getApplicationName();
        String shortName = contributor.getShortName();
        String iconPath = contributor.getIconPath();
        String aboutPanelClassName = contributor.getAboutPanelClassName();
        String appFileExt = contributor.getApplicationFileExtension();
        String appBackupFileExt = contributor.getBackupFileExtension();
        String appXMLFileExt = contributor.getXmlFileExtension();
        String appTemplateFileExt = contributor.getTemplateFileExtension();
        
        // applicationName and key are required; each missing one is logged as a warning and the
        // contributor is skipped.
        if (longName == null) {
            sLogger.log(Level.cWarning, "Missing required attribute 'applicationName'");
            return;
        }
        
        if (key == null) {
            sLogger.log(Level.cWarning, "Missing required attribute 'key'");
            return;
        }
        
        /*
         * Create the object with component 2 in the
         * specified order.
         */
        StringBuffer component2 = new StringBuffer();
        
        // The field order is fixed and each null optional field still gets its colon. For example,
        // longName "App" with every other value null gives "App" followed by seven colons.
        component2.append(longName);
        component2.append(":");
        if (shortName != null) {
            component2.append(shortName);
        }
        component2.append(":");
        if (appFileExt != null) {
            component2.append(appFileExt);
        }
        component2.append(":");
        if (appBackupFileExt != null) {
            component2.append(appBackupFileExt);
        }
        component2.append(":");
        if (appXMLFileExt != null) {
            component2.append(appXMLFileExt);
        }
        component2.append(":");
        if (appTemplateFileExt != null) {
            component2.append(appTemplateFileExt);
        }
        component2.append(":");
        if (iconPath != null) {
            component2.append(iconPath);
        }
        component2.append(":");
        if (aboutPanelClassName != null) {
            component2.append(aboutPanelClassName);
        }
        
        /*
         * Validate the key value with the component
         */
        if (XLicenseManager.Util.validate(key, component2.toString())) {
            // Set only after validation succeeds; a failed check keeps any earlier valid
            // contributor.
            this.branding = contributor;
        }        
    }

    /**
     * While no contributor has validated, every call runs loadBranding again, so extension lookup
     * repeats until one passes.
     */
    public IBrandingContributor getBranding()
    {
        if (branding == null) {
            loadBranding();
        }
        
        return branding;
    }

}
