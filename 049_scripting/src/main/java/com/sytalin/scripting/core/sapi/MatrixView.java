/*
 * Matrix view: a projected view with no members of its own.
 */
package com.sytalin.scripting.core.sapi;

public interface MatrixView extends ProjectedView
{
}
