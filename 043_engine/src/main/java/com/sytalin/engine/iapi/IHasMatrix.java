/*
 * Lets an object expose the QMatrix it belongs to.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrix;

public interface IHasMatrix {

    QMatrix getMatrix();

}
