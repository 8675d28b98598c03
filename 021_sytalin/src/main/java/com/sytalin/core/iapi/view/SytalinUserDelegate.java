package com.sytalin.core.iapi.view;

import com.dornelix.document.core.iapi.IUserDelegate;

/**
 * Marker for Sytalin user delegates. It adds no methods to IUserDelegate.
 */
public interface SytalinUserDelegate extends IUserDelegate {
}
