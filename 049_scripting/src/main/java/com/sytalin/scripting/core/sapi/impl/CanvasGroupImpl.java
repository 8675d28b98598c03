/*
 * Wraps a canvas group for scripts. The title is read and written as the group's source title,
 * while the display title is a separate read-only value. The title bar colour moves between a CSS
 * string and the group's paint through HTMLUtilities in both directions. Child canvas objects are
 * each wrapped through a presentation wrapper built on the same view, so each child comes back as
 * its matching script type.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.CanvasGroup;
import com.sytalin.scripting.core.sapi.CanvasObject;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.util.List;
import java.util.stream.Collectors;

public class CanvasGroupImpl extends CanvasObjectImpl<XGroup> implements CanvasGroup {
    public CanvasGroupImpl(QPresentationView view, XGroup group) {
        super(view, group);
    }

    @Override
    public String getTitle() {
        // Returns the raw source title, which can differ from getDisplayTitle.
        return getObject().getSourceTitle();
    }

    @Override
    public String getDisplayTitle() {
        return getObject().getDisplayTitle();
    }

    @Override
    public void setTitle(String title) {
        getObject().setSourceTitle(title);
    }

    @Override
    public boolean isShowTitleBar() {
        return getObject().isShowTitleBar();
    }

    @Override
    public void setShowTitleBar(boolean show) {
        getObject().setShowTitleBar(show);
    }

    @Override
    public String getTitleBarColor() {
        return HTMLUtilities.toCssVersion(getObject().getTitleBarPaint());
    }

    @Override
    public void setTitleBarColor(String color) {
        getObject().setTitleBarPaint(HTMLUtilities.fromCssVersion(color));
    }

    @Override
    public SNamedList<CanvasObject> getCanvasObjects() {
        // A new presentation wrapper is created on every call. The returned list holds only the
        // children that exist at the time of the call, so later additions or removals do not
        // appear in it.
        PresentationImpl impl = new PresentationImpl(getView());
        List<CanvasObject> objects = getObject().getCanvasObjects().stream().map(canvasObject -> impl.wrapCanvasObject(canvasObject)).collect(Collectors.toList());
        return AbstractSNamedList.wrap(objects);
    }
}
