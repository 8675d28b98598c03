package com.dornelix.general.ui.api.actions;

/**
 * Interface for objects that can be updated. <br>
 * <br>
 */
public interface IUpdatable {

    /**
     * called to update the object
     */
    void update();
}
