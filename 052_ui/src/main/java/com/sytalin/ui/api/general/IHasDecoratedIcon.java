package com.sytalin.ui.api.general;

import javax.swing.Icon;

/**
 * Interface to provide a unified mechanism to manage and generate icon decorators (badges)
 */
public interface IHasDecoratedIcon
{
    /**
     * Notification to the generator that the decorators have changed
     *
     * @param source the icon decorator source
     */
    void iconDecorationChanged(IIconDecorator source);

    /**
     * @return the original icon prior to decoration
     */
    Icon getBaseIcon();
}
