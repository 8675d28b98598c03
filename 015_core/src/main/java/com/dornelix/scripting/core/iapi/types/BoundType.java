/*
 * Represents a Java class together with concrete bindings for its type parameters, and derives
 * from reflection the members a script can see through it. Instances are interned by get, which
 * builds a type, stores it, and then resolves its superclass and interfaces by binding their
 * generic declarations through this type's parameter map. Each member list is computed on first
 * request and cached as an unmodifiable copy. The inherited lists merge superclass, interface and
 * declared members, and later entries replace earlier ones with the same name or signature. bind
 * turns any reflected Type into an interned BoundType, and bindAtLevel and leastCommonSuperClass
 * are built on it.
 */
package com.dornelix.scripting.core.iapi.types;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.scripting.core.api.XGroovyCategoryRegistry;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoundType {
	
	/**
	 * Cache key for get. Two keys are equal when the class and the passed binding array match
	 * element by element, so a fresh array with the same contents finds the interned type.
	 */
	private static class Key {
		 
		private final Class<?> clazz;
		private final BoundType[] bindings;
		
		public Key(final Class<?> clazz, final BoundType[] bindings) {
			this.clazz = clazz;
			this.bindings = bindings;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(bindings);
			result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Key other = (Key) obj;
			if (!Arrays.equals(bindings, other.bindings))
				return false;
			if (clazz == null) {
				if (other.clazz != null)
					return false;
			} else if (!clazz.equals(other.clazz))
				return false;
			return true;
		}
	}
	
	/**
	 * Interned types keyed by the class and the bindings exactly as passed. A class fetched with
	 * no bindings and the same class fetched with its default bindings spelled out are stored
	 * under separate keys.
	 */
	private static Map<Key, BoundType> cGlobalMap = CollectionUtilities.createHashMap();
	
	/**
	 * The new type is stored before resolve runs, because resolving binds the supertypes and those
	 * bindings can lead back here with the same key. For example, String implements
	 * Comparable<String>, so resolving String asks get for String again and must find the entry
	 * rather than recurse without end. The lock is reentrant, so these nested calls from the same
	 * thread go ahead.
	 */
	public static synchronized BoundType get(final Class<?> clazz, final BoundType...bindings) {
		final Key key = new Key(clazz, bindings);
		BoundType type = cGlobalMap.get(key);
		if (type == null) {
			type = new BoundType(clazz, bindings);
			cGlobalMap.put(key, type);
			type.resolve();
		}
		return type;
	}
	/**
	 * Obtains the array class by creating a zero-length array of the component class, so String
	 * gives String[]. The result has no bindings.
	 */
	public static synchronized BoundType getArrayType(final Class<?> clazz) {
		return get(Array.newInstance(clazz, 0).getClass());
	}
	
	private final Class<?> clazz;
	/**
	 * Maps each type parameter of clazz to its bound type. The constructor fills one entry per
	 * declared parameter.
	 */
	private final Map<TypeVariable<?>, BoundType> bindings;
	/**
	 * Set by resolve. It is null for Object, interfaces and primitives, whose generic superclass
	 * is null.
	 */
	private transient BoundType superclazz;
	private transient List<BoundType> interfaces;
	/**
	 * These lists start null and are computed once by their getters, then held as unmodifiable
	 * copies.
	 */
	private transient List<BoundMethod> declaredPublicInstanceMethods;
	private transient List<BoundMethod> allPublicInstanceMethods;
	private transient List<BoundProperty> declaredProperties;
	private transient List<BoundProperty> allProperties;
	private transient List<BoundVariable> staticPublicVariables;
	private transient List<BoundMethod> staticPublicMethods;
	
	
	/**
	 * For subclasses that add members of their own; such a type is not interned, and the
	 * subclass calls resolve once constructed.
	 */
	protected BoundType(final Class<?> clazz, final BoundType...bindings) {
		this.clazz = clazz;
		this.bindings = CollectionUtilities.createHashMap();
		BoundType[] completeBindings = bindings;
		// Missing trailing bindings default to the first declared bound of each parameter. That
		// bound is bound through this type's map while the map is still empty, so a parameter that
		// refers to another parameter resolves to Object. For example, get(Enum.class) binds E
		// extends Enum<E> to Enum<Object>.
		if (clazz.getTypeParameters().length != bindings.length) {
			completeBindings = new BoundType[clazz.getTypeParameters().length];
			System.arraycopy(bindings, 0, completeBindings, 0, bindings.length);
			for (int i = bindings.length; i < completeBindings.length; i++) {
				completeBindings[i] = bind(clazz.getTypeParameters()[i].getBounds()[0]);
			}
		}
		for (int i = 0; i < completeBindings.length; i++) {
			this.bindings.put(clazz.getTypeParameters()[i], completeBindings[i]);
		}
	}

	/**
	 * Must run once after construction and before any member query, because getAllProperties,
	 * getAllPublicInstanceMethods and bindAtLevel read superclazz and interfaces. The interfaces
	 * are bound in declaration order.
	 */
	protected void resolve() {
		this.superclazz = bind(clazz.getGenericSuperclass());
		final BoundType[] ifaces = new BoundType[clazz.getGenericInterfaces().length];
		for (int i = 0; i < ifaces.length; i++) {
			ifaces[i] = this.bind(clazz.getGenericInterfaces()[i]);
		}
		this.interfaces = CollectionUtilities.unmodifiableListCopy(Arrays.asList(ifaces));
	}
	
	/**
	 * Returns the properties declared directly by this class: its public
	 * instance fields and the properties derived from its public getter,
	 * boolean "is" and setter methods.
	 */
	public List<BoundProperty> getDeclaredProperties() {
		// Public instance fields come first. Then each sorted declared method is tested as a
		// getter, a boolean is-getter and a setter, and gatheredProperties lets only the first
		// accessor met for a name create that property.
		if (declaredProperties == null) {
			final List<BoundProperty> list = CollectionUtilities.createArrayList();
			for (final Field field : clazz.getDeclaredFields()) {
				if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
					list.add(new BoundPropertyDirect(this, field));
				}
			}
			final Set<String> gatheredProperties = CollectionUtilities.createHashSet();
			for (final BoundMethod method : getDeclaredPublicInstanceMethods()) {
				final String methodName = method.getName();
				if (methodName.startsWith("get") && method.getParameterTypes().size() == 0 && methodName.length() > "get".length()) {
					// Lowercases the first letter after the prefix and keeps the rest from index
					// 4, so getFooBar gives fooBar and getX gives x.
					final String propertyName = Character.toLowerCase(methodName.charAt("get".length()))
							+ methodName.substring("getx".length());
					if (!gatheredProperties.contains(propertyName)) {
						final String setter = "set" + methodName.substring("get".length());
						BoundProperty.Access access = BoundProperty.Access.ro;
						// The setter may be inherited, since all public instance methods are
						// searched, but its single parameter must equal the getter's return type
						// exactly. getName plus setName(String) gives a read-write property;
						// getName alone gives a read-only one.
						for (final BoundMethod writer : getAllPublicInstanceMethods()) {
							if (writer.getName().equals(setter) 
									&& writer.getParameterTypes().size() == 1
									&& writer.getParameterTypes().get(0).equals(method.getReturnType())) {
								access = BoundProperty.Access.rw;
								break;
							}
						}
						gatheredProperties.add(propertyName);
						list.add(new BoundPropertySynthetic(this, propertyName, method.getReturnType(), access, method.getDocumentation(), method.isDeprecated()));
					}
				}
				// Only a primitive boolean return qualifies; a method returning Boolean is not
				// treated as an is-getter.
				if (methodName.startsWith("is") && method.getParameterTypes().size() == 0 && methodName.length() > "is".length() && method.getReturnType().getBaseClass() == Boolean.TYPE) {
					final String propertyName = Character.toLowerCase(methodName.charAt("is".length()))
							+ methodName.substring("isx".length());
					if (!gatheredProperties.contains(propertyName)) {
						final String setter = "set" + methodName.substring("is".length());
						BoundProperty.Access access = BoundProperty.Access.ro;
						for (final BoundMethod writer : getAllPublicInstanceMethods()) {
							if (writer.getName().equals(setter) 
									&& writer.getParameterTypes().size() == 1
									&& writer.getParameterTypes().get(0).equals(method.getReturnType())) {
								access = BoundProperty.Access.rw;
								break;
							}
						}
						gatheredProperties.add(propertyName);
						list.add(new BoundPropertySynthetic(this, propertyName, method.getReturnType(), access, method.getDocumentation(), method.isDeprecated()));
					}
				}
				if (methodName.startsWith("set") && method.getParameterTypes().size() == 1 && methodName.length() > "set".length()) {
					final String propertyName = Character.toLowerCase(methodName.charAt("set".length()))
							+ methodName.substring("setx".length());
					if (!gatheredProperties.contains(propertyName)) {
						final String getter = "get" + methodName.substring("set".length());
						final String iser = "is" + methodName.substring("set".length());
						BoundProperty.Access access = BoundProperty.Access.wo;
						String documentation = method.getDocumentation();
						// A setter met before its reader still looks for a get or is method that
						// returns its parameter type. If one is found, the property becomes
						// read-write and takes the reader's documentation instead of the setter's.
						for (final BoundMethod reader : getAllPublicInstanceMethods()) {
							if ((reader.getName().equals(getter) || reader.getName().equals(iser))
									&& reader.getParameterTypes().size() == 0 
									&& reader.getReturnType().equals(method.getParameterTypes().get(0))) {
								access = BoundProperty.Access.rw;
								documentation = reader.getDocumentation();
								break;
							}
						}
						gatheredProperties.add(propertyName);
						list.add(new BoundPropertySynthetic(this, propertyName, method.getParameterTypes().get(0), access, documentation, method.isDeprecated()));
					}
				}
			}
			Collections.sort(list);
			
			this.declaredProperties = CollectionUtilities.unmodifiableListCopy(list);
		}
		return this.declaredProperties;
	}
	
	public List<BoundProperty> getAllProperties() {
		if (allProperties == null) {
			final List<BoundProperty> list = CollectionUtilities.createArrayList();
			// Superclass members are added first, then interface members, then declared ones, so
			// later entries come from more specific sources.
			if (superclazz != null) { 
				list.addAll(superclazz.getAllProperties());
			}
			for (final BoundType iface : interfaces) {
				list.addAll(iface.getAllProperties());
			}
			list.addAll(getDeclaredProperties());
			// Scanning backwards, each entry removes every earlier entry with the same name, so
			// the last-added one survives. The i-- keeps i on the same entry after a lower index
			// is removed. For example, [a(super), b, a(declared)] becomes [b, a(declared)] before
			// sorting.
			for (int i = list.size() - 1; i >= 0; i--) {
				final BoundProperty last = list.get(i);
				for (int j = i - 1; j >= 0; j--) {
					if (last.getName().equals(list.get(j).getName())) {
						list.remove(j);
						i--;
					}
				}
			}
			Collections.sort(list);
			this.allProperties = CollectionUtilities.unmodifiableListCopy(list);
		}
		return this.allProperties;
	}
	
	public List<BoundMethod> getDeclaredPublicInstanceMethods() {
		if (declaredPublicInstanceMethods == null) {
			final List<BoundMethod> list = CollectionUtilities.createArrayList();
			// getDeclaredMethods does not return inherited methods. Synthetic, static and
			// non-public methods are skipped here.
			for (final Method method : clazz.getDeclaredMethods()) {
				if (!method.isSynthetic() && Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
					list.add(new BoundMethodDirect(this, method));
				}
			}
			// Extension methods from the category registry take the receiver as their first
			// parameter, which is left out of the bound parameter list.
			for (final Method syntheticExtensionMethod : XGroovyCategoryRegistry.cInstance.getExtensionMethods(clazz)) {
				final List<BoundType> parameterTypes = CollectionUtilities.createArrayList(syntheticExtensionMethod.getParameterTypes().length - 1);
				final Type[] types = syntheticExtensionMethod.getGenericParameterTypes();
				BoundType syntheticExtensionClass = this;
				// When the receiver parameter is declared generic, a separate, non-interned and
				// unresolved BoundType maps the extension method's type variables to this type's
				// bindings at the same positions. So for a receiver List<T> on List<String>, the
				// parameters and return type bind T to String. Otherwise this type binds them
				// directly, and variables it does not know become Object.
				if (types[0] instanceof ParameterizedType) {
					syntheticExtensionClass = new BoundType(clazz);
					final Type[] methodBindings = ((ParameterizedType)types[0]).getActualTypeArguments();
					for (int i = 0; i < methodBindings.length; i++) {
						if (methodBindings[i] instanceof TypeVariable) {
							syntheticExtensionClass.bindings.put((TypeVariable<?>)methodBindings[i], this.bindings.get(clazz.getTypeParameters()[i]));
						}
					}
				}
				for (int i = 1; i < types.length; i++) {
					parameterTypes.add(syntheticExtensionClass.bind(types[i]));
				}
				list.add(new BoundMethodSynthetic(this, 
						syntheticExtensionMethod.getName(), 
						parameterTypes,
						ScriptingAnnotationUtil.getParameterNames(syntheticExtensionMethod),
						null,
						syntheticExtensionClass.bind(syntheticExtensionMethod.getGenericReturnType()),
						ScriptingAnnotationUtil.getDocumentation(syntheticExtensionMethod, this),
						false,
						syntheticExtensionMethod.isAnnotationPresent(Deprecated.class)));
			}
			// The subclass hook runs before sorting, so the methods it adds are ordered and cached
			// with the rest.
			addDynamicPublicInstanceMethods(list);
			Collections.sort(list);
			this.declaredPublicInstanceMethods = CollectionUtilities.unmodifiableListCopy(list);
		}
		return this.declaredPublicInstanceMethods;
	}
	
	/**
	 * Lets a subclass add instance methods that reflection cannot see, such as those a script
	 * declares; they count as declared by this type.
	 */
	protected void addDynamicPublicInstanceMethods(final List<BoundMethod> toList) {
	}
	
	public List<BoundVariable> getPublicStaticVariables() {
		if (staticPublicVariables == null) {
			final List<BoundVariable> list = CollectionUtilities.createArrayList();
			for (final Field field : clazz.getDeclaredFields()) {
				if (Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
					// Uses the raw field type, so a generic static field gets its class's default
					// bindings rather than its declared type arguments.
					list.add(new BoundVariable(this, field.getName(), BoundType.get(field.getType()), true));
				}
			}
			Collections.sort(list);
			staticPublicVariables = CollectionUtilities.unmodifiableListCopy(list);
		}
		return staticPublicVariables;
	}
	
	public List<BoundMethod> getPublicStaticMethods() {
		if (staticPublicMethods == null) {
			final List<BoundMethod> list = CollectionUtilities.createArrayList();
			// Lists only the static methods declared on this class; inherited and extension
			// statics are not included.
			for (final Method method : clazz.getDeclaredMethods()) {
				if (!method.isSynthetic() && Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
					list.add(new BoundMethodDirect(this, method));
				}
			}
			Collections.sort(list);
			staticPublicMethods = CollectionUtilities.unmodifiableListCopy(list);
		}
		return staticPublicMethods;
	}
	
	public List<BoundMethod> getAllPublicInstanceMethods() {
		if (allPublicInstanceMethods == null) {
			final List<BoundMethod> list = CollectionUtilities.createArrayList();
			if (superclazz != null) { 
				list.addAll(superclazz.getAllPublicInstanceMethods());
			}
			for (final BoundType iface : interfaces) {
				list.addAll(iface.getAllPublicInstanceMethods());
			}
			list.addAll(getDeclaredPublicInstanceMethods());
			// The same backward pass as for properties, keyed by isSameSignature, so a method
			// declared lower in the hierarchy replaces the inherited entry with the same
			// signature.
			for (int i = list.size() - 1; i >= 0; i--) {
				final BoundMethod last = list.get(i);
				for (int j = i - 1; j >= 0; j--) {
					if (last.isSameSignature(list.get(j))) {
						list.remove(j);
						i--;
					}
				}
			}
			Collections.sort(list);
			this.allPublicInstanceMethods = CollectionUtilities.unmodifiableListCopy(list);
		}
		return this.allPublicInstanceMethods;
	}
	
	public BoundMethod findMethod(String name, BoundType...actualTypes) {
		for (BoundMethod method : getAllPublicInstanceMethods()) {
			// Parameter types must equal actualTypes exactly, class and bindings alike, with no
			// widening or subtype matching. Returns null when nothing matches.
			if (method.getName().equals(name) && method.getParameterTypes().equals(Arrays.asList(actualTypes))) {
				return method;
			}
		}
		return null;
	}
	
	public BoundProperty findProperty(String name) {
		for (BoundProperty property : this.getAllProperties()) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}
	
	
	
	public BoundType getSuperClass() {
		return superclazz;
	}

	public List<BoundType> getInterfaces() {
		return interfaces;
	}
	
	public Class<?> getBaseClass() {
		return clazz;
	}
	
	/**
	 * Identity is the class plus the completed binding map, so types built from different binding
	 * arrays that complete to the same map are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((bindings == null) ? 0 : bindings.hashCode());
		result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class is compared, so an instance of a subclass is never equal to a plain
		// BoundType.
		if (getClass() != obj.getClass())
			return false;
		final BoundType other = (BoundType) obj;
		if (bindings == null) {
			if (other.bindings != null)
				return false;
		} else if (!bindings.equals(other.bindings))
			return false;
		if (clazz == null) {
			if (other.clazz != null)
				return false;
		} else if (!clazz.equals(other.clazz))
			return false;
		return true;
	}


	/**
	 * Gives what the supertype's parameter at bindingIndex is bound to, as seen from this type.
	 * For ArrayList<String>, bindAtLevel(List.class, 0) reaches List<String> through the
	 * interfaces and returns String.
	 */
	public BoundType bindAtLevel(final Class<?> supertype, final int bindingIndex) {
		return bindAtLevel(supertype.getTypeParameters()[bindingIndex], supertype);
	}

	/**
	 * An interface target is searched through the first declared interface that equals or extends
	 * it. If the target is a class, or no interface matches, the search climbs to the superclass,
	 * and it returns null past the top of the chain.
	 */
	public BoundType bindAtLevel(final Type childType, final Class<?> supertype) {
		if (supertype == clazz) {
			return bind(childType);
		} else if (supertype.isInterface()) {
			for (final BoundType iface : getInterfaces()) {
				if (supertype.isAssignableFrom(iface.getBaseClass())) {
					return iface.bindAtLevel(childType, supertype); 
				}
			}
		}
		if (getSuperClass() == null) {
			return null;
		} else {
			return getSuperClass().bindAtLevel(childType, supertype);
		}
	}
	
	
	/**
	 * A type variable missing from this type's map, such as one declared by a method, becomes
	 * Object. A parameterized type has each argument bound recursively before its raw class is
	 * interned with them.
	 */
	public BoundType bind(final Type childType) {
		if (childType == null) {
			return null;
		} else if (childType instanceof Class) {
			return BoundType.get((Class<?>)childType);
		} else if (childType instanceof TypeVariable) {
			final BoundType v = bindings.get(childType);
			if (v == null) {
				return BoundType.get(Object.class);
			} else {
				return v;
			}
		} else if (childType instanceof ParameterizedType) {
			final ParameterizedType pt = (ParameterizedType)childType;
			final Type[] types = pt.getActualTypeArguments();
			final BoundType[] boundTypes = new BoundType[types.length];

			for (int i = 0; i < types.length; i++) {
				boundTypes[i] = bind(types[i]);
			}
			
			final Type raw = pt.getRawType();
			final Class<?> clazz;
			if (raw instanceof TypeVariable<?>) {
				final BoundType bt = bindings.get(raw);
				if (bt != null) {
					clazz = bt.clazz;
				} else {
					clazz = Object.class;
				}
			} else if (raw instanceof Class<?>) {
				clazz = (Class<?>) raw;
			} else {
				throw new RuntimeException("Whaddup? " + raw); 
			}
			return BoundType.get(clazz, boundTypes);
		} else if (childType instanceof WildcardType) {
			final WildcardType wt = (WildcardType)childType;
			return bind(wt.getUpperBounds()[0]);
		} else if (childType instanceof GenericArrayType) {
			// The component is bound and only its base class is kept, so T[] with T bound to
			// List<String> gives List[] with no bindings.
			return BoundType.getArrayType(bind(((GenericArrayType)childType).getGenericComponentType()).getBaseClass());
		} else {
			return BoundType.get(Object.class);
		}
	}
	
	
	@Override
	public String toString() {
		// Parameters are written in declaration order, for example java.util.Map<java.lang.String,
		// java.lang.Integer>. A type with no bindings prints only the class name.
		final StringBuilder sb = new StringBuilder();
		sb.append(clazz.getName());
		if (bindings.size() > 0) {
			sb.append("<");
			boolean first = true;
			for (final TypeVariable<?> typeParameter : clazz.getTypeParameters()) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(bindings.get(typeParameter).toString());
				first = false;
			}
			sb.append(">");
		}
		return sb.toString();
	}
	
	/**
	 * Joins enclosing class names with dots, giving Map.Entry rather than Entry.
	 */
	private String getSimpleName(final Class<?> clazz) {
		if (clazz.getEnclosingClass() != null) {
			return getSimpleName(clazz.getEnclosingClass()) + "." + clazz.getSimpleName();
		} else {
			return clazz.getSimpleName();
		}
	}
	
	public String getSimpleName() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getSimpleName(clazz));
		if (bindings.size() > 0) {
			sb.append("<");
			boolean first = true;
			for (final TypeVariable<?> typeParameter : clazz.getTypeParameters()) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(bindings.get(typeParameter).getSimpleName());
				first = false;
			}
			sb.append(">");
		}
		return sb.toString();
	}
	
	public String getSimpleNameHTML() {
		// Escapes the angle brackets so the name can be embedded in HTML text.
		return getSimpleName().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * Returns the closest type to this that represents both this type and the
	 * other given type.
	 */
	public BoundType leastCommonSuperClass(BoundType other) {
		// A primitive argument is boxed first so that its wrapper's class chain can be walked.
		if (other.getBaseClass().isPrimitive()) {
			other = BoundType.get(ObjectUtilities.getWrapperClass(other.getBaseClass()));
		}
		// Climbs this type's superclass chain to the first class that the other's base class can
		// be assigned to, then finds that same class in the other's superclass chain to read its
		// bindings there. Interfaces are not searched, so if no class is found on both chains the
		// result is Object. Integer with Long gives Number.
		for (BoundType common = this; common != null; common = common.getSuperClass()) {
			if (common.getBaseClass().isAssignableFrom(other.getBaseClass())) {
				for (BoundType type = other; type != null; type = type.getSuperClass()) {
					if (common.getBaseClass().equals(type.getBaseClass())) {
						final BoundType[] bindings = new BoundType[common.getBaseClass().getTypeParameters().length];
						int bindingIndex = 0;
						for (final TypeVariable<?> typeVar : common.getBaseClass().getTypeParameters()) {
							// Each parameter's common type is computed recursively from the two
							// sides' bindings. When those bindings are this type and the other
							// themselves, as with a self-referential parameter, the raw class is
							// returned to end the recursion.
							final BoundType mine = common.bind(typeVar);
							final BoundType theirs = type.bind(typeVar);
							if (mine.equals(this) && theirs.equals(other)) {
								return BoundType.get(common.getBaseClass());
							}
							bindings[bindingIndex++] = mine.leastCommonSuperClass(theirs);
						}
						return BoundType.get(common.getBaseClass(), bindings);
					}
				}
			}
		}
		return BoundType.get(Object.class);
	}
	
	
	
}
