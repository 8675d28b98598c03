/*
 * Filter that hides each cell where a boolean expression, evaluated at that cell's location, is
 * false, within the constraint inherited from EvaluationFilter. While active, it listens to the
 * expression and calls changed() when the expression is invalidated, revalidated, or changes value
 * in a range that overlaps the current slice.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalExpression;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class ExpressionFilter extends EvaluationFilter implements QExpressionFilter 
{    
    
    protected QExpression expression;
    
    /**
     * Leaves constraint and expression null; setXMLTagValue can fill them afterwards.
     */
    public ExpressionFilter() {this(null, null);}
    public ExpressionFilter(XCoordinate constraint, QExpression expression)
    {
        
        super(constraint);
        this.expression = expression;
    }
    
    protected boolean isCollapsed(XCoordinate location, QValue cell)
    {
        return !expression.evaluate(location).getBooleanValue();
    }
    //can we skip this slice, only return false if we know that the filter can be applied to any cell in the page
    protected boolean shouldSkipSlice(XCoordinate slice)
    {
        // An inactive expression, or one with an error, is never evaluated: every slice is skipped
        // before the positional check.
        if (!expression.isActive() || expression.getError()!=null)
            return true;
        
        return super.shouldSkipSlice(slice);
    }
    
    public void activate(ISpreadsheetFilter.Context context)
    {
        // The expression is reparsed before the listener is attached; deactivate releases it and
        // detaches the listener.
        super.activate(context);
        expression.reparse();
        expression.addListener(listener);
    }
    public void deactivate(ISpreadsheetFilter.Context context)
    {
        super.deactivate(context);
        expression.release();
        expression.removeListener(listener);
    }
    
    private final QExpression.Listener listener = new QExpression.ListenerAdapter()
    {
        public void expressionDidInvalidate(QExpression sender) {changed();}
        public void expressionDidRevalidate(QExpression sender) {changed();}
        public void expressionValueChanged(QExpression sender, XRange range) 
        {
            // Value changes outside the current slice do not trigger changed().
            if (context.overlapsCurrentSlice(range))
                changed();
        }
    };
    
    public QExpression getExpression() {return expression;}
    
    private static final XMLTag sExpressionTag = XMLObjectTag.createObjectTag("expression", (IFactory) QInternalExpression.cFactory);
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(sExpressionTag);
        return list;
    }
    public Object getXMLTagValue(XMLTag tag) 
    {
        if (tag==sExpressionTag)
            return expression;
        return super.getXMLTagValue(tag);
    } 
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag==sExpressionTag)
            expression = (QExpression)value;
        else
            super.setXMLTagValue(tag,value);
    }
    
    public String getTooltipText()
    {
        return Messages.getString("ExpressionFilter0") + expression.getExpressionString();
    }
    
    public ExpressionFilter duplicate()
    {
        // The immutable constraint is passed on as is, while the expression is duplicated so the
        // copy gets its own expression object.
        return new ExpressionFilter(constraint, expression.duplicate());
    }
}
