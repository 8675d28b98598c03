package com.sytalin.core.iapi.view;

import com.dornelix.document.core.iapi.UserDelegateAdapter;

/**
 * Empty adapter combining the generic user delegate adapter with the Sytalin delegate type.
 */
public class SytalinDelegateAdapter extends UserDelegateAdapter implements SytalinUserDelegate {
}
