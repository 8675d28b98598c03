/*
 * Document view wrapping a DOM element read from XML whose class could not be resolved. Handler
 * serves as the missing-class handler and gives such XML a DOMReader backed by a fresh DOMView.
 * The view fills its comments with a localized description and gets a numbered name when setDOM is
 * called. The view exposes no XML tags and refuses copying. Its name checks (canSetName,
 * isLegalName) always answer false.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.general.QDOMView;
import com.sytalin.core.iapi.view.AbstractDocumentView;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.dom.DOMReader;
import com.dornelix.general.core.iapi.dom.SubxDOMElement;
import com.dornelix.general.core.iapi.xml.MissingXMLableClassHandler;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

public class DOMView extends AbstractDocumentView implements QDOMView
{
    /*********************************************************************************
     * Inner class
     *********************************************************************************/
    public static class Handler implements MissingXMLableClassHandler
    {
       public XMLDataReader getDataReader(String name)
       {
           // Each lookup builds a new DOMView, so every unresolved element gets its own view
           // regardless of name.
           return new DOMReader(name, new DOMView());
       }
    }

    /*********************************************************************************
     * Static
     *********************************************************************************/
    private static int count = 1;

    /*********************************************************************************
     * Instance variables
     *********************************************************************************/
    protected String name;
    /**
     * Stays null until setDOM is called; the name is also null until then.
     */
    protected SubxDOMElement dom;
    
    /*********************************************************************************
     * Construction
     *********************************************************************************/
    public DOMView()
    {
        // comments is inherited from AbstractDocumentView and is filled at offset 0 of an empty
        // document. A BadLocationException there is only reported as a soft exception.
        comments = new SubxStyledDocument();
        String longDesc = Messages.getString("DOMView0");
        try {
            comments.insertString(0, longDesc, new SimpleAttributeSet());
        }  catch (BadLocationException e) {
            SoftException.raise("com.sytalin.core.view.general.DOMView", e.getMessage(), e);
        }

    }

    /*********************************************************************************
     * Accessing
     *********************************************************************************/
    public void setDOM(SubxDOMElement dom)
    {
        this.dom = dom;
        // The static counter is shared by all DOMViews and increments on every setDOM call. The
        // first call formats with 1, the next with 2, and calling setDOM again on the same view
        // gives it a new number.
        name = Printf.format(Messages.getString("DOMView1"), new Object[] {new Integer(count++)});
    }
    
    public SubxDOMElement getDOM()
    {
        return dom;
    }

    /*********************************************************************************
     * Implementation of QDocumentView
     *********************************************************************************/
    public List<XMLTag> getXMLTags()
    {
        // No XML tags are exposed; callers get null, not an empty list.
        return null;
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        return null;
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
    }

    public QDocumentView createCopy()
    {
        // Always throws, so callers copying views must handle OperationInvalidException.
        throw new OperationInvalidException("DOM Views cannot be copied");
    }

    public String getShortName()
    {
        return getName();
    }

    public String getFullName()
    {
        return getName();
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String nameStr)
    {
        // The old name is captured before posting, so the notification gets the old and new values
        // even though the callback rewrites the field.
        final String oldName = name;
        // The assignment goes through a ValueChange from the current name to nameStr; the field is
        // written in the set callback, not directly.
        new ValueChange<String>(name, nameStr)
        {
            @Override
            protected void set(String to)
            {
                DOMView.this.name = to;
            }
        }.post();
        notifyNameChanged(oldName, nameStr);
    }

    /**
     * Always false, although setName itself performs no such check.
     */
    public boolean canSetName(String value)
    {
        return false;
    }

    public String getFullName(String name)
    {
        // Returns the argument unchanged and ignores this view's name.
        return name;
    }

    public boolean isLegalName(String name)
    {
        return false;
    }

    public String getNamePrefix()
    {
        // The prefix is the whole current name, which is null before setDOM.
        return name;
    }

    public String getDescription()
    {
        return Messages.getString("DOMView2");
    }
}
