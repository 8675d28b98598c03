/*
 * Provides in-place editing and painting for grid cells whose value constraint is a list
 * constraint, drawing the value with a drop-down icon at the cell's right edge. getEditorComponent
 * reads the triggering event: a qualifying click inside the icon area opens a choice popup through
 * toggleListPopup, while a double-click elsewhere, a typed key or a null event opens a text editor
 * through setupEditor. The edit is written back by stopEditing or setValueFromPopup as an undoable
 * operation. The fields constraint, numberFormat, contents, popup and target are shared between
 * calls, so target and constraint must be set by getEditorComponent before the popup or editor
 * runs. Two nested subclasses adapt this to table cells and to axis nodes.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.render.internal.NoteCellPreferences;
import com.dornelix.render.iapi.RenderUtilities;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.render.internal.general.NumberFormatRenderer;
import com.sytalin.render.internal.general.TextRenderer;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.general.ui.iapi.swing.SubxDefaultListCellRenderer;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.ListBackedTextEditor;
import com.dornelix.general.ui.iapi.widgets.ListPopup;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Inplace cell editor for a single cell with a list constraint
 * 
 *
 * @param <C> the type of cell context
 */
public abstract class ListConstraintCellEditor<C extends QCellContext> extends SytalinCellEditor<C>
{
	/**
	 * Drawn at the right edge of each list cell; its width also defines the clickable area that
	 * opens the popup in getEditorComponent.
	 */
	protected Icon comboBoxIcon = Images.cDownIcon;
	/**
	 * Popup currently open, or null; toggleListPopup uses its visibility to choose between hiding
	 * and showing, and setValueFromPopup clears it.
	 */
	protected ListPopup<String> popup;
	/**
	 * What is being edited, recorded by toggleListPopup from getContents: a RowColumn for table
	 * cells, an axis node for nodes; setValueFromPopup ignores a result while it is null and
	 * resets it after each result.
	 */
	protected Object contents;
	/**
	 * Turns numeric list values into the strings shown and, when the list converts to numbers,
	 * parses the chosen string back; set from the cell format in setupEditor and toggleListPopup.
	 */
	protected INumberFormat.Single numberFormat;

	@SuppressWarnings("unchecked")
	@Override
	public IEditor getEditorComponent(InputEvent e, C cellContext, QEditContext editContext)
	{
		QFormat.Single f = null;
		Object newContents = getContents(cellContext);
		// Constraint and operation name are refreshed on every call, so later stopEditing and
		// setValueFromPopup use those of the cell most recently asked for an editor.
		constraint = getValueConstraint(cellContext);
		operationName = getOperationName(cellContext);
		if (constraint != null && constraint instanceof QListConstraint)
		{
			// The hit area is narrowed to the icon at the right edge; for example x=100 and
			// width=80 with a 16-pixel icon become x=164 and width=16.
			Rectangle bounds = editContext.getTargetBounds();
			bounds.x += bounds.width - comboBoxIcon.getIconWidth();
			bounds.width = comboBoxIcon.getIconWidth();
			
			if (e instanceof MouseEvent)
			{		
				MouseEvent me = (MouseEvent) e;
				// The click qualifies only if some bit of the 0x1f5 modifier mask is set, the same
				// test isEditableEvent applies.
				boolean mask = (me.getModifiers() & 0x1f5) != 0;
				if (mask && me.getButton() == MouseEvent.BUTTON1 && bounds.contains(me.getPoint()))
				{
					// target and parent are set before toggleListPopup, which reads the target's
					// bounds, component and current editing value.
					target = editContext;
					parent = (AbstractCellComponent) editContext.getComponent();
					f = cellContext.getFormat();

					// No editor component is returned on this path; the popup's listener ends the
					// edit through didEndEdit.
					me.consume();
					toggleListPopup(newContents, f);
						
					return null;
				}
			}
			// A click inside the icon that fails the popup test also fails here, since
			// isEditableEvent requires a point outside the icon.
			if (isEditableEvent(e, bounds))
			{			
				f = cellContext.getFormat();
				
				target = editContext;
				parent = (AbstractCellComponent) editContext.getComponent();
				
				if (constraint instanceof QListConstraint)
					return setupEditor(cellContext, e, f, editContext);	
			}		
		}
		
		// Cells without a list constraint, or events that qualify for neither path, get no editor.
		return null;
	}
		
	abstract protected Object getContents(C cellContext);
	
	/**
	 * Will setup an editor component (typicaly a text box) in the spreadsheet or table view.
	 * The editor component is based on the contents of the cell and the constraint. The editor is set on the
	 * parent component and the caret is provided input from the event.
	 * 
	 * @param cellContext the cell that will be edited
	 * @param event the event that initiated this request (from the flow layout it can be null)
	 * @param f the format for the cell
	 * @param context the in-place cell editing context
	 * @return the editor component
	 */
	protected IEditor setupEditor(QCellContext cellContext, InputEvent event, QFormat.Single f, QEditContext context)
	{
		// check if we need multiline support
		int rh = context.getTargetBounds().height;
		// The font height is measured with the component's own Graphics, which is disposed in
		// finally even if measuring throws.
		Graphics cg = context.getComponent().getGraphics();
		int th;
		try {
			th = cg.getFontMetrics(FontUtilities.getFont(f)).getHeight();
		} finally {
			cg.dispose();
		}
		// Wrapping is enabled when the target is at least one and a half lines tall: a height of
		// 30 with a font height of 16 gives 30 >= 24, true, while a height of 20 gives false.
		final boolean wrapText = rh >= 1.5 * th;
		
		// Falls back to the default locale's standard number format when the format is not a
		// single-cell format.
		if (f instanceof QSingleCellFormat)
			numberFormat = ((QSingleCellFormat) f).getNumberFormat();
		else	numberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());

		// Choices keep the constraint's order; numbers pass through numberFormat so they read the
		// same as the popup entries built by getValues.
		List<String> stringConstraintList = new ArrayList<String>();
		for (QValue qlc : ((QListConstraint) constraint).getListValues())
			if (qlc.isNumber())	stringConstraintList.add(numberFormat.format(qlc.getNumberValue()));
			else stringConstraintList.add(qlc.getStringRepresentation());
		
		// The editor is backed by the choice strings and starts from the cell's string value; its
		// bounds go through adjustEditorBounds, which this class returns unchanged and subclasses
		// may override.
		currentEditingComp = new ListBackedTextEditor (stringConstraintList, cellContext.getStringValue (), wrapText) {
			@Override
			public void setBounds(Rectangle bounds) {
				super.setBounds(adjustEditorBounds(bounds));
			}
		};
		currentEditingComp.setBorder(null);
		// The commit action ends through stopEditing and the cancel action through cancelEditing.
		currentEditingComp.setAction(new AbstractAction () {
			public void actionPerformed(ActionEvent event)	{	stopEditing (); }});
		currentEditingComp.setCancelAction(new AbstractAction () {
			public void actionPerformed(ActionEvent event)	{	cancelEditing (); }});
		currentEditingComp.setFont (FontUtilities.getFont (f));
		Alignment.HorizontalAlignment halign = f.getHorizontalAlignment ();
		// Automatic horizontal alignment is resolved from the cell context before being applied to
		// the editor.
		if (halign == Alignment.HorizontalAlignment.Automatic)
			halign = cellContext.getAutomaticAlignment ();
		currentEditingComp.setHorizontalAlignment (halign);
		currentEditingComp.setVerticalAlignment (f.getVerticalAlignment ());
		
		String s = null;
		// When typing started the edit, the editor begins with only the typed character and the
		// key event is consumed; mouse or null events begin with the cell's current string value.
		if (event instanceof KeyEvent) {
			s = Character.valueOf(((KeyEvent) event).getKeyChar()).toString();
	        event.consume();
		}
		else
			s = cellContext.getStringValue ();
		
		currentEditingComp.edit (s);
		
		return currentEditingComp;
	}

	@Override
	public void stopEditing()
	{				
		// Does nothing unless an editor is active and a target has been recorded.
		if (currentEditingComp != null && target != null)
		{
			final QEditContext context = target;
			final String text = currentEditingComp.getText ();
			// The text is stored as a plain string unless the list converts to numbers or the text starts with a quote
			if (constraint instanceof QListConstraint && !((QListConstraint) constraint).isConvertToNumbers () && !text.startsWith ("'"))
			{
				// The text is written as a string value inside an operation named by
				// operationName; finally clears target, ends the edit and drops the editor even if
				// the operation throws.
				try	{
					context.performOperation (operationName, new VoidOperation () {
						@Override
						public void execute ()	{
							context.setCurrentEditingValue (QValue.cFactory.createStringValue (text)); }});	}
				finally {
					target = null;
					context.didEndEdit (true);
					currentEditingComp = null;	}			
			}
			else	super.stopEditing();
		}
	}
	
	/*
	 * If the event/mouseDown is in the icon area handle it as combobox otherwise just go into
	 * editing. If there was no event from the flow layout we want to ignore the icon
	 */
	protected boolean isEditableEvent(AWTEvent e, Rectangle bounds)
	{
		// A null event, which comes from the flow layout, always starts editing, ignoring the
		// icon.
		if (e == null)
			return true;
		if (e instanceof MouseEvent)
		{
			MouseEvent me = (MouseEvent) e;
			boolean mask = (me.getModifiers() & 0x1f5) != 0;
			// Requires the modifier-mask test, the left button, exactly two clicks and a point
			// outside the icon, so a single click outside the icon never starts editing.
			return mask && me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2 && !bounds.contains(me.getPoint());
		}
		
		if (e instanceof KeyEvent)
		{	
			// Typing '=' never starts this editor; every other key defers to
			// KeyboardUtilities.shouldBeginEdit.
			if (((KeyEvent)e).getKeyChar () != '=' && KeyboardUtilities.shouldBeginEdit((KeyEvent) e))
				return true;
		}	
		
		return false;
	}
	
	@Override
	protected SubxPlainTextCell.Editor createEditorComponent(boolean wrapText)
	{
		// Text editor for the spreadsheet whose bounds pass through adjustEditorBounds, as in
		// setupEditor.
		return new SubxPlainTextCell.Editor (getSpreadsheet(), wrapText) {
			@Override
			public void setBounds(Rectangle bounds) {
				super.setBounds(adjustEditorBounds(bounds));
			}
		};
	}
	
	@Override
	public ICellPainter<C> copy()
	{
		return null;	
	}
	
	@Override
	protected Rectangle adjustEditorBounds(Rectangle bounds)
	{
		// Returned unchanged; subclasses can override this to reshape the editor area.
		return bounds;
	}
	
	/**
	 * Paints the background for this cell painter
	 * @param g Graphics context to paint on
	 * @param r Where to paint the cell
	 * @param bc Cell current context
	 * @param paintContext Render information
	 */
	@SuppressWarnings("unchecked")
	@Override 
	public void paintBackground(Graphics g, Rectangle r, C bc, QRenderContext<C> paintContext)
	{
		boolean painted = false;

		// The shared constraint field is reassigned on every paint call, so it holds the
		// constraint of whichever cell was last painted or edited.
		constraint = getValueConstraint(bc);

		if (constraint instanceof QListConstraint)
		{
			// Paint precedence: the format background, replaced by the note colour when notes are
			// shown, the cell has a note and the preference asks for it, then by the input-cell
			// colour for uncalculated table cells; highlight is applied in preference to
			// selection.
			SubxPaint p = bc.getFormat().getBackgroundColor();
			if (bc.getProjection().isShowingNotes() && bc.getProperty (XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null)	
			{
				if (NoteCellPreferences.getPreferences().isUseBackground())
					p = NoteCellPreferences.getPreferences().getColor();
			}
			
			if (bc instanceof QTableCellContext && !((QTableCellContext) bc).isCellCalculated() &&
					((QTableCellContext)bc).getProjection().isShowingInputCells())
			{
				if (InputCellPreferences.getPreferences().isUseBackgroundColor())
					p = InputCellPreferences.getPreferences().getBackgroundColor();
			}
			
			if (bc.isHighlit())
				p = ColorUtilities.highlitPaint(p);
			else if (bc.isSelected())
				p = ColorUtilities.selectedPaint(p);
			
			p.fill((Graphics2D)g, new SubxRectangle(r.x,r.y,r.width,r.height));
			painted = true;	
		}
		
		// Cells without a list constraint keep the render context's default background.
		if (!painted)
			paintContext.paintBackground(g, r, bc);
	}

	/**
	 * Perform contents painting within the specified region inside Graphics G on specified paintContext
	 * @param g Graphics context to paint on
	 * @param r Where to paint the cell
	 * @param bc Cell current context
	 * @param paintContext Render information
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void paintContents(Graphics g, Rectangle r, C bc, QRenderContext<C> paintContext)
	{
		boolean painted = false;

		constraint = getValueConstraint(bc);
		
		if (constraint instanceof QListConstraint)
		{
			// The subclass draws the value and icon; the note flag is drawn only when notes are
			// not marked by background colour, so each note is shown one way only.
			renderContents(g, bc, (QListConstraint) constraint, r, paintContext);
			if (bc.getProjection().isShowingNotes() && bc.getProperty (XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null)
			{
				if (!NoteCellPreferences.getPreferences().isUseBackground())
				{
					double scale = paintContext.getScale();
					SytalinNoteRenderer.renderFlag(g, r, NoteCellPreferences.getPreferences(), scale);
				}
			}	
			painted = true;
		}
		
		if (!painted)
			paintContext.paintContents(g, r, bc);	
	}
	
	/**
	 * Draws the value and drop-down icon of a list-constrained cell inside r.
	 */
	abstract protected void renderContents(Graphics g, C paintContext, QListConstraint constraint, Rectangle r, QRenderContext<C> context);
	
	/*
	 * Toggle showing the combobox popup, used when clicking the icon
	 */
	protected void toggleListPopup(final Object newContents, QFormat.Single cellFormat) 
	{
		// The contents recorded here decide in setValueFromPopup whether a choice is applied and
		// which undo name it gets.
		this.contents = newContents;
		if(cellFormat instanceof QSingleCellFormat)	
			numberFormat = ((QSingleCellFormat) cellFormat).getNumberFormat();
		else numberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
		
		// A second click on the icon while the popup is open hides it and forgets it.
		if (popup != null && popup.isVisible())
		{
			popup.hidePopup(true);
			popup = null;
		}
		else
		{
			Rectangle r = target.getTargetBounds();
			
			// Create the action which calculates the list.
			AbstractInspectorAction<String> listAction = new AbstractInspectorAction<String>() {
				@Override
				public Collection<String> getCurrentOptions() {
					return getValues();
				}
				
				@Override
				protected void performAction(ActionEvent e) { }
			};
			
			// On acceptance the popup value is passed on, with blank text turned into null; on
			// cancel null is passed; finally always ends the target's edit even if writing the
			// value throws.
			ListPopup.PopupStatusListener l = new ListPopup.PopupStatusListener() {
				public void popupHidden(boolean canceled) {
					try {
						if (!canceled) {
							String value = popup != null ? popup.getValue() : null;
							// Convert empty strings to null;
							if (value != null && value.trim().length() == 0)
								value = null;
							setValueFromPopup(value);
						}
						else
							setValueFromPopup(null);
					} finally {
						target.didEndEdit(canceled);
					}
				}
			};
	
			AbstractCellComponent<?> comp = (AbstractCellComponent<?>) target.getComponent();
			// Places the popup just below the cell's bottom-left corner, converted into
			// spreadsheet coordinates.
			final Point location = SubxSwingUtilities.convertPoint(comp, r.x, r.y + r.height, comp.getSpreadsheet());
			
			popup = new ListPopup<String>(comp.getSpreadsheet(), listAction, l);
			// Renderer rows are at least two pixels narrower than the cell, while the popup itself
			// is at least the full cell width.
			popup.setListCellRenderer(new ListCellRenderer(r.width - 2, cellFormat));
			popup.setMinimumWidth(target.getTargetBounds().width);
			
			// The current editing value's string preselects the matching entry.
			String inputString = target.getCurrentEditingValue ().toString();
			popup.setValue(inputString);
	
			// Shown later on the event thread; the null check skips showing if the popup was
			// cleared in the meantime.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (popup != null)
						popup.showPopup(location.x, location.y);
				}
			});
		}
	}

	/**
	 * When a list popup is used for editing the result is sent here.
	 * @param newContent a string selected or null if cancel was pressed
	 */	
	protected void setValueFromPopup(String newContent)
	{	
		// The popup is forgotten before anything else so the next icon click opens a new one.
		popup = null;
		// A cancel, a blank choice or missing contents leaves the cell value unchanged.
		if (newContent == null || contents == null)
		{
			contents = null;
			return;
		}

		final QValue qvalue;
		String undo;
		
		// When the list converts to numbers the choice is parsed with the same numberFormat that
		// produced it; otherwise it is stored as a plain string.
		if(((QListConstraint) constraint).isConvertToNumbers())	
			qvalue = QInternalValueFactory.cInstance.createByParsing(newContent, numberFormat, null);
		else qvalue = QInternalValueFactory.cInstance.createStringValue (newContent);		

		// A RowColumn gets the table-cell undo name and any other contents the node name, matching
		// the two subclasses' getOperationName.
		if (contents instanceof RowColumn)	undo = Messages.getString("ListConstraintCellEditor1");
		else undo = Messages.getString("ListConstraintCellEditor0");

		// The write happens inside performOperation so it is undoable under that name.
		target.performOperation(undo, new VoidOperation() {
			@Override
			public void execute() {
				target.setCurrentEditingValue(qvalue);
			}
		});

		contents = null;
	}
	
	/*
	 * Return the values that are valid for the current list constraint
	 */
	protected Collection<String> getValues()
	{
		Collection<String> values = null;
		if (constraint instanceof QListConstraint)
		{
			values = new ArrayList<String>();
			for (QValue c : ((QListConstraint) constraint).getListValues())
				if (c.isNumber())	values.add(numberFormat.format(c.getNumberValue()));
				else values.add(c.getStringRepresentation());
		}		

		// Never empty: a missing or empty list yields one space entry, which the popup listener
		// turns into null, so choosing it changes nothing.
		if(values == null || values.isEmpty())	values = CollectionUtilities.singletonList(" ");
		
		return values;
	}
	
	/**
	 * Renderer for the list of choices shown on the screen.
	 */
	private class ListCellRenderer extends SubxDefaultListCellRenderer
	{
		/**
		 * Cell format whose colours are applied to the list entries; may be null.
		 */
		QFormat.Single format;
		/**
		 * Lower bound on each entry's preferred width, set from the cell width.
		 */
		int minWidth;
		
		ListCellRenderer(int width, QFormat.Single cellFormat)
		{
			this.format = cellFormat;
			this.minWidth = width;
		}
		
		/**
		 * @return the preferred size, with the width at least the minimum width.
		 */
		@Override
		public Dimension getPreferredSize()
		{
			// Widens only: a preferred width of 40 with a minimum of 78 gives 78, while 120 stays
			// 120.
			Dimension d = super.getPreferredSize();
			d.width = Math.max(minWidth, d.width);
			return d;
		}
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Entries are the strings produced by getValues.
			String qValue = (String) value;
			Component c = super.getListCellRendererComponent(list, qValue, index, isSelected, cellHasFocus);
			// The cast relies on the superclass returning this renderer as the component.
			ListCellRenderer comp = (ListCellRenderer) c;
			
			// With a format, entries take the cell's foreground and background, selected entries
			// their selected variants; without one the superclass colours remain.
			if (format != null)
			{
				if (isSelected) {
					comp.setForeground (ColorUtilities.selectedColor(format.getForegroundColor ()));
					comp.setBackgroundPaint(ColorUtilities.selectedPaint(format.getBackgroundColor()));
				}
				else {
					comp.setForeground (format.getForegroundColor());
					comp.setBackgroundPaint(format.getBackgroundColor());
				}
			}
			
			return comp;
		}		
	}
	
	/*
	 * Editor for constraints on a single cell, both within a spreadsheet and in the table view
	 */
	public static class LCCellEditor extends ListConstraintCellEditor<QTableCellContext>
	{
		@Override
		protected String getOperationName(QTableCellContext cellContext)	{
			return Messages.getString("ListConstraintCellEditor1"); }
	
		@Override
		protected QListConstraint getValueConstraint(QTableCellContext cellContext)	{
			// Picks the list constraint among the cell's value constraints.
			return QInputCellConstraintList.Util.getConstraint(cellContext.getValueConstraints(), QListConstraint.class); }
		
		@Override
		protected boolean useLineBreaks() { return false; }

		@Override
		protected Object getContents(QTableCellContext cellContext)	{
			// Row and column of the cell, so popup results use the table-cell undo name.
			return new RowColumn(cellContext.getRow(), cellContext.getColumn()); }
		
		@Override
		public ICellEditor<QTableCellContext> copy() {
			// A new instance, sharing no state with this one.
			return new ListConstraintCellEditor.LCCellEditor(); }

		@Override
		protected void renderContents (Graphics g, QTableCellContext bc, QListConstraint listConstraint, Rectangle r, QRenderContext<QTableCellContext> paintContext)
		{
			QInternalCell qCell = (QInternalCell) bc.getValue();
			// The text region is inset two pixels on each side.
			Rectangle region = new Rectangle(r.x + 2, r.y, r.width - 4, r.height);
			QSingleCellFormat f = bc.getFormat();
			int iconWidth = 0;
			int iconHeight = 0;
			boolean isSelected = bc.isSelected();
			
			// Render the icon for the editing mode
			if (!bc.isCellCalculated())
			{
				// The input-cell flag needs a projection showing input cells and a non-null cell
				// value; the icon is drawn for every uncalculated cell.
				if ((((QInternalFullProjection) bc.getProjection()).isShowingInputCells()) && (qCell != null))
				{
					RenderUtilities.renderFlag(g, r, InputCellPreferences.getPreferences().getIconColor(),
						InputCellPreferences.getPreferences().getLocation(), paintContext.getScale());
				}
					
				iconWidth = comboBoxIcon.getIconWidth();
				iconHeight = comboBoxIcon.getIconHeight();
				// The icon is right-aligned and bottom-aligned: a height of 20 with a 16-pixel
				// icon puts it 4 pixels down, and shorter rows clamp it to the top.
				comboBoxIcon.paintIcon(paintContext.getComponent(), g, r.x + r.width - iconWidth, r.y + Math.max(r.height -	iconHeight, 0));
			}			

			// Calculated cells keep the full text width; for others a 100-pixel cell gives a
			// 96-pixel region, then 80 after a 16-pixel icon.
			region.width -= iconWidth;
			// Numbers are drawn with the cell's number format; anything else, including a null
			// cell, is drawn as the cell's string value.
			if (qCell != null && qCell.isNumber())
			{
				g.setColor(FormatUtilities.getForegroundColor(f, isSelected, bc.isHighlit(), false));
				g.setFont(FontUtilities.getFont(f));	
				INumberFormat nf = null;
				nf = f.getNumberFormat ();
				NumberFormatRenderer.renderNumber (g, region, nf, qCell.getNumberValue(), f, false);
			}
			else
			{
				String strValue = bc.getStringValue();		
				g.setColor(FormatUtilities.getForegroundColor(f, isSelected, bc.isHighlit(), false));
				TextRenderer.renderText(g, strValue, f, region, bc.getAutomaticAlignment());
			}	
		}				
	}
	
	/*
	 * Editor for list constraints on axis nodes
	 */
	public static class LCNodeEditor extends ListConstraintCellEditor<QNodeContext>
	{
		@Override
		protected String getOperationName(QNodeContext cellContext)	{
			return Messages.getString("ListConstraintCellEditor0"); }
	
		@Override
		protected QInputCellConstraint getValueConstraint(QNodeContext cellContext)	{
			// Uses the inherited lookup of the node's input value constraint.
			return getInputValueConstraint(cellContext); }
		
		@Override
		protected boolean useLineBreaks() { return false; }

		@Override
		protected Object getContents(QNodeContext cellContext)	{
			// The axis node is the contents, so popup results use the node undo name.
			return cellContext.getAxisNode(); }
		
		@Override
		public ICellEditor<QNodeContext> copy() {
			return new ListConstraintCellEditor.LCNodeEditor(); }

		@Override
		protected void renderContents (Graphics g, QNodeContext bc, QListConstraint listConstraint, Rectangle r, QRenderContext<QNodeContext> paintContext)
		{		
			final Rectangle region = new Rectangle(r.x + 2, r.y, r.width - 4, r.height);
			final QAxisNode<?> stack = bc.getAxisNode();
			
			// Nothing is drawn without an axis node; otherwise, unlike table cells, the icon is
			// always drawn.
			if (stack != null)
			{
				QFormat.Single f = bc.getFormat();
				int iconWidth = 0;
				int iconHeight = 0;

				iconWidth = comboBoxIcon.getIconWidth();
				iconHeight = comboBoxIcon.getIconHeight();
				comboBoxIcon.paintIcon(paintContext.getComponent(), g, r.x + r.width - iconWidth, 
						r.y + Math.max(r.height -	iconHeight, 0));
					
				region.width -= iconWidth;
				g.setColor(FormatUtilities.getForegroundColor(f, bc.isSelected(), bc.isHighlit(), false));
				
				final String strValue = bc.getStringValue();
				TextRenderer.renderText(g, strValue, f, region, bc.getAutomaticAlignment());
			}
		}				
	}
}
