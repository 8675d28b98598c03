package com.sytalin.core.api.expression;

import com.sytalin.core.internal.document.FormattedExpression;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QFormattedExpression extends IXMLable {
	static public class Factory extends GenericFactory<QFormattedExpression> {
        /**
         * Private, so cFactory is the only instance of this factory.
         */
        private Factory() {
            super(FormattedExpression.class);
        }

        public QFormattedExpression create(QExpression expression, INumberFormat.Single format) {
            return new FormattedExpression(expression, format);
        }

        /**
         * Splits at the first '|': "a+b|0.00" gives expression "a+b" and format "0.00"; later
         * pipes stay in the format part. With no pipe, or a pipe at index 0, the whole string is
         * the expression and no format is applied. A null string throws NullPointerException.
         */
        public QFormattedExpression createFromStringRepresentation(QMatrix matrix, String stringRepresentation) {
            String exprStr = null;
            String formatStr = null;

            int pipe = stringRepresentation.indexOf('|');
            if (pipe > 0) {
                exprStr = stringRepresentation.substring(0, pipe);
                formatStr = stringRepresentation.substring(pipe+1, stringRepresentation.length());
            } else
                exprStr = stringRepresentation;

            // The matrix must be a QInternalMatrix, otherwise the cast throws ClassCastException.
            QExpression expression = ((QInternalMatrix) matrix).parseExpression(null, exprStr);
            XStandardNumberFormat format = null;
            if (formatStr != null) {
                // The format string is interpreted in the matrix model's locale, so the same text
                // can parse differently per locale.
                format = XStandardNumberFormat.cFactory.getNumberFormat(formatStr, matrix.getModel().getLocale());
            }

            // format stays null when the string had no format part.
            return create(expression, format);
        }
	}

	static public Factory cFactory = new Factory();
	
	/**
	 * Mutable variant; immutableCopy returns a snapshot that later setter calls do not change.
	 */
	public interface QMutable extends QFormattedExpression {
		public void setFormat(INumberFormat.Single standardNumberFormat);
		public void setExpression(QExpression expression);
		public QFormattedExpression immutableCopy();
	}

	public String getStringValue(XCoordinate coord);
	public String getError();
	public QExpression getExpression();
	public INumberFormat.Single getFormat();
	public QMutable mutableCopy();
	
	/**
	 * Returns a string representation of the expression in the format <expression in infix form>'|'<number format string>
	 * The number format string is optional, but will be supplied when appropriate.
	 * 
	 * To construct an expression from a string representation, use {@link Factory#createFromStringRepresentation(QMatrix, String)}.
	 * 
	 * @return a string representation of the expression in the format <expression in infix form>'|'<number format string>
	 */
	public String getStringRepresentation();
}
