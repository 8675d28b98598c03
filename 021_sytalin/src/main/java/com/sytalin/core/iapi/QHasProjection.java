package com.sytalin.core.iapi;

import com.sytalin.core.api.actionable.QCanExpandAll;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.iapi.view.IHasProjection;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.MultipleValueException;

/**
 * An interface to make its easier to interact with a hierarchy view
 * and get and set specific projection related information
 */
public interface QHasProjection extends IHasProjection, QCanExpandAll
{
    /**
     * Permission consulted before a view is copied. The key string is an identifier, not user
     * text.
     */
    public static XPermission<QHasProjection, Void> cCanCopyView =
        XPermission.cFactory.create(QHasProjection.class, Void.class, "CanCopyView");  //no need to localize this

    /**
     * May throw MultipleValueException instead of returning a mode, so callers must handle it.
     */
    QRowAxis.Mode getMode() throws MultipleValueException;
    
    boolean canSetMode(QRowAxis.Mode mode);
    
    void doSetMode(QRowAxis.Mode mode);    
}
