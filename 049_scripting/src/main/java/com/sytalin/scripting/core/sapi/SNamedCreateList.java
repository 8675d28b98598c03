package com.sytalin.scripting.core.sapi;

/**
 * An SList that supports lookup by name and creating new objects.  This means all
 * of the methods of SNamedList<T> and SCreateList<T>.
 */
public interface SNamedCreateList<T extends Named> extends SNamedList<T>, SCreateList<T> {
}
