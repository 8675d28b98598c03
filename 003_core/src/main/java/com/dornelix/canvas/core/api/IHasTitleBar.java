/*
 * Describes a title bar for property objects through four property keys and matching getters. It
 * follows the same split as the other property interfaces: the base getters may throw
 * MultipleValueException and Single drops that. Mutable adds can-set checks and setters, and
 * SingleMutable joins both.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasTitleBar
    extends IPropertyObject
{
    public static final XProperty<IHasTitleBar, Boolean> showTitleBar =
        XProperty.cFactory.create(
                IHasTitleBar.class,
                "showTitleBar",
                Boolean.class);

    /**
     * Only a getter is declared for this key; unlike the source title, Mutable has no setter for
     * the display title.
     */
    public static final XProperty<IHasTitleBar, String> displayTitle =
        XProperty.cFactory.create(
                IHasTitleBar.class,
                "displayTitle",
                String.class);

    public static final XProperty<IHasTitleBar, String> sourceTitle =
        XProperty.cFactory.create(
                IHasTitleBar.class,
                "sourceTitle",
                String.class);

    /**
     * Key for the paint of the bar itself; it is typed as the framework's SubxPaint rather than an
     * AWT Paint.
     */
    public static final XProperty<IHasTitleBar, SubxPaint> titleBarPaint =
        XProperty.cFactory.create(
                IHasTitleBar.class,
                "titleBarPaint",
                SubxPaint.class);

    public boolean isShowTitleBar() throws MultipleValueException;

    public String getSourceTitle() throws MultipleValueException;

    public String getDisplayTitle() throws MultipleValueException;

    public SubxPaint getTitleBarPaint() throws MultipleValueException;

    public interface Single
        extends IHasTitleBar, IPropertyObject.Single
    {

        @Override
        boolean isShowTitleBar();

        @Override
        String getSourceTitle();

        @Override
        String getDisplayTitle();

        @Override
        SubxPaint getTitleBarPaint();

    }

    /**
     * Each setter has its own can-set query, so a title bar may, for example, allow paint changes
     * while refusing source title changes.
     */
    public interface Mutable
        extends IHasTitleBar, IPropertyObject.Mutable
    {

        boolean canSetShowTitleBar();

        void setShowTitleBar(boolean aShow);

        boolean canSetSourceTitle();

        void setSourceTitle(String aTitle);

        boolean canSetTitleBarPaint();

        void setTitleBarPaint(SubxPaint aPaint);

    }

    public interface SingleMutable
        extends Single, Mutable, IPropertyObject.SingleMutable
    {
    }

}
