package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QValue;

/**
 * Constraint for cells that hold a truth value, shown as a check box or as a pair of option texts.
 */
public interface QBooleanConstraint extends QInputCellConstraint
{
	public static final String cName = Messages.getString( "QBooleanConstraint_BooleanConstraintName" );

	/**
	 * Option texts of the TRUE_FALSE and YES_NO display types, in upper case as convert compares
	 * them.
	 */
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";
	public static final String YES = "YES";
	public static final String NO = "NO";

	/**
	 * How the cell shows its value; only CUSTOM lets the option texts be set.
	 */
	public enum DisplayType
	{
		CHECKBOX,
		TRUE_FALSE,
		YES_NO,
		ONE_ZERO,
		CUSTOM
	}

	public DisplayType getDisplayType();

	public void setDisplayType( DisplayType display );

	public String getTrueText();

	public void setTrueText( String text );

	public String getFalseText();

	public void setFalseText( String text );

	public boolean isAlwaysShowBox();

	public void setAlwaysShowBox( boolean showBox );

	public boolean getDefaultValue();

	public void setDefaultValue( boolean value );

	/**
	 * The default as a true or false value.
	 */
	public QValue getDefaultQValue();

	/**
	 * Turns an option text into the true or false value; other values come back unchanged.
	 */
	public QValue convert( QValue value );
}
