package com.dornelix.columnstore.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.Map;

/**
 * Generates qualifier statements for filters in a query.
 * 
 */
public abstract class AbstractQueryGenerator implements QualifierGenerator
{
	/**
	 * The list index of each helper is the number in its generated name.
	 */
	List<String> functions = CollectionUtilities.createArrayList();
	Map<String,String> functionNames = CollectionUtilities.createHashMap();

	/**
	 * The query qualifier will need to generate small helper methods that can go
	 * into the generated runner class.
	 * 
	 * @param type The return type of the function
	 * @param code The parameter list and body of the function
	 * @return The name of the generated function
	 */
	public final String defineFunction(String type, String code)
	{
		// Identical type and code reuse one helper. With two helpers already defined, a new one is
		// named f2.
		String key = type + "|" + code;
		String name = functionNames.get(key);
		if (name == null)
		{
			name = "f" + functions.size();
			functions.add("private " + type + " " + name + code);
			functionNames.put(key, name);
		}
		return name;
	}
}
