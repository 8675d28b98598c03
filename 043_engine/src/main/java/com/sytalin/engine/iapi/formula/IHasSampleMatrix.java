/*
 * Exposes a sample matrix as a String through one getter.
 */
package com.sytalin.engine.iapi.formula;

public interface IHasSampleMatrix {

    String getSampleMatrix();

}
