/*
 * Holds one shared value list whose only element is the engine's empty value, created when the
 * class loads.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;

public class EnvironmentConstants {
    public static final ValueList sNullValueList = ValueListFactory.instance().createSingletonValueList(ValueFactory.cEmptyValue);
}
