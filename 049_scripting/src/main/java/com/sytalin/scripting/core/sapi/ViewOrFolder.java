/*
 * Groups the named view and folder types listed in the annotation.
 */
package com.sytalin.scripting.core.sapi;

@ConcreteTypes({ Matrix.class, MatrixView.class, Chart.class, Presentation.class, Folder.class })
public interface ViewOrFolder extends Named {}
