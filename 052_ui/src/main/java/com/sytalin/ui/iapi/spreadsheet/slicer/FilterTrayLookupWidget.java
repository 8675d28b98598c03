/*
 * Shows the slicer's selected item for one category as a rendered cell, and turns into a
 * type-ahead lookup only while its text field is shown. The constructor wraps a
 * FilterTrayLookupModel built from the tray's axis and registers a category listener and a model
 * listener; removeNotify detaches the category listener and unwires the model. The inner UI keeps
 * the text field hidden by default and paints the renderer component in its place. A click or the
 * arrow button shows the field and lists every item. A dropdown choice goes through the model to
 * the slicer, which fires valuesChanged and repaints the widget.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.lanratia.helper.ui.api.lookup.BasicLookupComponentUI;
import com.lanratia.helper.ui.api.lookup.JDropdownList;
import com.lanratia.helper.ui.api.lookup.JLookupComponent;
import com.lanratia.helper.ui.api.lookup.LookupComponentModel;
import com.lanratia.helper.ui.api.lookup.LookupComponentModelListener;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.swing.IconButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

/** 
 * A lookup which shows the data for the filter tray
 * 
 * WARNING!  Do _not_ store a reference to the model for this FilterTrayLookupWidget.
 * doing so will lead to a massive memory leak.
 * 
 * This component is a WYSIWYG-like editor for the current range of a slicer, and 
 * a way to bring up the look and feel of the filter tray in a popup.  Items
 * from the slicer are accessed by filtering the items passed to the lookup.
 * Since the queries don't change the filter children (they don't even have names)
 * they should only ever return a list existing filter children.
 */
@SuppressWarnings("serial")
public class FilterTrayLookupWidget extends JLookupComponent<QItem> {
	
	/**
	 * Floor for the text field's preferred size before its insets are added; a renderer preferring
	 * 20x16 still yields 32x20.
	 */
	private static final Dimension MIN_SIZE = new Dimension(32, 20);
	
	/**
	 * As the contents of the category change, the underlying UI component should
	 * resize as needed.
	 */
	QCategory.Listener listener = new QCategory.ListenerAdapter() {
		
		// These events can change item names or order, and the preferred width depends on the
		// longest item name, so each one triggers a relayout.
		public void categoryNodeMinimalNameChanged(QCategory sender, QNode node, String oldMinimumName, String newMinimumName) {
			revalidateAndRepaint();
		}
		
		public void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
			revalidateAndRepaint();
		}
		
		public void categoryItemDescriptorDidAdd(QCategory sender, String descriptor) {
			revalidateAndRepaint();
		}
		
		public void categoryItemDescriptorWillRemove(QCategory sender, String descriptor) {
			revalidateAndRepaint();
		}
		
		public void categoryItemDescriptorValueDidChange(QCategory sender, QItem item, String descriptor, String oldValue, String newValue) {
			revalidateAndRepaint();
		}
		
		// Posts a NotifyChange whose change step defers revalidate and repaint through
		// InvokeLaterRunner, keyed on this widget, instead of running them inline in the category
		// callback.
		private void revalidateAndRepaint() {
			new NotifyChange() {
				protected void change() {
					InvokeLaterRunner.invokeLater(FilterTrayLookupWidget.this, () -> {
						FilterTrayLookupWidget.this.revalidate();
						FilterTrayLookupWidget.this.repaint();
					});
				}					
			}.post();
		}
	};
	
	protected FilterTrayComponent<?> filterTray;
	
	protected QCategory category;
	
	
	/**
	 * getAxis() must return a QSlicedCategoryAxis, or the cast throws before any field is set.
	 */
	public FilterTrayLookupWidget(FilterTrayComponent<?> pager, QInternalCategory category) {
		super(new FilterTrayLookupModel((QSlicedCategoryAxis) pager.getAxis(), category));
		this.category = category;
		this.filterTray = pager;
		category.addListener(listener);
		// valuesChanged is fired by the model's setValue, so every selection made through the
		// model repaints the widget; query results are not handled here.
		getModel().addLookupComponentModelListener(new LookupComponentModelListener<QItem>() {
			public void valuesChanged(LookupComponentModel<QItem> source) {
				filteringCompleted();
			}
			public void queryCompleted(LookupComponentModel<QItem> source, List<? extends QItem> results, boolean moreAvailable) {
			}
		});
	}
	
	@Override
	public void removeNotify() {
		// Removes the listener added in the constructor; the model's category is the same object
		// that was passed in, so the listener is found.
		getModel().getCategory().removeListener(listener);
		getModel().unwire();
		super.removeNotify();
	}

	@Override
	public void updateUI() {
		// Always installs the custom UI, which keeps the cast in getUI valid.
		setUI(new FilterTrayLookupComponentUI(this));
	}
	
	@Override
	public FilterTrayLookupComponentUI getUI() {
		return (FilterTrayLookupComponentUI) super.getUI();
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		String tipText = super.getToolTipText(event);
		// With no tooltip of its own, renders the selected item with a null list and index -1 and
		// asks that component for a tooltip; the renderer must return a JComponent for the cast.
		if(tipText == null) {
          ListCellRenderer<? super QItem> renderer = getRenderer();
          JComponent comp = (JComponent) renderer.getListCellRendererComponent(null, getSelectedItem(), -1, false, false);
          tipText = comp.getToolTipText(event);
        }
        return tipText;
	}
	
	QItem getSelectedItem() {
		return getModel().getValue();
	}
	
	@Override
	public FilterTrayLookupModel getModel() {
		return (FilterTrayLookupModel) super.getModel();
	}
	
	/** 
	 * @return whether the type-ahead text field is visible
	 */
	public boolean isShowingTypeAhead() {
		return getUI().getTextField().isVisible();
	}
	
	/**
	 * Selects this lookup's category in the filter tray, or clears the selection.
	 */
	protected void selectCategory(boolean select) {
		if (select) {
			filterTray.selectCategory(getModel().getCategory());
		} else {
			filterTray.clearSelection();
		}
	}
	
	/** 
	 * Called when the value of the lookup changes, in order to repaint.
	 */
	protected void filteringCompleted() {
		repaint();
	}
	
    /**
     * The lookup ui for the filter tray.
     */
	class FilterTrayLookupComponentUI extends BasicLookupComponentUI<QItem> {
		
		/**
		 * Kept as fields so uninstallUI can remove the same instances that installUI and
		 * createDropdown added.
		 */
		PopupMenuListener popupListener;
		MouseListener mouseListener;
		protected Insets padding;
		
		
		public FilterTrayLookupComponentUI(FilterTrayLookupWidget lookupComponent) {
			super(lookupComponent);
			popupListener = new PopupMenuListener() {
				@Override
	            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
	            @Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
	            @Override
				public void popupMenuCanceled(PopupMenuEvent e) {
	            	// Canceling the dropdown hides the type-ahead field so the rendered value is
	            	// painted again.
	            	textField.setVisible(false);	            	
	            	lookupComponent.filteringCompleted();
	            }
	        };
	        mouseListener = new MouseAdapter() {
	        	
	        	// Tracks whether the pointer is inside, so a press that is dragged out and
	        	// released elsewhere does nothing.
	        	boolean entered = false;
	        	boolean isPopupOnPressed = false;
	        	
				@Override
				public void mouseReleased(MouseEvent e) {
					// A popup trigger on release selects the node for the first instance of the
					// selected item; a plain release opens or closes the dropdown through the
					// arrow button unless the press itself was the popup trigger.
					if (entered) {
						if(e.isPopupTrigger()) {							
							QItem item = filterTray.getCategorySlicer().getSelectedItem(category);
							if( item != null) {
			                    filterTray.selectNode(QAxisNode.cFactory.createFirstInstance(filterTray.getCategorySlicer(), item), false, true);
							}
						}
						else {
							if (!isPopupOnPressed) {
								optionButton.doClick();
								e.consume();
							}
						}
					}
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					// Recorded so that when the press is the popup trigger, the following release
					// does not also toggle the dropdown.
					isPopupOnPressed = e.isPopupTrigger();
					if (isPopupOnPressed) {
						QItem item = filterTray.getCategorySlicer().getSelectedItem(category);
						if( item != null) {
		                    filterTray.selectNode(QAxisNode.cFactory.createFirstInstance(filterTray.getCategorySlicer(), item), false, true);
						}
					}
					lookupComponent.requestFocus();
					// Plain presses are consumed; popup-trigger presses are left unconsumed.
					if(!e.isPopupTrigger())
						e.consume();
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					entered = false;
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
					entered = true;
				}
			};
			padding = new Insets(0, 2, 0, 0);
		}
		
		protected JTextField createTextField() {
			return new JTextField() {
				private static final long serialVersionUID = -8903040659910626039L;

				@Override
				public Point getToolTipLocation(MouseEvent event) {
					// Places the tooltip just below the field instead of at the pointer.
					return new Point(0, getHeight());
				}
				
				@Override
				public Dimension getPreferredSize() {
					// Sizes the field to fit the longest item text. For items "East" and
					// "Northwest" with value "North", maxItem stays "Northwest"; a renderer width
					// of 70 beats 32, and the left padding of 2 gives 72. The value replaces
					// maxItem only when it is strictly longer.
					Insets insets = getInsets();
					Dimension size = new Dimension(MIN_SIZE);
					FilterTrayLookupModel model = ((FilterTrayLookupWidget)lookupComponent).getModel();
					QItem maxItem = model.getItems().stream().max(Comparator.comparingInt(item -> item.toString().length())).orElse(null);
					QItem value = model.getValue();
					if (value != null && (maxItem == null || value.toString().length() > maxItem.toString().length()))
						maxItem = value;
					Component comp = lookupComponent.getRenderer().getListCellRendererComponent(dropdown.getJList(), maxItem, -1, false, false);
					Dimension compSize = comp.getPreferredSize();
					size.width = Math.max(size.width, compSize.width);
					size.height = Math.max(size.height, compSize.height);
					size.width += insets.left + insets.right;
					size.height += insets.top + insets.bottom;
					return size;
				}

				@Override
				protected void paintComponent(Graphics g) {
					// While hidden, the field paints nothing; paintTextField draws the renderer
					// instead.
					if (textField.isVisible())
						super.paintComponent(g);
				}
			};
		}
		
		@Override
		protected void configureTextField(JTextField textField) {
			super.configureTextField(textField);
			if(lookupComponent.getFont() != null) textField.setFont(lookupComponent.getFont());
			textField.setBorder(new EmptyBorder(padding));
			FocusListener focusListener = new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// Losing focus hides the field so the rendered value shows again.
					textField.setVisible(false);
					lookupComponent.repaint();
				}
				@Override
				public void focusGained(FocusEvent e) {
				}
			};
			textField.addFocusListener(focusListener);
			// Starts hidden; only the arrow button's action shows it.
			textField.setVisible(false);
		}
		
		public void paintTextField(Graphics g, JLookupComponent<QItem> lookupComponent) {
			// The area is the component bounds minus its insets and the arrow button's width; with
			// bounds 100x22, zero insets and a 14-pixel button, the renderer paints into 86x22
			// from the graphics origin.
			if (!textField.isVisible()) {
				QItem item = lookupComponent.getModel().getValue();
				Component comp = lookupComponent.getRenderer().getListCellRendererComponent(dropdown.getJList(), item, -1, false, false);
				Rectangle bounds = lookupComponent.getBounds();
				Insets insets = lookupComponent.getInsets();
				bounds.x += insets.left;
				bounds.y += insets.top;
				bounds.width -= insets.left + insets.right;
				if (optionButton != null)
					bounds.width -= optionButton.getWidth();
				bounds.height -= insets.top + insets.bottom;
				comp.setBounds(bounds);
				Graphics sg = g.create(0, 0, bounds.width, bounds.height);
				comp.paint(sg);
				sg.dispose();
			}
		}
		
		protected JButton createButton() {
			// The button is not focusable, because taking focus from the text field would fire
			// focusLost and hide it.
			JButton button = new IconButton(Images.instance().getIcon("down-arrow.png"));
			button.setBorder(new EmptyBorder(0, 1, 0, 1));
			doNotCancelPopup(button);
			button.setFocusable(false);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggles: an open dropdown is closed with the field, and a closed one shows
					// the field and runs a query.
					if (dropdown.isVisible()) {
						dropdown.setVisible(false);
						textField.setVisible(false);
					} else {
						textField.setVisible(true);
						textField.revalidate();
						lookupComponent.getParent().repaint();
						textField.requestFocus();
						// Empty text makes the model list every non-collapsed item; selectAll is
						// deferred so typing replaces the shown text, and the current value is
						// highlighted and scrolled into view.
						runQuery("");
						XSwingUtilities.invokeLater(textField::selectAll);
						dropdown.getJList().setSelectedValue(lookupComponent.getValue(), true);
					}
				}
			});
			return button;
		}

		@Override
		protected JDropdownList<QItem> createDropdown() {
			JDropdownList<QItem> dlist = super.createDropdown();
			// Hooks the cancel handling onto each dropdown the base UI creates.
			dlist.addPopupMenuListener(popupListener);
			return dlist;
		}
		
		/**
		 * @return the button at the end of the lookup component with the down arrow
		 */
		public JButton getArrowButton() {
			return optionButton;
		}
		
		/**
		 * @return the text field, used for showing pattern matching
		 */
		public JTextField getTextField() {
			return textField;
		}
		
		@Override
		public void installUI(JComponent c) {
			super.installUI(c);
			lookupComponent.setBorder(new EmptyBorder(0, 0, 0, 0));
			lookupComponent.addMouseListener(mouseListener);
		}
		
		@Override
		public void uninstallUI(JComponent c) {
			lookupComponent.removeMouseListener(mouseListener);
			dropdown.removePopupMenuListener(popupListener);
			
			super.uninstallUI(c);
		}
		
		@Override
		protected void dropdownValueSelected(QItem value) {
			// Closes the dropdown and field first; updatingValue is true while the model writes
			// the slicer, and a null choice leaves the selection unchanged.
			dropdown.setVisible(false);
			textField.setVisible(false);
			updatingValue = true;
			if (value != null)
				lookupComponent.getModel().setValue(value);
			dropdownTimer.stop();
			updatingValue = false;
			showValidity();
		}
		
		protected LayoutManager2 layoutComponents() {
			// hidemode 0 keeps the hidden text field's size in the layout, which leaves room where
			// the renderer is painted.
			MigLayout layout = new MigLayout("insets 0, hidemode 0");
			lookupComponent.setLayout(layout);
			lookupComponent.add(textField, "growx, pushx");
			if (optionButton != null)
				lookupComponent.add(optionButton, "");
			return layout;
		}
		
		@Override
		public void paint(Graphics g, JComponent c) {
			// The rendered value is drawn after the base painting, so it lies on top wherever the
			// field is hidden.
			super.paint(g, c);
			paintTextField(g, lookupComponent);
		}
		
	}
}
