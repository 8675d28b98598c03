/*
 * Lays out the notes of one or more document views as a one-column list of wrapped text rows for
 * paginated printing. rebuild gathers the notes with NotesGatherer using two flags from the notes
 * page format, hands them to SytalinPrintContext, installs a new table model and renderer, and
 * recomputes row heights. The model flattens the notes into strings under headings for spreadsheet
 * notes (plus page-axis notes when enabled), category notes and formula notes. The environment and
 * matrix come from the view when there is one, or from the model when there are several.
 */
package com.sytalin.ui.iapi.print;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.print.NotesGatherer;
import com.sytalin.core.iapi.print.PrintedNotesCollection;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.ui.iapi.VariableHeightList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class PrintNotesComponent extends VariableHeightList implements SytalinPaginatedPageable {

	/**
	 * Copied from the page format in the constructor and in rebuild(QNotesPageFormat).
	 */
	private boolean includePageAxisNotes;
	private boolean showCellNames;
	
	/**
	 * Must not be empty: getEnvironment and getMatrix read the first view.
	 */
	private Collection<QDocumentView> views;
	private PrintedNotesCollection notes;

	public PrintNotesComponent(QProjectedView view, QNotesPageFormat pageFormat) {
		this(Collections.singletonList((QDocumentView) view), pageFormat);
	}

	public PrintNotesComponent(Collection<QDocumentView> views, QNotesPageFormat pageFormat) {
	    super();
		this.views = views;
		this.includePageAxisNotes = pageFormat.isShowPageAxisNotes();
		this.showCellNames = pageFormat.isShowCellNames();
	
		setShowGrid(false);
		
		rebuild();
	}
	
	public void rebuild(QNotesPageFormat pageFormat) {
		this.includePageAxisNotes = pageFormat.isShowPageAxisNotes();
		this.showCellNames = pageFormat.isShowCellNames();
		
		rebuild();
	}
	
	public void rebuild() {
		// Notes must be gathered before setModel, because the new model's constructor reads this
		// field.
		notes = NotesGatherer.gatherNotes(views, includePageAxisNotes, showCellNames);
		
		// Hand notes to the context
		SytalinPrintContext.setPrintNotes(notes);

		setModel(new NotesTableModel());
		setRenderer(new NotesRenderer());
		
		// Row heights are recomputed last, once the new model and renderer are in place.
		setRowHeights();
	}

	/**
	 * Indicates if notes printing is allowed for this renderer.
	 */
	public boolean canPrintNotes() {
		return true;
	}
	
	/*
	* Inner classes for the message table.
	*/
	
	// Model
	
	private class NotesTableModel extends AbstractTableModel {
		private ArrayList<String> elements;
		
		private NotesTableModel() {
			rebuildModel();
		}
		
		public void rebuildModel() {
			boolean addSpacer = false;
			
			// The total across all sections is used both for the empty case and for the number
			// padding in buildString.
			int count = notes.getNoteCount();
			int index = 1;
			
			elements = new ArrayList<String>(count + 3);
			
			// With no notes at all, the list holds a single message row.
			if (count == 0)
				elements.add(Messages.getString("PrintNotesComponent_NoNotesMessage")); // No notes to print.
			else {

				// Add spreadsheet notes, including category paged ones.
				
				if (notes.getSpreadsheetNotes().size() > 0 || (includePageAxisNotes && notes.getCategoryPageableNotes().size() > 0)) {
					// Page-axis notes continue the spreadsheet numbering, so 3 spreadsheet and 2
					// page-axis notes are numbered 1 to 5.
					elements.add(Messages.getString("PrintNotesComponent0")); //$NON-NLS-1$
					
					for (PrintedNotesCollection.PrintEntry entry : notes.getSpreadsheetNotes()) {
					    elements.add(buildString(index, entry, count));
					    ++index;
					}
					
					if (includePageAxisNotes) {
					    for (PrintedNotesCollection.PrintEntry entry : notes.getCategoryPageableNotes()) {
					    	elements.add(buildString(index, entry, count));
					    	++index;
					    }
					}
					
					// The spacer is only inserted before the formula heading, not before the
					// category heading.
					addSpacer = true;
				}
				
				// Add Category notes.
				
				if (notes.getCategoryNotes().size() > 0) {
					elements.add(Messages.getString("PrintNotesComponent_CategoryNotes")); //$NON-NLS-1$
					// Category numbering restarts at 1; with cell names shown, category notes
					// print as the bare trimmed note with no cell name.
					index = 1;
					for (PrintedNotesCollection.PrintEntry entry : notes.getCategoryNotes()) {
						if (showCellNames)
							elements.add(entry.note.trim());
						else
							elements.add(buildString(index++, entry, count));
					}
				}
				
				// Add Formula notes
				
				if (notes.getFormulaNotes().size() > 0) {
					// This empty string is the row the renderer draws at half height.
					if (addSpacer)
						elements.add("");
					
					elements.add(Messages.getString("PrintNotesComponent2")); //$NON-NLS-1$
					// Formula numbering also restarts at 1.
					index = 1;
					for (PrintedNotesCollection.PrintEntry entry : notes.getFormulaNotes()) {
					    elements.add(buildString(index, entry, count));
					    ++index;
					}
				}
			}
		}
		
		/**
		 * Builds either a numbered line or a line prefixed with the cell name. Padding adds one
		 * space each time index times ten stays below the total count: with count 250, index 3
		 * gets one extra space (30 < 250, then 300 fails) and index 25 gets none.
		 */
		private String buildString(int index, PrintedNotesCollection.PrintEntry entry, int count) {
		    String string = entry.note;

		    StringBuffer buf = new StringBuffer();

			if (showCellNames == false) {
				buf.append(Integer.toString(index));
				buf.append(". ");
				
				// Add spaces
				
				while ((index *= 10) < count)
					buf.append(" ");
			}
			else {
				buf.append(entry.cellName).append(" - ");
			}
			
			// The note is trimmed, so its leading and trailing whitespace never reaches the page.
			buf.append(string.trim());
			
			return buf.toString();
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return elements.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return elements.get(rowIndex);
		}
	}
	
	// Renderer
	
	private class NotesRenderer extends JTextArea implements TableCellRenderer {
		
		/**
		 * Wraps at word boundaries in an 11-point plain default font.
		 */
		public NotesRenderer() {
			setWrapStyleWord(true);
			setLineWrap(true);
			
			setFont(new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, 11));
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value == null) value = ""; //$NON-NLS-1$
			
			setText(value.toString());
			
			// Set our size for the row height calculation
			
			Dimension size = new Dimension(table.getWidth(), getPreferredSize().height);

			// Empty line? Shrink by 50%.
			
			if (getText().length() == 0)
				size.height /= 2;
			
			setSize(size);
			
			// No border, so row heights match the text alone.
			setBorder(new EmptyBorder(0, 0, 0, 0));
			
			return this;
		}
	}
	
	/*
	* SytalinPaging methods.
	*/

	public QEnvironment getEnvironment() {
		// The first view must be a QProjectedView; with several views, the environment comes from
		// the model of the first view's document.
		QProjectedView view = (QProjectedView) views.iterator().next();
		
		// Single view? Use its environment, otherwise the model's
		if (views.size() == 1)
		    return view.getEnvironment();
			
		return ((QInternalModel)view.getModelDocument().getModel()).getEnvironment();
	}
	
	public QInternalMatrix getMatrix() {
		// Several views share no single matrix, so the model's dummy table stands in for them.
		QInternalMatrix table = ((QInternalProjectedView)views.iterator().next()).getMatrix();
		
		// Multiple views? Send it the current dummy
		if (views.size() > 1)
		    return table.getModel().getDummyTable();

		// Only one view, so just pass its matrix.
		return table;
	}

	/**
	 * Returns the page breaks as calculated by the list, or none if notes can't be printed.
	 */
	public int[] getVerticalPageBreaks(XPageFormat pf, double scale) {
		// canPrintNotes returns true here, so the list's own breaks are used; an override
		// returning false yields no breaks.
		if (canPrintNotes())
			return super.getVerticalPageBreaks(pf, scale);
		else
			return new int[0];
	}
}
