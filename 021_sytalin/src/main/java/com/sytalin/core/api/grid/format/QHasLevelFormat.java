/*
 * Describes the secondary-line and size settings of a format level: line thickness, colour,
 * doubling, double spacing, pattern, width, height and indent. Each setting has a getter on the
 * base interface, an XProperty key of the same name for generic access, a guarded setter in
 * Mutable and a redeclared getter in Single. Every base getter except getIndent throws
 * MultipleValueException. Single drops that clause for all eight, so a single-valued view can be
 * read without catching it.
 */
package com.sytalin.core.api.grid.format;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Color;

public interface QHasLevelFormat extends IPropertyObject
{

  /**
   * Each setter is paired with the canSet method just above it. Most setters take primitives; only
   * the colour and pattern setters take object types that can carry null.
   */
  public interface Mutable extends QHasLevelFormat, IPropertyObject.Mutable
  {

    public boolean canSetSecondaryLineThickness();

    public void setSecondaryLineThickness(int lineThickness);

    public boolean canSetSecondaryLineColor();

    public void setSecondaryLineColor(Color color);

    public boolean canSetSecondaryLineIsDoubled();

    public void setSecondaryLineIsDoubled(boolean isDoubled);

    public boolean canSetSecondaryLineDoubleSpacing();

    public void setSecondaryLineDoubleSpacing(int doubleSpacing);

    public boolean canSetSecondaryLinePattern();

    public void setSecondaryLinePattern(XLineStyle.LinePattern linePattern);

    public boolean canSetSecondaryWidth();

    public void setSecondaryWidth(int width);

    public boolean canSetSecondaryHeight();

    public void setSecondaryHeight(int height);

    public boolean canSetIndent();

    public void setIndent(int indent);
  }

  /**
   * These getters have no modifiers, but interface members are implicitly public. They differ from
   * the base declarations only by the missing throws clause.
   */
  public interface Single extends QHasLevelFormat
  {

    @Override
    int getSecondaryLineThickness();

    @Override
    Color getSecondaryLineColor();

    @Override
    boolean getSecondaryLineIsDoubled();

    @Override
    int getSecondaryLineDoubleSpacing();

    @Override
    XLineStyle.LinePattern getSecondaryLinePattern();

    @Override
    int getSecondaryWidth();

    @Override
    int getSecondaryHeight();

    @Override
    int getIndent();
  }

  public interface SingleMutable extends QHasLevelFormat.Single, QHasLevelFormat.Mutable, IPropertyObject.SingleMutable
  {
  }

  public int getSecondaryLineThickness() throws MultipleValueException;

  /**
   * The keys are typed with the boxed Integer and Boolean classes, while the matching getters
   * return int and boolean.
   */
  public static final XProperty<QHasLevelFormat, Integer> secondaryLineThickness = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryLineThickness", Integer.class);

  public Color getSecondaryLineColor() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, Color> secondaryLineColor = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryLineColor", Color.class);

  public boolean getSecondaryLineIsDoubled() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, Boolean> secondaryLineIsDoubled = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryLineIsDoubled", Boolean.class);

  public int getSecondaryLineDoubleSpacing() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, Integer> secondaryLineDoubleSpacing = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryLineDoubleSpacing", Integer.class);

  public XLineStyle.LinePattern getSecondaryLinePattern() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, XLineStyle.LinePattern> secondaryLinePattern = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryLinePattern", XLineStyle.LinePattern.class);

  public int getSecondaryWidth() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, Integer> secondaryWidth = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryWidth", Integer.class);

  public int getSecondaryHeight() throws MultipleValueException;

  public static final XProperty<QHasLevelFormat, Integer> secondaryHeight = XProperty.cFactory.create(QHasLevelFormat.class, "secondaryHeight", Integer.class);

  /**
   * The indent for this format object.
   */
  public int getIndent();

  public static final XProperty<QHasLevelFormat, Integer> indent = XProperty.cFactory.create(QHasLevelFormat.class, "indent", Integer.class);

}
