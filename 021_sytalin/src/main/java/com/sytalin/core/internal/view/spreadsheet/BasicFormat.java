/*
 * Keeps cell formatting values (font face, size and styles, foreground, background, alignment) as
 * generated property objects, in an immutable form and a mutable form. Factory builds immutable
 * instances from a Font, from another format or from single values, writing each property with
 * init. mutableCopy and immutableCopy move between the two forms by copying properties. The
 * mutable form can merge in another format with apply and can clear values that match a saved
 * format with subtract. Neither form supplies defaults, so unset properties read as null.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QBasicFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.ProxyPropertyObjectFactory;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;

/**
 * Instances come from XPropertyObjectGenerator in Factory.create, not from a direct constructor
 * call.
 */
public abstract class BasicFormat extends ProxyPropertyObjectFactory.GeneratedPropertyStore<BasicFormat> implements
        QBasicFormat.Immutable {
    /**
     * Property values are set one by one and may be null, which means unset; instances are
     * produced by XPropertyObjectGenerator, as in mutableCopy.
     */
    public static abstract class BasicFormatMutable extends
            AbstractMutablePropertyObject<BasicFormatMutable> implements QBasicFormat.Mutable,
            IGenericPropertyStore.Mutable<BasicFormatMutable> {

        public BasicFormatMutable() {
        }

        /**
         * Passes the value through the property's own cast before set, so apply can store values
         * it read as plain Object.
         */
        @SuppressWarnings("unchecked")
        private <V> void _set(XProperty<? super BasicFormatMutable, V> property, Object value) {
            set(property, (V) ((XProperty) property).cast(value));
        }

        /**
         * Copies each bean property that the given format's class also carries and that holds a
         * non-null value there. A null in format never clears a value held here. For an
         * AbstractPropertyObject, the raw value is read with a null default, so that object's
         * defaults are not copied.
         */
        public void apply(QFormat.Single format) {
            for (XProperty<BasicFormatMutable, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(BasicFormatMutable.class)) {
                if (property.getTargetClass().isAssignableFrom(format.getClass())) {
                    Object value;
                    if (format instanceof AbstractPropertyObject) {
                        // access raw non-defaulted value
                        value = ((AbstractPropertyObject) format).get(property, null);
                    } else {
                        value = PropertyUtilities.genericGet(format, property);
                    }
                    if (value != null) {
                        _set(property, value);
                    }
                }
            }
        }

        /**
         * Clears each shared property whose value here equals the one in saveCopy, so only the
         * differing values remain. For example, bold set to true in both is cleared, while a
         * different foreground stays.
         */
        public void subtract(QFormat.Single saveCopy) {
            for (XProperty<BasicFormatMutable, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(BasicFormatMutable.class)) {
                if (property.getTargetClass().isAssignableFrom(saveCopy.getClass())) {
                    Object myValue = this.get(property, null);
                    Object saveValue = PropertyUtilities.genericGet(saveCopy, property);
                    if (ObjectUtilities.equals(myValue, saveValue)) {
                        set(property, null);
                    }
                }
            }
        }

        /**
         * No defaults exist, so every unset property reads as null.
         */
        public <V> V getDefaultValue(XProperty<? super BasicFormatMutable, V> property) {
            return null;
        }

        /**
         * Invokes the method reflectively on this object; any failure, including a checked
         * exception, is rethrown wrapped in a RuntimeException.
         */
        public Object unknownMethod(Method method, Object[] args) {
            try {
                return method.invoke(this, args);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Creates a new immutable BasicFormat and copies every QFormat bean property into it
         * through initFrom.
         */
        public QBasicFormat.Immutable immutableCopy() {
            BasicFormat result = BasicFormat.cFactory.create();
            result.initFrom(this);
            return result;
        }

        public QBasicFormat.Mutable mutableCopy() {
            BasicFormatMutable copy = XPropertyObjectGenerator.cInstance.createPropertyObject(BasicFormatMutable.class);
            PropertyUtilities.synchronizePropertiesFrom(copy, this);
            return copy;
        }

        /**
         * Reports that gradient fills are accepted for this format.
         */
        public boolean allowGradientFill() {
            return true;
        }

        /**
         * Reports that leaving the background without fill is not accepted.
         */
        public boolean allowNoFill() {
            return false;
        }
    }

    public static class Factory implements QBasicFormat.Factory {
        public String getLabel() {
            return Messages.getString("BasicFormat_BasicFormatFactoryLabel"); //$NON-NLS-1$
        }

        /**
         * Defaults alignment to automatic horizontal and middle vertical.
         */
        public BasicFormat create(Font font, Color foreground, SubxPaint background) {
            return create(font, foreground, background, Alignment.HorizontalAlignment.Automatic, Alignment.VerticalAlignment.Middle);
        }

        /**
         * The format must also implement IHasFont.Single, otherwise the cast throws
         * ClassCastException.
         */
        public BasicFormat create(QFormat.Single format) {
            return create(FontUtilities.getFont((IHasFont.Single) format), format
                    .getForegroundColor(), format.getBackgroundColor(), format
                    .getHorizontalAlignment(), format.getVerticalAlignment());
        }

        /**
         * Splits the Font into face, 2D size, bold, italic, strikethrough and underline, so each
         * one becomes its own property.
         */
        public BasicFormat create(Font font, Color foreground, SubxPaint background,
                Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment) {
            return create(font.getName(), font.getSize2D(), font.isBold(), font.isItalic(), FontUtilities.isStrikethrough(font),
                    FontUtilities.isUnderline(font), foreground, background, horizontalAlignment, verticalAlignment);
        }

        public BasicFormat create(String fontFace, Float fontSize, Boolean fontBold, Boolean fontItalic, Boolean fontStrikethrough,
                Boolean fontUnderline, Color foreground, SubxPaint background, Alignment.HorizontalAlignment horizontalAlignment,
                Alignment.VerticalAlignment verticalAlignment) {
            // Each argument is written as given with init on the new object, null arguments
            // included.
            BasicFormat bfr = create();
            bfr.init(IHasFont.fontFace, fontFace);
            bfr.init(IHasFont.fontSize, fontSize);
            bfr.init(IHasFont.fontItalic, fontItalic);
            bfr.init(IHasFont.fontBold, fontBold);
            bfr.init(IHasFont.fontUnderline, fontUnderline);
            bfr.init(IHasFont.fontStrikethrough, fontStrikethrough);
            bfr.init(IHasForeground.foregroundColor, foreground);
            bfr.init(IHasBackground.backgroundColor, background);
            bfr.init(IHasAlignment.horizontalAlignment, horizontalAlignment);
            bfr.init(IHasAlignment.verticalAlignment, verticalAlignment);
            return bfr;
        }

        public BasicFormat create() {
            return XPropertyObjectGenerator.cInstance.createPropertyObject(BasicFormat.class);
        }

        public boolean created(Object object) {
            return object instanceof BasicFormat;
        }

        public Class<QBasicFormat.Immutable> getProducedType() {
            return QBasicFormat.Immutable.class;
        }
    }

    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final Factory cFactory = new Factory();

    protected BasicFormat() {
    }

    /**
     * Ignores the caller's default and always passes null, so an unset property reads as null,
     * never as the supplied default.
     */
    @SuppressWarnings("unchecked")
    public <V> V get(XProperty<? super BasicFormat, V> property, V defaultValue) {
        return super.get(property, null);
    }

    /**
     * Reads the mutable source's value with the one-argument get and writes it into this object
     * with init.
     */
    private <V> void init(BasicFormatMutable source, XProperty<QFormat, V> property) {
        init(property, source.get(property));
    }

    /**
     * Only properties declared on QFormat are copied.
     */
    private void initFrom(BasicFormatMutable source) {
        for (XProperty<QFormat, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(QFormat.class)) {
            init(source, property);
        }
    }

    public QBasicFormat.Mutable mutableCopy() {
        BasicFormatMutable copy = XPropertyObjectGenerator.cInstance.createPropertyObject(BasicFormatMutable.class);
        PropertyUtilities.synchronizePropertiesFrom(copy, this);
        return copy;
    }

    /**
     * Returns this object, which is already immutable.
     */
    public QBasicFormat.Immutable immutableCopy() {
        return this;
    }
}
