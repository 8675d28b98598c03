/*
 * A cell formatting property object holding font, colours, alignment, number format, conditional
 * format and value constraint. Instances are built by the Factory through XPropertyObjectGenerator
 * from this abstract class. They can start from explicit values with defaults filled in, from a
 * full copy of another format made outside any transaction, or from the font, colour and alignment
 * properties a BasicFormat has set. ensureTable gives a version whose conditional format is bound
 * to another matrix, cloning only when a conditional format is present. clone and apply are
 * overridden just to return CellFormat.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.List;

public abstract class CellFormat extends AbstractPropertyObject<QHasCellFormatProperties>
        implements QHasCellFormatProperties.Single, IGenericPropertyStore<QHasCellFormatProperties> {

    /**
     * Delegates to Format.scaleValue.
     */
    public static <T> T scaleValue (T value, XProperty<?, T> property, double factor) {
        return Format.scaleValue (value, property, factor);
    }

    public static class Factory implements IFactory<CellFormat> {
        /**
         * The generated instance starts with no properties initialised.
         */
        public CellFormat create () {
            return XPropertyObjectGenerator.cInstance.createPropertyObject (CellFormat.class);
        }

        public String getLabel () {
            return Messages.getString("CellFormat_CellFormatFactoryLabel"); //$NON-NLS-1$
        }

        public CellFormat create (Font font, Color foreground, SubxPaint background,
                                  Alignment.HorizontalAlignment horizontalAlignment,
                                  Alignment.VerticalAlignment verticalAlignment) {
            // Same as the six-argument form, with the default standard number format.
            return create (font, foreground, background, horizontalAlignment, verticalAlignment,
                           XStandardNumberFormat.cFactory.getDefaultFormat (null));
        }

        public CellFormat create (Font font, Color foreground, SubxPaint background,
                                  Alignment.HorizontalAlignment horizontalAlignment,
                                  Alignment.VerticalAlignment verticalAlignment,
                                  INumberFormat numberFormat) {

            CellFormat format = create ();

            // A null number format is replaced by the default one.
            if (numberFormat == null)
                numberFormat = XStandardNumberFormat.cFactory.getDefaultFormat (null);

            format.init (IHasNumberFormat.numberFormat, numberFormat);

            // The conditional format starts as the null conditional format and the constraint as a
            // new no-constraint, so formats built here always hold both, plus a number format.
            format.init (QHasCellFormatProperties.conditionalFormat,
                         QConditionalFormat.cNullConditionalFormat);

            format.init (QHasCellFormatProperties.valueConstraint,
                         (QInputCellConstraint) QNoConstraint.cFactory.create ());
                
            // The font must be non-null, as its name is read first. Size is taken as float, and
            // underline and strikethrough come from FontUtilities; the colours and alignments are
            // stored as given.
            format.init (IHasFont.fontFace, font.getName ());
            format.init (IHasFont.fontSize, font.getSize2D ());
            format.init (IHasFont.fontItalic, font.isItalic ());
            format.init (IHasFont.fontBold, font.isBold ());
            format.init (IHasFont.fontUnderline, FontUtilities.isUnderline (font));
            format.init (IHasFont.fontStrikethrough, FontUtilities.isStrikethrough (font));

            format.init (IHasForeground.foregroundColor, foreground);
            format.init (IHasBackground.backgroundColor, background);
            format.init (IHasAlignment.horizontalAlignment, horizontalAlignment);
            format.init (IHasAlignment.verticalAlignment, verticalAlignment);

            return format;
        }

        public CellFormat create (final QHasCellFormatProperties other) {
            final CellFormat format = create ();
            // The copy runs through performOutsideTransaction; format and other are final so the
            // Runnable can use them.
            TransactionManager.instance ().performOutsideTransaction (
                new Runnable () {
                    public void run () {
                        format.initFrom (other);
                    }
                });
            return format;
        }

        public CellFormat create (BasicFormat other) {
            // Copies only font, colour and alignment properties that other has set; number format,
            // conditional format and constraint are not copied, and the boolean getters are boxed.
            CellFormat format = create ();

            if (other.has (IHasFont.fontFace))
                format.init (IHasFont.fontFace, other.getFontFace ());
            if (other.has (IHasFont.fontSize))
                format.init (IHasFont.fontSize, other.getFontSize ());
            if (other.has (IHasFont.fontBold))
                format.init (IHasFont.fontBold, Boolean.valueOf (other.isFontBold ()));
            if (other.has (IHasFont.fontItalic))
                format.init (IHasFont.fontItalic, Boolean.valueOf (other.isFontItalic ()));
            if (other.has (IHasFont.fontStrikethrough))
                format.init (IHasFont.fontStrikethrough, Boolean.valueOf (other.isFontStrikethrough ()));
            if (other.has (IHasFont.fontUnderline))
                format.init (IHasFont.fontUnderline, Boolean.valueOf (other.isFontUnderline ()));

            if (other.has (IHasForeground.foregroundColor))
                format.init (IHasForeground.foregroundColor, other.getForegroundColor ());
            if (other.has (IHasBackground.backgroundColor))
                format.init (IHasBackground.backgroundColor, other.getBackgroundColor ());

            if (other.has (IHasAlignment.horizontalAlignment))
                format.init (IHasAlignment.horizontalAlignment, other.getHorizontalAlignment ());
            if (other.has (IHasAlignment.verticalAlignment))
                format.init (IHasAlignment.verticalAlignment, other.getVerticalAlignment ());
            
            return format;
        }
        
        public boolean created (Object object) {
            return object instanceof CellFormat;
        }

        public Class<CellFormat> getProducedType () {
            return CellFormat.class;
        }
    }

    public static final Factory cFactory = new Factory ();

    public CellFormat () {}

    public List<XMLTag> getXMLTags () {

        List<XMLTag> tags = super.getXMLTags ();

        return tags;
    }

    public void setXMLTagValue (XMLTag tag, Object value) {
        super.setXMLTagValue (tag, value);
    }


    /**
     * Without a conditional format this format itself is returned. With one, a clone gets the
     * format's ensureMatrix result for the new table. If get yields null, the clone comes back
     * unchanged.
     */
    public CellFormat ensureTable (QInternalMatrix newTable) {
        if (has (QHasCellFormatProperties.conditionalFormat)) {
            CellFormat newFormat = cloneCellFormat ();
            ConditionalFormat condFormat = (ConditionalFormat) get (QHasCellFormatProperties.conditionalFormat, null);
            if (condFormat != null)
                newFormat.init (QHasCellFormatProperties.conditionalFormat, condFormat.ensureMatrix (newTable));
            return newFormat;
        }
        else
            return this;
    }

    public CellFormat cloneCellFormat () {
        // Calls super.clone, not clone, so the override below does not recurse.
        return (CellFormat) super.clone ();
    }

    /**
     * Both apply forms only narrow the superclass result to CellFormat.
     */
    public <V> CellFormat apply (XProperty<? super QHasCellFormatProperties, V> property, IDelta<V> delta) {
        return (CellFormat) super.apply (property, delta);
    }

    public CellFormat apply (IPropertyObject mask) {
        return (CellFormat) super.apply (mask);
    }

    /**
     * Any call the generated class cannot dispatch throws with the method name.
     */
    public Object unknownMethod (Method method, Object[] arguments) {
        throw new RuntimeException ("Unknown method: CellFormat." + method.getName ()); //$NON-NLS-1$
    }

    public <V> V getDefaultValue (XProperty<? super QHasCellFormatProperties, V> property) {
        // No defaults are defined.
        return null;
    }

    public AbstractPropertyObject clone () {
        return cloneCellFormat ();
    }
}
