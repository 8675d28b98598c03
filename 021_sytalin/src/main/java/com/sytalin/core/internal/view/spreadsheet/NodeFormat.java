/*
 * Holds the formatting properties of a grid node and derives new formats from existing ones. The
 * operations defined here (the default-aware apply variants, subtractEqualProperties and both
 * clear methods) never write to the receiver: each clones it with cloneFormat and writes into the
 * copy through init. The clear methods return the receiver itself when nothing would change. The
 * default-aware paths store null wherever a value equals the default format's value, so a format
 * keeps only its differences from that default. The nested Factory builds instances through
 * XPropertyObjectGenerator and fills them from a font, colors, alignment, sizes and a line style,
 * or from another format.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Declared abstract, so the shown code obtains instances only through Factory.create, which asks
 * XPropertyObjectGenerator for one.
 */
public abstract class NodeFormat extends AbstractPropertyObject <QNodeFormat> implements QNodeFormat,
        IGenericPropertyStore <QNodeFormat> {
    /**
     * Shared factory instance that callers can use instead of constructing their own.
     */
    public static final Factory cFactory = new Factory ();

    /**
     * Copies one property from other into this format, but stores null when the value equals
     * defaultFormat's. For example, with a default fontSize of 10, copying 10 clears the property
     * and copying 12 stores 12. A null defaultFormat copies the value as it is, including null.
     */
    private <V> void initFrom (XProperty <? super QNodeFormat, V> property, NodeFormat other, NodeFormat defaultFormat) {
        V value = other.get (property, null);
        if (defaultFormat != null && ObjectUtilities.equals (value, defaultFormat.get (property, null)))
            init (property, null);
        else
            init (property, value);
    }

    /**
     * defaultFormat must be non-null because it is read first. The delta receives this format's
     * value, or the default when the property is unset. A result equal to the default is stored as
     * null. For example, with a default bold of false and bold unset, a toggling delta yields
     * true, which is stored; toggling again yields false, which matches the default and clears the
     * property.
     */
    private <V> void init (XProperty <? super QNodeFormat, V> property, IDelta<V> delta, NodeFormat defaultFormat) {
        V def = defaultFormat.get (property, null);
        V existing = get (property, def);
        V value = delta.apply (existing);
        if (ObjectUtilities.equals (value, def))
            value = null;
        init (property, value);
    }

    /**
     * Returns null for every property, so no per-property default is supplied here.
     */
    public <V> V getDefaultValue (XProperty <? super QNodeFormat, V> property) {
        return null;
    }

    /**
     * Any call routed here fails with a RuntimeException that names the method.
     */
    public Object unknownMethod (Method method, Object[] args) {
        throw new RuntimeException ("UNKNOWN METHOD: NodeFormat."+method.getName ());
    }

    /**
     * A factor of exactly 1.0 returns the value unchanged. For the five listed integer sizes, the
     * value must be a non-null Number. Its int value is multiplied and rounded: lineThickness 3
     * with factor 1.5 gives 4.5, which rounds to 5. Every other property is handed to
     * Format.scaleValue.
     */
    public static <V> V scaleValue (V value, XProperty <?, V> property, double factor) {
        if (factor != 1.0) {
            // integer-valued sizes are scaled and rounded here
            if (property == IHasDoubleLine.doubleSpacing || property == IHasLine.lineThickness || property == QNodeFormatMutable.outlineHeight || property == QNodeFormatMutable.primaryHeight || property == QNodeFormatMutable.primaryWidth) {
                return property.cast ((int) Math.round (((Number) value).intValue () * factor));
            }
            else
                return Format.scaleValue (value, property, factor);
        }
        return value;
    }

    /**
     * Narrows the inherited clone to NodeFormat so the copy-then-init methods can write into it.
     */
    public NodeFormat cloneFormat () {
        return (NodeFormat) super.clone ();
    }

    @Override
    public NodeFormat apply (IPropertyObject mask) {
        return (NodeFormat) super.apply (mask);
    }

    @Override
    public <V> NodeFormat apply (XProperty <? super QNodeFormat, V> property, IDelta <V> delta) {
        return (NodeFormat) super.apply (property, delta);
    }

    /**
     * The receiver stays unchanged, and the delta is applied to the copy with the same default
     * rule as init.
     */
    public <V> NodeFormat apply (XProperty <? super QNodeFormat, V> property, IDelta <V> delta, NodeFormat defaultFormat) {
        NodeFormat format = cloneFormat ();
        format.init (property, delta, defaultFormat);
        return format;
    }

    /**
     * Only properties set in mask are visited, so properties unset in mask keep this format's
     * values. A mask value equal to the default clears that property in the copy instead of
     * copying it.
     */
    public NodeFormat apply (NodeFormat mask, NodeFormat defaultFormat) {
        NodeFormat format = cloneFormat ();
        for (XProperty <? super QNodeFormat, ?> prop : mask.getNonNullProperties ()) {
            format.initFrom (prop, mask, defaultFormat);
        }
        return format;
    }

    /**
     * Properties unset in this format are skipped. A set property whose value equals mask's is
     * cleared in the copy. For example, this has bold true and size 12 and mask has bold true and
     * size 10, so the result keeps only size 12.
     */
    public NodeFormat subtractEqualProperties (NodeFormat mask) {
        NodeFormat format = cloneFormat ();
        for (XProperty <? super QNodeFormat, ?> prop : getNonNullProperties ()) {
            if (ObjectUtilities.equals (get (prop, null), mask.get (prop, null)))
                format.init (prop, null);
        }
        return format;
    }

    /**
     * Returns the same instance when the property is unset, avoiding a clone.
     */
    public NodeFormat clear (XProperty <? super QNodeFormat, ?> property) {
        if (has (property)) {
            NodeFormat format = cloneFormat ();
            format.init (property, null);
            return format;
        }
        else
            return this;
    }

    public boolean hasProperties () {
        return !isEmpty ();
    }

    /**
     * The first pass only checks whether any listed property is set. An empty set, or one where
     * none is set, returns the same instance.
     */
    public NodeFormat clear (Set <XProperty <? super QNodeFormat, ?>> properties) {
        boolean hasProperty = false;
        for (XProperty <? super QNodeFormat, ?> property : properties) {
            if (has (property)) {
                hasProperty = true;
                break;
            }
        }
        if (hasProperty) {
            NodeFormat format = cloneFormat ();
            // Every listed property is cleared. Properties that were already unset simply stay
            // null.
            for (XProperty <? super QNodeFormat, ?> property : properties) {
                format.init (property, null);
            }
            return format;
        }
        else
            return this;
    }

    /**
     * Delegates to cloneFormat, which calls the superclass clone directly, so the two methods do
     * not recurse into each other.
     */
    @Override
    public AbstractPropertyObject clone () {
        return cloneFormat ();
    }

    /**
     * Builds NodeFormat instances, either empty or filled from explicit values or from other
     * formats.
     */
    public static class Factory implements QNodeFormat.Factory {
        @Override
        public NodeFormat create () {
            return XPropertyObjectGenerator.cInstance.createPropertyObject (NodeFormat.class);
        }

        public String getLabel () {
            return Messages.getString ("NodeFormat_NodeFormatFactoryLabel");
        }

        @Override
        public NodeFormat create (final Font font, final SubxPaint backgroundColor, final Color foregroundColor, final Alignment.HorizontalAlignment horizontalAlignment,
                final Alignment.VerticalAlignment verticalAlignment, final QSpreadsheetLineStyle lineStyle) {
            final NodeFormat format = create ();
            format.init (IHasFont.fontFace, font.getName ());
            format.init (IHasFont.fontSize, font.getSize2D ());
            format.init (IHasFont.fontItalic, font.isItalic ());
            format.init (IHasFont.fontBold, font.isBold ());
            format.init (IHasFont.fontUnderline, FontUtilities.isUnderline (font));
            format.init (IHasFont.fontStrikethrough, FontUtilities.isStrikethrough (font));
            format.init (IHasForeground.foregroundColor, foregroundColor);
            format.init (IHasBackground.backgroundColor, backgroundColor);
            format.init (IHasAlignment.horizontalAlignment, horizontalAlignment);
            format.init (IHasAlignment.verticalAlignment, verticalAlignment);
            format.init (QHasNodeFormat.primaryHeight, FormatUtilities.getDefaultHeight ());
            format.init (QHasNodeFormat.primaryWidth, FormatUtilities.getDefaultWidth ());
            format.init (QHasNodeFormat.outlineHeight, FormatUtilities.getDefaultHeight ());
            format.init (QHasNodeFormat.collapsed, Boolean.FALSE);

            format.init (IHasLine.lineColor, lineStyle.getColor ());
            format.init (IHasLine.linePattern, lineStyle.getLinePattern ());
            format.init (IHasLine.lineThickness, lineStyle.getLineThickness ());
            format.init (IHasDoubleLine.doubled, lineStyle.isDoubled ());
            format.init (IHasDoubleLine.doubleSpacing, lineStyle.getDoubleSpacing ());

            format.init (QHasNodeFormat.pageBreak, Boolean.FALSE );
            return format;
        }

        @Override
        public NodeFormat create (final Font font, final SubxPaint backgroundColor, final Color foregroundColor, final int colWidth, final int rowHeight) {
            final NodeFormat format = create ();
            format.init (IHasFont.fontFace, font.getName ());
            format.init (IHasFont.fontSize, font.getSize2D ());
            format.init (IHasFont.fontItalic, font.isItalic ());
            format.init (IHasFont.fontBold, font.isBold ());
            format.init (IHasFont.fontUnderline, FontUtilities.isUnderline (font));
            format.init (IHasFont.fontStrikethrough, FontUtilities.isStrikethrough (font));
            format.init (IHasForeground.foregroundColor, foregroundColor);
            format.init (IHasBackground.backgroundColor, backgroundColor);
            format.init (IHasAlignment.horizontalAlignment, Alignment.HorizontalAlignment.Automatic);
            format.init (IHasAlignment.verticalAlignment, Alignment.VerticalAlignment.Middle);
            format.init (QHasNodeFormat.primaryHeight, rowHeight);
            format.init (QHasNodeFormat.primaryWidth, colWidth);
            format.init (QHasNodeFormat.outlineHeight, FormatUtilities.getDefaultHeight ());
            format.init (QHasNodeFormat.collapsed, Boolean.FALSE);

            final QSpreadsheetLineStyle lineStyle = GridStyleConstants.cInteriorLineStyle;
            format.init (IHasLine.lineColor, lineStyle.getColor ());
            format.init (IHasLine.linePattern, lineStyle.getLinePattern ());
            format.init (IHasLine.lineThickness, lineStyle.getLineThickness ());
            format.init (IHasDoubleLine.doubled, lineStyle.isDoubled ());
            format.init (IHasDoubleLine.doubleSpacing, lineStyle.getDoubleSpacing ());


            format.init (QHasNodeFormat.pageBreak, Boolean.FALSE);
            return format;
        }

        /**
         * Fills a new format from the template through the inherited initFrom.
         */
        public NodeFormat create (QHasNodeFormat template) {
            NodeFormat format = create ();
            format.initFrom (template);
            return format;
        }

        /**
         * Applies the delta to an empty format, so the delta always receives the default's value,
         * and a result equal to it leaves the property unset.
         */
        public <V> NodeFormat create (XProperty <? super QNodeFormat, V> property, IDelta <V> delta, NodeFormat defaultFormat) {
            NodeFormat format = create ();
            format.init (property, delta, defaultFormat);
            return format;
        }

        /**
         * Passes no default format, so each listed value is copied as it is, and a property unset
         * in format stays unset in the result.
         */
        public NodeFormat create (NodeFormat format, Set <XProperty <? super QNodeFormat, ?>> properties) {
            NodeFormat formatTo = create ();
            for (XProperty <? super QNodeFormat, ?> prop : properties) {
                formatTo.initFrom (prop, format, null);
            }
            return formatTo;
        }

        /**
         * Recognises any NodeFormat instance as one this factory produces.
         */
        @Override
        public boolean created (Object format) {
            return format instanceof NodeFormat;
        }

        public Class <NodeFormat> getProducedType () {
            return NodeFormat.class;
        }
    }
}
