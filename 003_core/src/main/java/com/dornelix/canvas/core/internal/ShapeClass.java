package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.XShapeTypeRegistry.XShapeTypeClass;

import java.util.Objects;

/**
 * A group of shape types as plugin.xml declares it (a "shape-class" element with id and label).
 * Two classes with the same id are equal, so the registry gathers every declaration of one id
 * into one list.
 */
public class ShapeClass implements XShapeTypeClass
{
	private final String id;
	private final String label;

	public ShapeClass( final String id, final String label )
	{
		this.id = id;
		this.label = label;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The declared label, else the id.
	 */
	public String getLabel()
	{
		return label != null ? label : id;
	}

	@Override
	public boolean equals( final Object o )
	{
		return o instanceof ShapeClass && Objects.equals( id, ( (ShapeClass) o ).id );
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode( id );
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
