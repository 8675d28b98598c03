/*
 * Supplies the default window layout for a new document: a model browser on the left and a view to
 * its right, each inset by cPadding pixels, plus an overall document size that holds both. The
 * getters return fresh Rectangle copies, so callers can move or resize the result without changing
 * the shared constants.
 */
package com.sytalin.core.iapi;

import com.dornelix.general.core.iapi.Platform;

import java.awt.Dimension;
import java.awt.Rectangle;

public class DefaultSizes
{
    public final static int cPadding = 2;
    public final static int cNewDocumentOffset = 25;
    public final static int cDefaultModelBrowserWidth = Platform.isOSX() ? 180 : 163;
    public final static int cDefaultModelBrowserHeight = 200;
    public final static int cDefaultModelBrowserSplitterPosition = 120;
    public final static Rectangle cDefaultModelBrowserBounds = new Rectangle(
        cPadding,
        cPadding,
        cDefaultModelBrowserWidth,
        cDefaultModelBrowserHeight);
    public final static int cDefaultViewWidth = 700;
    public final static int cDefaultViewHeight = 500;
    public final static int cDefaultViewSplitterPosition = 300;
    /**
     * The view starts to the right of the browser: x = 2 + 2 + 163 = 167 off OSX, or 2 + 2 + 180 =
     * 184 on OSX.
     */
    public final static Rectangle cDefaultViewBounds = new Rectangle(
        cPadding + cPadding + cDefaultModelBrowserWidth,
        cPadding,
        cDefaultViewWidth,
        cDefaultViewHeight);

    /**
     * @return Returns the modelBrowserBounds.
     */
    public static Rectangle getModelBrowserBounds()
    {
        return new Rectangle(cDefaultModelBrowserBounds);
    }

    /**
     * @return Returns the viewBounds.
     */
    public static Rectangle getViewBounds()
    {
        return new Rectangle(cDefaultViewBounds);
    }

    /**
     * @return Returns the defaultDocumentSize.
     */
    public static Dimension getDefaultDocumentSize()
    {
        // The width is padding, browser, padding, view, padding: 2+163+2+700+2 = 869 off OSX. The
        // height is 2+500+2 = 504.
        return 
        new Dimension(
            cPadding + cDefaultModelBrowserWidth
                + cPadding + cDefaultViewWidth + cPadding,
            cPadding + cDefaultViewHeight + cPadding);
    }
}
