/*
 * Turns a list of projected expressions, an optional boolean filter, a skip count and a row limit
 * into Java source for a class body, then compiles it with Janino into a class implementing
 * CompiledRowQuery and XQueryResults. The static generate call builds a generator and feeds it
 * each expression and the qualifier; their Java-producing methods call back into
 * defineStaticVariable and addColumn to register statics s0, s1… and column fields c0, c1…. Only
 * then does the private generate emit declarations and methods that use those names. The compiled
 * class walks all registered columns in lockstep, passing over start qualifying rows on run and
 * rewind and stopping after limit rows.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.columnstore.internal.query.scalar.ColumnReference;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.codehaus.janino.ClassBodyEvaluator;

public class QueryGenerator extends AbstractQueryGenerator implements QualifierGenerator
{
	/**
	 * Projected expressions in output order; position ct is result column ct and matches the
	 * source kept at the same position in expressionJava.
	 */
	List<Expression> expressions = CollectionUtilities.createArrayList();
	/**
	 * Complete static field declarations, named by position, so the first one is s0.
	 */
	List<String> statics = CollectionUtilities.createArrayList();
	List<String> expressionJava = CollectionUtilities.createArrayList();
	/**
	 * Columns the generated code reads, without repeats; position n becomes the field named cn.
	 */
	List<XColumnDefinition> columns = CollectionUtilities.createArrayList();
	/**
	 * Java boolean source for the filter, or null when there is none.
	 */
	String qualifier;
	int start;
	int limit;
	Table table;

	/**
	 * Each XExpression is cast to the internal Expression type, so other implementations fail with
	 * a ClassCastException; a null qualifier means every row qualifies.
	 */
	public static Class<?extends CompiledRowQuery> generate(Table table, List<? extends XExpression> columns, XExpression qualifier, int start, int limit)
	{
		QueryGenerator generator = new QueryGenerator(table, start, limit);
		for (XExpression column : columns)
			generator.addExpression((Expression)column);
		if (qualifier != null)
			generator.setQualifier((Expression)qualifier);
		return generator.generate();
	}

	private QueryGenerator(Table table, int start, int limit)
	{
		this.table = table;
		this.start = start;
		this.limit = limit;
	}

	private void addExpression(Expression expression)
	{
		// The returned code is kept for getField. The call also registers the columns and statics the
		// expression needs, so the field declarations emitted in generate() already cover that code.
		expressionJava.add(expression.getExpressionJava(this, false));
		expressions.add(expression);
	}

	public String defineStaticVariable(String type, String init)
	{
		// Example: with two statics already defined, the new one is named s2, and its declaration
		// is kept for generate() to emit.
		String name = "s"+statics.size();
		statics.add("private static final "+type+" "+name+" = " + init+";");
		return name;
	}

	public String addColumn(XColumnDefinition column)
	{
		// The lookup uses equals, so a column used by several expressions shares one field: adding
		// A, A, B returns c0, c0, c1.
		int index = columns.indexOf(column);
		if (index < 0)
		{
			index = columns.size();
			columns.add(column);
		}
		return "c"+index;
	}

	private void setQualifier(Expression qualifier)
	{
		// The filter source is produced right away, so the columns and statics it needs are
		// registered before generate() emits the field declarations.
		this.qualifier = qualifier.getBooleanJava(this);
	}

	private Class<? extends CompiledRowQuery> generate()
	{
		// When no expression reads a column, the first table column is added so the generated
		// loops still have something to step and end on.
		if (columns.size() == 0)
			columns.add(table.getColumns().get(0));
		// run and rewind pass over the first start rows that qualify.
		StringBuilder skip = new StringBuilder("for(int skipped = 0; skipped < "+start);
		for (int ct = 0; ct < columns.size(); ct++)
			skip.append(" && c"+ct+".next()");
		skip.append(";)\nif("+(qualifier == null ? "true" : qualifier)+")\nskipped++;\n");
		StringBuilder builder = new StringBuilder();
		for (String f : functions)
		{
			builder.append(f);
			builder.append("\n");
		}
		// Integer and Double results are primitives; these helpers turn the column null marker
		// into a Java null, and getField wraps numeric expressions with them.
		builder.append("private Integer filterNull(int v) { return v != "+XIntColumn.class.getName()+".cNullMarker ? Integer.valueOf(v) : (Integer)null; }\n");
		builder.append("private Double filterNull(double v) { return v != "+XDoubleColumn.class.getName()+".cNullMarker ? Double.valueOf(v) : (Double)null; }\n");
		for (String f : statics)
		{
			builder.append(f);
			builder.append("\n");
		}
		// A limit of zero or less, or of Integer.MAX_VALUE, means no limit and no row counter; the
		// same test guards every limit-related piece below.
		if (limit > 0 && limit < Integer.MAX_VALUE)
			builder.append("int row = -1;\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition column = columns.get(ct);
			// Fields are typed with the concrete class of each column's data, so the generated
			// code calls that class's methods directly.
			builder.append(column.getData().getClass().getName()); builder.append(" c"); builder.append(ct); builder.append(";\n");
		}
		builder.append("public "+XQueryResults.class.getName()+" run("+Table.class.getName()+" table)\n{\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition column = columns.get(ct);
			builder.append("c"); builder.append(ct); builder.append(" = (");
			builder.append(column.getData().getClass().getName());
			builder.append(")table.getColumn(\"");

			// The name is escaped because it sits inside a Java string literal in the generated
			// source.
			builder.append(StringUtilities.escape(column.getName(), '"', '\\'));
			builder.append("\").getData();\n");
			builder.append("c"); builder.append(ct); builder.append(".rewind();\n");
		}
		builder.append(skip);
		builder.append("return this;\n");
		builder.append("}\n");

		builder.append("public int getRowCount()\n{\n");
		builder.append("return -1;\n");
		builder.append("}\n");

		builder.append("public boolean nextRow()\n{\n");
		if (limit > 0 && limit < Integer.MAX_VALUE)
		{
			// row counts every call, including the one that ends the rows; with limit 5 the sixth
			// call fails row < 5 and returns false without advancing any column.
			builder.append("row++;\n");
			builder.append("if(row < "+limit+")\n{\n");
		}
		if (qualifier == null)
		{
			builder.append("if(");
			for (int ct = 0; ct < columns.size(); ct++)
			{
				if (ct > 0)
					builder.append(" && ");
				builder.append("c");
				builder.append(ct);
				builder.append(".next()");
			}
			builder.append(")\n");
			builder.append("return true;\n");
		}
		else
		{
			// With no filter, one lockstep step is one row; with a filter, the loop keeps stepping
			// until a row passes or any column ends.
			builder.append("while(");
			for (int ct = 0; ct < columns.size(); ct++)
			{
				if (ct > 0)
					builder.append(" && ");
				builder.append("c");
				builder.append(ct);
				builder.append(".next()");
			}
			builder.append(")\n{\n");
			builder.append("if("+qualifier+")\n");
			builder.append("return true;\n");
			builder.append("}\n");
		}
		if (limit > 0 && limit < Integer.MAX_VALUE)
			builder.append("}\n");

		builder.append("return false;\n");
		builder.append("}\n");

		builder.append("public void rewind()\n{\n");
		if (limit > 0 && limit < Integer.MAX_VALUE)
			builder.append("row = -1;\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			builder.append("c");
			builder.append(ct);
			builder.append(".rewind();\n");
		}
		builder.append(skip);
		builder.append("}\n");

		builder.append("public int getColumnCount()\n");
		builder.append("{\n");
		builder.append("return "+expressions.size()+";\n");
		builder.append("}\n");


		builder.append("public String getFieldLabel(int column)\n");
		builder.append("{\n");
		builder.append("switch(column){\n");
		for (int ct=0; ct < expressions.size(); ct++)
		{
			Expression expr = expressions.get(ct);
			builder.append("case ");
			builder.append(String.valueOf(ct));
			builder.append(": return \"");
			builder.append(StringUtilities.escape(expr.toString(), '"', '\\'));
			builder.append("\";\n");
		}
		builder.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		builder.append("}\n");
		builder.append("}\n");

		builder.append("public ");
		builder.append(ColumnType.class.getName());
		builder.append(" getFieldType(int column)\n");
		builder.append("{\n");
		builder.append("switch(column){\n");
		for (int ct=0; ct < expressions.size(); ct++)
		{
			Expression expr = expressions.get(ct);
			builder.append("case ");
			builder.append(String.valueOf(ct));
			builder.append(": return ");
			builder.append(ColumnType.class.getName());
			builder.append(".");
			// The enum constant's name is written into the source, so it resolves against
			// ColumnType when the class is compiled.
			builder.append(expr.getType().name());
			builder.append(";\n");
		}
		builder.append("default: throw new RuntimeException(\"Index out of bounds: \" + column);\n");
		builder.append("}\n");
		builder.append("}\n");

		builder.append("public boolean isSummaryRow(int index)\n{ return false; }\n");

		builder.append("public Object getField(int index)\n{\n");
		builder.append("switch(index)\n{\n");
		for (int ct = 0; ct < expressions.size(); ct++)
		{
			Expression expr = expressions.get(ct);
			// Plain column references use the getter code the reference supplies; other
			// expressions reuse the source stored by addExpression.
			if (expr instanceof ColumnReference)
				builder.append("case "+ct+": return "+((ColumnReference)expr).getColumnGetterJava(this)+";\n");
			else
			{
				builder.append(" case "+ct+": return ");
				switch(expr.getType())
				{
				case Double:
				case Integer:
					// Numeric results pass through filterNull so the null marker comes back as
					// null.
					builder.append("filterNull("+expressionJava.get(ct)+");\n");
					break;
				default:
					builder.append(expressionJava.get(ct)+";\n");
					break;
				}
			}
		}
		builder.append("default: throw new RuntimeException(\"Index out of bounds: \" + index);\n");
		builder.append("}\n");
		builder.append("}\n");

		String code = builder.toString();

		// When a source directory is set, the formatted source is written to the same file name on
		// every call; a write failure is only printed and compilation still goes ahead.
		if (QualifierGenerator.cSourceDirectory != null)
		{
			code = StringUtilities.format(code);
			File directory = new File(QualifierGenerator.cSourceDirectory);
			directory.mkdirs();
			File file = new File(directory, "_CompiledRowQuery.java");
			try (FileWriter writer = new FileWriter(file))
			{
				writer.write(code.toString());
			}
			catch (IOException e) { System.out.println("Couldn't write to java file: "+file); }
		}
		try
		{
			ClassBodyEvaluator cbe = new ClassBodyEvaluator();
			cbe.setClassName("_CompiledRowQuery");
			cbe.setImplementedTypes(new Class[] { CompiledRowQuery.class, XQueryResults.class });
			// The generator's own class loader is the parent so the generated code can resolve the
			// table, column and result classes named in the source.
			cbe.setParentClassLoader(getClass().getClassLoader());
			cbe.cook(code.toString());
			return (Class<? extends CompiledRowQuery>)cbe.getClazz();
		}
		catch (Exception e)
		{
			// On a compile failure the source is printed and attached to the exception message,
			// showing the code that failed.
			System.out.println(code.toString());
			throw new RuntimeException(e.getMessage()+"\nCODE:\n"+code.toString(), e);
		}
	}

	public String defineCalculationVariable(Class<?> type)
	{
		// Each of the aggregation hooks below throws, so this generator rejects any expression
		// that asks for calculation variables, update, copy or completion statements, or grouping
		// references.
		throwNonAggregationException();
		return null;
	}

	public String defineCalculationVariable(Class<?> type, String initialValue)
	{
		throwNonAggregationException();
		return null;
	}

	public void appendUpdateStatement(String java)
	{
		throwNonAggregationException();
	}

	public void appendCopyStateFromStatement(String java)
	{
		throwNonAggregationException();
	}

	public void appendCompletionStatement(String java)
	{
		throwNonAggregationException();
	}

	public String getGroupingReference(Expression expression)
	{
		throwNonAggregationException();
		return null;
	}

	private void throwNonAggregationException()
	{
		throw new RuntimeException("Cannot use aggregation without a group by clause");
	}

}
