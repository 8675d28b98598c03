/*
 * Adapts a canvas selection to IHasProjections, exposing the projections of the selected canvas
 * objects. adapt and getAllInterfaces both offer that interface only when the list of projections
 * is non-empty. The adapted object recomputes the list on every getProjections call instead of
 * keeping a snapshot.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.IHasProjections;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CanvasSelectionProjectionAdapter implements IAdapter {

    public <T> T adapt(final Object object, Class<T> clazz) {
        // Any other requested class, or a selection with no projections, yields null.
        if (clazz == IHasProjections.class && !this.getProjections(object).isEmpty()) {
            return clazz.cast(new IHasProjections() {
                public List<QProjection> getProjections() {
                    return CanvasSelectionProjectionAdapter.this.getProjections(object);
                }
            });
        }
        return null;
    }

    public Set<Class<?>> getAllInterfaces(Object object) {
        if (!this.getProjections(object).isEmpty()) {
            return CollectionUtilities.singleton((Class<?>)IHasProjections.class);
        }
        return Collections.emptySet();
    }

    protected List<QProjection> getProjections(final Object object) {
        if (object instanceof XCanvasSelection) {
            return CollectionUtilities.convertToList(
                    ((XCanvasSelection)object).getSelectedCanvasObjects(),
                    new Converter<XCanvasObject, QProjection>() {
                        public QProjection convert(XCanvasObject obj) {
                            // A selected object without an IHasProjection interface converts to
                            // null.
                            IHasProjection owner = obj.getInterface(IHasProjection.class);
                            if (owner != null) {
                                return owner.getProjection();
                            }
                            return null;
                        }
                    });
        }
        // Anything other than an XCanvasSelection gives an empty list, so adapt returns null and
        // getAllInterfaces returns the empty set.
        return Collections.emptyList();
    }

}
