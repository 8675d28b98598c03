/*
 * Turns a grouped aggregation query into Java source and compiles it with Janino into a
 * CompiledAggregation class. The static generate entry builds a generator, then lets each Grouping
 * and selected Expression call back into it (addColumn, defineCalculationVariable,
 * appendGroupingStatement and the append methods), which collect source fragments in shared
 * builders that are assembled at the end. When the product of grouping cardinalities is positive
 * and small, per-group state lives in arrays indexed by a mixed-radix offset; otherwise each group
 * is a State object kept in an XUniquifier. The generated class scans the columns row by row in
 * run() and folds partial results together in merge(). Its complete() adds roll-up rows, finishes
 * values and exposes the rows after start as XQueryResults.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.api.query.scalar.XColumnReference;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxRewindableIterator;
import com.dornelix.general.core.iapi.collection.XUniquifier;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.janino.ClassBodyEvaluator;

public class AggregationQueryGenerator extends AbstractQueryGenerator implements GroupingGenerator
{
	/**
	 * The mode and the references to group values must be fixed before any grouping or expression
	 * generates code, so the cardinalities are multiplied first and the generator is built from
	 * their product. A product of zero or less, or one above the threshold, selects hash mode.
	 */
	public static Class<? extends CompiledAggregation> generate(Table table, List<? extends XExpression> selection, XExpression qualifier, List<? extends XGrouping> groupings, int start, int limit, boolean ignoreAutoSummarize)
	{
		int cardinality = 1;
		int[] cardinalities = new int[groupings.size()];
		for (int ct = 0; ct < groupings.size(); ct++)
		{
			// Each grouping's cardinality depends on ignoreAutoSummarize, which is passed again to
			// generateGrouping so that both agree.
			cardinalities[ct] = ((Grouping)groupings.get(ct)).getCardinality(ignoreAutoSummarize);
			cardinality *= cardinalities[ct];
		}
		AggregationQueryGenerator generator = new AggregationQueryGenerator(table, cardinality, cardinalities, start, limit);
		int below = cardinality;
		for (int ct = 0; ct < groupings.size(); ct++)
		{
			String value;
			if (generator.hash)
				value = new StringBuilder("state.g").append(ct).toString();
			else
			{
				// In array mode a group's value is one digit of the offset in mixed radix, most
				// significant grouping first. With cardinalities [3, 4] the product is 12,
				// grouping 0 reads offset/4 and grouping 1 reads offset%4, so offset 7 is group
				// (1, 3). The first grouping needs no modulus and the last needs no division.
				below /= cardinalities[ct];
				value = new StringBuilder("offset").append((below > 1) ? new StringBuilder("/").append(below).toString() : "").append((ct > 0) ? new StringBuilder("%").append(cardinalities[ct]).toString() : "").toString();
			}
			// Stored before generateGrouping so that appendGroupingStatement can build the summary
			// test against this grouping's value expression.
			generator.currentValue = value;
			((Grouping)groupings.get(ct)).generateGrouping(generator, value, ignoreAutoSummarize);
		}
		// Results are added in selection order, which fixes the field index used by getField,
		// getFieldLabel and getFieldType.
		for (XExpression agg : selection)
		{
			generator.addResult(((Expression)agg).getExpressionJava(generator, true), ((Expression)agg).toString(), ((Expression)agg).getType());
		}
		// The qualifier's Java wraps the per-row body, so rows that fail it neither create groups
		// nor update them.
		if (qualifier != null)
			generator.setQualifier(((Expression)qualifier).getBooleanJava(generator));
		// The generated scan loop's condition is built from the referenced columns, so when there
		// are none the first table column is bound just to drive one iteration per row.
		if (generator.columns.size() == 0)
			generator.addColumn((XColumnDefinition)table.getColumns().get(0));
		return generator.generate();
	}

	/**
	 * Tables with more rows than this get cancellable progress reporting in the generated run().
	 * Above this value rowCount / 100 is at least 10, so the generated modulus never divides by
	 * zero.
	 */
	private static final int cProgressManagerThreshold = 1000;

	// Above this many groups, aggregation uses a hash of states instead of arrays.
	private static final int cArrayAggregationThreshold = AccessController.doPrivileged(new PrivilegedAction<Integer>()
	{
		@Override
		public Integer run()
		{
			// A property value that is not numeric makes parseInt throw while the class
			// initialises.
			return Integer.parseInt(System.getProperty("com.dornelix.columnstore.Query.ArrayAggregationThreshold", "100000"));
		}
	}).intValue();

	/**
	 * Set for each grouping by the static generate just before that grouping's callbacks run.
	 */
	private volatile String currentValue;

	/**
	 * Used for its row count, which controls progress reporting, and for its first column; the
	 * generated run() looks columns up by name in the table it is given instead.
	 */
	final Table table;

	/**
	 * Array mode only: one array field declaration per calculation variable.
	 */
	final StringBuilder declarations = new StringBuilder();

	/**
	 * In hash mode these are the field declarations of the State class. In array mode they are
	 * statements at the start of run() that allocate and fill the per-group arrays, so each run
	 * starts from fresh state.
	 */
	final StringBuilder states = new StringBuilder();

	/**
	 * Per-row statements, emitted after the group's state has been located; they refer to state.rN
	 * or rN[offset].
	 */
	final StringBuilder updates = new StringBuilder();

	/**
	 * Statements run once per group in complete(), before any result is read.
	 */
	final StringBuilder completions = new StringBuilder();

	/**
	 * In hash mode this holds assignments of each grouping value into probe. In array mode it
	 * holds the nested offset expression, which the constructor seeds with 0.
	 */
	final StringBuilder grouping = new StringBuilder();

	/**
	 * Pieces of the generated State.hashCode, one term per grouping; used in hash mode only.
	 */
	final StringBuilder hashMethod = new StringBuilder();

	/**
	 * Pieces of the generated State.equals, each starting with &&, so they chain after the literal
	 * true.
	 */
	final StringBuilder equalsMethod = new StringBuilder();

	/**
	 * Statements that fold another state into this one. generateHash rewrites their o.state
	 * references, and generateArray rewrites their o.rN[offset] or o.sN[offset] references, so the
	 * same text serves both merge and roll-up.
	 */
	final StringBuilder copyFromMethod = new StringBuilder();

	/**
	 * Static field declarations, named s0, s1, ... by defineStaticVariable.
	 */
	final List<String> statics = CollectionUtilities.createArrayList();

	/**
	 * The Java expression for each output field, in selection order; labels and types run parallel
	 * to this list.
	 */
	final List<String> results = CollectionUtilities.createArrayList();

	final List<String> labels = CollectionUtilities.createArrayList();

	final List<ColumnType> types = CollectionUtilities.createArrayList();

	/**
	 * Columns read by the generated code; a column's position in this list gives its field name
	 * cN.
	 */
	final List<XColumnDefinition> columns = CollectionUtilities.createArrayList();

	/**
	 * Maps a grouping expression to its index so that getGroupingReference can return the matching
	 * mapping.
	 */
	final Map<XExpression, Integer> groupingMap = CollectionUtilities.createHashMap();

	/**
	 * Chosen once in the constructor. Every callback branches on it, so it must not change after
	 * code generation starts.
	 */
	boolean hash;

	String qualifier = null;

	int stateCount = 0;

	/**
	 * Counter behind the calculation variable names r0, r1, ...
	 */
	int resultCount = 0;

	/**
	 * Index of the next grouping; appendGroupingStatement fills the per-grouping arrays at this
	 * index and then increments it.
	 */
	int groupingCount = 0;

	int cardinality;

	int[] cardinalities;

	int start;

	int limit;

	/**
	 * For each grouping, whether roll-up rows are produced for it; in hash mode grouping ct owns
	 * summary bit ct.
	 */
	boolean[] summarize;

	boolean[] isInteger;

	/**
	 * For each grouping, the Java expression a result uses to read that grouping's value for the
	 * current row.
	 */
	String[] groupMapping;

	ColumnType[] groupTypes;

	List<Boolean> checkResultsForNaN = CollectionUtilities.createArrayList();

	public AggregationQueryGenerator(Table table, int cardinality, int[] cardinalities, int start, int limit)
	{
		this.table = table;
		this.cardinality = cardinality;
		this.cardinalities = cardinalities;
		// The limit set below also counts start: with start 10 and limit 5 the scan looks for 15
		// groups. The sum is capped at Integer.MAX_VALUE, which the generated loop treats as no
		// limit, and a limit of zero or less also means no limit.
		this.start = start;
		// The scan also finds the first start groups, which the results pass over.
		this.limit = limit > 0 ? (int)Math.min((long)start + limit, Integer.MAX_VALUE) : limit;
		// Arrays need one slot for every possible group, so they are used only when the product is
		// positive and no larger than the threshold.
		hash = (cardinality <= 0) || (cardinality > cArrayAggregationThreshold);
		summarize = new boolean[cardinalities.length];
		isInteger = new boolean[cardinalities.length];
		groupMapping = new String[cardinalities.length];
		groupTypes = new ColumnType[cardinalities.length];
		// Seed of the offset expression; each grouping then wraps it as (previous * cardinality +
		// value).
		if (!hash)
			grouping.append("0");
		if (Table.cProfileAggregation)
		{
			if (hash)
				System.out.println(new StringBuilder("Generating compiled hash query (").append(cardinality).append(").").toString());
			else
				System.out.println(new StringBuilder("Generating compiled array query (").append(cardinality).append(").").toString());
		}
	}

	@Override
	public String addColumn(XColumnDefinition column)
	{
		// indexOf compares with equals, so a column referenced by several expressions is bound
		// only once and shares a single cN.
		int index = columns.indexOf(column);
		if (index < 0)
		{
			index = columns.size();
			columns.add(column);
		}
		return new StringBuilder("c").append(index).toString();
	}

	private void addResult(String result, String label, ColumnType type)
	{
		// Integer and Double values mark null with a marker value; filterNull turns that marker
		// into a Java null when the field is read.
		switch (type)
		{
			case Integer:
			case Double:
				results.add(new StringBuilder("filterNull(").append(result).append(")").toString());
				break;
			default :
				results.add(result);
		}
		labels.add(label);
		types.add(type);
	}

	@Override
	public String defineStaticVariable(String type, String init)
	{
		// Names run s0, s1, ... and appendFunctions emits the declarations ahead of the code that
		// uses them.
		String name = new StringBuilder("s").append(statics.size()).toString();
		statics.add(new StringBuilder("private static final ").append(type).append(" ").append(name).append(" = ").append(init).append(";").toString());
		return name;
	}

	@Override
	public void appendCopyStateFromStatement(String value)
	{
		// The collected text is used by merge and, in complete, to roll values up into summary
		// rows.
		copyFromMethod.append(value);
		copyFromMethod.append("\n");
	}

	@Override
	public String defineCalculationVariable(Class<?> type)
	{
		return defineCalculationVariable(type, null);
	}

	@Override
	public String defineCalculationVariable(Class<?> type, String initialValue)
	{
		// Hash mode makes rN a field of each State and returns state.rN. Array mode declares rN as
		// an array with one slot per group, allocated at the start of run() (and filled with
		// initialValue when one is given), and returns rN[offset]. Either way the returned text is
		// valid only where state or offset is in scope.
		String var = new StringBuilder("r").append(resultCount++).toString();
		if (hash)
		{
			states.append(new StringBuilder(String.valueOf(type.getName())).append(" ").append(var).toString());
			if (initialValue != null)
				states.append(new StringBuilder(" = ").append(initialValue).toString());
			states.append(";\n");
		}
		else
		{
			declarations.append(new StringBuilder(String.valueOf(type.getName())).append("[] ").append(var).append(";\n").toString());
			states.append(new StringBuilder(String.valueOf(var)).append(" = new ").append(type.getName()).append("[").append(cardinality).append("];\n").toString());
			if (initialValue != null)
				states.append(new StringBuilder(String.valueOf(Arrays.class.getName())).append(".fill(").append(var).append(", ").append(initialValue).append(");\n").toString());
		}
		if (hash)
			return new StringBuilder("state.").append(var).toString();
		return new StringBuilder(String.valueOf(var)).append("[offset]").toString();
	}

	@Override
	public void appendUpdateStatement(String java1)
	{
		updates.append(java1);
		updates.append("\n");
	}

	@Override
	public void appendCompletionStatement(String java1)
	{
		completions.append(java1);
		completions.append("\n");
	}

	public void setQualifier(String qualifierJava)
	{
		qualifier = qualifierJava;
	}

	@Override
	public void appendGroupingStatement(Expression expression, String java, String mapping, boolean summarize, boolean isInteger)
	{
		if (hash)
		{
			// Hash mode adds a State field gN, typed int for integer groupings and otherwise the
			// boxed class of the expression's type. hashCode and equals each gain a term for it:
			// nulls hash to 0 and values are compared through ObjectUtilities.equals.
			String var = new StringBuilder("g").append(groupingCount).toString();
			grouping.append(new StringBuilder("probe.").append(var).append(" = ").append(java).append(";\n").toString());
			if (isInteger)
			{
				states.append("int");
				hashMethod.append(new StringBuilder("result = prime * result + ").append(var).append(";\n").toString());
				equalsMethod.append(" && ");
				equalsMethod.append(new StringBuilder(String.valueOf(var)).append(" == other.").append(var).toString());
			}
			else
			{
				states.append(expression.getType().getObjectClass().getName());
				hashMethod.append(new StringBuilder("result = prime * result + (").append(var).append(" == null ? 0 : ").append(var).append(".hashCode());\n").toString());
				equalsMethod.append(" && ");
				equalsMethod.append(new StringBuilder(String.valueOf(ObjectUtilities.class.getName())).append(".equals(").append(var).append(", other.").append(var).append(")").toString());
			}
			states.append(new StringBuilder(" ").append(var).append(";\n").toString());
			// In hash mode the mapping is stored unchanged.
			groupMapping[groupingCount] = mapping;
		}
		else
		{
			// Wraps the expression built so far. For cardinalities [3, 4] and values a and b it
			// grows from 0 to ((0 * 3 + a) * 4 + b), the same offset that the static generate
			// decodes with offset/4 and offset%4.
			grouping.insert(0, '(');
			grouping.append(" * ");
			grouping.append(String.valueOf(cardinalities[groupingCount]));
			grouping.append(" + ");
			grouping.append(java);
			grouping.append(')');
			// For a summarized integer grouping, the reference compares the grouping's decoded
			// value with expression.getCardinality(). When they match it yields the type's null
			// marker (null for other types), otherwise the mapping. A column reference's mapping
			// is unboxed first for Integer and Double so that both branches are primitives.
			if (summarize && isInteger)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(new StringBuilder("(").append(currentValue).append(" == ").append(expression.getCardinality()).append(" ? ").toString());
				if (expression instanceof XColumnReference)
				{
					builder.append(getNullExpression(expression.getType()));
					builder.append(new StringBuilder(" : (").append(getUnboxedValue(expression.getType(), mapping)).append("))").toString());
				}
				else
				{
					builder.append(getNullExpression(expression.getType()));
					builder.append(new StringBuilder(" : (").append(mapping).append("))").toString());
				}
				groupMapping[groupingCount] = builder.toString();
			}
			else
				groupMapping[groupingCount] = mapping;
		}
		// Recorded in both modes, since getGroupingReference and complete rely on the grouping's
		// index.
		groupingMap.put(expression, groupingCount);
		groupTypes[groupingCount] = expression.getType();
		this.summarize[groupingCount] = summarize;
		this.isInteger[groupingCount] = isInteger;
		groupingCount++;
	}

	private String getNullExpression(ColumnType type)
	{
		// Integer and Double use the cNullMarker constants of XIntColumn and XDoubleColumn; any
		// other type uses null.
		switch (type)
		{
			case Integer:
				return new StringBuilder(String.valueOf(XIntColumn.class.getName())).append(".cNullMarker").toString();
			case Double:
				return new StringBuilder(String.valueOf(XDoubleColumn.class.getName())).append(".cNullMarker").toString();
			default :
				return "null";
		}

	}

	private String getUnboxedValue(ColumnType type, String expression)
	{
		// Builds (e == null ? marker : e.intValue()) or the .doubleValue() form; for any other
		// type the builder is dropped and e is returned as it is.
		StringBuilder b = new StringBuilder("(");
		b.append(expression);
		b.append(" == null ? ");
		b.append(getNullExpression(type));
		b.append(" : ");
		b.append(expression);
		switch (type)
		{
			case Integer:
				b.append(".intValue())");
				break;
			case Double:
				b.append(".doubleValue())");
				break;
			default :
				return expression;
		}
		return b.toString();
	}

	@Override
	public String getGroupingReference(Expression expression)
	{
		// Null when the expression is not one of the groupings.
		Integer grouping = groupingMap.get(expression);
		if (grouping != null)
			return groupMapping[grouping.intValue()];
		return null;
	}

	public Class<? extends CompiledAggregation> generate()
	{
		// Must be called after all groupings, results and the qualifier have been added, since it
		// only reads the collected builders.
		if (hash)
			return generateHash();
		else
			return generateArray();
	}

	private Class<? extends CompiledAggregation> generateHash()
	{
		// The generated class holds a uniquifier of State objects, one per distinct group, and a
		// reusable probe State used to look them up.
		StringBuilder code = new StringBuilder();
		appendFunctions(code);
		int rowCount = table.getRowCount();
		code.append(new StringBuilder(String.valueOf(XUniquifier.class.getName())).append(" states;\n").toString());
		code.append("State probe;\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition c = columns.get(ct);
			code.append(new StringBuilder(String.valueOf(c.getData().getClass().getName())).append(" c").append(ct).append(";\n").toString());
		}
		// Each State carries the grouping fields gN, the calculation fields rN and, when any
		// grouping is summarized, a bit set of the groupings it totals. Only the gN fields and
		// summary take part in hashCode and equals.
		code.append("private static class State\n{\n");
		if (hasSummaries())
			code.append("int summary = 0;\n");
		code.append(states);
		code.append("public int hashCode()\n");
		code.append("{\n");
		code.append("final int prime = 31;\n");
		code.append("int result = 1;\n");
		code.append(hashMethod);
		if (hasSummaries())
			code.append("result = prime * result + summary;\n");
		code.append("return result;\n");
		code.append("}\n\n");
		code.append("public boolean equals(Object obj)\n");
		code.append("{\n");
		code.append("if (this == obj)\n");
		code.append("return true;\n");
		code.append("if (obj == null)\n");
		code.append("return false;\n");
		code.append("if (getClass() != obj.getClass())\n");
		code.append("return false;\n");
		code.append("final State other = (State) obj;\n");
		code.append("return true");
		code.append(equalsMethod);
		if (hasSummaries())
			code.append("&& summary == other.summary");
		code.append(";\n}\n");
		code.append("\n}\n");
		// merge moves the other aggregation's groups into this one. uniquify either returns an
		// existing equal State or adds ostate itself, and only in the first case are the values
		// combined, with o.state rewritten to ostate. A new group therefore takes over the other's
		// State object.
		code.append(new StringBuilder("public void merge(").append(CompiledAggregation.class.getName()).append(" other)\n").toString());
		code.append("{\n");
		{
			code.append("_CompiledAggregation o = (_CompiledAggregation)other;\n");
			code.append(new StringBuilder("final ").append(SubxRewindableIterator.class.getName()).append(" iterator = o.states.iterator();\n").toString());
			code.append("while(iterator.hasNext())\n{\n");
			code.append("State ostate = (State)iterator.next();\n");
			code.append("State state = (State)states.uniquify(ostate);\n");
			if (copyFromMethod.length() > 0)
			{
				code.append("if(state != ostate)\n{\n");
				code.append(copyFromMethod.toString().replaceAll("o\\.state", "ostate"));
				code.append("}\n");
			}
			code.append("}\n");
		}
		code.append("}\n");
		code.append(new StringBuilder("public void run(").append(XTable.class.getName()).append(" table)\n{\n").toString());
		// run() starts a new uniquifier, so calling it again discards the groups from earlier
		// runs.
		code.append(new StringBuilder("states = ").append(XUniquifier.class.getName()).append(".cFactory.create();\n").toString());
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition c = columns.get(ct);
			// Columns are bound by name in the table passed to run(), with the name escaped for a
			// Java string literal, and rewound to their first row.
			code.append(new StringBuilder("c").append(ct).append(" = (").append(c.getData().getClass().getName()).append(")table.getColumn(\"").append(StringUtilities.escape(c.getName(), '"', '\\')).append("\").getData();\n").toString());
			code.append(new StringBuilder("c").append(ct).append(".rewind();\n").toString());
		}
		if (rowCount > cProgressManagerThreshold)
		{
			code.append(new StringBuilder("final ").append(IProgressManager.class.getName()).append(" manager = ").append(ThreadProgressManager.class.getName()).append(".getCurrent();\n").toString());
			code.append("int count = 0;\n");
			code.append("manager.startCanCancel();\n");
		}
		code.append("probe = new State();\n");
		code.append("\nwhile(");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			if (ct > 0)
				code.append(" && ");
			code.append(new StringBuilder("c").append(ct).append(".next()").toString());
		}
		// All columns advance together. The loop ends when any of them has no next row or, when
		// there is a limit, once the number of distinct groups reaches it; later rows are then not
		// read.
		if ((limit > 0) && (limit != Integer.MAX_VALUE))
			code.append(new StringBuilder(" && states.size() < ").append(limit).toString());
		code.append(")\n{\n");
		if (rowCount > cProgressManagerThreshold)
		{
			// Reports the fraction of rows done every rowCount / 100 rows, which is about one
			// percent.
			code.append(new StringBuilder("if (++count % ").append(rowCount / 100).append(" == 0)\n").toString());
			code.append(new StringBuilder("manager.update(count/(double)").append(rowCount).append(");\n").toString());
		}
		if (qualifier != null)
		{
			code.append("if(");
			code.append(qualifier);
			code.append(")\n{\n");
		}
		code.append(grouping);
		// uniquify returns the stored equal State or stores probe itself. In the second case a
		// fresh probe is needed so that the next row's grouping values don't overwrite a stored
		// key.
		code.append("State state = (State)states.uniquify(probe);\n");
		code.append("if (state == probe)\n");
		code.append("probe = new State();\n");
		code.append(updates);
		if (qualifier != null)
			code.append("}\n");
		code.append("}\n");
		if (rowCount > cProgressManagerThreshold)
		{
			code.append("manager.endCanCancel();\n");
		}
		code.append("}\n");
		code.append(new StringBuilder("public ").append(XQueryResults.class.getName()).append(" complete()\n{\n").toString());
		code.append(new StringBuilder("final ").append(SubxRewindableIterator.class.getName()).append(" iterator = states.iterator();\n").toString());
		if (hasSummaries())
		{
			// For each summarized grouping ct, every state without bit ct is copied into probe
			// with its other grouping values kept. Grouping ct is set to cardinalities[ct] - 1 (or
			// to the null marker, or null, for non-integers) and summary to ostate.summary | mask.
			// Its values are then folded into the matching total state. With two summarized
			// groupings, the second pass feeds state (x, y) with summary 0 into (x, total) with
			// summary 2.
			code.append("int mask;\n");
			for (int ct = 0; ct < cardinalities.length; ct++)
			{
				if (summarize[ct])
				{
					code.append(new StringBuilder("mask = 1 << ").append(ct).append(";\n").toString());
					code.append("iterator.rewind();\n");
					code.append("while(iterator.hasNext())\n{\n");
					code.append("State ostate = (State)iterator.next();\n");
					// States that already carry this bit are totals for this grouping and are
					// skipped, so a total is never folded into itself.
					code.append("if ((ostate.summary & mask) == 0)\n");
					code.append("{\n");
					for (int i = 0; i < groupingCount; i++)
					{
						if (i != ct)
							code.append(new StringBuilder("probe.g").append(i).append(" = ostate.g").append(i).append(";\n").toString());
						else
						{
							if (isInteger[ct])
								code.append(new StringBuilder("probe.g").append(i).append(" = ").append(cardinalities[ct] - 1).append(";\n").toString());
							else
								code.append(new StringBuilder("probe.g").append(i).append(" = ").append(getNullExpression(groupTypes[i])).append(";\n").toString());
						}
					}
					code.append("probe.summary = ostate.summary | mask;\n");
					code.append("State state = (State)states.uniquify(probe);\n");
					code.append("if (state == probe)\n");
					code.append("probe = new State();\n");
					// Here the copy text adds ostate's values into the total state that uniquify
					// found or created.
					code.append(copyFromMethod.toString().replaceAll("o\\.state", "ostate"));
					code.append("}\n");
					code.append("}\n");
				}
			}
		}
		code.append("\n");
		// Completions run per state after the roll-up, so summary rows are finished as well.
		if (completions.length() > 0)
		{
			code.append("iterator.rewind();\n");
			code.append("while(iterator.hasNext())\n");
			code.append("{\n");
			code.append("State state = (State)iterator.next();\n");
			code.append(completions);
			code.append("}\n");
		}
		code.append("iterator.rewind();\n");
		// Skipping start states here and again in rewind() keeps the first start groups out of
		// every pass over the results; getRowCount subtracts start to match, clamped at zero.
		String skip = "for(int skipped = 0; skipped < "+start+" && iterator.hasNext(); skipped++)\niterator.next();\n";
		code.append(skip);
		// The results are an anonymous object over the same iterator. Its state field holds the
		// current group, which the result expressions read as state.rN or state.gN.
		code.append(new StringBuilder("return new ").append(XQueryResults.class.getName()).append("()\n").toString());
		code.append("{\n");
		code.append("State state;\n");
		code.append("\n");
		code.append("public int getRowCount()\n");
		code.append("{\n");
		code.append("return Math.max(0, iterator.size() - "+start+");\n");
		code.append("}\n");
		code.append("\n");
		code.append("public void rewind()\n");
		code.append("{\n");
		code.append("iterator.rewind();\n");
		code.append(skip);
		code.append("}\n");
		code.append("public int getColumnCount()\n");
		code.append("{\n");
		code.append("return ");
		code.append(String.valueOf(results.size()));
		code.append(";\n");
		code.append("}\n");
		code.append("\n");
		code.append("public String getFieldLabel(int column)\n");
		code.append("{\n");
		code.append("switch(column){\n");
		for (int ct = 0; ct < labels.size(); ct++)
		{
			String label = labels.get(ct);
			code.append("case ");
			code.append(String.valueOf(ct));
			code.append(": return \"");
			code.append(StringUtilities.escape(label, '"', '\\'));
			code.append("\";\n");
		}
		code.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		code.append("}\n");
		code.append("}\n");
		code.append("public ");
		code.append(ColumnType.class.getName());
		code.append(" getFieldType(int column)\n");
		code.append("{\n");
		code.append("switch(column){\n");
		for (int ct = 0; ct < types.size(); ct++)
		{
			ColumnType type = types.get(ct);
			code.append("case ");
			code.append(String.valueOf(ct));
			code.append(": return ");
			code.append(ColumnType.class.getName());
			code.append(".");
			code.append(type.name());
			code.append(";\n");
		}
		code.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		code.append("}\n");
		code.append("}\n");
		code.append("public boolean nextRow()\n");
		code.append("{\n");
		code.append("if(iterator.hasNext())\n");
		code.append("{\n");
		code.append("state = (State)iterator.next();\n");
		code.append("return true;\n");
		code.append("}\n");
		code.append("else\n");
		code.append("{\n");
		code.append("state = null;\n");
		code.append("return false;\n");
		code.append("}\n");
		code.append("};\n");
		code.append("\n");
		code.append("public Object getField(int field)\n");
		code.append("{\n");
		code.append("switch (field)\n");
		code.append("{\n");
		int count = 0;
		for (String result : results)
		{
			// Field numbers follow the order of results, matching the label and type switches
			// above.
			code.append(new StringBuilder("case ").append(count++).append(": ").toString());
			code.append("return ");
			code.append(result);
			code.append(";\n");
		}
		code.append("default :\n");
		code.append("throw new IllegalArgumentException(\"Invalid field\" + field);\n");
		code.append("}\n");
		code.append("}\n");
		code.append("public boolean isSummaryRow(int index)\n{\n");
		// Bit index being set means the current row is a total over grouping index.
		if (hasSummaries())
			code.append("return (state.summary & (1 << index)) != 0;\n");
		else
			code.append("return false;\n");
		code.append("}\n");
		code.append("};\n");
		code.append("\n}\n");
		// False: in hash mode the compiled class implements only CompiledAggregation, because the
		// results are the anonymous object that complete() returns.
		return compile(code.toString(), false);
	}

	/**
	 * True when any grouping is summarized; this decides whether State gets its summary field and
	 * whether complete builds roll-ups.
	 */
	private boolean hasSummaries()
	{
		for (int ct = 0; ct < cardinalities.length; ct++)
		{
			if (summarize[ct])
				return true;
		}
		return false;
	}

	/**
	 * Array mode keeps every calculation as an array with one slot per possible group, plus a seen
	 * flag per slot and rowCount, the number of slots seen. The compiled class is itself the
	 * XQueryResults, with offset as its row cursor starting at -1.
	 */
	private Class<? extends CompiledAggregation> generateArray()
	{
		StringBuilder code = new StringBuilder();
		appendFunctions(code);
		int rowCount = table.getRowCount();
		code.append(declarations);
		code.append(new StringBuilder("boolean[] seen = new boolean[").append(cardinality).append("];\n").toString());
		code.append("int rowCount;\n");
		code.append("int offset = -1;\n");
		code.append("\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition c = columns.get(ct);
			code.append(new StringBuilder(String.valueOf(c.getData().getClass().getName())).append(" c").append(ct).append(";\n").toString());
		}
		code.append("\n");
		code.append(new StringBuilder("public void merge(").append(CompiledAggregation.class.getName()).append(" other)\n").toString());
		code.append("{\n");
		code.append("_CompiledAggregation o = (_CompiledAggregation)other;\n");
		// merge walks every slot the other aggregation saw, marks it seen here (counting it only
		// once) and runs the copy statements, which read o.rN[offset].
		code.append(new StringBuilder("for(int offset = 0; offset < ").append(cardinality).append("; offset++)\n").toString());
		code.append("{\n");
		code.append("if(o.seen[offset])\n");
		code.append("{\n");
		code.append("if(!seen[offset])\n{\n");
		code.append("seen[offset] = true;\n");
		code.append("rowCount++;");
		code.append("}\n");
		code.append(copyFromMethod.toString());
		code.append("}\n");
		code.append("}\n");
		code.append("}\n");
		code.append(new StringBuilder("public void run(").append(XTable.class.getName()).append(" table)\n{\n").toString());
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition c = columns.get(ct);
			code.append(new StringBuilder(" c").append(ct).append(" = (").append(c.getData().getClass().getName()).append(")table.getColumn(\"").append(StringUtilities.escape(c.getName(), '"', '\\')).append("\").getData();\n").toString());
			code.append(new StringBuilder("c").append(ct).append(".rewind();\n").toString());
		}
		if (rowCount > cProgressManagerThreshold)
		{
			code.append(new StringBuilder("final ").append(IProgressManager.class.getName()).append(" manager = ").append(ThreadProgressManager.class.getName()).append(".getCurrent();\n").toString());
			code.append("int count = 0;\n");
			code.append("manager.startCanCancel();\n");
		}
		code.append("\n");
		// The per-group arrays are allocated inside run(), while seen and rowCount are fields set
		// only when the object is created.
		code.append(states);
		code.append("\nwhile(");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			if (ct > 0)
				code.append(" && ");
			code.append(new StringBuilder("c").append(ct).append(".next()").toString());
		}
		if ((limit > 0) && (limit != Integer.MAX_VALUE))
			code.append(new StringBuilder(" && rowCount < ").append(limit).toString());
		code.append(")\n{\n");
		if (rowCount > cProgressManagerThreshold)
		{
			code.append(new StringBuilder("if (++count % ").append(rowCount / 100).append(" == 0)\n").toString());
			code.append(new StringBuilder("manager.update(count/(double)").append(rowCount).append(");\n").toString());
		}
		if (qualifier != null)
		{
			code.append("if(");
			code.append(qualifier);
			code.append(")\n{\n");
		}
		// This local offset shadows the cursor field, so the updates index the arrays with the
		// current row's group slot.
		code.append(new StringBuilder("int offset = ").append(grouping.toString()).append(";\n").toString());
		code.append("if(!seen[offset])\n{\n");
		code.append("seen[offset] = true;\n");
		code.append("rowCount++;\n");
		code.append("}\n");
		code.append(updates);
		if (qualifier != null)
			code.append("}\n");
		code.append("}\n");
		if (rowCount > cProgressManagerThreshold)
		{
			code.append("manager.endCanCancel();\n");
		}
		code.append("}\n");
		code.append(new StringBuilder("public ").append(XQueryResults.class.getName()).append(" complete()\n{\n").toString());
		// below starts at the full product and is divided by each grouping's cardinality at the
		// end of that grouping's iteration, so inside iteration ct it is the product of the
		// cardinalities from ct onward.
		int below = cardinality;
		for (int ct = 0; ct < cardinalities.length; ct++)
		{
			if (summarize[ct])
			{
				// For every seen slot target, offset is the same slot with grouping ct's digit set
				// to cardinalities[ct] - 1. With [3, 4], grouping 1 maps target 5 (1, 1) to 7 (1,
				// 3), and grouping 0 maps it to 9 (2, 1). The digit only goes up, so offset is
				// never below target, and walking targets from the top down means slots filled in
				// this pass are already behind the loop.
				code.append(new StringBuilder("for(int target = ").append(cardinality - 1).append("; target >= 0; target--)\n{\n").toString());
				code.append("if(seen[target])\n{\n");
				code.append("int offset = (");
				if (ct > 0)
					code.append(new StringBuilder("target / ").append(below).append(" * ").append(cardinalities[ct]).append(" + ").toString());
				code.append(new StringBuilder(String.valueOf(cardinalities[ct] - 1)).append(")").toString());
				if (ct < cardinalities.length - 1)
					code.append(new StringBuilder(" * ").append(below / cardinalities[ct]).append(" + target % ").append(below / cardinalities[ct]).toString());
				code.append(";\n");
				code.append("if(!seen[offset])\n{\n");
				code.append("seen[offset]=true;\n");
				code.append("rowCount++;\n");
				code.append("}\n");
				// Rewrites o.rN[offset] and o.sN[offset] to rN[target] and sN[target], so the
				// merge text adds the source slot into the total slot of the same arrays.
				code.append(copyFromMethod.toString().replaceAll("o\\.([rs]\\d+)\\[offset\\]", "$1[target]"));
				code.append("\n}\n}\n");
			}
			below /= cardinalities[ct];
		}
		code.append("\n");
		if (completions.length() > 0)
		{
			// The completion statements see this loop's offset, so they act on each seen slot in
			// turn.
			code.append(new StringBuilder("for(int offset = 0; offset < ").append(cardinality).append("; offset++)\n{\n").toString());
			code.append("if(seen[offset])\n{\n");
			code.append(completions);
			code.append("\n}\n}\n");
		}
		// Skipping goes through nextRow(), which moves the offset cursor past the first start seen
		// slots before complete returns this.
		String skip = "for(int skipped = 0; skipped < "+start+" && nextRow(); skipped++);\n";
		code.append(skip);
		code.append("return this;");
		code.append("\n}\n");
		code.append("public int getRowCount()\n{ return Math.max(0, rowCount - "+start+");\n}\n");
		code.append("public void rewind()\n{\noffset = -1;\n"+skip+"}\n");
		code.append("public int getColumnCount()\n");
		code.append("{\n");
		code.append("return ");
		code.append(String.valueOf(results.size()));
		code.append(";\n");
		code.append("}\n");
		code.append("public String getFieldLabel(int column)\n");
		code.append("{\n");
		code.append("switch(column){\n");
		for (int ct = 0; ct < labels.size(); ct++)
		{
			String label = labels.get(ct);
			code.append("case ");
			code.append(String.valueOf(ct));
			code.append(": return \"");
			code.append(StringUtilities.escape(label, '"', '\\'));
			code.append("\";\n");
		}
		code.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		code.append("}\n");
		code.append("}\n");
		code.append("public ");
		code.append(ColumnType.class.getName());
		code.append(" getFieldType(int column)\n");
		code.append("{\n");
		code.append("switch(column){\n");
		for (int ct = 0; ct < types.size(); ct++)
		{
			ColumnType type = types.get(ct);
			code.append("case ");
			code.append(String.valueOf(ct));
			code.append(": return ");
			code.append(ColumnType.class.getName());
			code.append(".");
			code.append(type.name());
			code.append(";\n");
		}
		code.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		code.append("}\n");
		code.append("}\n");
		// nextRow moves offset to the next seen slot; when none is left it stops at cardinality
		// and returns false.
		code.append(new StringBuilder("public boolean nextRow()\n{\noffset++;\nwhile(offset < ").append(cardinality).append(" && !seen[offset])\noffset++;\nreturn offset < ").append(cardinality).append(";\n}\n").toString());
		code.append("public Object getField(int field)\n{\nswitch(field)\n{\n");
		int count = 0;
		for (String result : results)
		{
			code.append(new StringBuilder("case ").append(count++).append(": ").toString());
			code.append("return ");
			code.append(result);
			code.append(";\n");
		}
		code.append("default: throw new IllegalArgumentException(\"Invalid field\" + field);\n");
		code.append("\n}\n}\n");
		code.append("public boolean isSummaryRow(int index)\n{\n");
		code.append("switch(index){\n");
		below = cardinality;
		for (int ct = 0; ct < cardinalities.length; ct++)
		{
			if (summarize[ct])
			{
				code.append(new StringBuilder("case ").append(ct).append(" : ").toString());
				// Grouping ct's digit is at its largest exactly when offset % below falls in the
				// top below / cardinalities[ct] values. With [3, 4], grouping 1 tests offset % 4
				// >= 3 and grouping 0 tests offset % 12 >= 8. Groupings without roll-up fall
				// through to false.
				code.append(new StringBuilder("return offset % ").append(below).append(" >= ").append(below - (below / cardinalities[ct])).append(";\n").toString());
			}
			below /= cardinalities[ct];
		}
		code.append("default: return false;\n");
		code.append("}\n");
		code.append("}\n");
		// True: the class also implements XQueryResults, since complete() returns this.
		return compile(code.toString(), true);
	}

	private void appendFunctions(StringBuilder code)
	{
		// Helpers every generated body can call: nanCheck maps NaN to the double null marker,
		// notNull tests against the markers, and filterNull turns markers into Java null. The
		// collected functions and the static declarations follow them.
		code.append(new StringBuilder("private Double nanCheck(double v) { return Double.isNaN(v) ? Double.valueOf(").append(XDoubleColumn.class.getName()).append(".cNullMarker) : Double.valueOf(v); }\n").toString());
		code.append(new StringBuilder("private boolean notNull(double v) { return v != ").append(XDoubleColumn.class.getName()).append(".cNullMarker; }\n").toString());
		code.append(new StringBuilder("private boolean notNull(int v) { return v != ").append(XIntColumn.class.getName()).append(".cNullMarker; }\n").toString());
		code.append(new StringBuilder("private Integer filterNull(int v) { return v != ").append(XIntColumn.class.getName()).append(".cNullMarker ? Integer.valueOf(v) : (Integer)null; }\n").toString());
		code.append(new StringBuilder("private Double filterNull(double v) { return v != ").append(XDoubleColumn.class.getName()).append(".cNullMarker ? Double.valueOf(v) : (Double)null; }\n").toString());
		for (String function : functions)
		{
			code.append(function);
			code.append("\n");
		}
		for (String st : statics)
		{
			code.append(st);
			code.append("\n");
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends CompiledAggregation> compile(String code, boolean defineResultInterface)
	{
		// When a source directory is set, the formatted source is written there as
		// _CompiledAggregation.java. The formatted text is also what gets compiled, and a failed
		// write is only printed.
		if (QualifierGenerator.cSourceDirectory != null)
		{
			code = StringUtilities.format(code);
			File directory = new File(QualifierGenerator.cSourceDirectory);
			directory.mkdirs();
			File file = new File(directory, "_CompiledAggregation.java");
			try
			{
				FileWriter writer = new FileWriter(file);
				try
				{
					writer.write(code.toString());
				}
				finally
				{
					writer.close();
				}
			}
			catch (IOException e)
			{
				System.out.println(new StringBuilder("Couldn't write to java file: ").append(file).toString());
			}
		}
		try
		{
			ClassBodyEvaluator cbe = new ClassBodyEvaluator();
			// The name must stay _CompiledAggregation, because the generated merge casts its
			// argument to that class.
			cbe.setClassName("_CompiledAggregation");
			if (defineResultInterface)
				cbe.setImplementedTypes(new Class[] { CompiledAggregation.class, XQueryResults.class });
			else
				cbe.setImplementedTypes(new Class[] { CompiledAggregation.class });
			// Using this class's loader lets the generated code resolve the column, query and
			// utility classes it names.
			cbe.setParentClassLoader(getClass().getClassLoader());
			cbe.cook(code.toString());
			return (Class<? extends CompiledAggregation>)cbe.getClazz();
		}
		catch (Exception e)
		{
			// On failure the full source is printed and put into the exception message, so the
			// point where compilation broke can be seen.
			System.out.println(code.toString());
			throw new RuntimeException(new StringBuilder(String.valueOf(e.getMessage())).append("\nCODE:\n").append(code.toString()).toString(), e);
		}
	}
}
