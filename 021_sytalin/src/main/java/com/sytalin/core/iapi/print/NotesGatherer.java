/*
 * Collects the note properties of projected views into a PrintedNotesCollection for printing. The
 * static gatherNotes methods build a gatherer and call gather(), which creates the collection and
 * runs gather(view) for each QInternalProjectedView. gather(view) reads that view's page formats
 * and then visits column and row headers, cells, matrix categories, the page axis and formulas.
 * Before visiting each section it calls the matching begin method on the collection, because add
 * throws IllegalStateException while the collection is still in its START state. The fields view
 * and notesToPrint hold per-run state, and visitedTable records nodes already reported across
 * every view and page.
 */
package com.sytalin.core.iapi.print;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class NotesGatherer {

	/**
	 * Projection of the view currently being gathered; gather(view) replaces it for each view, and
	 * getName and the visitors read it.
	 */
	QInternalProjection view;
	Collection<QDocumentView> views;
	PrintedNotesCollection notesToPrint;
	
	boolean includePageAxis;
	boolean includeFormulas;
	boolean printDuplicateNotes;
	boolean printAll;
	boolean printSpreadsheet;
	
	/**
	 * True when more than one view was supplied, so getName prefixes each note label with its
	 * matrix name.
	 */
	boolean multipleViews;
	
    /**
     * Nodes already reported, used as a set through hasSeen; it is cleared only at the end of
     * gather(), so a header node shared by several views or pages is reported once.
     */
    Hashtable<QNode, QNode> visitedTable;


	protected NotesGatherer(Collection<QDocumentView> views,
							boolean printPageAxis,
							boolean printDuplicateNotes) {
		this.views = views;
		multipleViews = views.size() > 1;
		includeFormulas = false;
		this.includePageAxis = printPageAxis;
		this.printDuplicateNotes = printDuplicateNotes;
		visitedTable = new Hashtable<QNode, QNode>();
	}
	
	/**
	 * Gathers the notes in the view into a collection that can
	 * then be accessed by the NotPageable Pageables.
	 * 
	 * @param view the view to gather notes from
	 * @return The notes to be printed.
	 */
	static public PrintedNotesCollection gatherNotes(QProjectedView view, boolean printPageAxis, boolean printDuplicateNotes) {
		Collection<QDocumentView> c = new ArrayList<QDocumentView>(1);
		c.add(view);		
		return new NotesGatherer(c, printPageAxis, printDuplicateNotes).gather();
	}

	/**
	 * Gathers the notes in the views into a collection that can
	 * then be accessed by the NotPageable Pageables.
	 * 
	 * @param views the views to gather notes from
	 * @return The notes to be printed.
	 */
	static public PrintedNotesCollection gatherNotes(Collection<QDocumentView> views, boolean printPageAxis, boolean printDuplicateNotes) {
		return new NotesGatherer(views, printPageAxis, printDuplicateNotes).gather();
	}

	
	public PrintedNotesCollection gather() {
		
		// A fresh collection per run; its duplicate flag decides whether notes with identical text
		// are kept.
		notesToPrint = new PrintedNotesCollection(printDuplicateNotes);
		
		for (QDocumentView view : views) {
			if (view instanceof QInternalProjectedView) {
				gather((QInternalProjectedView) view);
			}
		}
		
	    // Emptied only after all views are done, so de-duplication spans every view in the run.
	    visitedTable.clear();
	    
	    return notesToPrint;
	}
	
	public void gather(QInternalProjectedView view) {	
		
		printSpreadsheet = view.getPageFormat().isPrintComponent();
		printAll = view.getPageFormat().isPrintAllPages();

		// Formula notes are gathered only for modeling matrix views whose formula page format
		// prints its component, and this does not depend on printSpreadsheet.
		includeFormulas = (view instanceof QModelingMatrixView) &&
		  ((QInternalModelingMatrixView)view).getFormulaPageFormat().isPrintComponent();
		
		this.view  = view.getProjection();
		
		if (printSpreadsheet) {
			notesToPrint.beginSpreadsheet();
			
			if (printAll) {
				visitAllPages();
				
			} else {
				visitColumnHeader();
				// Cells are scanned only for full projections, because visitCellsInRow needs
				// QInternalFullProjection's getCellAt.
				visitRowHeader(this.view instanceof QInternalFullProjection);			
			}
			
			notesToPrint.beginCategories();
			visitCategories();
			if (includePageAxis) {
				notesToPrint.beginPageCategories();
				visitPageAxis();
			}
		}
		
		if (includeFormulas) {
			notesToPrint.beginFormulas();
			visitFormulas();
		}		  	
	}

	/**
	 * Find notes in the column axis.
	 *
	 */
	private void visitColumnHeader() {
		view.getColumnAxis().visitNodesBreadthFirst(new ColumnVisitor());
	}
	
	/**
	 * Find notes in the row Categories.
	 *
	 */
	private void visitRowHeader(boolean visitCells) {
		view.getRowAxis().visitNodes(new RowVisitor(visitCells));
	}
	
	/**
	 * Find notes on the Categories of the matrix.
	 *
	 */
	private void visitCategories() {
		for (QInternalCategory c : view.getMatrix().getCategories()) {
			String note = c.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
			// Category notes carry no cell name, so the category name is folded into the note
			// text, e.g. "Region - check totals".
			if (note != null) notesToPrint.add(null, c.getName()+" - "+note);
		}
	}
	
	/** 
	 * Find notes on the page axis
	 *
	 */
	private void visitPageAxis() {
		// Visit the children of each page category.
		for (QCategory cat : view.getPageAxis().getCategories()) {
			for (int i=0; i < cat.getChildCount(); i++) {
				QNode n = cat.getChildAt(i);
				String note = n.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
				if (note != null) {
					notesToPrint.add(getName(n.getName()), note);
				}
			}
		}

	}
	
	/** 
	 * Visit every page.
	 */
	private void visitAllPages() {
	  visitColumnHeader();
	  
	  // Copies the page categories into an array so each category can be addressed by its digit
	  // position in the page counter below.
	  QInternalCategory[] pageCategories = new QInternalCategory[view.getPageAxis().getCategories().size()];
	  pageCategories = view.getPageAxis().getCategories().toArray(pageCategories);
	  int catCount = pageCategories.length;

	  // Remember what page we started with.
	  QInternalItem[] origItems = new QInternalItem[pageCategories.length];
	  for (int i=0; i < pageCategories.length; i++) {
	    origItems[i] = view.getZAxisItem(pageCategories[i]);
	  }
	  
	  int[] itemNum = new int[catCount];
	  int[] lastItemNum = new int[catCount];
	  // Starting at -1 forces setZAxisItem for every category on the first page.
	  Arrays.fill(lastItemNum, -1);
	  Arrays.fill(itemNum, 0);
	  
	  // Compute the total number of pages.
	  int pages = 1;
	  for (int i=0; i < catCount; i++) {
	    pages *= pageCategories[i].getItemCount();
	  }
	  
	  for (int i = 0; i < pages; i++) {
	   
	    // Compute the page.
	    // Treat this like numbers of digits where the first digit has a different base.
	    int x = i;
	    // Mixed-radix decode with the last category as the lowest digit, e.g. with counts 2 and 3,
	    // i=4 gives 4%3=1 then 1%2=1, so page (1,1).
	    for (int j=catCount-1; j >= 0; j--) {	     
	      int j_max = pageCategories[j].getItemCount();
	      itemNum[j] = x % j_max;
	      x /= j_max;
	      // Just alter what changes
	      if (itemNum[j] != lastItemNum[j]) {
	        view.setZAxisItem(pageCategories[j], pageCategories[j].getItemAt(itemNum[j]));
	      }      
	    }
	   
	    visitRowHeader(view instanceof QInternalFullProjection);
	    // Remembers this page's digits so the next iteration only changes the categories whose
	    // item differs.
	    System.arraycopy(itemNum, 0, lastItemNum, 0, catCount);
	  }

	  // Restore page.
	  for (int i=0; i < catCount; i++) {
	    view.setZAxisItem(pageCategories[i], origItems[i]);
	  }	  
	}
	
	/**
	 * Find notes on the Formulas of the matrix.
	 *
	 */
	private void visitFormulas() {
		// Numbering is 1-based and advances for every formula, including those without notes, so a
		// note on the third formula is labelled "3".
		int formula = 1;
		for (QInternalFormula f : view.getMatrix().getFormulae()) {
			String note = f.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
			if (note != null) notesToPrint.add(getName(Integer.toString(formula)), note);
			formula++;
		}
	}
	
	/**
	 * Returns false and records the node the first time it is seen, and true on every later call.
	 */
	protected boolean hasSeen(QNode node) {
	    if (visitedTable.containsKey(node)) {
	      return true;
	    } else {
	      visitedTable.put(node,node);
	      return false;
	    }
	}
	
	protected void visitCellsInRow(int row) {
		if (view instanceof QInternalFullProjection) {
			QInternalFullProjection fullView = (QInternalFullProjection) view;
			// Columns are counted as the column axis leaf items, one cell per leaf column in the
			// given row.
			final int columns = fullView.getColumnAxis().getLeafItemCount();
			QInternalCell cell;
			for (int col = 0; col < columns; col++) {
				cell = fullView.getCellAt(row, col);
				if (cell != null) {
					String note =   fullView.getMatrix().getCellProperty(cell, XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
					// The label is the matrix's name for the cell coordinate, not the row and
					// column indexes.
					if (note != null) {notesToPrint.add(getName(fullView.getMatrix().getCellName(fullView.getCoordinateAt(row, col))), note);}
				}
			}
		}
	}
	
	/**
	 * With several views, e.g. matrix "M" and name "A1", this returns "M::A1"; with one view it
	 * returns the name unchanged.
	 */
	protected String getName(String name) {
      if (multipleViews) {
        StringBuffer b = new StringBuffer(view.getMatrix().getName());
        b.append("::");
        b.append(name);      
        return b.toString();
      } else { 
        return name;
      }
	}
	/**
	 * 
	 * Visits all the items of the column axis to find the notes;
	 */
	private class ColumnVisitor extends ProjectionAxisBreadthFirstVisitor {
		
		@Override
		public void visit(QAxisNode<? extends QNode> an, boolean withinCollapsed, int x, int y, int w, int h, QNodeFormatMutable fmt, QSpreadsheetLineStyle ls, QSpreadsheetLineStyle ls2, boolean isLastVisibleChild) {
			// Nodes hidden inside a collapsed parent are skipped, and hasSeen stops a node
			// repeated in the axis from being reported twice.
			if (!withinCollapsed && !hasSeen(an.getNode())) {
				String note = an.getNode().get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
				if (note != null) {notesToPrint.add(getName(an.getNode().getName()), note);}
			}
		}
	}
	
	/**
	 * 
	 * Visits all the items of the row axis to find notes.
	 */
	private class RowVisitor extends ProjectionAxisVisitor {
		
		/**
		 * Leaf row index used to address cells; it advances for every leaf, including leaves
		 * inside collapsed parents.
		 */
		private int row = 0;
		private boolean visitCells;
		
		public RowVisitor(boolean visitCells) { this.visitCells = visitCells; }
		
		@Override
		public void visitBeforeChildren(QAxisNode<? extends QNode> an, boolean withinCollapsed, QNodeFormatMutable fmt, int ys, QSpreadsheetLineStyle ls, QSpreadsheetLineStyle ls2) {
			// Reports non-leaf nodes before their children, and hasSeen keeps leaf nodes from
			// being reported again by visit.
			visitNode(an.getNode());	
			super.visitBeforeChildren(an, withinCollapsed, fmt, ys, ls, ls2);
		}
			
		private void visitNode(QNode node) {
			if (!hasSeen(node)) {
					String note = node.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
					if (note != null) {notesToPrint.add(getName(node.getName()), note);}
			}			
		}
		
		@Override
		public void visit(QAxisNode<? extends QNode> an, boolean withinCollapsed, int x, int y, int w, int h, QNodeFormatMutable fmt, QSpreadsheetLineStyle ls, QSpreadsheetLineStyle ls2, boolean isLastVisibleChild) {
			boolean isLeaf = an.getChildCount() == 0;
			if (!withinCollapsed && isLeaf) {
				visitNode(an.getNode());
				if (visitCells) visitCellsInRow(row);
			}
			// Counted outside the collapse test so the row index stays aligned with leaf order
			// even when a leaf is skipped.
			if (isLeaf) row++;
		}	
		
		@Override
		public void visitCollapsed(QAxisNode<? extends QNode> left, QAxisNode<? extends QNode> right, int indentation, int y, int w, int h, QSpreadsheetLineStyle ls, int y1, boolean lastVisibleChild) {
			super.visitCollapsed(left, right, indentation, y, w, h, ls, y1, lastVisibleChild);
		}	
	}
}
