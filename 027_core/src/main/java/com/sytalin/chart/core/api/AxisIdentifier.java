package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.Collection;
import java.util.List;

/**
 * A class to identify an individual axis.  Axes are named by an axis enumeration, and index.
 */
public final class AxisIdentifier implements IXMLable
{
	/**
	 * The possible enumerated axes, for charts up to three dimensions.
	 */
	public enum Axis
	{
		/**
		 * The X axis
		 */
		xAxis(Messages.getString("AxisIdentifier_XAxis")), //$NON-NLS-1$
		
		/**
		 * The Y axis
		 */
		yAxis(Messages.getString("AxisIdentifier_YAxis")), //$NON-NLS-1$
		
		/**
		 * The Z axis
		 */
		zAxis(Messages.getString("AxisIdentifier_ZAxis")); //$NON-NLS-1$

		/**
		 * Holds the localized label, so toString output varies with the locale and is not a stable
		 * key for storage or lookup.
		 */
		private String stringRepresentation;

		private Axis(String stringRep)
		{
			stringRepresentation = stringRep;
		}

		/**
		 * Gets the string representation of the Axis enumerated type.
		 * @return the String representation of the Axis enumerated type.
		 */
		@Override
		public String toString()
		{
			return stringRepresentation;
		}
	}
	
	/**
	 * The XAxis identifier
	 */
	public static AxisIdentifier cXAxis = new AxisIdentifier(Axis.xAxis);

	/**
	 * The YAxis identifier
	 */
	public static AxisIdentifier cYAxis = new AxisIdentifier(Axis.yAxis);

	/**
	 * The ZAxis identifier
	 */
	public static AxisIdentifier cZAxis = new AxisIdentifier(Axis.zAxis);
	
	/**
	 * Retrieves the YAxis at the indicated index.
	 * @param index The desired index of the axis
	 * @return the YAxis at the indicated index.
	 */
	public static AxisIdentifier getYAxis(int index)
	{
		// Builds a new instance on every call, so compare results with equals or matches, never
		// with ==.
		return new AxisIdentifier(Axis.yAxis, index);
	}
	
	/**
	 * Retrieves the total number of specified axes from a collection of axis identifiers.
	 * @param axisIdentifiers The identifiers to search through
	 * @param axis The axis to count
	 * @return the total number of specified axes.
	 */
	/**
	 * Y axes per side: indexes 0 to 4 are on the left, 5 to 9 on the right.
	 */
	private static final int cYAxesPerSide = 5;

	/**
	 * The fixed name scripts use for a Y axis: index 0 is "Left 1", 4 "Left 5", 5 "Right 1" and 9
	 * "Right 5".
	 */
	public static String getYAxisName(int index)
	{
		return index < cYAxesPerSide ? "Left " + (index + 1) : "Right " + (index - cYAxesPerSide + 1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The index of a Y axis name of {@link #getYAxisName(int)}, any case and spacing around the
	 * number; -1 for anything else.
	 */
	public static int getYAxisIndex(String name)
	{
		if (name != null)
		{
			String[] words = name.trim().split("\\s+"); //$NON-NLS-1$
			if (words.length == 2 && words[1].matches("[1-5]")) //$NON-NLS-1$
			{
				int number = Integer.parseInt(words[1]);
				if (words[0].equalsIgnoreCase("Left")) //$NON-NLS-1$
					return number - 1;
				if (words[0].equalsIgnoreCase("Right")) //$NON-NLS-1$
					return number - 1 + cYAxesPerSide;
			}
		}
		return -1;
	}

	public static int count(Collection<AxisIdentifier> axisIdentifiers, Axis axis)
	{
		// An empty collection gives 0. A null element throws NullPointerException when its axis is
		// read.
		int count = 0;

		for (AxisIdentifier ident : axisIdentifiers)
		{
			if (ident.getAxis() == axis)
				count++;
		}
		
		return count;
	}

	/**
	 * Retrieves a collection of all axes of the specified type from the collection provided.
	 * @param axisIdentifiers The collection to search through
	 * @param axis The axis to find
	 * @return a collection of all axes of the specified type from the collection provided.
	 */
	public static Collection<AxisIdentifier> getAxes(Collection<AxisIdentifier> axisIdentifiers, final Axis axis)
	{
		// Only the axis type is compared and the index is ignored, so every Y axis is returned
		// whatever its index.
		return CollectionUtilities.filter(axisIdentifiers, new Filter<AxisIdentifier>()
		{
			//returns true if the axis is on the desired axis
			@Override
			public boolean accept(AxisIdentifier object)
			{
				if (object.getAxis() == axis)
					return true;
				else
					return false;
			}
		});
	}

	//the singular axis identifier
	private Axis dimensionId;
	
	//the index of the axis.
	private int index;
	
	/**
	 * Creates an uninitialised AxisIdentifier, for use by the XML serialiser.
	 */
	public AxisIdentifier()
	{
	}
	
	/**
	 * Creates a new AxisIdentifier that identifies the specified axis at index 0.
	 * @param dimensionId The desired axis type
	 */
	public AxisIdentifier(Axis dimensionId)
	{
		// Index 0 is the primary axis of each type, which is what the cXAxis, cYAxis and cZAxis
		// constants use.
		this(dimensionId, 0);
	}
	
	/**
	 * Creates a new AxisIdentifier that identifies the specified axis at this index.
	 * @param dimensionId The desired axis type
	 * @param index The desired index
	 */
	public AxisIdentifier(Axis dimensionId, int index)
	{
		this.dimensionId = dimensionId;
		this.index = index;
	}
	
	/**
	 * Retrieves the index of this axis.
	 * @return the index of this axis.
	 */
	public int getIndex()
	{
		return index;
	}
	
	/**
	 * Retrieves the axis type for this AxisIdentifier
	 * @return the axis type for this AxisIdentifier
	 */
	public Axis getAxis()
	{
		return dimensionId;
	}

	/**
	 * A hash code based upon the axis type and index.
	 */
	@Override
	public int hashCode()
	{
		// Must stay consistent with equals, so it uses the same two fields. For example, a null
		// axis with index 2 gives 31 * 31 + 2 = 963.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dimensionId == null) ? 0 : dimensionId.hashCode());
		result = prime * result + index;
		return result;
	}

	/**
	 * Two identifiers are equal if they are of the same class and have the same axis type and index.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this check behaves the same as instanceof apart from null.
		if (getClass() != obj.getClass())
			return false;
		final AxisIdentifier other = (AxisIdentifier) obj;
		// Two identifiers created with no arguments, both with a null axis, are equal when their
		// indices match.
		if (dimensionId == null)
		{
			if (other.dimensionId != null)
				return false;
		}
		else if (!dimensionId.equals(other.dimensionId))
			return false;
		if (index != other.index)
			return false;
		return true;
	}
	
	/**
	 * Tests whether the provided AxisIdentifier has the same axis type and index as this one.
	 * @param axisID The AxisIdentifier to test.
	 * @return true if the value of the provided ID matches the value of this ID.  False otherwise.
	 */
	public boolean matches(AxisIdentifier axisID)
	{
		// Same rule as equals but with no class or null check, so a null argument throws
		// NullPointerException.
		if (dimensionId == axisID.getAxis() && index == axisID.getIndex())
			return true;
		else 
			return false;
	}

	/**
	 * Deprecated tag holding the Axis ordinal. Reordering the enum constants would change what
	 * stored values mean.
	 */
	private static final XMLTag sDimensionTag = new XMLIntegerTag("dimension").deprecate(); //$NON-NLS-1$
	private static final XMLTag sAxisTag = new XMLEnumTag("axis", Axis.class); //$NON-NLS-1$
	private static final XMLTag sIndexTag = new XMLIntegerTag("index"); //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(sAxisTag);
		tags.add(sIndexTag);
		// Still listed so that documents carrying the old dimension tag can be read. Its value is
		// never written, and getXMLTagValue rejects it.
		tags.add(sDimensionTag);

		return tags;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getXMLTagValue(XMLTag tag)
	{
		// The index is returned boxed as Integer, matching the Integer cast in setXMLTagValue.
		if (tag == sAxisTag)
			return this.dimensionId;
		else if (tag == sIndexTag)
			return index;
		else 
			throw new InvalidTagException(this, tag);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		// A value of the wrong type throws ClassCastException. A null index value throws
		// NullPointerException on unboxing.
		if (tag == sAxisTag)
			dimensionId = (Axis)value;
		else if (tag == sIndexTag)
			index = (Integer)value;
		else if (tag == sDimensionTag)
			dimensionId = Axis.values()[(Integer)value];
		else 
			throw new InvalidTagException(this, tag);
	}
	
	/**
	 * A string representation for debugging only.
	 */
	@Override
	public String toString()
	{
		// The axis is printed through its localized toString.
		return Printf.format("Index: {0} Axis: {1}", index, dimensionId); //$NON-NLS-1$
	}
}
