/*
 * Abstract ViewImpl base for FilteredView scripting objects, adding no members.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.FilteredView;

public abstract class FilteredViewImpl extends ViewImpl implements FilteredView {

}
