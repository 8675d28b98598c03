/*
 * Builds a class implementing CompiledCountQuery and compiles it with Janino; the class counts the
 * rows of a table that pass a filter. The filter expression writes itself out as Java through this
 * generator's callbacks. These callbacks register the columns it reads as c0, c1, ..., plus helper
 * functions and static constants. generate then emits those helpers and statics, followed by a run
 * method that walks all registered columns in lockstep and counts the rows where the filter code
 * is true. Without a filter, run returns the table's row count. The aggregation callbacks throw.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.columnstore.internal.query.scalar.BooleanExpression;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.codehaus.janino.ClassBodyEvaluator;

/**
 * Generates a query that finds the count of the values that pass the filters given.
 * 
 */
public class CountGenerator extends AbstractQueryGenerator
{
	public static Class<? extends CompiledCountQuery> generate(Table table, XExpression qualifier)
	{
		// setQualifier must run before generate, because converting the expression to Java is what
		// registers its columns, functions and statics.
		CountGenerator generator = new CountGenerator(table);
		if (qualifier != null)
			generator.setQualifier((BooleanExpression)qualifier);
		return generator.generate();
	}

	List<XColumnDefinition> columns = CollectionUtilities.createArrayList();
	List<String> statics = CollectionUtilities.createArrayList();
	String qualifier;
	Table table;

	private CountGenerator(Table table)
	{
		this.table = table;
	}

	public String addColumn(XColumnDefinition column)
	{
		// Columns are deduplicated with equals, so a column the filter reads twice maps to one
		// variable.
		int index = columns.indexOf(column);
		if (index < 0)
		{
			index = columns.size();
			columns.add(column);
		}
		return "c" + index;
	}

	public String defineStaticVariable(String className, String initializationCode)
	{
		// Unlike columns, statics are not deduplicated: each call adds a new field s0, s1, and so
		// on.
		String name = "s" + statics.size();
		statics.add("private static final " + className + " " + name + " = " + initializationCode + ";");
		return name;
	}

	private void setQualifier(Expression qualifier)
	{
		this.qualifier = qualifier.getBooleanJava(this);
	}

	private Class<? extends CompiledCountQuery> generate()
	{
		StringBuilder builder = new StringBuilder();
		for (String f : functions)
		{
			builder.append(f);
			builder.append("\n");
		}
		for (String f : statics)
		{
			builder.append(f);
			builder.append("\n");
		}
		builder.append("public int run(" + Table.class.getName() + " table)\n{\n");
		builder.append("int ct = 0;\n");
		for (int ct = 0; ct < columns.size(); ct++)
		{
			XColumnDefinition column = columns.get(ct);
			// Each column variable is declared with the concrete class of the data seen now. The
			// table passed to run must therefore yield data of the same classes, or the cast
			// fails.
			builder.append(column.getData().getClass().getName() + " c" + ct + " = ("
					+ column.getData().getClass().getName() + ")table.getColumn(\"" + StringUtilities.escape(column.getName(), '"', '\\')
					+ "\").getData();\n");
			builder.append("c" + ct + ".rewind();\n");
		}
		if (qualifier != null)
		{
			int rowCount = table.getRowCount();
			// Progress is reported only above 1000 rows. This also keeps rowCount/100 at 10 or
			// more, so the modulus below is never zero; e.g. 5000 rows update the manager every 50
			// rows.
			if (rowCount > cProgressManagerThreshold)
			{
				builder.append("final " + IProgressManager.class.getName() + " manager = " + ThreadProgressManager.class.getName() + ".getCurrent();\n");
				builder.append("int count = 0;\n");
				builder.append("manager.startCanCancel();\n");
			}
			// With no columns to advance, a plain row counter bounds the loop instead.
			if (columns.isEmpty())
				builder.append("int row = 0;\n");
			builder.append("while(");
			if (columns.isEmpty())
				builder.append("row++ < table.getRowCount()");

			for (int ct = 0; ct < columns.size(); ct++)
			{
				if (ct > 0)
					builder.append(" && ");
				builder.append("c" + ct + ".next()");
			}
			builder.append(")\n{\n");
			if (rowCount > cProgressManagerThreshold)
			{
				builder.append("if (++count % " + (rowCount/100) + " == 0)\n");
				builder.append("manager.update(count/(double)" + rowCount + ");\n");
			}
			builder.append("if(" + qualifier + ")\n");
			builder.append("ct++;\n");
			builder.append("}\n");
			if (rowCount > cProgressManagerThreshold)
				builder.append("manager.endCanCancel();\n");
			builder.append("return ct;\n");
		}
		else
			builder.append("return table.getRowCount();\n");
		builder.append("}\n");

		String code = builder.toString();
		// When the source directory system property is set, the formatted source is also saved to
		// a file. A write failure is only printed, and compilation still proceeds.
		if (cSourceDirectory != null)
		{
			code = StringUtilities.format(code);
			File directory = new File(cSourceDirectory);
			directory.mkdirs();
			File file = new File(directory, "_CompiledCountQuery.java");
			try (FileWriter writer = new FileWriter(file))
			{
				writer.write(code.toString());
			}
			catch (IOException ex)
			{
				System.out.println("Couldn't write to java file: " + file);
			}
		}

		try
		{
			ClassBodyEvaluator cbe = new ClassBodyEvaluator();
			cbe.setClassName("_CompiledCountQuery");
			cbe.setImplementedTypes(new Class[]
			{CompiledCountQuery.class});
			// The parent loader is this class's loader, so the generated code can resolve Table
			// and the column classes it names.
			cbe.setParentClassLoader(this.getClass().getClassLoader());
			cbe.cook(code.toString());
			return (Class<? extends CompiledCountQuery>)cbe.getClazz();
		}
		catch (Exception ex)
		{
			System.out.println(code.toString());
			// A compile error carries the full generated source in its message.
			throw new RuntimeException(ex.getMessage() + "\nCODE:\n" + code.toString(), ex);
		}
	}

	public String defineCalculationVariable(Class<?> clazz)
	{
		throwNonAggregationException();
		return null;
	}

	public String defineCalculationVariable(Class<?> clazz, String defaultValue)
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

	/**
	 * Every aggregation callback ends here, so a filter that needs per-group state fails while its
	 * code is generated.
	 */
	private void throwNonAggregationException()
	{
		throw new RuntimeException("Cannot use aggregation without a group by clause");
	}

	private static final int cProgressManagerThreshold = 1000;
}
