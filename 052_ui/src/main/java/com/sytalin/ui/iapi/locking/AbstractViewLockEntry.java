/*
 * Base for lock entries that wrap a single document view. The context model comes from the view's
 * document, and the label is the view's full name rather than anything on the target. A
 * ViewNameListener is attached to the view only while listeners are active.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.xml.IXMLable;

public abstract class AbstractViewLockEntry<T extends ILifecycleObject & IXMLable & IHasName.Single> extends LockEntry<T>
{
    private ViewNameListener listener;
    private QDocumentView view;

    public AbstractViewLockEntry(QDocumentView view, T target, IParentGrantFactory<QModel> factory)
    {
        // The model is read through the view, so the view must already belong to a model document
        // when this runs.
        super(view.getModelDocument().getModel(), target, factory);
        this.listener = new ViewNameListener(this);
        this.view = view;
    }

    @Override
    public void addListeners()
    {
        listener.addToView(view);
        super.addListeners();
    }

    @Override
    public void removeListeners()
    {
        listener.removeFromView(view);
        super.removeListeners();
    }

    @Override
    public String getLabel()
    {
        return view.getFullName();
    }
}
