package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasLocation extends IPropertyObject.SingleMutable
{
    /**
     * Property descriptor for location, typed to SubxPoint.
     */
    public static final XProperty<IHasLocation, SubxPoint> location =
        XProperty.cFactory.create(
                IHasLocation.class,
                "location",
                SubxPoint.class);

    public SubxPoint getLocation();

    /**
     * Consult before calling either setLocation form.
     */
    boolean canSetLocation();

    /**
     * set the location.  Usually we use this form so that listeners
     * get hit once the location is set, i.e. notify=true.
     * For movement tracking (i.e. notify=false), the two-argument form is used.
     */
    public void setLocation(SubxPoint aLocation);

    /**
     * With aNotify false, listeners are not notified.
     */
    public void setLocation(SubxPoint aLocation, boolean aNotify);

}
