package com.sytalin.core.iapi.print;

import java.util.ArrayList;

/**
 * Four lists, one per section; begin calls set which list add() writes to.
 */
public class PrintedNotesCollection {

		/**
		 * Holds an entry of note of some sort with the cellName that the note is attached to,
		 *
		 */
		public static class PrintEntry {
			public String cellName;
			public String note;
			
			public PrintEntry(String cellName, String note) {
				this.cellName = cellName;
				this.note = note;
			}
			
			public int hashCode() {
				return cellName.hashCode();
			}
			
			/**
			 * Equal when the notes are equal; cellName is not compared, so contains and indexOf
			 * match on note text alone.
			 */
			public boolean equals(Object o) {
				if (o instanceof PrintEntry) {
					PrintEntry other = (PrintEntry)o;
					return other.note.equals(note);
				} else {
					return false;
				}
			}
		}

		private enum State {START, SPREADSHEET, CATEGORY, FORMULA, PAGE};
			
		// These are the notes on the headers and cells of the spreadsheet.
		private ArrayList<PrintEntry> spreadsheetNotes; 
		
		// These are the notes for formulas.		
		private ArrayList<PrintEntry> formulaNotes;
		
		// These are the notes for Page Categories in Matrices.		
		private ArrayList<PrintEntry> categoryPageableNotes;
	
		// These are the notes for Matrix Categories	
		private ArrayList<PrintEntry> categoryNotes;

		/**
		 * Calling add() before any begin call throws IllegalStateException.
		 */
		private State state = State.START;
		
		private boolean printDuplicates;
				
		public PrintedNotesCollection(boolean printDuplicates) {
			spreadsheetNotes = new ArrayList<PrintEntry>();
			formulaNotes = new ArrayList<PrintEntry>();	
			categoryPageableNotes = new ArrayList<PrintEntry>();	
			categoryNotes = new ArrayList<PrintEntry>();
			this.printDuplicates = printDuplicates;
		}
		
		public void beginSpreadsheet() {
			this.state = State.SPREADSHEET;
		}
		
		public void beginCategories() {
			this.state = State.CATEGORY;
		}

		public void beginFormulas() {
			this.state = State.FORMULA;
		}

		public void beginPageCategories() {
			this.state = State.PAGE;
		}

		// Unless duplicates are printed, won't add a note that is already in the list.
		public void add(String cellName, String note) {
			PrintEntry entry = new PrintEntry(cellName, note);
			ArrayList<PrintEntry> noteArray = null;
			switch(state) {
				case SPREADSHEET: noteArray = spreadsheetNotes; break;
				case CATEGORY: noteArray = categoryNotes; break;
				case FORMULA: noteArray = formulaNotes; break;
				case PAGE: noteArray = categoryPageableNotes; break;
				default:
					throw new IllegalStateException("Illegal state in PrintedNotesCollection.add");
			}
			// If printDuplicates==true, print them even if a duplicate is already in the list otherwise
			// only add it if it isn't already in the list.,  
			if (printDuplicates || !noteArray.contains(entry))
				noteArray.add(entry);
		}

		/** 
		 * Returns the note number (1-based) for the given note.
		 * If the note cannot be found in the list, it will return 0. 
		 */
		public int getNoteNumber(String note) {
			// Only the note field counts in the match. Lists are searched in the order
			// spreadsheet, category, formula, page, and the first match wins; e.g. index 0 in the
			// page list with 5 spreadsheet notes gives 6.
			PrintEntry proxy = new PrintEntry(note, note);
			int noteIndex = spreadsheetNotes.indexOf(proxy);
			if (noteIndex < 0)
				noteIndex = categoryNotes.indexOf(proxy);
			if (noteIndex < 0)
				noteIndex = formulaNotes.indexOf(proxy);
			if (noteIndex < 0) {
				noteIndex = categoryPageableNotes.indexOf(proxy);
				// If the note was found in the pageableNotes list
				// add the number of spreadsheet notes because they all come
				// before the Categories notes.
				if (noteIndex >= 0)
					noteIndex += spreadsheetNotes.size();
			}
			
			// -1 for a note not found becomes 0.
			return noteIndex + 1;
		}
		
		public int getNoteCount() {
			return spreadsheetNotes.size() + categoryNotes.size() + formulaNotes.size() + categoryPageableNotes.size();
		}

		public boolean hasSpreadsheetNotes() {
			// Formula notes are not included here; hasFormulaNotes covers them.
			if (spreadsheetNotes.size() + categoryNotes.size() + categoryPageableNotes.size() > 0)
				return true;
			else
				return false;
		}
	
		public boolean hasFormulaNotes() {
			if (formulaNotes.size() > 0)
				return true;
			else
				return false;
		}
		
		/**
		 * Returns the list itself, so changes made by the caller show up in this collection.
		 */
		public ArrayList<PrintEntry> getCategoryPageableNotes() {
			return categoryPageableNotes;
		}
		
		public ArrayList<PrintEntry> getFormulaNotes() {
			return formulaNotes;
		}
		
		public ArrayList<PrintEntry> getSpreadsheetNotes() {
			return spreadsheetNotes;
		}
	
		public ArrayList<PrintEntry> getCategoryNotes() {
			return categoryNotes;
		}
}
