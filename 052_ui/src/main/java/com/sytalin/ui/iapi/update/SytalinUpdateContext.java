/*
 * Supplies update code with the application's name, icon, logo image, version string and parent
 * window. The no-argument constructor, or a null argument, binds the context to
 * Application.instance(). Only getActiveWindow depends on the held application; the other getters
 * read shared branding, image and version sources.
 */
package com.sytalin.ui.iapi.update;

import com.sytalin.core.iapi.Version;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.Branding;
import com.sytalin.ui.internal.general.Images;

import java.awt.Component;
import java.awt.Image;

public class SytalinUpdateContext {
    protected Application application;
    public SytalinUpdateContext() { this(null); }
    public SytalinUpdateContext(Application application) {
        if (application == null) this.application = Application.instance();
        else this.application = application;
    }
    
    public String getApplicationName() { return Branding.cApplicationName; }
    public Image getUpdateIcon() { return Branding.cApplicationIcon; }
    public Image getUpdateLogo() { return Images.instance().getImage("UpdateWizardSmall.png"); }
    public String getVersion() { return Version.getVersion(); }
    public Component getActiveWindow() { return application.getParentFrame(); }
}
