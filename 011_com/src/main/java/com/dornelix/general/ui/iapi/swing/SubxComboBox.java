/*
 * Puts a caller-supplied component into the combo box's popup in place of the list, and widens the
 * default list popup just before it opens. setPopupBody stores the component and calls updateUI,
 * which fetches the popup from the UI delegate as accessible child 0 and swaps its contents.
 * Because a look-and-feel change builds a new popup, updateUI repeats the swap each time.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * This class adds the abilities to 
 *    JComboBox to
 *    * reference a Component (popupBody) that comprises the popup for the
 *           ComboBox
 *    * automatically make the popup at least as wide as the
 *      combo box
 * 
 */
public class SubxComboBox extends JComboBox {

	/**
	 * Null until setPopupBody is called, so the updateUI call made by JComboBox's own constructor
	 * leaves the default popup as it is.
	 */
	Component body;

	public SubxComboBox() {
		super();
		addListeners();
	}

	public SubxComboBox(ComboBoxModel aModel) {
		super(aModel);
		addListeners();
	}

	public SubxComboBox(Object[] items) {
		super(items);
		addListeners();
	}

	public SubxComboBox(Vector<?> items) {
		super(items);
		addListeners();
	}

	public void setPopupBody(Component body) {
		this.body = body;
		updateUI();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		Object comp = getUI().getAccessibleChild(this, 0);
		if (!(comp instanceof JPopupMenu)) {
			return;
		}
		if (body != null) {
			JPopupMenu menu = (JPopupMenu) comp;
			// Contents are replaced only when body is not already the first child, so repeated
			// updateUI calls don't rebuild the popup.
			if (menu.getComponent(0) != body) {
				menu.removeAll();
				menu.add(body);
				menu.setBorder(new LineBorder(Color.GRAY, 1));
			}
		}
	}

	protected void addListeners() {
		addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				JComboBox box = (JComboBox) e.getSource();
				Object comp = box.getUI().getAccessibleChild(box, 0);
				if (!(comp instanceof JPopupMenu)) {
					return;
				}
				// Only a BasicComboPopup whose first child is a JScrollPane is resized; any other
				// popup shape keeps its own size.
				if (!(comp instanceof BasicComboPopup)) {
					return;
				}
				BasicComboPopup popup = (BasicComboPopup) comp;
				if (!(popup.getComponent(0) instanceof JScrollPane)) {
					return;
				}
				JList list = popup.getList();
				Dimension popupSize = list.getPreferredSize();
				JScrollPane scrollPane = (JScrollPane) popup.getComponent(0);
				// A scroll bar appears only when there are more items than visible rows, so its
				// width is added only then.
				int scrollWidth = list.getModel().getSize() > getMaximumRowCount() ? scrollPane
						.getVerticalScrollBar().getWidth()
						: 0;
				Insets insets = popup.getInsets();

				// Example: combo 200 wide, popup insets 1 and 1, list preferred width 120, 10
				// items with 8 rows shown and a 15-wide scroll bar gives max(135, 198) = 198.
				popupSize.width = Math.max(popupSize.width + scrollWidth,
						SubxComboBox.this.getWidth()
								- (insets.left + insets.right));

				// Only the width is changed; the height stays the scroll pane's own preferred
				// height.
				popupSize.height = scrollPane.getPreferredSize().height;
				scrollPane.setPreferredSize(popupSize);
				scrollPane.setMaximumSize(popupSize);
			}

		});
	}

}
