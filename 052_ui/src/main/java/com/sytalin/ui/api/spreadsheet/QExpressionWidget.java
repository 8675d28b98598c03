/*
 * Declares a text widget that holds a formula expression over a matrix and reports changes to its
 * listeners through the notifier it extends. Instances come from the shared factory, starting
 * empty or from text, a parsed term or an expression. An advisor can be set to rewrite the text
 * and to judge whether the widget's current state is valid. The adapter is a default advisor that
 * leaves text unchanged and accepts anything whose term parsed.
 */
package com.sytalin.ui.api.spreadsheet;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.term.QInvalidTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.ExpressionWidget;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

import javax.swing.JComponent;

public interface QExpressionWidget
extends INotifier {
    /**
     * Bound once, when the interface is initialized, to the internal implementation's factory, so
     * every caller shares that one static instance.
     */
    static public final Factory cFactory =
        ExpressionWidget.cFactory;

    public interface Factory {
        public QExpressionWidget create(
            QModelDocumentFrame modelDocumentFrame,
            QMatrix matrix);
        
        public QExpressionWidget create(QModelDocumentFrame modelDocumentFrame,
            QMatrix matrix, String s);
        
        public QExpressionWidget create(QModelDocumentFrame modelDocumentFrame,
            QMatrix matrix, QTerm term);

        public QExpressionWidget create(QModelDocumentFrame modelDocumentFrame,
            QMatrix matrix, QExpression expression);
    }
    
    public interface UpdateListener
    extends IListener {
        public void expressionUpdated(QExpressionWidget expressionWidget);
    }

    public interface IExpressionWidgetAdvisor {
        public String advise(String s);
        
        public boolean isValid(QExpressionWidget expressionWidget);

        /** What to tell the user about the current text (shown as the tooltip); null for nothing. */
        public default String getValidationMessage(QExpressionWidget expressionWidget) {
            return null;
        }
    }
    
    public static class ExpressionWidgetAdvisorAdapter
    implements IExpressionWidgetAdvisor {
        public String advise(String s) {
            return s;
        }
        
        public boolean isValid(QExpressionWidget expressionWidget) {
            // A widget counts as valid only when its current term is not a QInvalidTerm; a null
            // term also passes, since instanceof is false for null.
            return !(expressionWidget.getTerm() instanceof QInvalidTerm);
        }
    }
    
    public void setAdvisor(IExpressionWidgetAdvisor advisor);
    
    public String getString();

    public void setString(String s);
    
    public void setString(String s, boolean fireEvent);
    
    public QTerm getTerm();
    
    public QExpression getExpression();
    
    public boolean isError();
    
    public JComponent getComponent();

    /** Moves the keyboard focus into the text. */
    public void requestInputFocus();
}
