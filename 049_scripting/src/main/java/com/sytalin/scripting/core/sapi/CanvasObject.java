/*
 * Common script-facing surface for anything placed on a canvas or inside a group: visibility,
 * position, size, rotation and stacking order among siblings. @ConcreteTypes lists the five kinds
 * a canvas object may be, among them CanvasGroup, which itself holds further canvas objects.
 * Rotation can be read and set either in radians or in whole degrees.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ConcreteTypes({MatrixCanvasObject.class, ChartCanvasObject.class, ChartLegendCanvasObject.class, CanvasGroup.class, TextBox.class})
public interface CanvasObject extends Named {

    @ScriptVisible(doc = "True if the object is hidden in interaction mode")
    boolean isHidden();

    void setHidden(boolean hidden);

    @ScriptVisible(doc = "Horizontal location of the object in pixels in its parent (canvas or group). Some canvas objects are located by upper left corner and some by center")
    double getX();

    void setX(double x);

    @ScriptVisible(doc = "Vertical location of the object in pixels in its parent (canvas or group). Note that 0 is at the top and increases downward. Some canvas objects are located by upper left corner and some by center")
    double getY();

    void setY(double y);

    @ScriptVisible(doc = "Width of the object in pixels (if available)")
    double getWidth();

    void setWidth(double width);

    @ScriptVisible(doc = "Height of the object in pixels (if available)")
    double getHeight();

    void setHeight(double height);

    @ScriptVisible(doc = "Rotation of the object in radians around its center (if available)")
    double getRotationInRadians();

    void setRotationInRadians(double radians);

    @ScriptVisible(doc = "Rotation of the object in degrees around its center (if available)")
    int getRotationInDegrees();

    // Degrees are an int while radians are a double, so this pair works in whole degrees, such as
    // 90 for a quarter turn of π/2 radians.
    void setRotationInDegrees(int degrees);

    @ScriptVisible(doc = "Move this object in front of all other objects in its parent")
    void moveToFront();

    @ScriptVisible(doc = "Move this object behind all other objects in its parent")
    void moveToBack();
}
