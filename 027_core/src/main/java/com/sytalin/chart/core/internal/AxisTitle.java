/*
 * Keeps an axis title's text as an expression string on top of BasicTextFormat's font and color
 * handling. The expression is replaced only through _setTitleText, which detaches and tears down
 * the old expression and attaches this title's listener and current expression manager to the new
 * one. That listener turns display-string changes into text property changes for this title's
 * listeners. XML reading accepts both the old and the new title tag as expression source, and
 * clone rebuilds the expression from its source string instead of reusing the original's.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.api.QTitle;
import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.iapi.document.ExpressionString;
import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

public class AxisTitle extends BasicTextFormat<ChartDefinition, AxisTitle> implements QAxisTitle
{
    private QExpressionString titleExpression;
    private QExpressionManager expressionManager; 
    /**
     * Bound to this instance, so clone creates a fresh one for the copy.
     */
    private IStringProvider.Listener listener = createListener();

    protected IStringProvider.Listener createListener() {
        return new IStringProvider.Listener() {
            @Override
            public void displayStringChanged(IStringProvider sender) {
                for( IPropertyObject.Mutable.Listener l : getListenerArray(IPropertyObject.Mutable.Listener.class) )
                    l.propertyDidChange(AxisTitle.this, QTitle.text, null, sender.getDisplayString());
            }
        };
    }

    public AxisTitle()
    {
        this(null, null);
    }
    
    public AxisTitle(Font font, Color color)
    {
        super(font, color, true);
    }
    
    /**
     * The manager is also kept for later expressions, since _setTitleText passes it on whenever
     * the expression is replaced.
     */
    public void setExpressionManager(QExpressionManager manager)
    {
        expressionManager = manager;
        if ( titleExpression != null )
            titleExpression.setManager(manager);
    }

    /**
     * False whenever no owner is set, for example right after clone.
     */
    public boolean canSetTitleExpression() 
    {
        return owner != null && owner.canSetFormat(this);
    }

    public QExpressionString getTitleExpression()
    {
        return titleExpression;
    }

    public void setTitleExpression( QExpressionString expression ) 
    {
        // The old value is captured first because posting the change may replace titleExpression
        // before the listeners are told.
        final QExpressionString oldValue = titleExpression;
        // The swap goes through a posted ValueChange whose set calls _setTitleText, instead of
        // assigning the field directly.
        new ValueChange<QExpressionString>(titleExpression, expression) {
            @Override
            protected void set(QExpressionString value) {
                _setTitleText(value);
            }
        }.post();
        
        for( IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class) )
            listener.propertyDidChange(this, QAxisTitle.titleText, oldValue, expression);
    }

    private void _setTitleText( QExpressionString value )
    {
        // The outgoing expression loses this listener and is torn down, so it stops calling back
        // into this title; the cast assumes every expression held here is an ExpressionString.
        if( titleExpression != null )
        {
            titleExpression.removeListener(listener);
            ((ExpressionString)titleExpression).teardown();
        }
        
        titleExpression = value;
        
        if( titleExpression != null )
        {
            titleExpression.addListener(listener);        
            titleExpression.setManager(expressionManager);
        }
    }

    public String getText()
    {
        // Returns an empty string, never null, when no expression is set; toString below behaves
        // the same way.
        return titleExpression != null ? titleExpression.getDisplayString() : "";
    }

    private static final XMLTag sTextTag = new XMLStringTag("title-text").deprecate();
    private static final XMLTag sExpressionTag = new XMLStringTag("title-expression");

    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        // Any superclass tags with these names are removed first, so each name appears once after
        // the deprecated text tag and the current expression tag are appended.
        removeTag(tags, "title-text");
        removeTag(tags, "title-expression");
        tags.add(sTextTag);
        tags.add(sExpressionTag);
        return tags;
    }

    protected void removeTag( List<XMLTag> tags, String tagName )
    {
        Iterator<XMLTag> iterator = tags.iterator();
        while ( iterator.hasNext() ) {
            if ( iterator.next().getName().equals(tagName) )
                iterator.remove();
        }
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        // Only the expression tag supplies a value here; the deprecated text tag falls through to
        // the superclass.
        if( tag == sExpressionTag )
            return titleExpression != null ? titleExpression.getSourceString() : null;
        else
            return super.getXMLTagValue(tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if( tag == sTextTag || tag == sExpressionTag )
        {
            // Both tags are read as expression source, and a null value leaves the current
            // expression in place.
            if( value != null )
                _setTitleText(QExpressionString.cFactory.create((String)value));
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }

    public String toString()
    {
        return titleExpression != null ? titleExpression.getDisplayString() : "";
    }

    public AxisTitle clone()
    {
        AxisTitle clone = (AxisTitle)super.clone();
        // Cleared before _setTitleText so that the call does not remove the listener from, or tear
        // down, the expression the original still uses.
        clone.titleExpression = null;
        clone.listener = clone.createListener();
        clone.setOwner(null);
        clone.setExpressionManager(null);
        if( titleExpression != null )
            clone._setTitleText(QExpressionString.cFactory.create(titleExpression.getSourceString()));
        return clone;
    }
    
    protected boolean canSetFormat()
    {
        // Format changes require a title with a non-empty source; a missing or empty source
        // returns false before the superclass is asked.
        if( titleExpression != null && titleExpression.getSourceString() != null && titleExpression.getSourceString().length() > 0 )
            return super.canSetFormat();
        else
            return false;
    }
}
