/*
 * Mutable cell format whose font, color and alignment settings are stored as introspected
 * properties of AbstractMutablePropertyObject; the getters pass null, false or 12 as the fallback
 * for an unset property. apply layers another format over this one by copying each of its non-null
 * values, and subtract clears each value equal to the other format's, so formats can be merged and
 * diffed property by property. immutableCopy and mutableCopy build new objects filled through
 * initFrom, and each canSet and set method delegates to the base class for its property.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QBasicFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;

import java.awt.Color;
import java.util.Objects;

public class BasicFormatMutable extends AbstractMutablePropertyObject<BasicFormatMutable> implements QBasicFormat.Mutable {
  /**
   * Captures the property's value type V so property.cast turns an untyped value into the type set
   * expects.
   */
  private <V> void _set(XProperty<? super BasicFormatMutable, V> property, Object value) {
    set(property, property.cast(value));
  }

  @Override
  public void apply(QFormat.Single format) {
    // Every bean property of this class is considered, but one is copied only when its target
    // class accepts the source format's class, so formats of other types skip properties they do
    // not carry.
    for (XProperty<BasicFormatMutable, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(BasicFormatMutable.class)) {
      if (property.getTargetClass().isAssignableFrom(format.getClass())) {
        // A property object is read with get(property, null), which yields null for an unset
        // value, so only values it actually holds are copied; any other format is read through
        // genericGet.
        Object t = (format instanceof AbstractPropertyObject) ? ((AbstractPropertyObject)format).get(property, null) : PropertyUtilities.genericGet(format, property);
        // Null values leave the current setting untouched, so apply merges rather than replaces.
        if (t != null) _set(property, t);
      }
    }
  }

  @Override
  public void subtract(QFormat.Single format) {
    for (XProperty<BasicFormatMutable, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(BasicFormatMutable.class)) {
      if (property.getTargetClass().isAssignableFrom(format.getClass())) {
        // Example: this format bold and the argument bold too, the bold property is set to null
        // and isFontBold falls back to false; differing values are kept. Unlike apply, the
        // argument is always read through genericGet.
        Object v1 = get(property, null);
        Object v2 = PropertyUtilities.genericGet(format, property);
        if (Objects.equals(v1, v2)) set(property, null);
      }
    }
  }

  @Override
  public QBasicFormat.Immutable immutableCopy() {
    BasicFormat result = BasicFormat.cFactory.create();
    result.initFrom(this);
    return result;
  }

  @Override
  public QBasicFormat.Mutable mutableCopy() {
    BasicFormatMutable result = new BasicFormatMutable();
    result.initFrom(this);
    return result;
  }

  public boolean allowGradientFill() {
    return true;
  }

  public boolean allowNoFill() {
    return false;
  }

  @Override
  public String getFontFace() {
    return get(fontFace, null);
  }

  @Override
  public float getFontSize() {
    // An unset size reads as 12; the boolean getters below fall back to false and the
    // object-valued ones to null.
    return get(fontSize, 12f);
  }

  @Override
  public boolean isFontBold() {
    return get(fontBold, false);
  }

  @Override
  public boolean isFontItalic() {
    return get(fontItalic, false);
  }

  @Override
  public boolean isFontStrikethrough() {
    return get(fontStrikethrough, false);
  }

  @Override
  public boolean isFontUnderline() {
    return get(fontUnderline, false);
  }

  @Override
  public SubxPaint getBackgroundColor() {
    return get(backgroundColor, null);
  }

  @Override
  public Color getForegroundColor() {
    return get(foregroundColor, null);
  }

  @Override
  public Alignment.VerticalAlignment getVerticalAlignment() {
    return get(verticalAlignment, null);
  }

  @Override
  public Alignment.HorizontalAlignment getHorizontalAlignment() {
    return get(horizontalAlignment, null);
  }

  @Override
  public boolean canSetFontFace() {
    return canSet(fontFace);
  }

  @Override
  public void setFontFace(String v) {
    set(fontFace, v);
  }

  @Override
  public boolean canSetFontStrikethrough() {
    return canSet(fontStrikethrough);
  }

  @Override
  public void setFontStrikethrough(boolean v) {
    set(fontStrikethrough, v);
  }

  @Override
  public boolean canSetFontSize() {
    return canSet(fontSize);
  }

  @Override
  public void setFontSize(float v) {
    set(fontSize, v);
  }

  @Override
  public boolean canSetFontBold() {
    return canSet(fontBold);
  }

  @Override
  public void setFontBold(boolean v) {
    set(fontBold, v);
  }

  @Override
  public boolean canSetFontItalic() {
    return canSet(fontItalic);
  }

  @Override
  public void setFontItalic(boolean v) {
    set(fontItalic, v);
  }

  @Override
  public boolean canSetFontUnderline() {
    return canSet(fontUnderline);
  }

  @Override
  public void setFontUnderline(boolean v) {
    set(fontUnderline, v);
  }

  @Override
  public boolean canSetBackgroundColor() {
    return canSet(backgroundColor);
  }

  @Override
  public void setBackgroundColor(SubxPaint v) {
    set(backgroundColor, v);
  }

  @Override
  public boolean canSetForegroundColor() {
    return canSet(foregroundColor);
  }

  @Override
  public void setForegroundColor(Color v) {
    set(foregroundColor, v);
  }

  @Override
  public boolean canSetVerticalAlignment() {
    return canSet(verticalAlignment);
  }

  @Override
  public void setVerticalAlignment(Alignment.VerticalAlignment v) {
    set(verticalAlignment, v);
  }

  @Override
  public boolean canSetHorizontalAlignment() {
    return canSet(horizontalAlignment);
  }

  @Override
  public void setHorizontalAlignment(Alignment.HorizontalAlignment v) {
    set(horizontalAlignment, v);
  }
}
