package com.dornelix.general.data.core.api.qualifier;

import com.dornelix.general.data.core.api.DataType;

import java.util.Optional;

/**
 * A comparison operator of a field comparator term: a name to find it by, a label shown to the
 * user, the number of operands it takes (the field included) and, when it only applies to one
 * type of field, that type.
 */
public class QualifierComparator
{
	private final String name;
	private final String label;
	private final int operandCount;
	private final DataType expectedType;

	/**
	 * A comparator for fields of every type.
	 */
	public QualifierComparator( final String name, final String label, final int operandCount )
	{
		this( name, label, operandCount, null );
	}

	public QualifierComparator( final String name, final String label, final int operandCount, final DataType expectedType )
	{
		this.name = name;
		this.label = label;
		this.operandCount = operandCount;
		this.expectedType = expectedType;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public int getOperandCount()
	{
		return operandCount;
	}

	/**
	 * The only type of field it applies to; empty when it applies to all.
	 */
	public Optional<DataType> getExpectedType()
	{
		return Optional.ofNullable( expectedType );
	}

	@Override
	public String toString()
	{
		return label;
	}
}
