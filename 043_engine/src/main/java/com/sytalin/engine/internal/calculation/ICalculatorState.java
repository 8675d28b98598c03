package com.sytalin.engine.internal.calculation;

import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * This interface encapsulates the objects needed by a calculator strategy to support incremental
 * operations (single change update or structural modification).
 */
public interface ICalculatorState {
    /**
     * Sets the table this state belongs to.
     * @param table	the table
     */
    void setTable(Matrix table);
    /**
     * Gets the calculator dealing with values at the specified coord.
     * @param coord
     * @return the calculator
     */
    Formula getCalculator(XCoordinate coord);
    /**
     * Updates data about a calculator due to a change in category structure that will
     * add a category.
     * @param cat	category being added
     * @param click	position of addition
     */
    void categoryWillAdd(Category cat, int click);
    /**
     * Updates data about a calculation due to a change in category structure that
     * removed a category.
     * @param cat
     * @param click
     */
    void categoryDidRemove(Category cat, int click);
    /**
     * Updates data about a calculator due to a change in category structure that will
     * add items to a category.
     * @param category	category being added to
     * @param index		position at which items will be added
     * @param count		number of items being added
     */
    void itemsWillAdd(Category category, int index, int count);
    /**
     * Updates data about a calculator due to a change in category structure that
     * removed items form a category.
     * @param category	category removed from
     * @param index		position at which items were removed
     * @param count		number of items removed
     */
    void itemsDidRemove(Category category, int index, int count);
    /**
     * This method should be called whenever a change occurs that might affect the logical
     * structure of the calculator.
     */
    void structureOrLogicChanged();
}
