/*
 * Pairs a Matrix with a Category in final, package-visible fields and exposes both through
 * getters, with no checks on either value.
 */
package com.sytalin.engine.internal.formula.parser;

import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.matrix.Matrix;

public class CategoryReference
{

    final Matrix matrix;
    final Category category;

    public CategoryReference(Matrix matrix, Category category){
        this.matrix = matrix;
        this.category = category;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Category getCategory() {
        return category;
    }
}
