/*
 * Looks up documentation text and argument names for reflected fields and methods. It reads one
 * JSON resource per declaring class under /docs/ and caches the parsed result for each class.
 * Methods are keyed by name plus canonical parameter types, and fields by their bare name.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.List;
import java.util.Map;

public class APIDocRegistry {

	private static final String cAPIRoot = "/docs/";
	private static final String cFileSuffix = ".json";
	private static APIDocRegistry cInstance;

	private Map<Class<?>, ClassDocumentation> map = CollectionUtilities.createHashMap();

	public static APIDocRegistry getInstance() {
		if (cInstance == null) {
			cInstance = new APIDocRegistry();
		}

		return cInstance;
	}

	public String getDocumentation(Field field) {
		return lookup(field.getDeclaringClass()).getDocumentation(field.getName());
	}

	public String getDocumentation(Method method) {
		return lookup(method.getDeclaringClass()).getDocumentation(getKey(method));
	}

	/**
	 * When the class has no entry for the method, generated names sized to the parameter count are
	 * returned instead, so two parameters give [arg0, arg1].
	 */
	public List<String> getArgumentNames(Method method) {
		List<String> names = lookup(method.getDeclaringClass()).getArgumentNames(getKey(method));
		if (names == null) {
			final int count = method.getParameterTypes().length;
			return new AbstractList<String>() {
				public String get(int index) {
					return "arg" + index;
				};

				public int size() {
					return count;
				};
			};
		}

		return names;
	}

	/**
	 * Builds the JSON key, so foo(String, int[]) becomes "foo(java.lang.String, int[])".
	 */
	private String getKey(Method method) {
		StringBuffer buff = new StringBuffer();
		buff.append(method.getName()).append('(');
		boolean first = true;
		for (Class<?> type : method.getParameterTypes()) {
			if (!first) {
				buff.append(", ");
			}
			first = false;
			buff.append(type.getCanonicalName());
		}
		return buff.append(')').toString();
	}

	private ClassDocumentation lookup(Class<?> clazz) {
		ClassDocumentation doc = map.get(clazz);

		if (doc == null) {
			// '$' maps to '.', so com.x.Outer$Inner reads /docs/com/x/Outer.Inner.json.
			String path = cAPIRoot + clazz.getName().replace('.', '/').replace('$', '.') + cFileSuffix;
			InputStream stream = getClass().getResourceAsStream(path);
			// Classes without a resource cache cNoDocs too, so their lookup is not repeated.
			map.put(clazz, doc = ClassDocumentation.getDocs(stream));
		}

		return doc;
	}

}
