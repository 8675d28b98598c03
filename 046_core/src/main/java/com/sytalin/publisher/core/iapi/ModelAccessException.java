/*
 * Extends PublishException with a reason code and an owner flag. Handlers can use these to tell a
 * deleted model, revoked access or a revoked lock apart from other publishing errors.
 */
package com.sytalin.publisher.core.iapi;

/**
 * Signals that access to a published model has been lost.
 */
public class ModelAccessException extends PublishException {


    public enum Reason {
        MODEL_GONE,
        ACCESS_REVOKED,
        LOCK_REVOKED
    }

    private Reason reason;
    private boolean isOwner;

    public ModelAccessException(String message, Reason reason) {
        // The two-argument form marks the user as not the owner; setIsOwner can change this after
        // construction.
        this(message, reason, false);
    }

    public ModelAccessException(String message, Reason reason, boolean isOwner) {
        super(message);
        this.reason = reason;
        this.isOwner = isOwner;
    }

    public Reason getReason() {
        return reason;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }
}
