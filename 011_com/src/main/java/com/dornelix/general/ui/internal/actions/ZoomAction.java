/*
 * Sets the zoom of the action context from preset Zoom levels or from typed text. Each call builds
 * a fresh Helper that adapts the context to IHasZoom and IHasScale.Mutable. The Helper prefers
 * IHasZoom for reading, writing and enablement, and falls back to the scale. Typed text is turned
 * into a factor before it reaches the helper.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.IHasZoom;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IHasScale;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.property.Zoom;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Action that sets the zoom level of the context.
 */
public class ZoomAction extends AbstractContextInspectorAction<Object> {
    /**
     * Eleven presets from .25 to 2.0; getPossibleValues hands out a fresh copy of this list.
     */
    public static final List<Zoom> cOptions = Arrays.asList(new Zoom[] { new Zoom(.25),
            new Zoom(.5), new Zoom(.75), new Zoom(.85),
            new Zoom(.9), new Zoom(.95),
            new Zoom(1.0), new Zoom(1.1), new Zoom(1.25),
            new Zoom(1.5), new Zoom(2.0) });

    // uses IHasZoom when available, otherwise falls back to IHasScale
    private class Helper {
        private IHasZoom zoomObj;

        private IHasScale.Mutable scaleObj;

        public Helper(Object context) {
            zoomObj = AdaptableUtilities.getInterface(context, IHasZoom.class);
            scaleObj = AdaptableUtilities.getInterface(context,
                    IHasScale.Mutable.class);
        }

        /**
         * The zoom setter is skipped when the value is unchanged, while the scale path always
         * sets.
         */
        public void setZoom(double zoom) {
            if (zoomObj != null) {
                if (zoomObj.getZoom() != zoom) {
                    zoomObj.setZoom(zoom);
                }
            } else if (scaleObj != null) {
                scaleObj.setScale(zoom);
            }
        }

        /**
         * False when the context adapts to neither interface.
         */
        public boolean canSetZoom() {
            if (zoomObj != null) {
                return zoomObj.canSetZoom();
            } else if (scaleObj != null) {
                if (scaleObj.canSetScale())
                    return true;
            }
            return false;
        }

        public double getZoom() {
            if (zoomObj != null) {
                return zoomObj.getZoom();
            } else {
                try {
                    // With neither a zoom nor a scale object the zoom reads as 1.0; a mixed scale
                    // reports its first value, which the cast expects to be a Double.
                    return scaleObj == null ? 1.0 : scaleObj.getScale();
                } catch (MultipleValueException e) {
                    return (Double) e.getFirstValue();
                }
            }
        }
    }

    @Override
    public Collection<Object> getPossibleValues(IActionContext context) {
        return new ArrayList<Object>(cOptions);
    }

    @Override
    public Object getValue(IActionContext context) {
        return getZoom(new Helper(context));
    }

    private Zoom getZoom(Helper helper) {
        return new Zoom(helper.getZoom());
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        return new Helper(context).canSetZoom();
    }

    @Override
    public void setValue(IActionContext context, Object zoomObject) {
        setZoom(zoomObject, new Helper(context));
    }

    private void setZoom(Object zoomObject, Helper helper) {
        if (zoomObject instanceof Zoom) {
            // A Zoom instance is applied by its double value, so new Zoom(.5) sets 0.5.
            Zoom z = ((Zoom) (zoomObject));
            helper.setZoom(z.doubleValue());
        } else if (zoomObject != null) {
            String s = zoomObject.toString();
            // Text with a percent sign goes through the shared Zoom.cFormat parser; unparseable
            // text is ignored.
            if (s.indexOf('%') >= 0) {
                try {
                    Number n = Zoom.cFormat.parse(zoomObject.toString());
                    helper.setZoom(n.doubleValue());
                } catch (ParseException e) {
                }
            } else {
                // a plain number is taken as a percentage
                try {
                    double zoom = Double.parseDouble(s);
                    // For example, "150" becomes 1.5; text that is not a number leaves the zoom
                    // unchanged.
                    zoom /= 100;
                    helper.setZoom(zoom);
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
