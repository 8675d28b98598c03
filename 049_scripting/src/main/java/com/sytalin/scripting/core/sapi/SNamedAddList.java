package com.sytalin.scripting.core.sapi;

/**
 * An SList that supports lookup by name and adding additional objects.  This means all
 * of the methods of SNamedList<T> and SAddList<T>.
 */
public interface SNamedAddList<T extends Named> extends SNamedList<T>, SAddList<T> {
}
