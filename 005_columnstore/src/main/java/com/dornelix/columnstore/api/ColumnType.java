/*
 * Maps each kind of column value to the name of a getter method and to a primitive class and an
 * object class for its values, and can find a kind again from its object class.
 */
package com.dornelix.columnstore.api;

public enum ColumnType
{
	Date("get", SimpleDate.class, SimpleDate.class),
 	Integer("getInt", int.class, Integer.class),
 	Double("getDouble", double.class, Double.class),
 	String("getString", String.class, String.class),
 	Boolean("getBoolean", Boolean.class, Boolean.class),
	DateTime("get", SimpleDateTime.class, SimpleDateTime.class);
	
	Class<?> primitiveClass;
	Class<?> objectClass;
	String valueGetter;

	ColumnType(String valueGetter, Class<?> primitiveClass, Class<?> objectClass) 
	{
		this.valueGetter = valueGetter;
		this.primitiveClass = primitiveClass;
		this.objectClass = objectClass;
	}
	
	public String getValueGetter()
	{
		return valueGetter;
	}
	
	public Class<?> getPrimitiveClass()
	{
		return primitiveClass;
	}
	
	public Class<?> getObjectClass()
	{
		return objectClass;
	}
	
	/**
	 * Walks values() in declaration order and returns the first kind whose object class equals
	 * clazz, or null if none does; Date and DateTime stay apart because their classes differ.
	 */
	public static ColumnType findByObjectClass(Class<?> clazz)
	{
		for (ColumnType type: values() )
			if (type.getObjectClass().equals(clazz))
				return type;
		return null;
		
	}
}
