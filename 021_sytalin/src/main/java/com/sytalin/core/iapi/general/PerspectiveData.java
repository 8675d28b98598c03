/*
 * Holds a named perspective made up of a name, an opaque byte array and a store of anonymous
 * properties. It is serialized through three XML tags (name, data and properties), whose values
 * are read and written by comparing the given tag against the static tag objects by identity.
 * Setting a property first reads the old value, then updates the store, then notifies each mutable
 * property listener registered on this notifier. Cloning replaces the store with its own copy so
 * that the clone's properties are kept apart from the original's.
 */
package com.sytalin.core.iapi.general;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLByteArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public class PerspectiveData  extends AbstractNotifier implements IXMLable, SubxPublicCloneable, IHasAnonymousProperties
{
	public static IFactory<PerspectiveData> cFactory = GenericFactory.create("perspective", PerspectiveData.class);

	/**
	 * The perspectives saved in a model document, kept on the document under this property.
	 */
	public static final XAnonymousProperty<List<PerspectiveData>> cPerspectivesProperty =
		XAnonymousProperty.cFactory.get("perspectives", CollectionUtilities.getClassForList(PerspectiveData.class)); //$NON-NLS-1$
	private String						name;
	private byte[]						data;
	/**
	 * Created for each instance; clone() replaces it with a copy, and setXMLTagValue may swap it
	 * for a loaded store.
	 */
	private XAnonymousPropertyStore		store	= XAnonymousPropertyStore.cFactory.create();
	
	/**
	 * Leaves name and data null with an empty store, so the XML setters can fill them in later.
	 */
	public PerspectiveData()
	{
		this((String)null, (byte[])null);
	}
	
	/**
	 * Copies another perspective under a new name; the byte array reference is shared rather than
	 * copied, and the other store's properties are added into this object's freshly created store.
	 */
	public PerspectiveData(String name, PerspectiveData perspective)
	{
		this(name, perspective.getData());
		store.addAllProperties(perspective.store);
	}
	
	public PerspectiveData(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the internal array itself, so any changes a caller makes to it are seen by this
	 * object.
	 */
	public byte[] getData()
	{
		return data;
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.property.IHasAnonymousProperties#get(com.dornelix.general.core.api.property.XAnonymousProperty)
	 */
	public <V> V get(
			XAnonymousProperty<V> propertyName)
	{
		return store.get(propertyName);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.property.IHasAnonymousProperties#set(com.dornelix.general.core.api.property.XAnonymousProperty, java.lang.Object)
	 */
	public <V> void set(
			XAnonymousProperty<V> propertyName,
			V newValue)
	{
		// The old value is read before the store changes so listeners receive both values;
		// notification still happens when the old and new values are equal.
		V oldValue = get(propertyName);
        store.set(propertyName, newValue);
        
        // Only listeners registered as IPropertyObject.Mutable.Listener are told about the change.
        for (IPropertyObject.Mutable.Listener neListener : getListenerArray(IPropertyObject.Mutable.Listener.class))
        {
            neListener.propertyDidChange(this, propertyName, oldValue, newValue);
        }
	}

	// IXMLable
	private static XMLTag	sNameTag = new XMLStringTag("name");  //$NON-NLS-1$
	/**
	 * These tags are matched by identity in getXMLTagValue and setXMLTagValue, so the same static
	 * instances must be passed in; getXMLTags lists them in the order name, data, properties.
	 */
	private static XMLTag	sDataTag = new XMLByteArrayTag("data"); //$NON-NLS-1$
	private static XMLTag sPropertyStoreTag	= XAnonymousPropertyStore.cFactory.createTag("properties"); //$NON-NLS-1$

    public List<XMLTag> getXMLTags()
	{
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        
        tags.add(sNameTag);
        tags.add(sDataTag);
        tags.add(sPropertyStoreTag);
        
        return tags;
	}

    /**
     * Returns the raw field for each tag, and an unknown tag throws InvalidTagException.
     */
    public Object getXMLTagValue(XMLTag inTag)
    {
        if (inTag == sNameTag)
        {
        	return name;
        }
        else if (inTag == sDataTag)
        {
        	return data;
        }
        else if (inTag == sPropertyStoreTag)
        {
        	return store;
        }
        else
            throw new InvalidTagException(this, inTag);
    }
    
    /**
     * Casts the value to the field's type, so a value of the wrong type throws ClassCastException;
     * replacing the store here does not notify listeners.
     */
    public void setXMLTagValue(XMLTag inTag, Object inValue)
    {
        if (inTag == sNameTag)
        {
        	name = (String) inValue;
        }
        else if (inTag == sDataTag)
        {
        	data = (byte[]) inValue;
        }
        else if (inTag == sPropertyStoreTag)
        {
        	store = (XAnonymousPropertyStore) inValue;
        }
        else
            throw new InvalidTagException(this, inTag);
    }

	@Override
	public String toString()
	{
		// Returns null when no name has been set, as after the no-argument constructor.
		return name;
	}

	@Override
	public PerspectiveData clone()
	{
		// Only the store is cloned here; the data array is left as super.clone() set it, so it may
		// still be shared with the original.
		PerspectiveData result = (PerspectiveData) super.clone();
		
		result.store	= store.clone();
		
		return result;
	}
}
