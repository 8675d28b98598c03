/*
 * A cell text editor that offers completions drawn from a list of strings. The constructor stores
 * and sorts the list without regard to case. It then builds an autocomplete harness that uses this
 * editor as both text component and provider, and binds Enter and Escape. complete()
 * binary-searches the sorted list for the typed prefix and collects the matching entries that
 * follow. Stopping the edit commits the harness, and that commit calls stopEditing again; the
 * committing flag cuts that second call short.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.Searchable;
import com.dornelix.general.core.iapi.collection.Sortable;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompleteHarness;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompleteProvider;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompletion;
import com.dornelix.general.ui.iapi.autocomplete.GenericAutoCompletion;
import com.dornelix.general.ui.iapi.autocomplete.ITextComponent;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class ListBackedTextEditor extends SubxPlainTextCell.Editor implements AutoCompleteProvider {
	
	protected static final String cMoveUp = "up_action";
	protected static final String cMoveDown = "down_action";
	protected static final String cPageUp = "page_up_action";
	protected static final String cPageDown = "page_down_action";
	protected static final String cEnterAction = "enter";
	protected static final String cCancelAction = "cancel";
	
	protected List<String> values;
	
	private ExtendedAutoCompleteHarness harness;

	/**
	 * The collection is copied into a new ArrayList, so the caller's collection is neither stored
	 * nor reordered.
	 */
	public ListBackedTextEditor(Collection<String> collection, String value, boolean wrap) {
		this(new ArrayList<String>(collection), value, wrap);
	}
	
	/**
	 * This list itself is kept as values, not a copy. It must be sorted before the harness or
	 * complete() use it, since the prefix search relies on that order.
	 */
	public ListBackedTextEditor(List<String> list, String value, boolean wrap) {
		super(value, wrap);
		sortValues(list);
		harness = new ExtendedAutoCompleteHarness(this, this, null);
		wire();
	}
	
	public void setAutoCompleteListRenderer(javax.swing.ListCellRenderer renderer) {
		harness.setListCellRenderer(renderer);
	}
	
	/**
	 * Enter finishes the edit and Escape cancels it, through the component's focused input map.
	 */
	protected void wire() {
		final ActionMap amap = getActionMap();
		InputMap imap = getInputMap();		
		
		
		amap.put(cEnterAction, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ListBackedTextEditor.this.stopEditing();
			}
		});

		amap.put(cCancelAction, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ListBackedTextEditor.this.cancelEditing();
			}
		});
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cEnterAction);		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cCancelAction);		
	}

	protected void sortValues(List<String> list) {
		this.values = list;
		QuickSort.sort(values, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
	}

	@Override
	public void cancelEditing() {
		// The harness is rolled back before the base class cancels the edit.
		harness.rollback();
		super.cancelEditing();
	}
	
	/**
	 * Guards against re-entry. harness.commit() calls stopEditing again through
	 * ExtendedAutoCompleteHarness.commit, and without this flag the two would call each other
	 * until the stack overflowed.
	 */
	private boolean committing = false;
	@Override
	public void stopEditing() {
		if (committing) {
			return;
		}
		try {
			committing = true;
			harness.commit();
			super.stopEditing();
		} finally {
			committing = false;
		}
	}
	
	public class ExtendedAutoCompleteHarness extends AutoCompleteHarness {
		private javax.swing.ListCellRenderer listRenderer;
		
		public ExtendedAutoCompleteHarness(ITextComponent component, AutoCompleteProvider provider, String include) {
			super(component, provider, include);
		}
		
		/**
		 * The renderer is kept for later popups and is also applied to a popup that already
		 * exists.
		 */
		public void setListCellRenderer(javax.swing.ListCellRenderer renderer) {
			this.listRenderer = renderer;
			if (listPopup != null) {
				listPopup.setListCellRenderer(listRenderer);
			}
		}
		
		@Override
		protected void showPopup() {
	        // A new popup is made on each show. It is placed at x 0 and y equal to the editor's
	        // height, and made at least as wide as the editor.
	        this.listPopup = createPopup();
	        // Without a renderer of the caller's, the popup keeps the harness's own, which shows
	        // each completion's text.
	        if (listRenderer != null) {
	        	listPopup.setListCellRenderer(listRenderer);
	        }
	        Rectangle rect = ListBackedTextEditor.this.getBounds();
	        listPopup.setMinimumWidth(rect.width);
	        Point p = new Point(0, rect.height);
	        listPopup.showPopup(p.x, p.y);
		}
		
		@Override
		public void commit() {
			super.commit();
			ListBackedTextEditor.this.stopEditing();
		}
	}


	/**
	 * @see AutoCompleteProvider
	 */
	public AutoCompletion[] complete(String string, int position) {
		List<String> list;
		// Only the text before the caret is the prefix: "Banjo" with position 3 gives "ban". At
		// position 0 the whole values list itself is returned.
		if (position > 0) {
			String text = string.substring(0, position).toLowerCase();
			List<String> value = values;
	
			// The searcher works on a copy of values and compares without regard to case. The code
			// below treats a non-negative result as the index where the scan starts, and a
			// negative one as no match.
			int index = BinarySearch.search(new CaseInsensitiveSearcher(value), (Object)text, true);
	
			list = new ArrayList<String>();
	
			// Matches sit next to each other because values is sorted ignoring case. With values
			// ["apple", "Banana", "band", "cat"], text "ban" and a search result of 1, the loop
			// adds "Banana" and "band", then stops at "cat".
			if (index >= 0) {
				for(; index < values.size(); index++) {
					String pstring = values.get(index);
					if (pstring.toLowerCase().startsWith(text)) {
						list.add(pstring);
					} else {
						break;
					}
				}
			}
		} else {
			list = values;
		}
		
		// No match gives an empty array, never null.
		if (list.size() == 0) {
			return new AutoCompletion[0];
		} else {
			AutoCompletion[] retValue = new AutoCompletion[list.size()];
			for (int ct = 0; ct < list.size(); ct++) {
				// Each completion holds the matched string and the caret position it completes
				// from.
				retValue[ct] = new GenericAutoCompletion(list.get(ct), position);
			}
			return retValue;
		}
	}
	
	
	
	/**
	 * Adapts a copied list to the Searchable and Sortable interfaces. Entries are ordered by
	 * compareToIgnoreCase of their toString values; compare(x, y) checks entry x against entry y,
	 * and swap reorders only the copy.
	 */
	private class CaseInsensitiveSearcher implements Searchable<Object>, Sortable {
		ArrayList<Object> list;
		
		CaseInsensitiveSearcher(Collection<?> c) {
			list = new ArrayList<Object>(c);
		}

		public Comparison compareAt(int index, Object value) {
			Object ref = list.get(index);
			String string1 = ref.toString();
			String string2 = value.toString();
			return Comparison.fromInt(string1.compareToIgnoreCase(string2));
		}

		public int size() {
			return list.size();
		}

		public Comparison compare(int x, int y) {
			return compareAt(x, list.get(y));
		}

		public void swap(int x, int y) {
			Object temp = list.get(x);
			list.set(x, list.get(y));
			list.set(y, temp);
		}
	}
}
