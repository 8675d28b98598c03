/*
 * Builds a model document from an IMX text file. importFile runs an IMXParser over the file, and
 * the protected methods create the model, its tables, categories, cell data, formulas and views.
 * These methods share state through fields holding the current document, table, view and category
 * list, so they depend on a nesting order. beginModel comes first. For each table, startTable and
 * startCategories come next, then addCategory calls and endCategories, before data and formulas.
 * Then come beginView and endView, and endModel comes last. Categories with equal name and item
 * names are reused across tables.
 */
package com.sytalin.core.internal.file;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.ModelDocumentApplication;
import com.sytalin.core.internal.file.parser.IMXParser;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionAxisAbstract;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.operation.ExceptionThrowingOperation;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.progress.ProgressInputStream;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

public class IMXImporter
{
	/**
	 * Matches a backslash followed by any single character and captures that character.
	 */
	protected Pattern sEscapePattern = Pattern.compile("\\\\(.)");
	
	
	protected ModelDocument document;
	protected QMatrixView documentView;
	/**
	 * Static, so each importFile call overwrites it, and beginModel and endModel read whichever
	 * value was set last.
	 */
	protected static ModelDocumentApplication application;
	protected QInternalMatrix table;
	/**
	 * Set by startTable, so the first beginView of each table reuses that table's modeling matrix
	 * view.
	 */
	protected boolean firstViewInTable;
	
	public static QModelDocument importFile(File file, ModelDocumentApplication modelApplication)
		throws IOException
	{
		application = modelApplication;
		InputStream stream = new ProgressInputStream(new FileInputStream(file),
			ThreadProgressManager.getCurrent());
		Reader reader = new InputStreamReader(stream);
		final IMXParser parser = new IMXParser(reader);

		final ExceptionThrowingOperation<Void, Exception> op;
		// The parse runs as an operation for CurrentSession.performInsecurely; exceptions it
		// raises are kept on the operation and checked after the call.
		op = new ExceptionThrowingOperation<Void, Exception>()
		{
			@Override
			protected Void performWithException() throws Exception
			{
				parser.Model();
				return null;
			}
		};
		try
		{
			CurrentSession.performInsecurely(op);
		}
		catch (Throwable e)
		{
			// Any Throwable from the session call is rethrown as an IOException that carries only
			// the original message.
			throw new IOException(Printf.format(Messages.getString("IMXImporter1"), new Object[] { e.getMessage() }));  //$NON-NLS-1$
		}
		finally
		{
			// The reader is closed whether or not parsing fails.
			reader.close();
		}

		if (op.getException() != null)
		{
			throw new IOException(Printf.format(Messages.getString("IMXImporter1"), new Object[] { op.getException().getMessage() }));  //$NON-NLS-1$
		}

		return parser.document;
	}
	
	protected void beginModel()
	{
		document = new ModelDocument(application, null);
		// Calculation stays stopped while the model is filled; endModel activates the model,
		// restarts calculation and syncs the document.
		currentModel().stopCalculation();
	}
	
	protected void endModel()
	{
		currentModel().activate(application);
		currentModel().startCalculation();
		document.syncToModel();
	}
	
	protected QInternalMatrix currentTable()
	{
		return table;
	}
	
	protected QModelDocument currentDocument()
	{
		return document;
	}
	
	protected QProjectedView currentDocumentView()
	{
		return documentView;
	}
	
	protected Projection currentView()
	{
		return (Projection)currentDocumentView().getProjection();
	}
	
	protected QInternalModel currentModel()
	{
		return document.getModel();
	}
	
	protected void startTable(String name)
	{
		// Only one table can be open at a time; calling startTable before the previous endTable
		// throws.
		if (table != null)
			throw new RuntimeException(Messages.getString("IMXImporter2"));  //$NON-NLS-1$
		
		table = QInternalMatrix.cFactory.create();
		table.setName(name);
		currentModel().addMatrix(table);
		firstViewInTable = true;
	}
	
	protected void endTable(String name)
	{
		table = null;
	}
	
	protected QInternalNode createItem(String name)
	{
		QInternalItem item = QInternalItem.cFactory.create();
		item.setName(name);
		return item;
	}
	
	protected QInternalNode createGroup(String name, List<QInternalNode> nodes)
	{
		QInternalGroup group = QInternalGroup.cFactory.create(nodes);
		group.setName(name);
		return group;
	}
	
	/**
	 * A wrapper class which allows me to catch duplicate categories.
	 */
	private class CategoryWrapper
	{
		QInternalCategory category;
		
		CategoryWrapper(QInternalCategory cat)
		{
			category = cat;
		}
		
		/**
		 * Categories are equal when name, item count and the item names in order match. hashCode
		 * uses the name and item count.
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof CategoryWrapper)
			{
				QInternalCategory other = ((CategoryWrapper)obj).category;
				// For example, two categories named Year with items 2001 and 2002 match, but the
				// same items in the other order do not.
				return (other.getName().equals(category.getName()) &&
					other.getItemCount() == category.getItemCount() &&
					itemNames(other).equals(itemNames(category)));
			}
			return false;
		}
		
		private List<String> itemNames(QInternalCategory cat)
		{
			List<String> names = new ArrayList<String>();
			for (QInternalItem item : cat.getItems())
				names.add(item.getName());
			return names;
		}
		
		public int hashCode()
		{
			// Equal wrappers share a name and an item count, so their hash codes match, as HashMap
			// requires.
			return category.getName().hashCode() ^ category.getItemCount();
		}
	}
	
	//Maps categories by name and items so we can reuse ones we've already made.
	HashMap<CategoryWrapper, QInternalCategory> allCategories = new HashMap<CategoryWrapper, QInternalCategory>();
	
	
	
	
	
	/**
	 * Holds the categories of the table being built, in the order they were read; startCategories
	 * resets it.
	 */
	ArrayList<QInternalCategory> categories;
	
	
	protected interface DataConsumer
	{
		void setNumber(String string);
		void setString(String string);
		void setEmpty();
	}
	
	protected void startCategories()
	{
		categories = new ArrayList<QInternalCategory>();
	}
	
	protected void addCategory(String name, List<QInternalNode> nodes)
	{
		//We want to give the user just one category with the same name
		QInternalCategory cat = QInternalCategory.cFactory.create(nodes);
		cat.setName(name);
		CategoryWrapper wrapper = new CategoryWrapper(cat);
		// When an equal category is already stored, the one just created is dropped and the stored
		// one is used, so tables can share a category object.
		if (!allCategories.containsKey(wrapper))
			allCategories.put(wrapper, cat);
		else
			cat = allCategories.get(wrapper);
		categories.add(cat);
	}
	
	/**
	 * To make the table, we hook up the categories in reverse order.
	 */
	protected void endCategories()
	{
		for (int ct = categories.size() - 1; ct >= 0; ct--)
		{
			// For example, reading A, B, C adds C, then B, then A to the table.
			table.addCategory(categories.get(ct));
		}
	}
	
	private class TableDataConsumer
		implements DataConsumer
	{
		QInternalMatrix table;
		SubxIterator<XCoordinate> iterator;
		
		
		TableDataConsumer(QInternalMatrix inTable, ArrayList<QInternalCategory> categories)
		{
			table = inTable;
			
			/*
			 * The iteration order maps the last category read to index 0,
			 * the one before it to index 1, and so on, so that data read in
			 * row-major order fills the cells in the right sequence.
			 */
			XIndexMap order = XIndexMap.cFactory.create(table.getArity());
			for (int ct = 0, end2 = categories.size(); ct < end2; ct++)
			{
				// For example, with categories read as A, B, C, position 0 gets C's axis, 1 gets
				// B's and 2 gets A's.
				int index = table.getAxisOf(categories.get(categories.size() - 1 - ct));
				order.mapIndex(ct, index);
			}
			iterator = table.getFullRange().iterator(order);
		}
		
		private void setValue(QValue value)
		{
			// Values beyond the last cell of the table's full range are ignored.
			if (iterator.hasNext())
			{
				XCoordinate coord = iterator.next();
				table.setCellValue(coord, value);
			}
		}
		
		public void setNumber(String string)
		{
			// Double.parseDouble throws NumberFormatException for text that is not a number.
			double doubleVal = Double.parseDouble(string);
			setValue(QInternalValueFactory.cInstance.createNumberValue(doubleVal));
		}
		
		public void setString(String string)
		{
			setValue(QInternalValueFactory.cInstance.createStringValue(string));
		}
		
		public void setEmpty()
		{
			setValue(QInternalValueFactory.cEmptyValue);
		}
	}
	
	protected DataConsumer tableDataConsumer()
	{
		// Needs the current table with its categories already added, because the consumer looks up
		// each category's axis.
		return new TableDataConsumer(table, categories);
	}
	
	protected void addFormula(String string)
	{
		QInternalFormula formula = table.createFormula();
		//A bit of fix-ups to keep it somewhat friendly.
		string = string.replaceAll("@NA", "na()");  //$NON-NLS-1$ //$NON-NLS-2$
		string = string.replaceAll("@ERR", "err(\"ERR\")");  //$NON-NLS-1$ //$NON-NLS-2$
		// This runs after the @NA and @ERR rewrites, which still need their @. So "@NA+@SUM(x)"
		// becomes "na()+SUM(x)".
		string = string.replaceAll("@", "");  //$NON-NLS-1$ //$NON-NLS-2$
		formula.setStringRepresentation(QInternalFormula.Util.translateSeparatorsInFormula(string));
	}
	
	protected void beginView(String name)
	{
		// Each later view becomes a new MatrixDocumentView added to the document, and it alone
		// takes the given name.
		if (firstViewInTable)
		{
			// The first view of a table is its modeling matrix view.
			documentView = document.getModelingMatrixFor(table, true, true);
			firstViewInTable = false;
		}
		else
		{
			documentView = new MatrixDocumentView(table);
			document.addDocumentView(documentView);
			firstViewInTable = false;
		}
		// We don't change the name of the modeling matrix
		if (!documentView.isModelingMatrix())
			documentView.setName(name);

	}
	
	protected void endView(String name)
	{
		// endView and endTable ignore their name arguments and only clear the current pointer.
		documentView = null;
	}
	
	protected void setNote(String note)
	{
		try
		{
			IHasComments hc = documentView.getInterface(IHasComments.class);
			// Views without IHasComments get no note; otherwise the note goes before any existing
			// comment text.
			if (hc != null)
				hc.getComments().insertString(0, note, null);
		}
		catch (BadLocationException e)
		{
			// The note is skipped
		}
	}
	
	private void moveCategory(String name, ProjectionAxisAbstract axis, int index)
	{
		// The category is looked up by name in the current table and then moved within the current
		// view's projection.
		QInternalCategory category = table.getCategoryNamed(name);
		Projection view = currentView();
		view.moveCategory(category, axis, index);
	}
	
	protected void moveToRows(String name, int index)
	{
		moveCategory(name, currentView().getRowAxis(), index);
	}
	
	protected void moveToColumns(String name, int index)
	{
		moveCategory(name, currentView().getColumnAxis(), index);
	}
	
	protected void moveToPage(String name, int index)
	{
		moveCategory(name, currentView().getPageAxis(), index);
	}
}
