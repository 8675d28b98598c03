/*
 * Lets slicer management code handle named, lifecycle-bound, XML-serializable holders of a
 * QCategorySlicer alike. It walks them as a tree through getChildren and reaches each slicer
 * through getCategorySlicer. Listeners hear when a child is added to or removed from a parent, and
 * ListenerAdapter supplies empty bodies.
 */
package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * Allows a slicer management interface to manage a slicer without knowing what it is.
 */
public interface QHasCategorySlicer extends ILifecycleObject, IXMLable, IHasName.Single
{
    List<QHasCategorySlicer> getChildren();

    QCategorySlicer getCategorySlicer();

    String getFullName();

    interface Listener extends IListener
    {
        void childAdded(QHasCategorySlicer parent, QHasCategorySlicer child);

        void childRemoved(QHasCategorySlicer parent, QHasCategorySlicer child);
    }

    class ListenerAdapter implements Listener
    {
        public void childAdded(QHasCategorySlicer parent, QHasCategorySlicer child)
        {
        }

        public void childRemoved(QHasCategorySlicer parent, QHasCategorySlicer child)
        {
        }
    }
}
