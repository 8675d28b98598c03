/*
 * Keeps one default-background manager per model and stores the default canvas fill and background
 * image as anonymous properties on the QModel itself. getInstance looks the manager up on the
 * model, then creates and stores one on first use. The method is synchronized on the class. Each
 * setter reads the old value, writes the new one to the model, then passes both values to every
 * registered IPropertyObject.Mutable listener. Listeners are notified even when the new value
 * equals the old one.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.engine.api.QModel;
import com.dornelix.canvas.core.iapi.IDefaultCanvasBackgroundManager;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;

public class DefaultCanvasBackgroundManager extends AbstractNotifier implements IDefaultCanvasBackgroundManager
{
    private static final XAnonymousProperty<DefaultCanvasBackgroundManager> sInstance =
        XAnonymousProperty.cFactory.get("default-background-manager", DefaultCanvasBackgroundManager.class, false, false); 
    private static final XAnonymousProperty<SubxPaint> sDefaultCanvasFill =
        XAnonymousProperty.cFactory.get("default-fill", SubxPaint.class);
    private static final XAnonymousProperty<BackgroundImageSource> sDefaultCanvasBackgroundImage =
        XAnonymousProperty.cFactory.get("default-image", BackgroundImageSource.class);
    private QModel model;

    public static synchronized DefaultCanvasBackgroundManager getInstance(QModel model)
    {
        // This is null on the first request for a model, so the constructor runs once and the
        // manager is kept on that model for later calls.
        DefaultCanvasBackgroundManager manager = model.get(sInstance);
        if(manager == null)
        {
            manager = new DefaultCanvasBackgroundManager(model);
            model.set(sInstance, manager);
        }
        return manager;
    }

    protected DefaultCanvasBackgroundManager(final QModel model)
    {
        super();
        this.model = model;
    }

    public void setDefaultFill(SubxPaint fill)
    {
        // The old value must be read before model.set; otherwise listeners would receive the new
        // value as both old and new.
        SubxPaint oldValue = getDefaultFill();
        model.set(sDefaultCanvasFill, fill);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
        {
            listener.propertyDidChange(this, cDefaultCanvasFill, oldValue, fill);
        }        
    }

    public SubxPaint getDefaultFill()
    {
        return model.get(sDefaultCanvasFill);
    }

    public void setDefaultImage(BackgroundImageSource image)
    {
        BackgroundImageSource oldValue = getDefaultImage();
        model.set(sDefaultCanvasBackgroundImage, image);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
        {
            listener.propertyDidChange(this, cDefaultCanvasBackgroundImage, oldValue, image);
        }        
    }

    public BackgroundImageSource getDefaultImage()
    {
        return model.get(sDefaultCanvasBackgroundImage);
    }

    
    
}
