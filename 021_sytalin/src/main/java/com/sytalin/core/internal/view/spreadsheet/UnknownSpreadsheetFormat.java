/*
 * Defines an abstract spreadsheet format that carries cell and node format properties, accepts
 * gradient fills but refuses an empty fill, and copies itself through the inherited clone. Its
 * nested factory gets concrete instances from the property-object generator, because the class
 * itself is abstract, and can seed a new instance from a prototype.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Font;

public abstract class UnknownSpreadsheetFormat
    extends Format<UnknownSpreadsheetFormat>
    implements QHasCellFormatProperties.SingleMutable, QHasNodeFormat.SingleMutable {
    
    /**
     * Shared factory instance that callers use instead of constructing the abstract class.
     */
    public static final Factory cFactory = new Factory();

    public void setFont(final Font font) {
        // Hands the font and this format to FontUtilities, which pushes the font's attributes into
        // this format's properties.
        FontUtilities.pushProperties(font, this);
    }

    public UnknownSpreadsheetFormat cloneFormat() {
        // Calls the inherited clone, not the override below, so the two methods do not call each
        // other in a loop; the cast narrows the result to this type.
        return (UnknownSpreadsheetFormat)super.clone();
    }

    public boolean allowGradientFill() {
        return true;
    }

    public boolean allowNoFill() {
        return false;
    }

    @Override
    public AbstractMutablePropertyObject clone() {
        return cloneFormat();
    }

    public static class Factory implements IFactory<UnknownSpreadsheetFormat> {

        @Override
        public UnknownSpreadsheetFormat create() {
            // The class is abstract, so the generator supplies the concrete instance.
            return XPropertyObjectGenerator.cInstance.createPropertyObject(
                UnknownSpreadsheetFormat.class);
        }

        public String getLabel() {
            return Messages.getString("UnknownSpreadsheetFormat_UnknownSpreadsheetFormatFactoryLabel"); //$NON-NLS-1$
        }

        public UnknownSpreadsheetFormat create(final IPropertyObject prototype) {
            final UnknownSpreadsheetFormat format = create();

            // initFrom runs through performOutsideTransaction, so copying the prototype's values
            // is not part of a transaction.
            TransactionManager.instance().performOutsideTransaction(
                new Runnable() {
                    @Override
                    public void run() {
                        format.initFrom(prototype);
                    }
                });

            return format;
        }

        @Override
        public boolean created(final Object object) {
            // A null argument yields false.
            return object instanceof UnknownSpreadsheetFormat;
        }

        public Class<UnknownSpreadsheetFormat> getProducedType() {
            return UnknownSpreadsheetFormat.class;
        }
    };

}
