/*
 * Builds the Java source of a NOT expression by placing the target's generated code inside a call
 * to this class's static not method, which the generated query then runs. Aggregation, text form,
 * hashCode and equals all come from the target alone, so two negations of equal targets are equal.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XNot;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * Three-valued negation: TRUE and FALSE swap, null (unknown) stays null. A target that is not
 * Boolean is converted first, as Logical does with its terms.
 */
public class Not extends BooleanExpression implements XNot
{
	private final Expression target;

	public Not( final XExpression target )
	{
		this.target = (Expression)target;
	}

	public XExpression getTarget()
	{
		return target;
	}

	@Override
	protected String _getExpressionJava( final QualifierGenerator generator, final boolean aggregationAllowed )
	{
		final String java = target.getExpressionJava( generator, aggregationAllowed );
		final StringBuilder builder = new StringBuilder( Not.class.getName() ).append( ".not(" );
		// A Boolean target is passed straight in; any other type is wrapped as cConvertInvocation
		// + code + ')' before not receives it.
		if( target.getType() == ColumnType.Boolean )
			builder.append( java );
		else
			builder.append( Logical.cConvertInvocation ).append( java ).append( ')' );
		return builder.append( ')' ).toString();
	}

	public static Boolean not( final Boolean value )
	{
		return value == null ? null : Boolean.valueOf( !value.booleanValue() );
	}

	@Override
	public boolean hasAggregation()
	{
		return target.hasAggregation();
	}

	@Override
	public String toString()
	{
		return "NOT (" + target + ")";
	}

	@Override
	public int hashCode()
	{
		// The added 59 keeps a negation's hash apart from that of its bare target.
		return 59 + target.hashCode();
	}

	@Override
	public boolean equals( final Object obj )
	{
		return obj instanceof Not && target.equals( ( (Not)obj ).target );
	}
}
