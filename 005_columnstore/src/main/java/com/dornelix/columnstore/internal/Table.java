/*
 * Stores a table as a directory of per-column files plus a table.xml description, and answers
 * queries against it. Factory.create streams rows from an ITableData source into one writer per
 * column, then writes the description. Factory.open reads the description back through the
 * IXMLable methods, which point each column definition back at its table. Queries become generated
 * classes from the query, aggregation and count generators; these are cached per table under a key
 * built from the query parts, and a fresh instance runs each time. join appends further columns
 * matched on a key column and then rewrites the description through commit.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.ITableData;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.column.XBooleanColumn;
import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.columnstore.api.column.XDateColumn;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.column.XStringColumn;
import com.dornelix.columnstore.api.query.InvalidQueryException;
import com.dornelix.columnstore.api.query.XConstant;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.XQuery;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.FileIsDirectory;
import com.dornelix.general.core.iapi.privilege.FileMkdirs;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.AccessController;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("unused")
public class Table implements XTable, IXMLable 
{
	/**
	 * Context key under which the description's format version is recorded while the XML is read;
	 * setXMLTagValue resets it to 1.
	 */
	private static final String cVersionContextKey = "ColumnTableVersion";
	/**
	 * Gives column files three-digit, zero-padded names, so column 7 is stored as 007.column;
	 * getNextColumnNumber reads those three digits back.
	 */
	private static DecimalFormat cColumnNameFormat = new DecimalFormat("000");

	/**
	 * Shared by every table: the aggregation thread count and its pool, both replaced only through
	 * Factory.setThreads, where a count of 1 leaves the pool null.
	 */
	private static int sAggregationThreads = 1;
	private static ExecutorService sThreadPool = null;
	
	File directory;
	/**
	 * Column definitions in file order; each holds a back-reference to this table, set by the
	 * constructor, setXMLTagValue or join.
	 */
	List<ColumnDefinition> definitions;
	/**
	 * Number of rows each column holds; -1 until a description is read or create supplies the
	 * count of imported rows.
	 */
	int rowCount;
	
	transient XExpression cachedQualifier;
	transient XBooleanColumn cachedBits;

	private Table(
			File directory)
	{
		// An opened table starts with no row count and no definitions; Factory.open fills both
		// from table.xml.
		this(directory, -1, null);
	}	
	
	private Table(
			File directory,
			int rows,
			List<ColumnDefinition> cols)
	{
		this.directory = directory;
		this.rowCount = rows;
		this.definitions = cols;
		if (this.definitions != null)
		{
			for (ColumnDefinition column : this.definitions)
			{
				// Each definition is pointed back at this table, as setXMLTagValue and join also
				// do for the definitions they add.
				column.setTable(this);
			}
		}
	}

	public List<ColumnDefinition> getColumns()
	{
		// A read-only view over the live list, so columns later added by join also appear in views
		// already handed out.
		return Collections.unmodifiableList(definitions);
	}

	public XColumnDefinition getColumn(
			String name)
	{
		for (ColumnDefinition definition : definitions)
		{
			// Names match without regard to case, so "Price" finds a column named "PRICE"; the
			// first match wins and null means no such column.
			if (name.equalsIgnoreCase(definition.getName()))
			{
				return definition;
			}
		}
		return null;
	}

	
	public int getRowCount()
	{
		return rowCount;
	}
	
	/* IXMLable methods */
	private static XMLTag cVersionTag = new XMLIntegerTag("version");
	/**
	 * The tags are compared by identity in the accessors below, so each must stay a single shared
	 * instance.
	 */
	private static XMLTag cRowCountTag = new XMLIntegerTag("row-count");
	private static XMLTag cColumnsTag = new XMLListTag(
			"columns",
			XMLObjectTag.createObjectTag("column", ColumnDefinition.class)); 
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> retVal = CollectionUtilities.createArrayList();
		retVal.add(cVersionTag);
		retVal.add(cRowCountTag);
		retVal.add(cColumnsTag);
		return retVal;
	}
	public Object getXMLTagValue(
			XMLTag tag)
	{
		// The version written is always 1, whatever was read.
		if (tag == cVersionTag) return 1;
		if (tag == cRowCountTag) return rowCount;
		if (tag == cColumnsTag) return definitions;
		throw new InvalidTagException(this, tag);
	}
	public void setXMLTagValue(
			XMLTag tag,
			Object value)
	{
		if (tag == cVersionTag)
		{
			// Reading a version tag replaces whatever version the context held with 1, the only
			// version getXMLTagValue writes.
			XMLContext.getCurrentContext().pop(cVersionContextKey);
			XMLContext.getCurrentContext().push(cVersionContextKey, 1);
		}
		else if (tag == cRowCountTag) rowCount = ((Integer)value).intValue();
		else if (tag == cColumnsTag)
		{
			// The reader supplies the list of ColumnDefinition objects built from the column tags;
			// each is linked back to this table.
			definitions = (List) value;
			for (ColumnDefinition definition : definitions)
			{
				definition.setTable(this);
			}
		}
		else throw new InvalidTagException(this, tag);
	}

	public File getDirectory()
	{
		return directory;
	}
	
	/**
	 * Finds distinct values by grouping on the expression and selecting only it, so each result
	 * row holds one distinct value in field 0. A negative maxNumber means no limit; zero also ends
	 * up unlimited, because query treats any count of 0 or less as Integer.MAX_VALUE. Sorting is
	 * applied here to the collected list, not requested from the query. With profiling on, the
	 * query is printed as SQL-like text along with its time.
	 */
	public List<Object> getUniqueValues(
			XExpression grouping,
			XExpression qualifier,
			int maxNumber,
			boolean sorted)
	{
		long startTime = System.currentTimeMillis();
		if (cProfileAggregation)
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ");
			query.append(grouping.toString());
			if (qualifier != null)
			{
				query.append(" WHERE ");
				query.append(qualifier.toString());
			}
			if (sorted)
			{
				query.append(" ORDER BY ");
				query.append(grouping.toString());
			}
			if (maxNumber > 0)
			{
				query.append(" LIMIT ");
				query.append(String.valueOf(maxNumber));
			}
			System.out.println(query.toString());
		}
		if (maxNumber < 0)
		{
			maxNumber = Integer.MAX_VALUE;
		}
		
		XQueryResults dataSet = this.query(
				Collections.singletonList(grouping),
				qualifier,
				Collections.singletonList(XGrouping.cFactory.create(grouping, false)),
				0,
				maxNumber);
		int count = dataSet.getRowCount();
		List<Object> retVal = CollectionUtilities.createArrayList(count);
		for (int ct = 0; ct < count; ct++)
		{
			dataSet.nextRow();
			retVal.add(dataSet.getField(0));
		}
		if (sorted)
		{
			QuickSort.sort(retVal);
		}
		if (cProfileAggregation)
		{
			long endTime = System.currentTimeMillis();
			System.out.println(new StringBuilder("Query took: ").append(endTime - startTime).append(" ms").toString());
		}
		return retVal;
	}
	
	public XQueryResults query(
			String query)
		throws InvalidQueryException
	{
		// Parses the text against this table's columns and runs the resulting query; parse errors
		// surface as InvalidQueryException.
		return query(XQuery.cFactory.parse(this, query));
	}

	public XQueryResults query(
			XQuery query)
	{
		return this.query(
				query.getSelection(),
				query.getQualifier(),
				query.getGroupings(),
				query.getStart(),
				query.getLimit());
	}
	
	public XQueryResults query(
			List<? extends XExpression> query,
			XExpression qualifier,
			int start,
			int number)
	{
		// No grouping; start and number pass through, where a number of 0 or less means no limit.
		return query(
				query,
				qualifier,
				null,
				start,
				number);
	}


	public XQueryResults query(
			List<? extends XExpression> query,
			XExpression qualifier,
			List<XGrouping> grouping)
	{
		return query(
				query,
				qualifier,
				grouping,
				0,
				Integer.MAX_VALUE);
	}
	
	public XQueryResults query(
			List<? extends XExpression> query,
			XExpression qualifier)
	{
		return query(
				query,
				qualifier,
				null,
				0,
				Integer.MAX_VALUE);
	}
	
	/**
	 * Read once at class load from the system property com.dornelix.columnstore.Table.ProfileQuery
	 * through a privileged action; when true, getUniqueValues and count print their queries and
	 * getUniqueValues also prints its time.
	 */
	static final boolean cProfileAggregation = 
        AccessController.doPrivileged(Priv
                .getBooleanSystemProperty("com.dornelix.columnstore.Table.ProfileQuery")).booleanValue();

	/**
	 * Per-table caches of generated classes keyed by lists of the query parts; a later query whose
	 * parts are equal reuses the class instead of generating it again. Key equality depends on the
	 * equals and hashCode of the expressions and groupings.
	 */
	private Map<List<Object>, Class<? extends CompiledAggregation>> cachedAggregations = 
		CollectionUtilities.createHashMap();
	private Map<List<Object>, Class<? extends CompiledRowQuery>> cachedQueries =
		CollectionUtilities.createHashMap();
	private Map<List<Object>, Class<? extends CompiledCountQuery>> cachedCounts =
		CollectionUtilities.createHashMap();
	
	/**
	 * Central path behind all the query overloads: it normalizes the arguments, picks the row or
	 * the aggregation generator, and runs a new instance of the generated class. Any failure,
	 * including from generation or instantiation, comes back wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public XQueryResults query(
			List<? extends XExpression> field,
			XExpression qualifier,
			List<XGrouping> grouping,
			int start,
			int number)
	{
		XQueryResults dataSet = null;
				
		// A count of 0 or less means no limit.
		if (number <= 0)
		{
			number = Integer.MAX_VALUE;
		}
		
		if (field == null)
		{
			field = Collections.emptyList();
		}

		if (grouping == null)
		{
			grouping = Collections.emptyList();
		}
	
		// A selection that aggregates but has no grouping is grouped on a null constant, which
		// puts every qualifying row into one group, so an aggregate over the whole table yields a
		// single row.
		if (grouping.size() == 0)
		{
			for (XExpression expression : field)
			{
				if (((Expression)expression).hasAggregation())
				{
					grouping = Collections.singletonList(XGrouping.cFactory.create(
							XConstant.cFactory.create((String)null),
							false));
					break;
				}
			}
		}
		
		try
		{
			if (grouping.size() == 0)
			{
				// The key holds the selection, qualifier, start and count, so the same selection
				// asked for a different page gets its own generated class.
				List<Object> key = CollectionUtilities.createArrayList(
						field, qualifier, Integer.valueOf(start), Integer.valueOf(number));
				Class<? extends CompiledRowQuery> clazz = cachedQueries.get(key);
				if (clazz == null)
				{
					clazz = QueryGenerator.generate(
							this,
							field,
							qualifier,
							start,
							number);
					cachedQueries.put(key, clazz);
				}
				// Each call gets its own instance of the cached class.
				CompiledRowQuery compiled = clazz.newInstance();
				return compiled.run(this);
			}
			else
			{
				// The grouping list is part of this key, so the same selection grouped differently
				// generates a separate class.
				List<Object> key = CollectionUtilities.createArrayList(
						field, qualifier, grouping, Integer.valueOf(start), Integer.valueOf(number));
				Class<? extends CompiledAggregation> clazz = cachedAggregations.get(key);
				if (clazz == null)
				{
					clazz = AggregationQueryGenerator.generate(
							this,
							field,
							qualifier,
							grouping,
							start,
							number,
							false);
					cachedAggregations.put(key, clazz);
				}
				CompiledAggregation compiled = clazz.newInstance();
				// complete is called after run, on the same instance, to produce the results.
				compiled.run(this);
				return compiled.complete();
			}
		}
		catch (Exception t)
		{
			throw new RuntimeException(t);
		}
	}

	public int count(
			XExpression qualifier)
	{
		// With no qualifier every row counts, so the stored row count is returned without
		// generating anything.
		if (qualifier == null)
		{
			return getRowCount();
		}
		
		ThreadProgressManager.getCurrent().update(Messages.getString("ColumnStore_Aggregating"));
		if (cProfileAggregation)
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(*)");
			if (qualifier != null)
			{
				query.append(" WHERE ");
				query.append(qualifier.toString());
			}
			System.out.println(query);
		}

		// The key pairs a fixed COUNT(*) marker with the qualifier, so one generated class is kept
		// per distinct qualifier.
		List<Object> key = CollectionUtilities.createArrayList(5);
		key.add("COUNT(*)");
		key.add(qualifier);
		Class<? extends CompiledCountQuery> clazz = cachedCounts.get(key);
		if (clazz == null)
		{
			clazz = CountGenerator.generate(this, qualifier);
			cachedCounts.put(key, clazz);
		}
		try
		{
			CompiledCountQuery instance = clazz.newInstance();
			return instance.run(this);
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Scans the table directory for .column files and returns one past the highest number in their
	 * first three characters, or 0 if there are none; with 000.column, 001.column and 004.column
	 * present it returns 5, so gaps are not reused.
	 */
	private int getNextColumnNumber()
	{
		File dir = getDirectory();
		int retVal = -1;
		for (String name : dir.list())
		{
			if (name.endsWith(".column"))
			{
				int val = Integer.parseInt(name.substring(0, 3));
				retVal = Math.max(val, retVal);
			}
		}
		
		return retVal + 1;
	}

	/**
	 * Adds the other data's columns to this table, matching rows by the given key columns.
	 */
	@SuppressWarnings("unchecked")
	public void join(
			String localColumnName,
			String otherColumnName,
			ITableData data)
		throws IOException
	{
		// Existing names, compared without regard to case, so an added column gets a suffix
		// instead of clashing: if "Price" exists the new one becomes "Price_1", and if that exists
		// too, "Price_2".
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (XColumnDefinition column : getColumns())
		{
			names.add(column.getName());
		}
		
		XColumnDefinition localColumn = getColumn(localColumnName);
		
		// The whole other source is loaded into memory, keyed by its join column value; if two
		// records share a key the later one replaces the earlier, and a null join value becomes a
		// null key.
		Map<Object, Object[]> rows = CollectionUtilities.createHashMap();
		int numColumns = data.getColumnCount();
		int joinOffset = -1;
		// Finds the other source's join column by case-insensitive name; the first match is used.
		for (int ct = 0; ct < numColumns; ct++)
		{
			if (otherColumnName.equalsIgnoreCase(data.getColumnName(ct)))
			{
				joinOffset = ct;
				break;
			}
		}
		
		while (data.nextRecord())
		{
			Object[] values = new Object[numColumns];
			for (int ct = 0; ct < numColumns; ct++)
			{
				if (data.isNull(ct))
				{
					continue;
				}
				// Values are stored as the boxed types the writers are given later: SimpleDate,
				// Integer, Double and String; any other type leaves its slot null.
				switch (data.getColumnType(ct))
				{
				case Date:
					values[ct] = data.getDateValue(ct);
					break;
				case Integer:
					values[ct] = data.getIntValue(ct);
					break;
				case Double:
					values[ct] = data.getDoubleValue(ct);
					break;
				case String:
					values[ct] = data.getStringValue(ct);
					break;
				default:
					break;
				}
			}
			rows.put(values[joinOffset], values);
		}

		// New files are numbered after the highest existing column file, so they follow the files
		// already in the directory.
		int firstColumn = getNextColumnNumber();
		File root = getDirectory();
	
		List<ColumnDefinition> newDefinitions = 
			CollectionUtilities.createArrayList(numColumns);
		List<XColumn.Writer> writers = 
			CollectionUtilities.createArrayList(numColumns);
		
		// Writers are kept at the same index as their source column, with null at the join column,
		// so record[ct] and writers.get(ct) line up in the copy loop below.
		for (int ct = 0; ct < numColumns; ct++)
		{
			if (ct != joinOffset)
			{
				String filename = new StringBuilder().append(cColumnNameFormat.format(firstColumn++)).append(".column").toString();
				String columnName = data.getColumnName(ct);
				for (int offset = 1; names.contains(columnName); offset++)
				{
					columnName = new StringBuilder().append(data.getColumnName(ct)).append("_").append(offset).toString();
				}
				names.add(columnName);
				ColumnDefinition def = new ColumnDefinition(
						columnName,
						data.getColumnType(ct),
						filename);
				def.setTable(this);
				newDefinitions.add(def);
				switch (data.getColumnType(ct))
				{
				case Date:
					writers.add(XDateColumn.cFactory.createWriter(new File(root, filename)));
					break;
				case Integer:
					writers.add(XIntColumn.cFactory.createWriter(new File(root, filename)));
					break;
				case Double:
					writers.add(XDoubleColumn.cFactory.createWriter(new File(root, filename)));
					break;
				case String:
					writers.add(XStringColumn.cFactory.createWriter(new File(root, filename)));
					break;
				default:
					throw new IllegalArgumentException("Type not handled in Table implementation: " + data.getColumnType(ct));
				}
			}
			else
			{
				writers.add(null);
			}
		}
		
		
		try
		{
			// Rows are written in the order of the local join column, one entry per value read, so
			// each new column lines up with the table's rows; a row with no match gets null in
			// every new column.
			XColumn joinColumn = localColumn.getData();
			joinColumn.rewind();
			while (joinColumn.next())
			{
				Object[] record = rows.get(joinColumn.get());
				if (record == null)
				{
					for (int ct = 0; ct < numColumns; ct++)
					{
						if (ct != joinOffset)
						{
							writers.get(ct).writeNull();
						}
					}
				}
				else
				{
					for (int ct = 0; ct < numColumns; ct++)
					{
						if (ct != joinOffset && record[ct] == null)
						{
							writers.get(ct).writeNull();
						}
						else if (ct != joinOffset)
						{
							switch (data.getColumnType(ct))
							{
							case Date:
								((XDateColumn.Writer)writers.get(ct)).write(((SimpleDate)record[ct]));
								break;
							case Integer:
								((XIntColumn.Writer)writers.get(ct)).write(((Integer)record[ct]).intValue());
								break;
							case Double:
								((XDoubleColumn.Writer)writers.get(ct)).write(((Double)record[ct]).doubleValue());
								break;
							case String:
								((XStringColumn.Writer)writers.get(ct)).write(((String)record[ct]));
								break;
							default:
								throw new IllegalArgumentException("Type not handled in Table implementation: " + data.getColumnType(ct));
							}					

						}
					}
				}
			}
			
			// Columns are closed with true to keep them; the list is then emptied so that a
			// failing commit does not close them again with false in the handler below.
			for (XColumn.Writer writer : writers)
			{
				if (writer != null)
				{
					writer.close(true);
				}
			}
			writers.clear();
			// The new definitions are added only after every column file is closed, and commit
			// then rewrites table.xml to include them.
			definitions.addAll(newDefinitions);
			this.commit();
		}
		catch (Exception t)
		{
			// Each writer still in the list is closed with false; writers already closed with true
			// were removed from it above.
			for (XColumn.Writer writer : writers)
			{
				if (writer != null)
				{
					writer.close(false);
				}
			}
			if (t instanceof IOException) throw (IOException)t;
			throw (RuntimeException)t;
		}
	}
	
	private void commit()
		throws IOException
	{
		// Writes the description to table.xml.tmp and then deletes table.xml and renames the
		// temporary file over it, so a failed write leaves the previous table.xml in place. A
		// failed rename raises IOException and leaves the temporary file behind.
		File tempFile = new File(getDirectory(), "table.xml.tmp");
		FileWriter fileWriter = new FileWriter(tempFile);
		try
		{
			XMLFileWriter.writeFile(this, fileWriter, "table");
		}
		finally
		{
			fileWriter.close();
		}
		File outputFile = new File(getDirectory(), "table.xml");
		outputFile.delete();
		if (!tempFile.renameTo(outputFile))
		{
			throw new IOException("Rename of file failed.");
		}
		
	}
	
	/**
	 * Creates, detects and opens tables, and sets the aggregation thread count shared by all
	 * tables.
	 */
	public static class Factory implements XTable.Factory
	{
		public void setThreads(
				int num)
		{
			// Only a change of count rebuilds the pool: the old pool is shut down and, for more
			// than one thread, a fixed pool of that size replaces it; otherwise the pool becomes
			// null.
			if (num != sAggregationThreads)
			{
				sAggregationThreads = num;
				
				if (sThreadPool != null)
				{
					sThreadPool.shutdown();
				}
				if (sAggregationThreads > 1)
				{
					sThreadPool = Executors.newFixedThreadPool(
								sAggregationThreads,
								new ThreadFactory ()
								{
									// Numbers threads in creation order, so they are named
									// Aggregation 0, Aggregation 1 and so on.
									int count = 0;
									public Thread newThread(Runnable runnable)
									{
										Thread retVal = new Thread(runnable);
										retVal.setName(new StringBuilder("Aggregation ").append(count++).toString());
										return retVal;
									}
								});
				}
				else
				{
					sThreadPool = null;
				}
			}
		}

		public boolean exists(
				File directory)
		{
			// A directory holds a table when it contains table.xml; the check runs as a privileged
			// action.
			return AccessController.doPrivileged(new FileExists(new File(directory, "table.xml"))).booleanValue();
		}

		public XTable create(
				File tableDir,
				ITableData data)
			throws IOException
		{
			// A missing directory is created, and the path must then be a directory, or
			// IOException is raised.
			if (!AccessController.doPrivileged(new FileExists(tableDir)).booleanValue()
					&& !AccessController.doPrivileged(new FileMkdirs(tableDir)).booleanValue())
			{
				throw new IOException("Could not create directory: " + tableDir);
			}
			if (!AccessController.doPrivileged(new FileIsDirectory(tableDir)).booleanValue())
			{
				throw new IOException("Must be directory: " + tableDir);
			}
			
			Table result = null;
			
			IProgressManager progressMgr = ThreadProgressManager.getCurrent();
			progressMgr.update(Messages.getString("ColumnStore_Importing"));
			
			List<ColumnDefinition> definitions = CollectionUtilities.createArrayList(
					data.getColumnCount());
			List<XColumn.Writer> writers = CollectionUtilities.createArrayList(
					data.getColumnCount());
			Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			// Source column ct is stored in the file named by ct formatted to three digits, so the
			// third column goes to 002.column; clashing names get a numeric suffix as in join.
			for (int ct = 0; ct < data.getColumnCount(); ct++)
			{
				String filename = new StringBuilder().append(cColumnNameFormat.format(ct)).append(".column").toString();
				String columnName = data.getColumnName(ct);
				for (int offset = 1; names.contains(columnName); offset++)
				{
					columnName = new StringBuilder().append(data.getColumnName(ct)).append("_").append(offset).toString();
				}
				names.add(columnName);
				definitions.add(new ColumnDefinition(columnName, data.getColumnType(ct), filename));
				switch (data.getColumnType(ct))
				{
				case Date:
					writers.add(XDateColumn.cFactory.createWriter(new File(tableDir, filename)));
					break;
				case Integer:
					writers.add(XIntColumn.cFactory.createWriter(new File(tableDir, filename)));
					break;
				case Double:
					writers.add(XDoubleColumn.cFactory.createWriter(new File(tableDir, filename)));
					break;
				case String:
					writers.add(XStringColumn.cFactory.createWriter(new File(tableDir, filename)));
					break;
				default:
					throw new IllegalArgumentException("Type not handled in Table implementation: " + data.getColumnType(ct));
				}
			}
			
			// Cancellation is enabled from here until endCanCancel after the last column is
			// closed.
			progressMgr.startCanCancel();
			
			try
			{
				int count = 0;
				double total = data.getRowCount();
				// Progress is reported about every hundredth of the expected rows: with 250
				// expected rows the step is 2, so updates fall at rows 2, 4, 6 and so on. Under
				// 100 expected rows the step is 0 and every row updates; an expected count of 0 or
				// less reports nothing.
				int nextProgress = (int)(total / 100);
				int nextPoint = nextProgress;
				while (data.nextRecord())
				{
					count++;
					if ((total > 0) && (count >= nextPoint))
					{
						progressMgr.update(((double)count) / total);
						nextPoint += nextProgress;
					}
					// Each record writes exactly one value or null to every column, keeping all
					// columns the same length.
					for (int ct = 0; ct < data.getColumnCount(); ct++)
					{
						if (data.isNull(ct))
						{
							writers.get(ct).writeNull();
						}
						else
						{
							switch (data.getColumnType(ct))
							{
							case Date:
								((XDateColumn.Writer)writers.get(ct)).write(data.getDateValue(ct));
								break;
							case Integer:
								((XIntColumn.Writer)writers.get(ct)).write(data.getIntValue(ct));
								break;
							case Double:
								((XDoubleColumn.Writer)writers.get(ct)).write(data.getDoubleValue(ct));
								break;
							case String:
								((XStringColumn.Writer)writers.get(ct)).write(data.getStringValue(ct));
								break;
							default:
								throw new IllegalArgumentException("Type not handled in Table implementation: " + data.getColumnType(ct));
							}					
						}
					}
				}

				progressMgr.update(Messages.getString("ColumnStore_Compressing"));
				
				// total is reused as the column count, so progress while closing advances by
				// column.
				total = data.getColumnCount();
				for (int ct = 0; ct < total; ct++)
				{
					progressMgr.update(((double)ct) / total);
					writers.get(ct).close(true);
				}
				
				progressMgr.update(1.0d);
				progressMgr.endCanCancel();
				
				// The stored row count is the number of records actually read, not the count the
				// source expected.
				result = new Table(tableDir, count, definitions);
				result.commit();				
			}
			catch (Exception t)
			{
				// Failure or cancellation deletes the column, temporary and description files of
				// this import, and then the directory itself if it is empty.
				for (XColumn.Writer writer : writers)
				{
					writer.close(false);
				}
				for (int ct = 0; ct < data.getColumnCount(); ct++)
				{
					String filename = new StringBuilder().append(cColumnNameFormat.format(ct)).append(".column").toString();
					new File(tableDir, filename).delete();
					new File(tableDir, filename + ".tmp").delete();
					new File(tableDir, filename + ".tmp.cmp").delete();
				}
				new File(tableDir, "table.xml.tmp").delete();
				new File(tableDir, "table.xml").delete();
				tableDir.delete();
				
				// IOException and cancellation pass through unchanged; anything else is wrapped in
				// a RuntimeException.
				if (t instanceof IOException) throw (IOException)t;
				if (t instanceof OperationCanceledException) throw (OperationCanceledException)t;
				throw new RuntimeException(t);
			}
			return result;
		}

		public XTable open(
				File tableDir)
			throws IOException
		{
			// The table starts with no definitions, and the reader fills it from table.xml.
			Table result = new Table(tableDir);
			FileReader reader = new FileReader(new File(tableDir, "table.xml"));
			try
			{
				XMLFileReader.readFile(result, reader);
			}
			finally
			{
				reader.close();
			}
			return result;
		}
	}

	transient XBooleanColumn.MemoryWriter[] cacheWriters;

}
