/*
 * Pairs a lock setting with the object whose change it concerns; both values are stored exactly as
 * passed in and returned unchanged by the getters.
 */
package com.sytalin.core.iapi.permissions;

import com.sytalin.core.iapi.general.Lock;

public class LockChangeContext
{
    Lock lockSetting;
    Object changedObject;

    public LockChangeContext(Lock lockSetting, Object whatChanged)
    {
        this.lockSetting = lockSetting;
        this.changedObject = whatChanged;
    }

    public Lock getLockSetting()
    {
        return lockSetting;
    }
    public Object getChangedObject()
    {
        return changedObject;
    }
}
