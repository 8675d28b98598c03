/*
 * Owns the list of bindings of one document and is where they are created, saved, read back and
 * cloned. bind makes a binding, registers it, starts its listeners and copies the source value to
 * the target; calling unbind on a binding makes it call remove to drop itself. When bindings are
 * read from XML, each is resolved against this context and started only if complete, without an
 * initial copy.
 */
package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.converter.AbstractConverter;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.property.XBindingContext;
import com.dornelix.general.core.iapi.xml.XMLListTag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bindings of a document. Saved as the list of its bindings; read bindings start working once
 * the whole document is read.
 */
public class BindingContext implements XBindingContext, IXMLable, SubxPublicCloneable
{
	private static final XMLTag cBindingsTag = new XMLListTag( "binding-list", Binding.class );

	/**
	 * A copy-on-write list, so iteration in clone and the copies made for getBindings and for
	 * writing are not disturbed by bindings added or unbound meanwhile.
	 */
	private List<Binding<?, ?, ?, ?>> bindings = new CopyOnWriteArrayList<Binding<?, ?, ?, ?>>();

	public <S, SV, T, TV> XBinding<S, SV, T, TV> bind( final S source, final XProperty<? super S, SV> sourceProperty, final T target, final XProperty<? super T, TV> targetProperty )
	{
		return bind( source, sourceProperty, target, targetProperty, null );
	}

	public <S, SV, T, TV> XBinding<S, SV, T, TV> bind( final S source, final XProperty<? super S, SV> sourceProperty, final T target, final XProperty<? super T, TV> targetProperty, final AbstractConverter<SV, TV> converter )
	{
		final Binding<S, SV, T, TV> binding = new Binding<S, SV, T, TV>( this, source, sourceProperty, target, targetProperty, converter );
		bindings.add( binding );
		// Listening starts before the first copy, and that copy makes the target show the source
		// value at once.
		binding.listen( true );
		binding.copyToTarget();
		return binding;
	}

	public List<XBinding<?, ?, ?, ?>> getBindings()
	{
		return new ArrayList<XBinding<?, ?, ?, ?>>( bindings );
	}

	void remove( final Binding<?, ?, ?, ?> binding )
	{
		bindings.remove( binding );
	}

	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( cBindingsTag );
		return tags;
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag == cBindingsTag )
			return new ArrayList<Binding<?, ?, ?, ?>>( bindings );
		throw new InvalidTagException( this, tag );
	}

	/**
	 * Takes the bindings read whose objects and properties were all found, and starts them.
	 */
	@SuppressWarnings( "unchecked" )
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag != cBindingsTag )
			throw new InvalidTagException( this, tag );
		for( final Binding<?, ?, ?, ?> binding : (List<Binding<?, ?, ?, ?>>) value )
		{
			binding.resolve( this );
			// Incomplete bindings are dropped without an error and never listen.
			if( binding.isComplete() )
			{
				bindings.add( binding );
				binding.listen( true );
			}
		}
	}

	/**
	 * A context binding the clones (within the current clone pass) of the bound objects.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	@Override
	public BindingContext clone()
	{
		final BindingContext clone = new BindingContext();
		// The clone is handed to the clone context together with this context before its bindings
		// are rebuilt.
		XCloneContext.cInstance.clone( this, clone );
		for( final Binding binding : bindings )
		{
			// Each binding is recreated through bind on the clone, so it listens on the cloned
			// objects and copies their source value once; properties and converter are shared with
			// the original.
			clone.bind( XCloneContext.cInstance.getCloned( binding.getSource(), true ), binding.getSourceProperty(),
				XCloneContext.cInstance.getCloned( binding.getTarget(), true ), binding.getTargetProperty(), binding.getConverter() );
		}
		return clone;
	}
}
