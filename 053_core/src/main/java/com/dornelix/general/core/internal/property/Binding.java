/*
 * Couples one property of a source object with one property of a target, each side read and
 * written through its XProperty and an optional converter. listen registers the two listener
 * fields on both objects. A change on the source runs copyToTarget, a change on the target runs
 * copyToSource, and the copying flag stops each copy from triggering the other back. Bindings read
 * from XML hold only objects and property names until resolve looks the properties up and the
 * context starts them.
 */
package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.converter.AbstractConverter;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A binding of a BindingContext. While bound it listens to both properties and copies each change
 * to the other side, converting on the way; binding copies the source value to the target.
 */
public class Binding<S, SV, T, TV> implements XBinding<S, SV, T, TV>, IXMLable
{
	private static final XMLTag cSourceTag = XMLObjectTag.createOpaqueGlobalObjectTag( "source" );
	private static final XMLTag cSourcePropertyTag = new XMLStringTag( "source-property" );
	private static final XMLTag cTargetTag = XMLObjectTag.createOpaqueGlobalObjectTag( "target" );
	private static final XMLTag cTargetPropertyTag = new XMLStringTag( "target-property" );

	private BindingContext context;
	private S source;
	private XProperty<? super S, SV> sourceProperty;
	private T target;
	private XProperty<? super T, TV> targetProperty;
	private AbstractConverter<SV, TV> converter;
	private String sourcePropertyName;
	private String targetPropertyName;
	/**
	 * True while a copy is in progress; a set made by one copy fires the other side's listener,
	 * which then returns at once instead of copying back.
	 */
	private boolean copying;

	/**
	 * Kept as fields so that removeListener gets the same listener object that addListener got,
	 * and its wrapper in AbstractProperty compares equal to the one added.
	 */
	private final XProperty.Listener<Object, Object> sourceListener = ( object, property, oldValue, newValue ) -> copyToTarget();
	private final XProperty.Listener<Object, Object> targetListener = ( object, property, oldValue, newValue ) -> copyToSource();

	/**
	 * An unbound binding, to be read from XML.
	 */
	public Binding()
	{
	}

	Binding( final BindingContext context, final S source, final XProperty<? super S, SV> sourceProperty, final T target, final XProperty<? super T, TV> targetProperty, final AbstractConverter<SV, TV> converter )
	{
		this.context = context;
		this.source = source;
		this.sourceProperty = sourceProperty;
		this.target = target;
		this.targetProperty = targetProperty;
		this.converter = converter;
	}

	public S getSource()
	{
		return source;
	}

	public void setSource( final S newSource )
	{
		// Both sides stop listening first so the old source loses this binding's listener; the new
		// source value is then copied to the target.
		listen( false );
		source = newSource;
		listen( true );
		copyToTarget();
	}

	public XProperty<? super S, SV> getSourceProperty()
	{
		return sourceProperty;
	}

	public T getTarget()
	{
		return target;
	}

	public XProperty<? super T, TV> getTargetProperty()
	{
		return targetProperty;
	}

	public AbstractConverter<SV, TV> getConverter()
	{
		return converter;
	}

	public void unbind()
	{
		listen( false );
		// context is null on a binding built by the no-argument constructor until resolve sets it.
		if( context != null )
			context.remove( this );
		context = null;
	}

	/**
	 * Starts listening (bound is true) or stops.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	void listen( final boolean bound )
	{
		if( source != null && sourceProperty != null )
		{
			if( bound )
				( (XProperty) sourceProperty ).addListener( (IPropertyObject) source, sourceListener );
			else
				( (XProperty) sourceProperty ).removeListener( (IPropertyObject) source, sourceListener );
		}
		if( target != null && targetProperty != null )
		{
			if( bound )
				( (XProperty) targetProperty ).addListener( (IPropertyObject) target, targetListener );
			else
				( (XProperty) targetProperty ).removeListener( (IPropertyObject) target, targetListener );
		}
	}

	/**
	 * Sets the target property to the converted source value, unless already equal. The target
	 * shows its source whether or not a user may set it (a gadget's canSetValue is false).
	 */
	@SuppressWarnings( "unchecked" )
	void copyToTarget()
	{
		if( copying || source == null || target == null )
			return;
		copying = true;
		try
		{
			final SV value = sourceProperty.get( source );
			// With no converter the value is passed unchanged; targetProperty.cast then converts
			// numbers, so a source Integer 3 reaches a Double target as 3.0.
			final TV converted = converter == null ? (TV) value : converter.convertTo( value );
			// Skipping equal values keeps a set, and any change notification it may cause, from
			// happening when nothing differs.
			if( !ObjectUtilities.equals( converted, targetProperty.get( target ) ) )
				targetProperty.set( target, targetProperty.cast( converted ) );
		}
		catch( final MultipleValueException e )
		{
			// A source standing for several values has nothing to copy.
		}
		finally
		{
			// Reset in finally so that an exception from a getter, setter or converter does not
			// leave the binding ignoring all later changes.
			copying = false;
		}
	}

	@SuppressWarnings( "unchecked" )
	private void copyToSource()
	{
		if( copying || source == null || target == null )
			return;
		copying = true;
		try
		{
			final TV value = targetProperty.get( target );
			final SV converted = converter == null ? (SV) value : converter.convertFrom( value );
			// Unlike copyToTarget, this writes the source only where its property allows setting.
			if( sourceProperty.canSet( source ) && !ObjectUtilities.equals( converted, sourceProperty.get( source ) ) )
				sourceProperty.set( source, sourceProperty.cast( converted ) );
		}
		catch( final MultipleValueException e )
		{
			// A target standing for several values has nothing to copy.
		}
		finally
		{
			copying = false;
		}
	}

	/**
	 * After reading: finds the properties by name and joins context.
	 */
	@SuppressWarnings( "unchecked" )
	void resolve( final BindingContext readInto )
	{
		context = readInto;
		if( source != null && sourcePropertyName != null )
			sourceProperty = (XProperty<? super S, SV>) XPropertyIntrospector.cInstance.getProperty( source.getClass(), sourcePropertyName );
		if( target != null && targetPropertyName != null )
			targetProperty = (XProperty<? super T, TV>) XPropertyIntrospector.cInstance.getProperty( target.getClass(), targetPropertyName );
	}

	boolean isComplete()
	{
		return source != null && target != null && sourceProperty != null && targetProperty != null;
	}

	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( cSourceTag );
		tags.add( cSourcePropertyTag );
		tags.add( cTargetTag );
		tags.add( cTargetPropertyTag );
		return tags;
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		// Tags are compared by identity with the static tag objects, so only those exact instances
		// are accepted.
		if( tag == cSourceTag )
			return source;
		// Falls back to the name read while the property is unresolved, so writing an unresolved
		// binding keeps its name.
		if( tag == cSourcePropertyTag )
			return sourceProperty == null ? sourcePropertyName : sourceProperty.getName();
		if( tag == cTargetTag )
			return target;
		if( tag == cTargetPropertyTag )
			return targetProperty == null ? targetPropertyName : targetProperty.getName();
		throw new InvalidTagException( this, tag );
	}

	@SuppressWarnings( "unchecked" )
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		// Property names are only stored here; resolve turns them into properties once the whole
		// document is read.
		if( tag == cSourceTag )
			source = (S) value;
		else if( tag == cSourcePropertyTag )
			sourcePropertyName = (String) value;
		else if( tag == cTargetTag )
			target = (T) value;
		else if( tag == cTargetPropertyTag )
			targetPropertyName = (String) value;
		else
			throw new InvalidTagException( this, tag );
	}
}
