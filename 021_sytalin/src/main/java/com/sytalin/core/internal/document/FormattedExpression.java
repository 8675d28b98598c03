/*
 * Pairs an expression with an optional number format. getStringValue evaluates the expression at a
 * cell and runs numeric results through the format; any other result uses the value's own string
 * form. The base class has no setters, and its Mutable subclass adds them. Copies in either
 * direction pass through the copy constructor, so a copy shares the same expression and format
 * objects. Both fields are also exposed to XML persistence through two static tags.
 */
package com.sytalin.core.internal.document;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalExpression;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.List;

public class FormattedExpression implements QFormattedExpression {

    protected INumberFormat.Single format;
    protected QExpression expression;

    public FormattedExpression() {
    }

    /**
     * The expression may not be null, but the format may be, and then values are never
     * number-formatted.
     */
    public FormattedExpression(QExpression expression, INumberFormat.Single format) {
        if (expression == null) {
            throw new NullPointerException("expression argument is null");
        }
        this.format = format;
        this.expression = expression;
    }

    /**
     * Copies references only, so the source and the copy point to the same expression and format
     * objects.
     */
    public FormattedExpression(FormattedExpression source) {
        this.expression = source.expression;
        this.format = source.format;
    }

    public static class Mutable extends FormattedExpression implements QFormattedExpression.QMutable {

        /**
         * Takes narrower parameter types than the base constructor, and the same null check on the
         * expression still applies.
         */
        public Mutable(QInternalExpression expression, XStandardNumberFormat format) {
            super(expression, format);
        }

        public Mutable(FormattedExpression source) {
            super(source);
        }

        public void setFormat(INumberFormat.Single format) {
            this.format = format;
        }

        public void setExpression(QExpression expression) {
            this.expression = expression;
        }

        public QFormattedExpression immutableCopy() {
            return new FormattedExpression(this);
        }
    }

    /**
     * If the format is set and the value is a number, the format's output is returned. A string
     * result, or any result when the format is null, falls back to the value's
     * getStringRepresentation.
     */
    public String getStringValue(XCoordinate cell) {
        QValue value = expression.evaluate(cell);
        if (format != null && value.isNumber()) {
            return format.format(value.getNumberValue());
        } else {
            return value.getStringRepresentation();
        }
    }

    public String getError() {
        return expression.getError();
    }

    public QExpression getExpression() {
        return expression;
    }

    public INumberFormat.Single getFormat() {
        return format;
    }

    public Mutable mutableCopy() {
        return new Mutable(this);
    }

    /**
     * Both tags are compared by reference in getXMLTagValue and setXMLTagValue, so callers must
     * pass these exact instances; any other tag raises InvalidTagException.
     */
    private static final XMLTag sNumberFormatTag = XMLObjectTag.createGlobalObjectTag("number-format", (IFactoryRegistry) NumberFormatExtensionRegistry.instance());
    private static final XMLTag sExpressionTag = XMLObjectTag.createObjectTag("expression", (IFactory) QInternalExpression.cFactory);


    /**
     * Builds a new list on every call, with the expression tag first and the number format tag
     * second.
     */
    public List<XMLTag> getXMLTags() {
      ArrayList<XMLTag> tags = new ArrayList<XMLTag>();
      tags.add(sExpressionTag);
      tags.add(sNumberFormatTag);
      return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sExpressionTag) {
            return expression;
        }
        if (tag == sNumberFormatTag) {
            return (format != null) ? format : null;
        }
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sExpressionTag) {
	        // The value is cast to QInternalExpression, so a value of any other type throws
	        // ClassCastException.
	        expression = (QInternalExpression) value;
        }
        else if (tag == sNumberFormatTag) {
            format = (INumberFormat.Single)value;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }

    /**
     * Appends "|" and the format string only for an XStandardNumberFormat; for example, expression
     * A1*2 with format string 0.00 gives "A1*2|0.00". Other format kinds, or no format, give the
     * bare expression string.
     */
    public String getStringRepresentation() {
      String rval = expression.getExpressionString();
      if (format instanceof XStandardNumberFormat) {
        rval += "|";
        rval += ((XStandardNumberFormat)format).getFormatString();
      }
      return rval;
    }


}
