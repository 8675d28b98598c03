/*
 * Produces document views whose wrapped IView comes from an inner view factory, and recognises
 * objects it could have produced. With no inner factory it builds views that wrap nothing.
 */
package com.sytalin.core.internal.view;

import com.sytalin.core.api.view.IView;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class CustomDocumentViewFactory extends GenericFactory<QDocumentView>
{

    private IFactory<IView> innerFactory;

    public CustomDocumentViewFactory(IFactory<IView> innerFactory)
    {
        super(CustomDocumentView.class);
        this.innerFactory = innerFactory;
    }

    @Override
    public QDocumentView create()
    {
        if (innerFactory != null)
            return new CustomDocumentView(innerFactory.create());
        else
            return new CustomDocumentView();
    }

    /**
     * The wrapped view must also have been created by the inner factory.
     */
    @Override
    public boolean created(Object object)
    {
        // The exact class is compared, so a subclass of CustomDocumentView is never claimed by
        // this factory.
        if (object.getClass() == CustomDocumentView.class
                && (innerFactory == null || innerFactory.created(((CustomDocumentView) object).view)))
            return true;
        else
            return false;
    }

}
