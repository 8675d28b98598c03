/*
 * Holds one mutable value of type T so a callee can pass a result back through an argument; gaussJ
 * reads its pivot index from one after each findBigElement call.
 */
package com.sytalin.engine.internal.solver.nonlinear;

public final class ObjectReference<T> implements IObjectReference<T> {
    private T arg;

    public ObjectReference(T arg) {
        setObject(arg);
    }

    public ObjectReference() {
        arg = null;
    }

    public T getObject() {
        return arg;
    }

    public void setObject(T arg) {
        this.arg = arg;
    }

    public void setAsObject(Object value) {
        this.arg = (T) value;
    }
}
