/*
 * Declares no members; it only adds a type that code can check for.
 */
package com.dornelix.general.ui.iapi;

public interface IntersectionClipGraphics {
}
