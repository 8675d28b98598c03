package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Creating, converting, filtering and copying collections. Unless a method says it gives a view,
 * it returns a new, modifiable collection.
 */
public final class CollectionUtilities
{
	/** The two Boolean values, true first; read-only. */
	public static final List<Boolean> cBooleans = Collections.unmodifiableList( Arrays.asList( Boolean.TRUE, Boolean.FALSE ) );

	private CollectionUtilities()
	{
	}

	// ---- creating

	public static <T> ArrayList<T> createArrayList()
	{
		return new ArrayList<T>();
	}

	public static <T> ArrayList<T> createArrayList( final int capacity )
	{
		return new ArrayList<T>( Math.max( capacity, 0 ) );
	}

	/** A copy of values; null gives an empty list. */
	public static <T> ArrayList<T> createArrayList( final Collection<? extends T> values )
	{
		return values == null ? new ArrayList<T>() : new ArrayList<T>( values );
	}

	@SafeVarargs
	public static <T> ArrayList<T> createArrayList( final T... values )
	{
		return new ArrayList<T>( Arrays.asList( values ) );
	}

	public static <K, V> HashMap<K, V> createHashMap()
	{
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> createHashMap( final int capacity )
	{
		return new HashMap<K, V>( Math.max( capacity, 0 ) * 4 / 3 + 1 );
	}

	public static <T> HashSet<T> createHashSet()
	{
		return new HashSet<T>();
	}

	public static <T> HashSet<T> createHashSet( final Collection<? extends T> values )
	{
		return values == null ? new HashSet<T>() : new HashSet<T>( values );
	}

	@SafeVarargs
	public static <T> HashSet<T> createHashSet( final T... values )
	{
		return new HashSet<T>( Arrays.asList( values ) );
	}

	/** A modifiable list holding value. */
	public static <T> List<T> singletonList( final T value )
	{
		final List<T> list = new ArrayList<T>( 2 );
		list.add( value );
		return list;
	}

	/** A modifiable set holding value. */
	public static <T> Set<T> singletonSet( final T value )
	{
		final Set<T> set = new HashSet<T>();
		set.add( value );
		return set;
	}

	/** A modifiable set holding value. */
	public static <T> Set<T> singleton( final T value )
	{
		return singletonSet( value );
	}

	public static <T> Enumeration<T> singletonEnumeration( final T value )
	{
		return Collections.enumeration( Collections.singletonList( value ) );
	}

	@SafeVarargs
	public static <T> List<T> asList( final T... values )
	{
		return createArrayList( values );
	}

	public static <T> List<T> asList( final Iterator<? extends T> values )
	{
		final List<T> list = new ArrayList<T>();
		while( values.hasNext() )
			list.add( values.next() );
		return list;
	}

	// ---- read-only and reversed views

	public static <T> List<T> unmodifiableList( final List<? extends T> list )
	{
		return Collections.unmodifiableList( list );
	}

	public static <T> Collection<T> unmodifiableCollection( final Collection<? extends T> collection )
	{
		return Collections.unmodifiableCollection( collection );
	}

	/** A read-only copy, unaffected by later changes to values. */
	public static <T> List<T> unmodifiableListCopy( final Collection<? extends T> values )
	{
		return Collections.unmodifiableList( new ArrayList<T>( values ) );
	}

	/** A read-only view of list in reverse order. */
	public static <T> List<T> reversed( final List<? extends T> list )
	{
		return ReversedList.create( list );
	}

	// ---- converting

	/**
	 * Converts each element in order, leaving out those the converter turns into null; a
	 * converter's exception stops the conversion and is thrown on. A null collection gives an
	 * empty list. The elements are not checked against the converter's type.
	 */
	@SuppressWarnings( "unchecked" )
	public static <F, T, E extends Exception> List<T> convertToList( final Iterable<?> values, final ThrowingConverter<F, ? extends T, E> converter ) throws E
	{
		final List<T> list = values instanceof Collection ? new ArrayList<T>( ( (Collection<?>) values ).size() ) : new ArrayList<T>();
		if( values != null )
			for( final Object value : values )
			{
				final T converted = converter.convert( (F) value );
				if( converted != null )
					list.add( converted );
			}
		return list;
	}

	/** As convertToList, into a set that keeps the first-seen order. */
	public static <F, T, E extends Exception> Set<T> convertToSet( final Iterable<?> values, final ThrowingConverter<F, ? extends T, E> converter ) throws E
	{
		return new LinkedHashSet<T>( convertToList( values, converter ) );
	}

	/**
	 * A read-only view that converts each element when it is read.
	 */
	public static <F, T> List<T> lazyConvert( final List<? extends F> values, final Converter<? super F, ? extends T> converter )
	{
		return new AbstractList<T>()
		{
			@Override
			public T get( final int index )
			{
				return converter.convert( values.get( index ) );
			}

			@Override
			public int size()
			{
				return values.size();
			}
		};
	}

	/**
	 * Fills array from the start with the elements of a collection, as far as both go, and
	 * returns it; slots past the collection's end keep their values. A null collection fills
	 * nothing.
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T[] convertFromList( final Object collection, final T[] array )
	{
		if( collection != null )
		{
			int i = 0;
			for( final Object value : (Collection<?>) collection )
			{
				if( i >= array.length )
					break;
				array[i++] = (T) value;
			}
		}
		return array;
	}

	/**
	 * The runs that turn the old list into the new one, in list order, keeping the longest common
	 * subsequence: deletes come before the inserts at the same place. For [a,b,c] and [a,c,d]:
	 * Equal [a], Delete [b], Equal [c], Insert [d].
	 */
	public static <T> List<Diff<T>> calculateDeltas( final List<? extends T> oldList, final List<? extends T> newList )
	{
		final int n = oldList.size();
		final int m = newList.size();
		final int[][] common = new int[n + 1][m + 1];
		for( int i = n - 1; i >= 0; i-- )
			for( int j = m - 1; j >= 0; j-- )
				common[i][j] = java.util.Objects.equals( oldList.get( i ), newList.get( j ) ) ? common[i + 1][j + 1] + 1 : Math.max( common[i + 1][j], common[i][j + 1] );
		final List<Diff<T>> diffs = new ArrayList<Diff<T>>();
		int i = 0;
		int j = 0;
		while( i < n || j < m )
		{
			if( i < n && j < m && java.util.Objects.equals( oldList.get( i ), newList.get( j ) ) )
			{
				addToRun( diffs, Diff.Type.Equal, oldList.get( i ) );
				i++;
				j++;
			}
			else if( i < n && ( j == m || common[i + 1][j] >= common[i][j + 1] ) )
				addToRun( diffs, Diff.Type.Delete, oldList.get( i++ ) );
			else
				addToRun( diffs, Diff.Type.Insert, newList.get( j++ ) );
		}
		return diffs;
	}

	private static <T> void addToRun( final List<Diff<T>> diffs, final Diff.Type type, final T element )
	{
		Diff<T> last = diffs.isEmpty() ? null : diffs.get( diffs.size() - 1 );
		if( last == null || last.getType() != type )
		{
			last = new Diff<T>( type );
			diffs.add( last );
		}
		last.add( element );
	}

	/** The elements of each collection in turn, as a new list. */
	@SafeVarargs
	public static <T> List<T> concatenate( final Collection<? extends T>... collections )
	{
		final List<T> list = new ArrayList<T>();
		for( final Collection<? extends T> c : collections )
			if( c != null )
				list.addAll( c );
		return list;
	}

	/** A copy of values typed as a list of T; the elements are not checked. */
	@SuppressWarnings( "unchecked" )
	public static <T> List<T> convertByCasting( final Collection<?> values )
	{
		return new ArrayList<T>( (Collection<? extends T>) values );
	}

	/** A copy of values typed by elementClass; the elements are not checked. */
	@SuppressWarnings( "unchecked" )
	public static <T> List<T> cast( final Collection<?> values, final Class<T> elementClass )
	{
		return new ArrayList<T>( (Collection<? extends T>) values );
	}

	/** The elements that are instances of elementClass. */
	public static <T> List<T> filterAndCast( final Iterable<?> values, final Class<T> elementClass )
	{
		final List<T> list = new ArrayList<T>();
		for( final Object value : values )
			if( elementClass.isInstance( value ) )
				list.add( elementClass.cast( value ) );
		return list;
	}

	/**
	 * Each element adapted to type through AdaptableUtilities; elements that do not adapt are left
	 * out.
	 */
	public static <T> List<T> getCollectionAs( final Iterable<?> values, final Class<T> type )
	{
		final List<T> list = new ArrayList<T>();
		for( final Object value : values )
		{
			final T adapted = AdaptableUtilities.getInterface( value, type );
			if( adapted != null )
				list.add( adapted );
		}
		return list;
	}

	/** Each element's toString; null stays null. */
	public static List<String> stringify( final Iterable<?> values )
	{
		final List<String> list = new ArrayList<String>();
		for( final Object value : values )
			list.add( value == null ? null : value.toString() );
		return list;
	}

	// ---- filtering, grouping and folding

	public static <T> List<T> filteredList( final Iterable<? extends T> values, final Filter<? super T> filter )
	{
		final List<T> list = new ArrayList<T>();
		for( final T value : values )
			if( filter.accept( value ) )
				list.add( value );
		return list;
	}

	public static <T> Collection<T> filter( final Iterable<? extends T> values, final Filter<? super T> filter )
	{
		return filteredList( values, filter );
	}

	/**
	 * The elements grouped by the aggregator's group, groups in first-seen order and elements in
	 * their order.
	 */
	public static <T, G> Map<G, List<T>> aggregate( final Iterable<? extends T> values, final Aggregator<? super T, G> aggregator )
	{
		final Map<G, List<T>> groups = new LinkedHashMap<G, List<T>>();
		for( final T value : values )
			groups.computeIfAbsent( aggregator.getGroup( value ), g -> new ArrayList<T>() ).add( value );
		return groups;
	}

	/**
	 * Starts from fold.empty() and folds in each element in order.
	 */
	public static <T, R> R fold( final Iterable<? extends T> values, final Fold<T, R> fold )
	{
		R result = fold.empty();
		for( final T value : values )
			result = fold.fold( result, value );
		return result;
	}

	/** For Stream.filter: passes the first element with each key. */
	public static <T> Predicate<T> distinctByKey( final Function<? super T, ?> key )
	{
		final Set<Object> seen = ConcurrentHashMap.newKeySet();
		return t -> seen.add( Optional.ofNullable( key.apply( t ) ) );
	}

	// ---- streams

	/** The elements that are instances of type. */
	public static <T> Stream<T> restrict( final Stream<?> stream, final Class<T> type )
	{
		return stream.filter( type::isInstance ).map( type::cast );
	}

	/** The elements that are instances of type. */
	public static <T> Stream<T> restrict( final Iterable<?> values, final Class<T> type )
	{
		return restrict( StreamSupport.stream( values.spliterator(), false ), type );
	}

	/** The value if it is an instance of type. */
	public static <T> Optional<T> restrict( final Object value, final Class<T> type )
	{
		return type.isInstance( value ) ? Optional.of( type.cast( value ) ) : Optional.empty();
	}

	/** The optional's value if it is an instance of type. */
	public static <T> Optional<T> restrict( final Optional<?> value, final Class<T> type )
	{
		return value.filter( type::isInstance ).map( type::cast );
	}

	/** The elements with separator between each two of them. */
	public static <T> Stream<T> intersperse( final Stream<? extends T> stream, final T separator )
	{
		final boolean[] first = { true };
		return stream.sequential().flatMap( t ->
		{
			if( first[0] )
			{
				first[0] = false;
				return Stream.<T>of( t );
			}
			return Stream.<T>of( separator, t );
		} );
	}

	public static <T> Stream<T> intersperse( final Collection<? extends T> values, final T separator )
	{
		return intersperse( values.stream(), separator );
	}

	// ---- comparing

	/**
	 * Compares the keys so that runs of digits compare by their number: "item2" before "item10".
	 */
	public static <T> Comparator<T> alphaNumericComparator( final boolean ignoreCase, final Function<? super T, String> key )
	{
		return ( a, b ) -> compareAlphaNumeric( key.apply( a ), key.apply( b ), ignoreCase );
	}

	static int compareAlphaNumeric( final String a, final String b, final boolean ignoreCase )
	{
		if( a == null || b == null )
			return a == null ? ( b == null ? 0 : -1 ) : 1;
		int i = 0;
		int j = 0;
		while( i < a.length() && j < b.length() )
		{
			final char ca = a.charAt( i );
			final char cb = b.charAt( j );
			if( Character.isDigit( ca ) && Character.isDigit( cb ) )
			{
				final int si = i;
				final int sj = j;
				while( i < a.length() && Character.isDigit( a.charAt( i ) ) )
					i++;
				while( j < b.length() && Character.isDigit( b.charAt( j ) ) )
					j++;
				final String na = a.substring( si, i ).replaceFirst( "^0+(?=.)", "" );
				final String nb = b.substring( sj, j ).replaceFirst( "^0+(?=.)", "" );
				final int c = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo( nb );
				if( c != 0 )
					return c;
			}
			else
			{
				final int c = ignoreCase ? Character.compare( Character.toLowerCase( ca ), Character.toLowerCase( cb ) ) : Character.compare( ca, cb );
				if( c != 0 )
					return c;
				i++;
				j++;
			}
		}
		return ( a.length() - i ) - ( b.length() - j );
	}

	// ---- classes of generic collections, for typed properties and tags

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <T> Class<List<T>> getClassForList( final Class<T> elementClass )
	{
		return (Class) List.class;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <T> Class<Set<T>> getClassForSet( final Class<T> elementClass )
	{
		return (Class) Set.class;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <T> Class<Stack<T>> getClassForStack( final Class<T> elementClass )
	{
		return (Class) Stack.class;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <K, V> Class<Map<K, V>> getClassForMap( final Class<K> keyClass, final Class<V> valueClass )
	{
		return (Class) Map.class;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <K, V> Class<HashMap<K, V>> getClassForHashMap( final Class<K> keyClass, final Class<V> valueClass )
	{
		return (Class) HashMap.class;
	}

	// ---- copying

	/** A shallow copy as a HashMap; null gives null. */
	public static <K, V> HashMap<K, V> cloneHashMap( final Map<K, V> map )
	{
		return map == null ? null : new HashMap<K, V>( map );
	}

	/**
	 * A copy of a map or collection of the same class whose values (elements, for a collection)
	 * are clones where they can be cloned; map keys are shared. Other objects are cloned as
	 * cloneValue does.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <T> T deepClone( final T object )
	{
		final Object copy = cloneValue( object );
		if( copy == object )
			return object;
		if( copy instanceof Map )
			( (Map) copy ).replaceAll( ( k, v ) -> cloneValue( v ) );
		else if( copy instanceof List )
			( (List) copy ).replaceAll( CollectionUtilities::cloneValue );
		else if( copy instanceof Collection )
		{
			final Collection c = (Collection) copy;
			final List values = new ArrayList( c );
			c.clear();
			for( final Object value : values )
				c.add( cloneValue( value ) );
		}
		return (T) copy;
	}

	/**
	 * A clone of value through its public clone method (arrays are copied), or value itself when
	 * it cannot be cloned or is immutable.
	 */
	@SuppressWarnings( "unchecked" )
	static <T> T cloneValue( final T value )
	{
		if( value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum )
			return value;
		if( value.getClass().isArray() )
		{
			final int length = Array.getLength( value );
			final Object copy = Array.newInstance( value.getClass().getComponentType(), length );
			System.arraycopy( value, 0, copy, 0, length );
			return (T) copy;
		}
		if( !( value instanceof Cloneable ) )
			return value;
		try
		{
			final Method clone = value.getClass().getMethod( "clone" );
			AccessController.doPrivileged( Priv.setAccessible( clone ) );
			return (T) clone.invoke( value );
		}
		catch( final NoSuchMethodException e )
		{
			return value;
		}
		catch( final ReflectiveOperationException | RuntimeException e )
		{
			throw new IllegalStateException( "Could not clone " + value.getClass().getName(), e );
		}
	}
}
