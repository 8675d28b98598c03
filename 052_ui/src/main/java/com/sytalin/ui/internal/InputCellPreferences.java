/*
 * Single shared label-preferences object for input cells, created on the first instance call,
 * using the key prefix "InputCell.", a default color of RGB 0, 222, 0 and the top-right corner.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.paint.SubxColor;

public class InputCellPreferences extends AbstractLabelPreferences {
    
    private static InputCellPreferences sInstance = null;
    
    /**
     * Accessing the singleton.
     * @return the only instance of this class
     */
    public static InputCellPreferences instance() {
        
        if (sInstance == null) {
            sInstance = new InputCellPreferences();
        }
        
        return sInstance;
    }
    
    /**
     * Constructor.
     */
    @SuppressWarnings("nls")
    private InputCellPreferences() {
        super("InputCell.", new SubxColor(0, 222, 0), Location.TOP_RIGHT);
    }
}
