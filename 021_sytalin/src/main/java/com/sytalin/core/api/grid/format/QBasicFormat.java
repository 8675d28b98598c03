/*
 * Declares the contract for an ordinary cell format that carries font, foreground colour,
 * background paint and alignment, split into a Mutable and an Immutable variant. Immutable
 * instances come from the Factory held in cFactory, which is bound to BasicFormat's factory.
 * immutableCopy and mutableCopy convert between the two variants.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.internal.view.spreadsheet.BasicFormat;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.Color;
import java.awt.Font;

/**
 * Represents an ordinary spreadsheet cell format - font,
 * justification, and coloring info.
 */
public interface QBasicFormat extends IXMLable, QFormat.Single
{
  public interface Mutable extends QBasicFormat,
            QFormat.SingleMutable, SubxPublicCloneable
  {
    public void apply(QFormat.Single format);
    public void subtract(QFormat.Single format);
  }
  /**
   * The shared factory is taken from BasicFormat, so every create call made through cFactory runs
   * that class's implementation.
   */
  Factory cFactory = BasicFormat.cFactory;
  public interface Immutable extends QBasicFormat
  {
  }

  public interface Factory extends IFactory<Immutable>
  {
    public Immutable create();

    public Immutable create(QFormat.Single source);

    public Immutable create(Font aFont,
                              Color aForegroundColor,
                              SubxPaint aBackgroundPaint);

    /**
     * All parameters here are boxed or reference types, so a caller can pass null for any single
     * font attribute, colour, paint or alignment instead of building a Font first.
     */
    public Immutable create(
            String fontName,
            Float fontSize,
            Boolean isBold,
            Boolean isItalic,
            Boolean isUnderline, Boolean isStrikeThrough, Color foregroundColor,
            SubxPaint backgroundPaint,
            Alignment.HorizontalAlignment horizontalAlignment,
            Alignment.VerticalAlignment verticalAlignment);

    public Immutable create(
            Font aFont,
            Color aForegroundColor,
            SubxPaint aBackgroundPaint,
            Alignment.HorizontalAlignment aHorizontalAlignment,
            Alignment.VerticalAlignment aVerticalAlignment);
  }

  /**
   * These two methods let code that holds either variant obtain the other: immutableCopy returns
   * the Immutable kind and mutableCopy returns the Mutable kind.
   */
  public QBasicFormat.Immutable immutableCopy();
  public QBasicFormat.Mutable mutableCopy();
}
