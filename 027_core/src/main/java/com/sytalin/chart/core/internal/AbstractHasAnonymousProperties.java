package com.sytalin.chart.core.internal;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;

/**
 * The abstract base class that implements the anonymous property methodology.
 */
public abstract class AbstractHasAnonymousProperties extends AbstractNotifier
                                                     implements IHasAnonymousProperties, IXMLable
{
    /**
     * The property store.
     */
    protected XAnonymousPropertyStore   properties          = XAnonymousPropertyStore.cFactory.create();
     
    
    /**
     * Default constructor. Initializes the property store with defaults.
     */
    public AbstractHasAnonymousProperties()
    {
        // The cast picks the copy constructor, and a null argument leaves the store built by the
        // field initializer, which holds default values.
        this((AbstractHasAnonymousProperties) null);
    }


    /**
     * Copy constructor; does a deep copy of the properties.
     *
     * @param   that    If non-null, the object to be copied. Otherwise,
     *                  the properties will be initialized with default
     *                  values.
     */
    public AbstractHasAnonymousProperties(AbstractHasAnonymousProperties that)
    {
        if (that != null)
        {
            // The field initializer has already made a default store, and this replaces it with
            // one created from the other object's store.
            this.properties = XAnonymousPropertyStore.cFactory.create(that.properties);
        }
    }
    
    
    //
    // IHasAnonymousProperties interface implementation
    //
    
    /**
     * Retrieves the value of the specified property.
     *
     * @param   <V>         The value type of the property.
     * @param   property    The property whose value is to be retrieved.
     *
     * @return              The value of the specified property.
     */
    public <V> V get(XAnonymousProperty<V> property)
    {
        return this.properties.get(property);
    }
    
    
    /**
     * Allows for changing the value of this component to the specified value.
     * Notifications will be sent when this method has any effect.
     *
     * @param   <V>         The value type of the property.
     * @param   property    The property whose value is to be changed.
     * @param   value       The new value of the property.
     */
    public <V> void set(XAnonymousProperty<V> property, V value)
    {
        V       oldValue = this.properties.get(property);
        
        // A value equal to the current one by ObjectUtilities.equals changes nothing and sends no
        // notification.
        if (!ObjectUtilities.equals(oldValue, value))
        {
            // The store is updated before any listener runs, so a listener that calls get() sees
            // the new value. The old value was read first so it can be passed along.
            this.properties.set(property, value);

            // Each registered listener gets the same old and new values, in the order
            // getListenerArray returns them.
            for (IPropertyObject.Mutable.Listener listener : this.getListenerArray(IPropertyObject.Mutable.Listener.class))
            {
                listener.propertyDidChange(this, property, oldValue, value);
            }
        }
    }


    /**
     * Converts the given XProperty (anonymous or named) to an
     * XAnonymousProperty.
     * <p>
     * This is a convenience method that simply calls down to
     * XAnonymousProperty.getAnalog. It is provided as a protected method
     * so classes that subclass AbstractHasAnonymousProperties and use the
     * property store in a hybrid scheme maintain a measure of source
     * compatibility.
     *
     * @param   <V> The value type of the property.
     * @param   property    The XProperty that is to be converted to an
     * XAnonymousProperty.
     *
     * @return  An XAnonymousProperty identical to <code>property</code>.
     */
    protected <V> XAnonymousProperty<V> convert(XProperty<?, V> property)
    {
        return(XAnonymousProperty.cFactory.getAnalog(property));
    }



    //
    // IXMLable interface implementation
    //

    /** The implementation for [de]serializing the property store. */
    private static final XMLTag     sPropertiesTag = XAnonymousPropertyStore.cFactory.createTag("properties");

    
    /**
     * @see IXMLable#getXMLTags
     */
    public List<XMLTag> getXMLTags()
    {
        // A new list is built on every call, so callers may change it without affecting later
        // calls.
        List<XMLTag>    tags = CollectionUtilities.createArrayList();

        tags.add(sPropertiesTag);

        return tags;
    }


    /**
     * @see IXMLable#getXMLTagValue
     * @param tag
     */
    public Object getXMLTagValue(XMLTag tag)
    {
        // Tags are compared by identity, so only the shared static tag is accepted. An equal but
        // separate tag instance throws InvalidTagException.
        if (tag == sPropertiesTag)
        {
            return this.properties;
        }
        else
        {
            throw new InvalidTagException(this, tag);
        }
    }



    /**
     * @see IXMLable#setXMLTagValue
     * @param tag
     * @param value
     */
    public void setXMLTagValue(XMLTag tag,
                               Object value)
    {
        if (tag == sPropertiesTag)
        {
            // The given store replaces the current one outright and is not copied. A value of any
            // other type fails here with a ClassCastException.
            this.properties = (XAnonymousPropertyStore) value;
        }
        else
        {
            throw new InvalidTagException(this, tag);
        }
    }



    //
    // Cloneable interface implementation
    //

    /**
     * @see Cloneable#clone
     */
    public AbstractHasAnonymousProperties clone()
    {
        return clone_2();
    }

    /**
     * The copy clone() makes here. A subclass whose clone() does more calls super.clone_2() from
     * it and overrides clone_2() to return clone(), so both paths give its full copy.
     */
    public AbstractHasAnonymousProperties clone_2()
    {
        AbstractHasAnonymousProperties      clone = (AbstractHasAnonymousProperties) super.clone();

        // The copy gets a store from this store's clone() instead of keeping whatever store
        // super.clone() left in it.
        clone.properties = this.properties.clone();

        return clone;
    }
}
