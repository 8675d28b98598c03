/*
 * Gathers, once at class load, the Groovy category methods and automatic delegates contributed
 * through the com.dornelix.scripting "Categories" extensions, and serves them by class through a
 * single eagerly built instance. Each "category" element names a class whose public static methods
 * are grouped under the type of their first parameter. Each "delegate" element records a delegate
 * class and property under a target class. The class loaders of all named classes are also
 * collected, each only once, and elements with other names are ignored.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.scripting.core.api.XGroovyCategoryRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroovyCategoryRegistryImpl implements XGroovyCategoryRegistry {

	private final static GroovyCategoryRegistryImpl cInstance = new GroovyCategoryRegistryImpl();

	/**
	 * @return a reference to the singleton of this class.
	 */
	public static GroovyCategoryRegistryImpl getInstance() {
		return cInstance;
	}

	/**
	 * Read-only copy of the distinct loaders, in the order their classes were first met.
	 */
	private final List<ClassLoader> loaders;
	/**
	 * Keyed by the exact first parameter type; lookups match that type only, not its subtypes.
	 */
	private final Map<Class<?>, List<Method>> categories;
	private final Map<Class<?>, List<XAutoDelegate>> delegates;

	/**
	 * Runs once, when the class loads, over every element of the com.dornelix.scripting "Categories"
	 * extensions.
	 */
	private GroovyCategoryRegistryImpl() {
		List<ClassLoader> tempLoaders = CollectionUtilities.createArrayList();
		Map<Class<?>, List<Method>> tempCategories = CollectionUtilities.createHashMap();
		Map<Class<?>, List<XAutoDelegate>> tempDelegates = CollectionUtilities.createHashMap();

		for(final Extension extension: Extension.getExtensions("com.dornelix.scripting", "Categories")) {
			for(Element element: extension.getElements()) {
				if ("category".equals(element.getName())) {
					try {
						// A failure loading the class or its methods is printed and this element
						// is skipped, leaving other elements unaffected.
						Class<?> clazz = AccessController.doPrivileged(Priv.getClassAttribute(element, "class"));
						if (!tempLoaders.contains(clazz.getClassLoader()))
							tempLoaders.add(clazz.getClassLoader());
						for(Method m: AccessController.doPrivileged(Priv.getDeclaredMethods(clazz))) {
							if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers())) {
								Class<?>[] args = m.getParameterTypes();
								// Primitive or missing first parameters are skipped, so a static
								// foo(String s, int n) is filed under String, while a static
								// bar(int n) and a static baz() are not filed.
								if (args != null && args.length > 0 && !args[0].isPrimitive()) {
									List<Method> meths = tempCategories.get(args[0]);
									if (meths == null) {
										meths = CollectionUtilities.createArrayList();
										tempCategories.put(args[0], meths);
									}
		
									meths.add(m);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();              // TODO: Do something better with this
					}
				} else if ("delegate".equals(element.getName())) {
					try {
						final Class<?> targetClazz = AccessController.doPrivileged(Priv.getClassAttribute(element, "targetClass"));
						final Class<?> delegateClazz = AccessController.doPrivileged(Priv.getClassAttribute(element, "delegateClass"));
						final String propertyName = element.getAttribute("delegateProperty");
						if (!tempLoaders.contains(targetClazz.getClassLoader()))
							tempLoaders.add(targetClazz.getClassLoader());
						if (!tempLoaders.contains(delegateClazz.getClassLoader()))
							tempLoaders.add(delegateClazz.getClassLoader());
						List<XAutoDelegate> list = tempDelegates.get(targetClazz);
						if (list == null) {
							list = CollectionUtilities.createArrayList();
							tempDelegates.put(targetClazz, list);
						}
						// Several delegates may be listed for one target, and they keep the order
						// of the extension elements.
						list.add(new XAutoDelegate() {
							public String getDelegateProperty() {
								return propertyName;
							}

							public Class<?> getDelegateClass() {
								return delegateClazz;
							}
						});
					} catch (Exception e) {
						e.printStackTrace();              // TODO: Do something better with this
					}
				}
			}
		}

		// Only the loader list is copied into an unmodifiable list; the two maps are kept as
		// built.
		loaders = CollectionUtilities.unmodifiableListCopy(tempLoaders);
		categories = tempCategories;
		delegates = tempDelegates;
	}

	public List<ClassLoader> getAllClassLoaders() {
		return loaders;
	}

	public Collection<Class<?>> getExtendedClasses() {
		return categories.keySet();
	}

	/**
	 * Classes without category methods give an empty immutable list rather than null.
	 */
	public List<Method> getExtensionMethods(Class<?> clazz) {
		List<Method> methods = categories.get(clazz);
		if (methods == null)
			methods = Collections.emptyList();
		
		return methods;
	}

	public Collection<Class<?>> getDelegatedClasses() {
		return delegates.keySet();
	}

	/**
	 * Same fallback as getExtensionMethods: an unknown target class yields an empty list.
	 */
	public List<XAutoDelegate> getDelegates(Class<?> clazz) {
		List<XAutoDelegate> result = delegates.get(clazz);
		if (result == null)
			result = Collections.emptyList();
		
		return result;
	}

}
