/*
 * Holds one label's display settings (corner location, color, background flag and default flag)
 * and persists them in the user preferences store under keys built from a subclass prefix. The
 * constructor builds the four keys and loads the values at once. The setters change only the
 * fields, and writePreferences stores all four values and repaints every open document window so
 * the change shows. Nothing is saved until writePreferences runs.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.api.QApplicationUI;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.awt.Color;

public abstract class AbstractLabelPreferences extends AbstractPreferences {
    
    public static enum Location {        
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;
    }
    
    protected Location defaultLocation;
    protected SubxColor defaultColor;
    protected Location location;
    
    /**
     * Packed color value as returned by Color.getRGB, with alpha in the top byte.
     */
    protected int paintRGB;
    
    protected boolean isBackground = false;
    protected boolean isDefault = true;
    
    protected String locationKey;
    protected String colorKey;
    protected String isBackgroundKey;
    protected String isDefaultKey;
    
    /**
     * Protected constructor.
     * <p>
     * The parameter <code>keyPrefix</code> is prepended in front of every preference key, 
     * so each subclass can save its preferences uniquely.
     * 
     * @param keyPrefix a string prepended in front of all preference keys
     */
    protected AbstractLabelPreferences(String keyPrefix, SubxColor defaultColor, Location defaultLocation) {
        super(SubxPreferences.instance().getUserPreferences());
        
        // With prefix "InputCell." the keys become "InputCell.Location", "InputCell.Color",
        // "InputCell.Background" and "InputCell.Default".
        locationKey       = keyPrefix + "Location";
        colorKey          = keyPrefix + "Color";
        isBackgroundKey   = keyPrefix + "Background";
        isDefaultKey      = keyPrefix + "Default";
        this.defaultColor = defaultColor;
        this.defaultLocation = defaultLocation;
        
        readPreferences();
    }
    
    /**
     * {@inheritDoc}
     */
    protected void readPreferences() {        
        // Reads nothing while the keys are still unset. Once they are set, a missing entry falls
        // back to the given defaults, false for background and true for default.
        if (locationKey != null) {
            // Location is stored as its enum ordinal, so reordering the constants changes what
            // saved values mean, and a stored ordinal outside 0 to 3 throws.
            location     = AbstractLabelPreferences.Location.values()[prefs.getInt(locationKey, defaultLocation.ordinal())];            
            paintRGB = prefs.getInt(colorKey, defaultColor.getRGB());
            isBackground = prefs.getBoolean(isBackgroundKey, false);
            isDefault = prefs.getBoolean(isDefaultKey, true);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected void writePreferences() {        
        prefs.putInt(locationKey, location.ordinal());        
        prefs.putInt(colorKey, paintRGB);
        prefs.putBoolean(isBackgroundKey, isBackground);
        prefs.putBoolean(isDefaultKey, isDefault);
        
        // Update the GUI
        QApplicationUI applicationUI = QApplicationUI.cInstance;
        // Repaints each open document window frame so labels drawn with these settings pick up the
        // new values.
        for (int ct = 0; ct < applicationUI.getOpenDocumentWindowCount(); ct++) {
            applicationUI.getOpenDocumentWindow(ct).getFrame().repaint();
        }
    }
    
    public Location getLocation() {
        return location;
    }
    
    public void setLocation(Location location) {
        this.location = location;
    }

    public SubxColor getColor() {
        // Builds a new color object from the stored packed value on each call.
        return new SubxColor(this.paintRGB);
    }
    
    public void setColor(Color color) {
        this.paintRGB = color.getRGB();
    }
    
    public boolean isUseBackground() {
        return isBackground;
    }
    
    public void setUseBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }
    
    public Boolean isDefault() {
        return isDefault;
    }
    
    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    public SubxColor getDefaultColor() {
        return defaultColor;
    }
    
    public Location getDefaultLocation() {
        return defaultLocation;
    }
    
}
