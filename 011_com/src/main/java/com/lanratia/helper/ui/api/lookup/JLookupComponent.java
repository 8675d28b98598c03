/*
 * Swing component whose current value and editor text live in a LookupComponentModel and whose
 * painting comes from a LookupComponentUI delegate found through UIManager. Most of the class
 * holds display settings for the delegate and its dropdown: editability, underlining, columns,
 * renderer, maximum dropdown rows, fixed row height and cell width, and whether the popup scrolls.
 * Each setter stores the value and fires a property change under its matching constant, so the
 * delegate can react to changes.
 */
package com.lanratia.helper.ui.api.lookup;

import com.dornelix.general.core.iapi.util.ObjectUtilities;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class JLookupComponent<ITEM_TYPE> extends JComponent
{
   private static final long serialVersionUID = -651385172573513489L;
   /**
    * Property names passed to firePropertyChange by the setters below; listeners match on these
    * strings.
    */
   public static final String EDITABLE_PROPERTY = "editable";
   public static final String ENABLED_PROPERTY = "enabled";
   public static final String NAME_PROPERTY = "name";
   public static final String MODEL_PROPERTY = "model";
   public static final String DROPDOWN_MAX_ROW_COUNT_PROPERTY = "dropdownMaxRowCount";
   public static final String RENDERER_PROPERTY = "renderer";
   public static final String UNDERLINED_PROPERTY = "underlined";
   public static final String COLUMNS_PROPERTY = "columns";
   public static final String ROW_HEIGHTS_PROPERTY = "rowHeigths";
   public static final String CELL_WIDTH_PROPERTY = "cellWidths";
   public static final String SHOW_SCROLLBAR_IN_POPUP = "showScrollbarInPopup";

   /**
    * Maps the UI class ID returned by getUIClassID to the basic delegate so UIManager.getUI can
    * create one. This runs once when the class loads, before any constructor calls updateUI.
    */
   static
   {
      UIManager.getDefaults().put("LookupComponent3UI", BasicLookupComponentUI.class.getName());
   }

   private LookupComponentModel<ITEM_TYPE> model;
   private boolean editable = true;

   private ListCellRenderer<? super ITEM_TYPE> renderer;
   /**
    * Default cap of 20 rows for the dropdown.
    */
   private int dropdownMaxRowCount = 20;
   private boolean underlined;
   private int columns;
   /**
    * -1 means unset; the dropdown fixes row height and cell width only for values above zero.
    */
   private int rowHeights = -1;
   private int cellWidth = -1;
   private boolean showScrollBarInPopup = false;
   
   public JLookupComponent(LookupComponentModel<ITEM_TYPE> model)
   {
      this(model, true);
   }

   /**
    * The renderer is set before the UI is installed so the delegate finds one. Passing false skips
    * updateUI, leaving no delegate until updateUI or setUI is called.
    */
   public JLookupComponent(LookupComponentModel<ITEM_TYPE> model, boolean initialiseUI)
   {
      this.model = model;
      setRenderer(new DefaultListCellRenderer());
      if(initialiseUI)
      {
         updateUI();
      }
   }

   public LookupComponentModel<ITEM_TYPE> getModel()
   {
      return model;
   }

   /**
    * Fires MODEL_PROPERTY with the old and new model; JComponent sends no event when the two are
    * equal.
    */
   public void setModel(LookupComponentModel<ITEM_TYPE> model)
   {
      LookupComponentModel<ITEM_TYPE> oldModel = this.model;
      this.model = model;
      firePropertyChange(MODEL_PROPERTY, oldModel, model);
   }

   /**
    * Value reads and writes go straight through to the model; the component keeps no copy.
    */
   public ITEM_TYPE getValue()
   {
      return model.getValue();
   }

   public void setValue(ITEM_TYPE value)
   {
      model.setValue(value);
   }

   public int getDropdownMaxRowCount()
   {
      return dropdownMaxRowCount;
   }

   /**
    * As with every setter here, an int or boolean change fires only when the old and new values
    * differ, because JComponent skips equal pairs.
    */
   public void setDropdownMaxRowCount(int dropdownMaxRowCount)
   {
      int oldRowCount = this.dropdownMaxRowCount;
      this.dropdownMaxRowCount = dropdownMaxRowCount;
      firePropertyChange(DROPDOWN_MAX_ROW_COUNT_PROPERTY, oldRowCount, dropdownMaxRowCount);
   }
   
   public void setEditable(boolean editable)
   {
      boolean oldEditable = this.editable;
      this.editable = editable;
      firePropertyChange(EDITABLE_PROPERTY, oldEditable, editable);
   }
   
   public boolean isEditable()
   {
      return editable;
   }
   
   public void setUnderlined(boolean underlined)
   {
      boolean oldUnderlined = this.underlined;
      this.underlined = underlined;
      firePropertyChange(UNDERLINED_PROPERTY, oldUnderlined, underlined);
   }
   
   public boolean isUnderlined()
   {
      return underlined;
   }
   
   public void setColumns(int columns)
   {
      int oldColumns = this.columns;
      this.columns = columns;
      firePropertyChange(COLUMNS_PROPERTY, oldColumns, columns);
   }
   
   public int getColumns()
   {
      return columns;
   }
   
   public ListCellRenderer<? super ITEM_TYPE> getRenderer()
   {
      return renderer;
   }
   
   public void setRenderer(ListCellRenderer<? super ITEM_TYPE> renderer)
   {
      ListCellRenderer<? super ITEM_TYPE> oldRenderer = this.renderer;
      this.renderer = renderer;
      firePropertyChange(RENDERER_PROPERTY, oldRenderer, renderer);
   }
   
   @Override
   public void updateUI()
   {
      // UIManager instantiates the class registered for getUIClassID; the unchecked cast expects
      // that class to be a LookupComponentUI.
      LookupComponentUI<ITEM_TYPE> ui = (LookupComponentUI<ITEM_TYPE>) UIManager.getUI(this);
      setUI(ui);
   }

   @Override
   public String getUIClassID()
   {
      return "LookupComponent3UI";
   }
   
   @Override
   public LookupComponentUI<ITEM_TYPE> getUI()
   {
      // Reads the delegate stored by JComponent and casts it to the lookup delegate type.
      return ObjectUtilities.cast(super.ui);
   }
   
   protected void setUI(LookupComponentUI<ITEM_TYPE> newUI)
   {
      super.setUI(newUI);
   }
   
   public int getRowHeights() {
	return rowHeights;
   }

   /**
    * Fixed height for dropdown rows; zero or below leaves each row at its renderer's height.
    */
   public void setRowHeights(int rowHeights) {
	int old = this.rowHeights;
	this.rowHeights = rowHeights;
	this.firePropertyChange(ROW_HEIGHTS_PROPERTY, old, rowHeights);
   }

   public int getCellWidth() {
	return cellWidth;
   }

   public void setCellWidth(int cellWidth) {
	int old = this.cellWidth;
	this.cellWidth = cellWidth;
	this.firePropertyChange(CELL_WIDTH_PROPERTY, old, cellWidth);
   }
   
   public boolean isShowScrollBarInPopup() {
	return showScrollBarInPopup;
   }

   /**
    * When true, the dropdown wraps its list in a vertical scroll pane and widens itself by a
    * scroll bar's width. The dropdown reads this flag when it is built and on each show.
    */
   public void setShowScrollBarInPopup(boolean showScrollBar) {
	boolean old = this.showScrollBarInPopup;
	this.showScrollBarInPopup = showScrollBar;
	this.firePropertyChange(SHOW_SCROLLBAR_IN_POPUP, old, showScrollBar);
   }
}
