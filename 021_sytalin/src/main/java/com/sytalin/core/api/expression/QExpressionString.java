/*
 * A string provider that carries an optional expression manager and is built through the nested
 * Factory.
 */
package com.sytalin.core.api.expression;

import com.sytalin.core.iapi.document.ExpressionString;
import com.dornelix.general.core.api.IStringProvider;

public interface QExpressionString extends IStringProvider {
    static public class Factory {
        /**
         * Creates an ExpressionString with no manager.
         */
        public QExpressionString create(String sourceString) {
            return new ExpressionString(sourceString, null);
        }

        /**
         * Copies the source string and the same manager into a new ExpressionString. A null
         * argument throws NullPointerException on the first call.
         */
        public QExpressionString create(QExpressionString string) {
            return new ExpressionString(string.getSourceString(), string.getManager());
        }
    }

    static public Factory cFactory = new Factory();

    QExpressionManager getManager();
    void setManager(QExpressionManager manager);
}
