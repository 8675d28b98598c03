package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.time.TimelineConfiguration.CategoryAddResponderCallback;
import com.sytalin.engine.iapi.time.TimelineConfiguration.TimeUnit;
import com.dornelix.general.core.api.Month;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Months of the timeline: three per quarter when quarters are a category, twelve per year
 * otherwise. With quarters included as groups there is no quarter category; the months of each
 * quarter are grouped in the month category instead, the groups named by the quarter labels.
 */
public class MonthCategoryConfiguration extends TimeCategoryConfiguration<MonthCategoryConfiguration>
{
	/**
	 * Labels the months by name, counting from the timeline's start month. In the format {0} is the
	 * full name and {1} the short one. Only for at most twelve months not split by quarters.
	 */
	public static class NamedMonthLabelGenerator extends SimpleLabelGenerator<MonthCategoryConfiguration>
	{
		public NamedMonthLabelGenerator()
		{
		}

		public NamedMonthLabelGenerator( final String format )
		{
			super( format );
		}

		@Override
		public String getLabel( final int index, final MonthCategoryConfiguration config )
		{
			final int month = Math.floorMod( config.getParent().getNumericMonthOffset() + index, 12 );
			return MessageFormat.format( format, Month.values()[month].getFullName(), DateFormatSymbols.getInstance().getShortMonths()[month] );
		}

		@Override
		public boolean isLegalGeneratorForConfiguration( final MonthCategoryConfiguration config )
		{
			return config.getNumberOfItems() <= 12 && !config.getParent().getQuarterConfiguration().isIncludedAsCategory();
		}

		/**
		 * A first item naming a month other than the start month moves the start month there,
		 * when the timeline has a start date.
		 */
		@Override
		public boolean validateForConversion( final QInternalCategory category, final MonthCategoryConfiguration config )
		{
			final String first = category.getFirstItem().getName();
			final TimelineConfiguration timeline = config.getParent();
			for( final Month month : Month.values() )
			{
				final int offset = month.ordinal() - timeline.getNumericMonthOffset();
				if( timeline.isUsingStartDate() && offset != 0 && getLabel( offset, config ).equals( first ) )
				{
					timeline.setStartMonth( month );
					break;
				}
			}
			return super.validateForConversion( category, config );
		}
	}

	private static final List<LabelGenerator<MonthCategoryConfiguration>> options = new ArrayList<>();

	static
	{
		options.add( new NamedMonthLabelGenerator( "{0}" ) ); //$NON-NLS-1$
		options.add( new NamedMonthLabelGenerator( "{1}" ) ); //$NON-NLS-1$
		addWithZeroOption( options, new SimpleLabelGenerator<>( Messages.getString( "MonthCategoryConfiguration_LabelGenerator1" ) ) ); //$NON-NLS-1$
		addWithZeroOption( options, new SimpleLabelGenerator<>( Messages.getString( "MonthCategoryConfiguration_LabelGenerator2" ) ) ); //$NON-NLS-1$
		options.add( new ListBasedLabelGenerator<>( numericOrdinalEndings, Messages.getString( "MonthCategoryConfiguration_LabelGenerator3" ) ) ); //$NON-NLS-1$
		options.add( new ListBasedLabelGenerator<>( ordinals, Messages.getString( "MonthCategoryConfiguration_LabelGenerator4" ) ) ); //$NON-NLS-1$
		options.add( new ListBasedLabelGenerator<>( numericOrdinalEndings, "{0}{1}" ) ); //$NON-NLS-1$
		options.add( new ListBasedLabelGenerator<>( ordinals, "{1}" ) ); //$NON-NLS-1$
		addWithZeroOption( options, new IdentityLabelGenerator<>() );
	}

	private boolean quartersAsGroups = false;

	public MonthCategoryConfiguration()
	{
	}

	public MonthCategoryConfiguration( final TimelineConfiguration parent )
	{
		super( parent );
		numberOfItems = 12;
	}

	@Override
	public List<LabelGenerator<MonthCategoryConfiguration>> getLabelGeneratorOptions()
	{
		return options;
	}

	@Override
	public TimeUnit<MonthCategoryConfiguration> getTimeUnit()
	{
		return TimeUnit.Month;
	}

	/**
	 * Three months per quarter category; with quarters as groups, three for each quarter; twelve per
	 * year.
	 */
	@Override
	public int getCalculatedNumberOfItems( final TimeCategoryConfiguration<?> parentConfig )
	{
		if( parentConfig instanceof QuarterCategoryConfiguration )
			return isIncludingQuartersAsGroups() ? 3 * parentConfig.getNumberOfItems() : 3;
		return 12;
	}

	/**
	 * True when months and quarters are both included and the quarters are groups of months.
	 */
	public boolean isIncludingQuartersAsGroups()
	{
		return quartersAsGroups && isIncluded() && getParent().getQuarterConfiguration().isIncluded();
	}

	public boolean canSetIncludeQuartersAsGroups()
	{
		return isIncluded() && getParent().getQuarterConfiguration().isIncluded();
	}

	public void setIncludeQuartersAsGroups( final boolean flag )
	{
		new BooleanValueChange( quartersAsGroups, flag )
		{
			@Override
			protected void set( final boolean value )
			{
				quartersAsGroups = value;
			}
		}.post();
	}

	/**
	 * The quarter groups of the month category, in order; empty when it has none.
	 */
	public List<QInternalGroup> getGroups()
	{
		final List<QInternalGroup> groups = new ArrayList<>();
		if( getCache() != null )
		{
			for( int ct = 0; ct < getCache().getChildCount(); ct++ )
			{
				if( getCache().getChildAt( ct ) instanceof QInternalGroup )
					groups.add( (QInternalGroup) getCache().getChildAt( ct ) );
			}
		}
		return groups;
	}

	/**
	 * Called while a quarter category gives way to quarter groups: the months of the extant
	 * category are moved under the new parent before the quarter category goes, so they outlive
	 * it; their items are regrouped when the months are realized.
	 */
	public void realizeQuartersAsGroups( final List<? extends QInternalMatrix> matrices, final MonthCategoryConfiguration extant, final QInternalCategory parent, final CategoryAddResponderCallback callback )
	{
		if( extant != null && extant.isIncludedAsCategory() && extant.getCache() != null )
			setParent( extant.getCache(), parent );
	}

	@Override
	protected void add( final MonthCategoryConfiguration extant, final QInternalCategory newCategory )
	{
		super.add( extant, newCategory );
		groupQuarters( newCategory );
	}

	/**
	 * Months are counted and resized flat, so quarter groups are undone first and made again after.
	 */
	@Override
	protected QInternalCategory modify( final MonthCategoryConfiguration extant )
	{
		final QInternalCategory category = extant.getCache();
		for( final QInternalGroup group : extant.getGroups() )
			category.ungroupChildNodes( group );
		super.modify( extant );
		groupQuarters( category );
		return category;
	}

	private void groupQuarters( final QInternalCategory category )
	{
		if( !isIncludingQuartersAsGroups() )
			return;
		int first = 0;
		while( first < category.getChildCount() && category.getChildAt( first ).isSummaryItem() )
			first++;
		final QuarterCategoryConfiguration quarters = getParent().getQuarterConfiguration();
		for( int quarter = 0; quarter * 3 < getNumberOfItems(); quarter++ )
		{
			final QInternalGroup group = category.groupChildNodes( first + quarter, Math.min( 3, getNumberOfItems() - quarter * 3 ) );
			group.forceName( quarters.getLabelGenerator() != null ? quarters.getLabel( quarter ) : String.valueOf( quarter + 1 ) );
		}
	}

	/**
	 * A category grouped in threes converts with quarters as groups.
	 */
	@Override
	protected String validateForGroups( final QInternalCategory category )
	{
		boolean groups = false;
		for( int ct = 0; ct < category.getChildCount(); ct++ )
		{
			final QInternalNode child = category.getChildAt( ct );
			if( child instanceof QInternalGroup && ((QParentNode) child).getChildCount() == 3 && !((QParentNode) child).getChildAt( 0 ).hasChildren() )
				groups = true;
			else if( !child.isSummaryItem() )
				return super.validateForGroups( category );
		}
		if( groups )
		{
			setIncludeQuartersAsGroups( true );
			getParent().getQuarterConfiguration().setIncluded( true );
		}
		return null;
	}

	@Override
	public boolean canGroupChildNodes( final QParentNode parent, final int offset, final int count )
	{
		return getParent().isModifying();
	}

	@Override
	public boolean canUngroupChildNodes( final QGroup group )
	{
		return getParent().isModifying();
	}

	private static final XMLTag sQuartersAsGroupsTag = new XMLBooleanTag( "quarters-as-groups", false ); //$NON-NLS-1$

	@Override
	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = super.getXMLTags();
		tags.add( sQuartersAsGroupsTag );
		return tags;
	}

	@Override
	public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
	{
		if( tag == sQuartersAsGroupsTag )
			return quartersAsGroups;
		return super.getXMLTagValue( tag );
	}

	@Override
	public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
	{
		if( tag == sQuartersAsGroupsTag )
			quartersAsGroups = (Boolean) value;
		else
			super.setXMLTagValue( tag, value );
	}
}
