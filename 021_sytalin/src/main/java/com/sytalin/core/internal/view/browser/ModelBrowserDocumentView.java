/*
 * Holds the persistent state of a model browser view: its root node, whether hidden nodes are
 * shown, and a lazily created anonymous property store. When a document is given, the constructor
 * copies the root and the hidden-node flag from it; otherwise these values come from XML through
 * the tag getters and setters. Property writes go through set, which notifies each registered
 * property listener with both old and new values. Older files are handled by recognising the
 * deprecated "properties" tag below tag version 3000 and giving it the current property-store
 * tag's name.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class ModelBrowserDocumentView extends AbstractNotifier implements IXMLable, IHasAnonymousProperties, IHasDeprecatedTags
{

    public ModelBrowserDocumentView(QModelDocument document)
    {
        // A null document, the path the no-argument constructor takes, leaves root null and
        // showHiddenNodes false.
        if (document != null)
        {
            root = document.getRoot();
            showHiddenNodes = document.isShowHiddenNodes();
        }
    }

    protected QModelDocument getModelDocument()
    {
        return null;
    }

    public QModelDocumentNode getRoot()
    {
        return root;
    }

    public boolean isShowHiddenNodes()
    {
        return showHiddenNodes;
    }

    private QModelDocumentNode root;
    private boolean showHiddenNodes = false;

    private XAnonymousPropertyStore store = null;

    public ModelBrowserDocumentView()
    {
        this(null);
    }

    public XAnonymousPropertyStore getPropertyStore()
    {
        // Created on first access; setXMLTagValue can also replace it with a store read from XML.
        if (store == null)
            store = XAnonymousPropertyStore.cFactory.create();
        return store;
    }

    public <V> V get(XAnonymousProperty<V> property)
    {
        return getPropertyStore().get(property);
    }

    public <V> void set(XAnonymousProperty<V> property, V newValue)
    {
        // The old value is read before the store is overwritten so listeners get both values; they
        // are notified even when the two are equal.
        V oldValue = get(property);
        getPropertyStore().set(property, newValue);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
        {
            listener.propertyDidChange(this, property, oldValue, newValue);
        }
    }

    public String getDescripton()
    {
        return Messages.getString("ModelBrowserDocumentView6");
    }

    //-- I/O --

    private static final XMLTag sRootFolderTag = XMLObjectTag.createObjectTag("browser-root", QFolderNode.cFactory);
    private static final XMLTag sShowHiddenTag = new XMLBooleanTag("show-hidden", false);
    /**
     * Although marked deprecated, this tag is still listed in getXMLTags and read into store by
     * setXMLTagValue.
     */
    private static final XMLTag sProperties2Tag = XAnonymousPropertyStore.cFactory.createTag("property-store").deprecate();
    
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list = CollectionUtilities.createArrayList();
        list.add(sRootFolderTag);
        list.add(sShowHiddenTag);
        list.add(sProperties2Tag);
        return list;
    }

    public Object getXMLTagValue(XMLTag xmlTag)
    {
        if (xmlTag == sRootFolderTag)
            return getRoot();
        if (xmlTag == sShowHiddenTag)
            return showHiddenNodes;
        // Any tag other than the root and show-hidden tags, the property-store tag included,
        // raises InvalidTagException here.
        throw new InvalidTagException(this,xmlTag);
    }

    public void setXMLTagValue(XMLTag xmlTag, Object value)
    {
        if (xmlTag == sRootFolderTag)
            root =  (QFolderNode)value;
        else if (xmlTag == sShowHiddenTag)
            showHiddenNodes = (Boolean)value;
        else if (xmlTag == sProperties2Tag)
            store = (XAnonymousPropertyStore)value;
        else
            throw new InvalidTagException(this,xmlTag);
    }

    private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();

    /**
     * The deprecated tag is returned only when both the name and the version match: for example,
     * "properties" at tag version 2500 yields it, but at 3000 yields null.
     */
    public XMLTag findDeprecatedTag(String name)
    {
        XMLContext context = XMLContext.getCurrentContext();
        int version = context.getTagVersion();
        // the old "properties" tag is only recognised in files older than tag version 3000
        if (version < 3000 && sPropertiesTag.getName().equals(name))
            return sPropertiesTag;
        return null;
    }

    public String resolveNameForTag(XMLTag tag, Object value)
    {
        // Gives the old "properties" tag the current property-store tag's name; every other tag
        // gets null.
        if (tag == sPropertiesTag)
            return sProperties2Tag.getName();
        return null;
    }
}
