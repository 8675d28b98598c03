/*
 * Holds the application's display names and file extensions as mutable statics. They start at
 * defaults and are overwritten once, during class initialization, from the branding contributor
 * that QBrandingExtensionPoint returns. Any outside read of these fields first triggers that
 * initialization, so readers see the branded values.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.IBrandingContributor;

public class Globals 
{
    public static String cApplicationName = "Sytalin Modeler";
    public static String cApplicationShortName = "Sytalin";
    public static String cFileExtension = "model";
    public static String cBackupFileExtension = "mbak";
    public static String cXMLFileExtension = "xmodel";
    public static String cTemplateFileExtension = "modelt";

    /**
     * Stays null unless a branding contributor is present.
     */
    public static String cBrandingKey = null;
    
	static {
		IBrandingContributor branding = QBrandingExtensionPoint.cInstance.getBranding();
		setBrandingInfo(branding);
	}

    /**
     * Deploy's branding info to Globals from the IBrandingContributor.  
     * @param branding
     */
    private static void setBrandingInfo(IBrandingContributor branding)
    {
        // With no contributor, every field keeps its default. The branding key and application
        // name are copied even when they are null, while each extension is replaced only when the
        // contributor supplies one.
        if( branding != null ) {
            cBrandingKey = branding.getBrandingKey();
            cApplicationName = branding.getApplicationName();
            if( branding.getShortName() != null ) {
                cApplicationShortName = branding.getShortName();
            } else {
                // A missing short name falls back to the branded full name, not to the default
                // short name.
                cApplicationShortName = cApplicationName;
            }
            if( branding.getApplicationFileExtension() != null ) {
                cFileExtension = branding.getApplicationFileExtension();
            }
            if( branding.getBackupFileExtension()!=null ) {
                cBackupFileExtension = branding.getBackupFileExtension();
            }
            if( branding.getXmlFileExtension()!=null ) {
                cXMLFileExtension = branding.getXmlFileExtension();
            }
            if( branding.getTemplateFileExtension()!=null ) {
                cTemplateFileExtension = branding.getTemplateFileExtension();
            }
        }
    }
}
