/*
 * Builds at run time, with ASM, a subclass of an abstract property-store class in which every
 * abstract method passes its own index and its boxed arguments to the static dispatch method.
 * Dispatch turns the method name into a property and answers from the store. generated() builds
 * each class once under a class-wide lock. It records in cMethods the method array whose positions
 * are the indexes written into that class's bytecode, so the array and the class must always be
 * stored together. createPropertyObject runs all of this with the program's own permissions.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.internal.property.AbstractProperty;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Generates subclasses of abstract IGenericPropertyStore classes (in the same package, with ASM)
 * whose abstract methods are answered from the store: get&lt;Name&gt; and is&lt;Name&gt; read
 * get(property, getDefaultValue(property)), set&lt;Name&gt; calls set, canSet&lt;Name&gt; calls
 * canSet, and any other abstract method goes to unknownMethod. A missing primitive value reads as
 * 0 or false.
 */
public class ProxyPropertyObjectFactory extends XPropertyObjectGenerator
{
	/**
	 * A property object whose abstract methods are generated; unset properties have no default.
	 */
	public abstract static class GeneratedPropertyStore<T> extends AbstractPropertyObject<T> implements IGenericPropertyStore<T>
	{
		/**
		 * Returning null makes an unset property read as null, or as 0 or false through a
		 * primitive getter, because dispatch turns null into zero.
		 */
		public <V> V getDefaultValue( final XProperty<? super T, V> property )
		{
			return null;
		}

		public Object unknownMethod( final Method method, final Object[] arguments )
		{
			// getClass() is the generated $$Generated subclass, so its superclass is the abstract
			// type the caller asked for.
			throw new PropertyException( "Unknown method: " + getClass().getSuperclass().getName() + "." + method.getName() );
		}
	}

	private static final String cDispatcher = Type.getInternalName( ProxyPropertyObjectFactory.class );
	/**
	 * Must match the signature of dispatch (Object, int, Object[]) returning Object; changing
	 * dispatch means changing this string.
	 */
	private static final String cDispatchDescriptor = "(Ljava/lang/Object;I[Ljava/lang/Object;)Ljava/lang/Object;";

	/**
	 * The generated class of each type.
	 */
	private static final Map<Class<?>, Class<?>> cGenerated = new ConcurrentHashMap<Class<?>, Class<?>>();
	/**
	 * The abstract methods of each generated class, by the index its code passes.
	 */
	private static final Map<Class<?>, Method[]> cMethods = new ConcurrentHashMap<Class<?>, Method[]>();

	public <T> T createPropertyObject( final Class<T> type )
	{
		// Scripts reach here with their own permissions; the reflection and the class definition
		// are the program's.
		return AccessController.doPrivileged( (PrivilegedAction<T>) () -> create( type ) );
	}

	private static <T> T create( final Class<T> type )
	{
		try
		{
			// The generated class has only a public no-argument constructor that calls the
			// superclass's no-argument constructor, so type needs one that the subclass can call.
			return type.cast( generated( type ).getDeclaredConstructor().newInstance() );
		}
		catch( final InvocationTargetException e )
		{
			// A runtime exception thrown by the constructor passes through unchanged; a checked
			// one is wrapped, keeping its cause.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new PropertyException( "Cannot create " + type.getName(), e.getCause() );
		}
		catch( final ReflectiveOperationException e )
		{
			throw new PropertyException( "Cannot create " + type.getName(), e );
		}
	}

	/**
	 * Synchronized so that two threads cannot define the same $$Generated name twice; defining a
	 * class twice in one loader fails with a LinkageError.
	 */
	private static synchronized Class<?> generated( final Class<?> type ) throws IllegalAccessException
	{
		Class<?> result = cGenerated.get( type );
		if( result == null )
		{
			final Method[] methods = abstractMethods( type );
			// A private lookup in type defines the new class in type's package and class loader.
			// It throws IllegalAccessException when this module has no private access to that
			// package.
			result = MethodHandles.privateLookupIn( type, MethodHandles.lookup() ).defineClass( generate( type, methods ) );
			// The method array is stored before the class becomes visible in cGenerated, so any
			// class found there already has its array.
			cMethods.put( result, methods );
			cGenerated.put( type, result );
		}
		return result;
	}

	/**
	 * The methods of type left abstract, one per name and descriptor.
	 */
	private static Method[] abstractMethods( final Class<?> type )
	{
		// Keyed by name plus descriptor, in insertion order; that order fixes the index each
		// generated method passes to dispatch.
		final Map<String, Method> found = new LinkedHashMap<String, Method>();
		final List<Class<?>> types = new ArrayList<Class<?>>();
		for( Class<?> current = type; current != null; current = current.getSuperclass() )
			types.add( current );
		// getMethods finds the public methods, including those of interfaces. The declared methods
		// of each superclass then add protected and package-private abstract methods.
		for( final Method method : type.getMethods() )
			collect( type, method, found );
		for( final Class<?> current : types )
		{
			for( final Method method : current.getDeclaredMethods() )
				collect( type, method, found );
		}
		return found.values().toArray( new Method[found.size()] );
	}

	private static void collect( final Class<?> type, final Method method, final Map<String, Method> found )
	{
		final int modifiers = method.getModifiers();
		// When two declarations share a key, the one that does not declare MultipleValueException
		// wins. For example, if A declares getX() with it and B declares getX() without it, B's is
		// kept, and the generated getter never rethrows.
		if( Modifier.isAbstract( modifiers ) && !Modifier.isPrivate( modifiers ) && !implemented( type, method ) )
			found.merge( method.getName() + Type.getMethodDescriptor( method ), method, ( kept, other ) -> throwsMultiple( kept ) ? other : kept );
	}

	/**
	 * Whether the method declares a MultipleValueException; where one of a getter's declarations
	 * does not, the generated getter does not throw it.
	 */
	private static boolean throwsMultiple( final Method method )
	{
		return Arrays.asList( method.getExceptionTypes() ).contains( MultipleValueException.class );
	}

	/**
	 * Whether a class of type's hierarchy, or a default method, implements method.
	 */
	private static boolean implemented( final Class<?> type, final Method method )
	{
		// Only superclasses are walked here, looking for a concrete declaration with the same name
		// and parameter types.
		for( Class<?> current = type; current != null; current = current.getSuperclass() )
		{
			try
			{
				if( !Modifier.isAbstract( current.getDeclaredMethod( method.getName(), method.getParameterTypes() ).getModifiers() ) )
					return true;
			}
			catch( final NoSuchMethodException e )
			{
				// Not declared here; look further up.
			}
		}
		try
		{
			// Catches a default body inherited from an interface, which the superclass walk cannot
			// see.
			return type.getMethod( method.getName(), method.getParameterTypes() ).isDefault();
		}
		catch( final NoSuchMethodException e )
		{
			return false;
		}
	}

	private static byte[] generate( final Class<?> type, final Method[] methods )
	{
		final String superName = Type.getInternalName( type );
		// COMPUTE_MAXS makes ASM compute the stack and local sizes, so the visitMaxs(0, 0) calls
		// below only trigger that computation.
		final ClassWriter writer = new ClassWriter( ClassWriter.COMPUTE_MAXS );
		// Public synthetic subclass named after the superclass; for example com/x/Foo becomes
		// com/x/Foo$$Generated.
		writer.visit( Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER | Opcodes.ACC_SYNTHETIC, superName + "$$Generated", null, superName, null );
		final MethodVisitor constructor = writer.visitMethod( Opcodes.ACC_PUBLIC, "<init>", "()V", null, null );
		constructor.visitCode();
		constructor.visitVarInsn( Opcodes.ALOAD, 0 );
		constructor.visitMethodInsn( Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false );
		constructor.visitInsn( Opcodes.RETURN );
		constructor.visitMaxs( 0, 0 );
		constructor.visitEnd();
		for( int index = 0; index < methods.length; index++ )
		{
			final Method method = methods[index];
			// Same name and descriptor as the abstract method, so it overrides it. No exceptions
			// are declared, which the JVM does not check, so dispatch can throw
			// MultipleValueException through it.
			final MethodVisitor code = writer.visitMethod( Opcodes.ACC_PUBLIC, method.getName(), Type.getMethodDescriptor( method ), null, null );
			code.visitCode();
			// Stack for the dispatch call: this, the method's index, then a new Object array sized
			// to the parameter count.
			code.visitVarInsn( Opcodes.ALOAD, 0 );
			code.visitLdcInsn( index );
			final Class<?>[] parameters = method.getParameterTypes();
			code.visitLdcInsn( parameters.length );
			code.visitTypeInsn( Opcodes.ANEWARRAY, "java/lang/Object" );
			// Slot 0 holds this. A long or double takes two slots, so parameters (long, int) are
			// loaded from slots 1 and 3.
			int slot = 1;
			for( int ct = 0; ct < parameters.length; ct++ )
			{
				final Type parameter = Type.getType( parameters[ct] );
				// DUP keeps the array on the stack for the next element; AASTORE consumes one
				// copy, the position and the value.
				code.visitInsn( Opcodes.DUP );
				code.visitLdcInsn( ct );
				// getOpcode maps ILOAD to the load that fits the type: ILOAD, LLOAD, FLOAD, DLOAD
				// or ALOAD.
				code.visitVarInsn( parameter.getOpcode( Opcodes.ILOAD ), slot );
				if( parameters[ct].isPrimitive() )
				{
					// A primitive is boxed through a static valueOf on the class
					// AbstractProperty.box returns, as with Integer.valueOf(I).
					final Type boxed = Type.getType( AbstractProperty.box( parameters[ct] ) );
					code.visitMethodInsn( Opcodes.INVOKESTATIC, boxed.getInternalName(), "valueOf", "(" + parameter.getDescriptor() + ")" + boxed.getDescriptor(), false );
				}
				code.visitInsn( Opcodes.AASTORE );
				slot += parameter.getSize();
			}
			code.visitMethodInsn( Opcodes.INVOKESTATIC, cDispatcher, "dispatch", cDispatchDescriptor, false );
			final Class<?> returned = method.getReturnType();
			final Type returnType = Type.getType( returned );
			// A void method drops the Object that dispatch returned.
			if( returned == void.class )
				code.visitInsn( Opcodes.POP );
			else if( returned.isPrimitive() )
			{
				// A primitive return is cast to its box and unboxed, for example with intValue();
				// dispatch gives getters a zero instead of null so that this never sees null.
				final Type boxed = Type.getType( AbstractProperty.box( returned ) );
				code.visitTypeInsn( Opcodes.CHECKCAST, boxed.getInternalName() );
				code.visitMethodInsn( Opcodes.INVOKEVIRTUAL, boxed.getInternalName(), returned.getName() + "Value", "()" + returnType.getDescriptor(), false );
			}
			else
				code.visitTypeInsn( Opcodes.CHECKCAST, returnType.getInternalName() );
			// getOpcode maps IRETURN to the matching return instruction: LRETURN, FRETURN,
			// DRETURN, ARETURN or RETURN.
			code.visitInsn( returnType.getOpcode( Opcodes.IRETURN ) );
			code.visitMaxs( 0, 0 );
			code.visitEnd();
		}
		writer.visitEnd();
		return writer.toByteArray();
	}

	/**
	 * Answers abstract method index of the generated class of self. Called by the generated code,
	 * whose getters let a MultipleValueException through where they declare it.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static Object dispatch( final Object self, final int index, final Object[] arguments ) throws MultipleValueException
	{
		// self.getClass() is the generated class; index is the position written into its bytecode
		// by generate.
		final Method method = cMethods.get( self.getClass() )[index];
		final Class<?> type = self.getClass().getSuperclass();
		final String name = method.getName();
		// Only a Mutable store answers canSet and set. On any other store canSet methods return
		// false, and setters fall through to unknownMethod.
		final boolean mutable = self instanceof IGenericPropertyStore.Mutable;
		final IGenericPropertyStore.Mutable writable = mutable ? (IGenericPropertyStore.Mutable) self : null;
		final IGenericPropertyStore readable = mutable ? null : (IGenericPropertyStore) self;
		XProperty property;
		if( arguments.length == 0 && name.startsWith( "canSet" ) )
		{
			// "canSetFontSize" becomes "FontSize"; find lowers the first letter. A canSet name
			// with no matching property goes to unknownMethod.
			property = find( type, name.substring( 6 ) );
			if( property != null )
				return mutable && writable.canSet( property );
		}
		else if( arguments.length == 0 && ( name.startsWith( "get" ) || name.startsWith( "is" ) ) )
		{
			// "isFontBold" becomes "FontBold" and "getLabel" becomes "Label"; the is prefix is
			// checked first to choose between cutting 2 and 3 characters.
			property = find( type, name.substring( name.startsWith( "is" ) ? 2 : 3 ) );
			if( property != null )
			{
				Object stored;
				try
				{
					// The store's own getDefaultValue is the fallback passed to get.
					stored = mutable ? writable.get( property, writable.getDefaultValue( property ) ) : readable.get( property, readable.getDefaultValue( property ) );
				}
				catch( final MultipleValueException e )
				{
					// Differing values read as none through a getter that declares no exception
					if( throwsMultiple( method ) )
						throw e;
					stored = null;
				}
				// For example, an unset int property with a null default returns Integer 0 here,
				// not null.
				final Object value = AbstractProperty.convert( stored, method.getReturnType() );
				return value == null && method.getReturnType().isPrimitive() ? zero( method.getReturnType() ) : value;
			}
		}
		else if( arguments.length == 1 && name.startsWith( "set" ) && mutable )
		{
			property = find( type, name.substring( 3 ) );
			if( property != null )
			{
				// A primitive argument arrives boxed and is cast to the property's value class.
				writable.set( property, property.cast( arguments[0] ) );
				return null;
			}
		}
		// Everything else ends here, including a get, is, set or canSet method whose property is
		// not found, or one with the wrong number of arguments.
		return mutable ? writable.unknownMethod( method, arguments ) : readable.unknownMethod( method, arguments );
	}

	private static XProperty<?, ?> find( final Class<?> type, final String suffix )
	{
		// Covers methods named just get, is, set or canSet.
		if( suffix.isEmpty() )
			return null;
		return XPropertyIntrospector.cInstance.getProperty( type, Character.toLowerCase( suffix.charAt( 0 ) ) + suffix.substring( 1 ) );
	}

	private static Object zero( final Class<?> type )
	{
		// Boolean and char have no numeric zero; every other primitive gets Integer 0 converted to
		// its type.
		if( type == boolean.class )
			return Boolean.FALSE;
		if( type == char.class )
			return Character.valueOf( (char) 0 );
		return AbstractProperty.convert( 0, type );
	}
}
