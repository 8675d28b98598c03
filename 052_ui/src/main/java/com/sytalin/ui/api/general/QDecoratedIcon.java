package com.sytalin.ui.api.general;

import com.sytalin.ui.iapi.general.BasicDecoratedIcon;

import javax.swing.Icon;

/**
 * The base interface for UI icons that may have icon badges. Such icons should be created through this
 * class's factory.
 */
public interface QDecoratedIcon extends Icon
{
    /**
     * Shared factory. Icons that may carry badges are created through it.
     */
    public static final Factory cFactory = new Factory();

    IHasDecoratedIcon getOwner();

    static class Factory
    {
        /**
         * Each call returns a new BasicDecoratedIcon bound to the given owner.
         */
        public QDecoratedIcon create(IHasDecoratedIcon owner)
        {
            return new BasicDecoratedIcon(owner);
        }
    }
}
