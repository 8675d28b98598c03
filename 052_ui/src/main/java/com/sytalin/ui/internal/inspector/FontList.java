/*
 * Shows every installed font family in a combo box. The model lists the names, but it hands the
 * selected font to a Delegate for both reading and writing and keeps no selection of its own.
 */
package com.sytalin.ui.internal.inspector;

import java.awt.GraphicsEnvironment;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class FontList extends JComboBox {
	public interface Delegate {
		String selectedFontName();
		void setSelectedFontName(String fontName);
	}
	
	Delegate delegate;

	public FontList(Delegate delegate) {
		this.delegate = delegate;
		setModel(new FontListModel());
    }
	
	private class FontListModel extends AbstractListModel implements ComboBoxModel {

		public void setSelectedItem(Object anItem) {
			delegate.setSelectedFontName((String)anItem);
		}

		public Object getSelectedItem() {
			return delegate.selectedFontName();
		}

		public int getSize() {
			return sFontNames.length;
		}

		public Object getElementAt(int index) {
			return sFontNames[index];
		}
	}


	/**
	 * Font names are read once when the class loads, so fonts installed later do not appear.
	 */
	private static final String[] sFontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
}
