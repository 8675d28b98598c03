/*
 * Base for lookup component look-and-feel delegates, which must also paint the component's text
 * field.
 */
package com.lanratia.helper.ui.api.lookup;

import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

public abstract class LookupComponentUI<ITEM_TYPE> extends ComponentUI
{
   public abstract void paintTextField(Graphics g, JLookupComponent<ITEM_TYPE> lookupComponent);
}
