package com.sytalin.ui.internal.widgets;

import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.ISessionProvider;

import java.awt.event.MouseAdapter;
import java.lang.reflect.Field;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;

public class SytalinAutoCompletion extends AutoCompletion {

	private ISessionProvider threadContext;

	public SytalinAutoCompletion(ISessionProvider threadContext, CompletionProvider provider) {
		super(provider);
		this.threadContext = threadContext;
	}

	protected String getReplacementText(Completion c, Document doc,
			int start, int len) {
		String replacement = super.getReplacementText(c, doc, start, len);
		try {
			// The suffix runs from the end of the replaced region to the end of the document.
			String existingSuffix = doc.getText(start + len, doc.getLength() - start - len);

			// IF existing text overlaps replacement then only add what wont overlap
			for (int i=0; i<=replacement.length(); i++) {
				// Returns only the part not already typed after the region. For example,
				// replacement "sum()" with suffix "()" gives "sum", and i=0 gives "" when the
				// whole replacement is already there. A ")" alone closes the text around, as
				// in "max(pi|)", so the overlap never starts with it.
				if (existingSuffix.startsWith(replacement.substring(i)) && !replacement.startsWith(")", i)) {
					return replacement.substring(0, i);
				}
			}			
			return replacement;
		} catch (Exception e) {
			// fall back to the default replacement
			return replacement;
		}
	}
	
	@Override
	public void doCompletion() {
		threadContext.getSession().performOperation((VoidOperation) () -> {
			// run the completion inside a session operation
			super.doCompletion();
		});
	}


	@Override
	protected int refreshPopupWindow() {
		// This stays -1 when the superclass throws a NullPointerException.
		int superResult = -1;
		try {
			superResult = super.refreshPopupWindow();
		} catch (NullPointerException e) {
			/*
			 * ignore null pointer exception
			 */
		}
		{
			final JList<Completion> list = getPopupList();
			if (list != null) {
				// The model is wrapped only once; later refreshes find it already installed.
				if (!(list.getSelectionModel() instanceof TitleSkippingSelectionModel)) {
					list.setSelectionModel(new TitleSkippingSelectionModel(list));
					list.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							((TitleSkippingSelectionModel) list.getSelectionModel()).notifyMousePressed();
						}
					});
				}
				// Neither a heading nor an empty selection is kept. Row 0 may itself be a title,
				// which the model then skips.
				if ((list.getSelectedValue() == null || (list.getSelectedValue() instanceof TitleCompletion))) {
					list.setSelectedIndex(0);
				}
			}
		}
		return superResult;
	}
	
	/**
	 * Inserts the completion selected in the list, when the list shows.
	 */
	public void commit() {
		JList<Completion> list = getPopupList();
		if (isPopupVisible() && list != null && list.getSelectedValue() != null && !(list.getSelectedValue() instanceof TitleCompletion)) {
			insertCompletion(list.getSelectedValue());
		}
	}

	/**
	 * The list of the completion window, or null while there is none. The library keeps the window
	 * and its list private, so they are read reflectively.
	 */
	@SuppressWarnings("unchecked")
	private JList<Completion> getPopupList() {
		try {
			Field windowField = AutoCompletion.class.getDeclaredField("popupWindow");
			windowField.setAccessible(true);
			Object window = windowField.get(this);
			if (window == null)
				return null;
			Field listField = window.getClass().getDeclaredField("list");
			listField.setAccessible(true);
			return (JList<Completion>) listField.get(window);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/*
	 * TitleSkippingSelectionModel moves the selection past title entries
	 */
	private static class TitleSkippingSelectionModel extends DefaultListSelectionModel {
		private JList<?> list;
		private boolean mousePressed = false;

		public TitleSkippingSelectionModel(JList<?> list) {
			this.list = list;
		}

		@Override
		public void setSelectionInterval(int index0, int index1) {
			if (list.getModel().getElementAt(index0) instanceof TitleCompletion) {
				int size = list.getModel().getSize();
				int previousSelection = getAnchorSelectionIndex();
				// An anchor on the last row followed by a jump to row 0 means wrap-around while
				// moving down, so the skip keeps going down.
				if (index0 == 0 && previousSelection == size - 1) {
					index0++;
				} else if (previousSelection <= index0) {
					index0++;
				} else {
					index0--;
				}
				// wrap around at either end of the list
				index0 = (index0 + size) % size;
				int newSelection = index0; // lambda captures must be 'effectively final'
				// Deferred so that a mouse press arriving first cancels the skip. The size check
				// covers a list that shrank meanwhile.
				SwingUtilities.invokeLater(() -> {
					if (!mousePressed && newSelection < list.getModel().getSize()) {
						super.setSelectionInterval(newSelection, newSelection);
					}
					mousePressed = false;
				});
			} else {
				super.setSelectionInterval(index0, index1);
			}
		}

		public void notifyMousePressed() {
			// a mouse press cancels the pending title skip
			mousePressed = true;
			SwingUtilities.invokeLater(() -> mousePressed = false);
		}
	}

}
