/*
 * Collects a query through chained calls, each returning this builder: selected columns and
 * aggregations go into expressions, group-by clauses into groupings, filters into wheres, and a
 * row cap into limit. Each column name is resolved against the table first, so an unknown name
 * throws before anything is added. Nothing runs until execute, which builds the final selection
 * and a single filter from the collected lists and hands them to the table. The lists are never
 * cleared, so later calls add to what earlier calls collected, and execute can be called more than
 * once.
 */
package com.dornelix.columnstore.internal.query;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.query.XConstant;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.XQueryBuilder;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.api.query.aggregation.XAggregation;
import com.dornelix.columnstore.api.query.scalar.XBin;
import com.dornelix.columnstore.api.query.scalar.XColumnReference;
import com.dornelix.columnstore.api.query.scalar.XComparator;
import com.dornelix.columnstore.api.query.scalar.XComparator.Comp;
import com.dornelix.columnstore.api.query.scalar.XCustomBin;
import com.dornelix.columnstore.api.query.scalar.XDateFields;
import com.dornelix.columnstore.api.query.scalar.XIsNull;
import com.dornelix.columnstore.api.query.scalar.XLike;
import com.dornelix.columnstore.api.query.scalar.XLogical;
import com.dornelix.columnstore.api.query.scalar.XNot;
import com.dornelix.columnstore.internal.Table;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.List;

public class QueryBuilder implements XQueryBuilder {

	/**
	 * Selected columns and aggregations, in call order; in the selection that execute builds, they
	 * come after the grouping expressions.
	 */
	List<XExpression> expressions = CollectionUtilities.createArrayList();
	List<XGrouping> groupings = CollectionUtilities.createArrayList();
	/**
	 * Filter conditions, one per where call or per named column; execute joins them with And when
	 * there is more than one.
	 */
	List<XExpression> wheres = CollectionUtilities.createArrayList();
	Table table;
	/**
	 * Defaults to Integer.MAX_VALUE, so the row count is uncapped unless limit is called;
	 * limit(int) stores any value without checking it.
	 */
	int limit = Integer.MAX_VALUE;
	
	public QueryBuilder(XTable table){
		// The cast throws ClassCastException for any XTable that is not a Table, and execute needs
		// Table.query.
		this.table = (Table) table;
	}
	
	/**
	 * Resolves a name to a column reference, throwing IllegalArgumentException for names the table
	 * does not know; every method that takes a column name goes through here.
	 */
	private XColumnReference getColumn(final String colName){
		final XColumnDefinition column = table.getColumn(colName);
		if (column == null){
			throw new IllegalArgumentException("Invalid column name: " + colName);
		}
		return XColumnReference.cFactory.create(column);
	}
	
	public XQueryBuilder select(final String... columns) {
		// An empty argument list adds nothing, and a repeated name is added twice.
		for(String column:columns){
			expressions.add(getColumn(column));
		}
		return this;
	}

	public XQueryBuilder count() {
		expressions.add(XAggregation.cFactory.getCountAll());
		return this;
	}

	public XQueryBuilder count(final String colName) {
		expressions.add(XAggregation.cFactory.getCount(getColumn(colName)));
		return this;
	}

	public XQueryBuilder avg(final String colName) {
		expressions.add(XAggregation.cFactory.getAverage(getColumn(colName)));
		return this;
	}

	public XQueryBuilder std(final String colName) {
		expressions.add(XAggregation.cFactory.getStandardDeviation(getColumn(colName)));
		return this;
	}

	public XQueryBuilder stdp(final String colName) {
		expressions.add(XAggregation.cFactory.getStandardDeviationP(getColumn(colName)));
		return this;
	}

	public XQueryBuilder var(final String colName) {
		expressions.add(XAggregation.cFactory.getVariance(getColumn(colName)));
		return this;
	}
	
	public XQueryBuilder varp(final String colName) {
		expressions.add(XAggregation.cFactory.getVarianceP(getColumn(colName)));
		return this;
	}

	public XQueryBuilder max(final String colName) {
		expressions.add(XAggregation.cFactory.getMax(getColumn(colName)));
		return this;
	}

	public XQueryBuilder min(String colName) {
		expressions.add(XAggregation.cFactory.getMin(getColumn(colName)));
		return this;
	}

	public XQueryBuilder sum(String colName) {
		expressions.add(XAggregation.cFactory.getSum(getColumn(colName)));
		return this;
	}

	/**
	 * Groups on the date parts chosen by the four flags, and passes dateOrder as the grouping's
	 * ordering flag.
	 */
	public XQueryBuilder groupby(final String colName,final boolean year,final boolean month,final boolean day,final boolean dayOfWeek,final boolean dateOrder) {
		groupings.add(XGrouping.cFactory.create(XDateFields.cFactory.create(getColumn(colName),year,month,day,dayOfWeek),dateOrder));
		return this;
	}

	public XQueryBuilder groupby(String colName, boolean descending) {
		groupings.add(XGrouping.cFactory.create(getColumn(colName), descending));
		return this;
	}

	public XQueryBuilder groupby(String colName, int startValue, int binSize,boolean descending) {
		// Wraps the column in a bin expression built from startValue and binSize, and groups on
		// that expression instead of the raw column.
		groupings.add(XGrouping.cFactory.create(XBin.cFactory.create(getColumn(colName), startValue, binSize),descending));
		return this;
	}

	public XQueryBuilder groupby(String colName,boolean descending,double... thresholds) {
		groupings.add(XGrouping.cFactory.create(XCustomBin.cFactory.create(getColumn(colName), thresholds), descending));
		return this;
	}

	/**
	 * The typed overloads wrap the value in a constant and delegate to the expression overload, so
	 * all comparisons are stored in the same form.
	 */
	public XQueryBuilder where(String colName, Comp op, double value) {
		return where(colName, op, XConstant.cFactory.create(value));
	}

	public XQueryBuilder where(String colName, Comp op, int value) {
		return where(colName, op, XConstant.cFactory.create(value));
	}
	
	public XQueryBuilder where(String colName, Comp op, SimpleDate date) {
		return where(colName, op, XConstant.cFactory.create(date));
	}

	public XQueryBuilder where(String colName, Comp op, String value) {
		return where(colName, op, XConstant.cFactory.create(value));
	}

	public XQueryBuilder where(String colName, Comp op, XExpression expr) {
		wheres.add(XComparator.cFactory.create(getColumn(colName), op, expr));
		return this;
	}

	public XQueryBuilder whereLike(String colName, String regex) {
		wheres.add(XLike.cFactory.create(getColumn(colName), XConstant.cFactory.create(regex)));
		return this;
	}

	public XQueryBuilder whereIsNotNull(String... colNames) {
		for(String colName:colNames){
			// Each column gets its own Not(IsNull) condition, so naming several columns requires
			// every one of them to be non-null.
			wheres.add(XNot.cFactory.create(XIsNull.cFactory.create(getColumn(colName))));
		}
		return this;
	}

	public XQueryBuilder whereIsNull(String... colNames) {
		for(String colName:colNames){
			wheres.add(XIsNull.cFactory.create(getColumn(colName)));
		}
		return this;
	}

	public XQueryBuilder limit(int limit) {
		this.limit = limit;
		return this;
	}

	public XQueryResults execute() {
		
		// Grouping expressions come first, then the selected ones; for example, groupby("region",
		// false) followed by sum("sales") yields [region, sum(sales)].
		List<XExpression> selection = CollectionUtilities.createArrayList();
		selection.addAll(CollectionUtilities.convertToList(groupings,new Converter<XGrouping, XExpression>() {
			@Override
			public XExpression convert(XGrouping value) {
				return value.getExpression();
			}}));
		selection.addAll(expressions);
		
		XExpression qualifier = null;
		// Two or more conditions become one And; a single condition is used as it is; with none,
		// the qualifier stays null.
		if (wheres.size() > 1){
			qualifier = XLogical.cFactory.create(XLogical.Op.And,wheres);
		}else if (wheres.size() == 1){
			qualifier = wheres.get(0);
		}
		
		// The groupings are passed again alongside the selection, even though the selection
		// already holds their expressions.
		return table.query(selection,qualifier,groupings,0,limit);
	}

}
