/*
 * Edits table cells and axis nodes whose constraint has type "Date". It paints a date-picker icon
 * at the right edge, narrows the text editor by the icon's width, and opens a date picker when the
 * icon is clicked. getEditorComponent stores the host component, locale and constraint in fields,
 * tests the click with dateButtonHit and, on a hit, saves the edit context in target and queues a
 * DatePickerRunner with invokeLater. The runner reads the current value, shows the picker, writes
 * the result back through target on OK, then ends the edit, so parent and target must be set by
 * getEditorComponent before it runs.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class DateConstraintCellEditor<C extends QCellContext> extends SytalinCellEditor<C>
{
    /**
     * Table-cell variant; the number constraint is picked from the cell's constraint list and the
     * picked date is stored as a number value.
     */
    public static class DCCellEditor extends DateConstraintCellEditor<QTableCellContext>
	{
        @Override
		protected String getOperationName(QTableCellContext cellContext)
		{
			return Messages.getString("ListConstraintCellEditor1"); //$NON-NLS-1$
		}

		@Override
		protected QNumberConstraint getValueConstraint(QTableCellContext cellContext)
		{
			return QInputCellConstraintList.Util.getConstraint(cellContext.getValueConstraints(),QNumberConstraint.class);
		}

		@Override
		protected boolean useLineBreaks() 
		{ 
			return false; 
		} 

        @Override
		public IEditor getEditorComponent(InputEvent event, QTableCellContext cellContext, QEditContext context)
		{
            // parent and locale are set on every call because dateButtonHit and the runner read
            // them later; the cast requires the edit context's component to be an
            // AbstractCellComponent.
            parent = (AbstractCellComponent)context.getComponent();
			
			// The locale comes from the model behind the projection, or from the JVM default when
			// there is no projection.
			if (cellContext.getProjection() != null)
			{
    			QInternalModel model = (QInternalModel) cellContext.getProjection().getMatrix().getModel();
    			locale = model.getLocale();
			}
			else
			{
				locale = Locale.getDefault();
			}				

			constraint = getValueConstraint(cellContext);

			// Only date-typed constraints get picker handling; with any other constraint, or none,
			// the method returns null.
			if (constraint != null && constraint.getType() == "Date")
			{
                // Keyboard and other non-mouse events start the ordinary text editor.
                if (!(event instanceof MouseEvent))
                {
                    return super.getEditorComponent(event, cellContext, context);
                }

				MouseEvent e = (MouseEvent)event;
				// Only a left-button event with one of the modifier bits in the 0x1f5 mask is
				// handled; any other mouse event falls through to null.
				if ((e.getModifiers() & 0x1f5) != 0 && e.getButton() == MouseEvent.BUTTON1)
				{
					RowColumn rc = new RowColumn(cellContext.getRow(), cellContext.getColumn());
					// A hit on the icon strip opens the picker, and a click anywhere else in the
					// cell starts the text editor.
					if (dateButtonHit(e, rc))
					{
						// Consuming the press makes listeners that check isConsumed, such as
						// DeselectorMouseListener, ignore it; target is saved so that the runner
						// can write back later.
						e.consume();
						target = context;
						Point p = e.getPoint();
						// The click point is converted to screen coordinates before it is handed
						// to the picker as its location.
						SubxSwingUtilities.convertPointToScreen(p, parent);
						// invokeLater shows the picker only after this event has been handled, and
						// the method then returns null so that no text editor opens.
						SwingUtilities.invokeLater(new CellDatePickerRunner(p, rc, cellContext.getProjection()));
					}
					else
					{
						return super.getEditorComponent(event, cellContext, context);
					}
				}
			}
			return null;
		}

        @Override
		public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext,
                QRenderContext<QTableCellContext> context)
		{
			// The shared constraint field is overwritten on each paint, so isEditable and
			// constrainBounds see the constraint of the cell painted or edited last.
			constraint = getValueConstraint(cellContext);

			if ( constraint != null && constraint.getType() == "Date" )
			{
	            parent = (AbstractCellComponent)context.getComponent();
	            int iconWidth = 0;
	            int iconHeight = 0;
	
				// Calculated cells get no icon, and iconWidth stays 0 so that their text keeps the
				// full width.
				if ( !cellContext.getProjection().isCellCalculated(cellContext.getRow(), cellContext.getColumn()) )
				{
                    iconWidth = dateIcon.getIconWidth();
		            iconHeight= dateIcon.getIconHeight();

					// The icon is bottom-aligned at the right edge; Math.max keeps it at the top
					// when the cell is shorter than the icon, for example height 12 with icon
					// height 16 gives an offset of 0.
					dateIcon.paintIcon(parent, graphics, rect.x+rect.width-iconWidth,
										rect.y + Math.max(rect.height-iconHeight, 0));
				}

				// Narrowing rect before super.paintContents keeps the text clear of the icon; rect
				// is the caller's object, so the caller sees the reduced width.
				rect.width -= iconWidth;
				
				super.paintContents(graphics, rect, cellContext, context);
			}
			else
			{
				context.paintContents(graphics, rect, cellContext);				
			}
		}

        @Override
		public ICellPainter<QTableCellContext> copy()
		{
			// Each copy is a fresh editor, so the fields set while editing are not shared with
			// this one.
			return new DCCellEditor();
		}

		/**
		 * Keeps row, column and projection so that the cell is read when the runner executes, not
		 * when it is queued.
		 */
		class CellDatePickerRunner extends DatePickerRunner
		{
			RowColumn targetCell; 
			QFullProjection projection;
			
			CellDatePickerRunner(Point loc, RowColumn target, QFullProjection projection)
			{
				super(loc);
				targetCell = target;
				this.projection = projection;
			}

            @Override
			protected Double getValue()
			{
				Double value = null;
                QCell cell = projection.getCellAt(targetCell.row, targetCell.column);
				// Only a numeric cell value seeds the picker; anything else passes null as the
				// initial value.
				if (cell.getValue().isNumber())
				{
					value = new Double(cell.getValue().getNumberValue());
				}
				return value;
			}

	        @Override
            protected void setValue(final Double value)
			{
				if (value != null)
				{
					// The write runs as a named operation on the edit context saved at click time;
					// a null value writes nothing.
					DCCellEditor.this.target.performOperation(Messages.getString("DateConstraintCellEditor4"), new VoidOperation() //$NON-NLS-1$
                            {
								@Override
                                public void execute()
								{
									// The date is stored in its numeric form as a plain number
									// value.
									DCCellEditor.this.target.setCurrentEditingValue(QValueFactory.cInstance.createNumberValue(value));
								}
							});
				}
			}
		}
	}

	/**
	 * Axis-node variant: the edited value is the node's name as text, and its constraint is read
	 * from the node context only when a projection exists.
	 */
	public static class DCNodeEditor extends DateConstraintCellEditor<QNodeContext>
	{
        @Override
		protected String getOperationName(QNodeContext cellContext)
		{
			return Messages.getString("ListConstraintCellEditor0"); //$NON-NLS-1$
		}

		@Override
		protected QInputCellConstraint getValueConstraint(QNodeContext cellContext)
		{
			return getInputValueConstraint(cellContext);
		}

		@Override
		protected boolean useLineBreaks() 
		{ 
			return false; 
		} 

        @Override
		public IEditor getEditorComponent(InputEvent event, QNodeContext cellContext, QEditContext context)
		{
            parent = (AbstractCellComponent)context.getComponent();
			
			if (cellContext.getProjection() != null)
			{
                QInternalModel model = (QInternalModel) cellContext.getProjection().getMatrix().getModel();
				locale = model.getLocale();
			}
			else
			{
				locale = Locale.getDefault();
			}
			
			// Without an axis node nothing is edited and null is returned.
			QAxisNode<?> stack = cellContext.getAxisNode();
			if ( stack != null )
			{
                if ( cellContext.getProjection() != null )
    	    	{
    	    		constraint = cellContext.getValueConstraint();
    	    	}
            	else
            	{
            		constraint = null;
            	}
    			if (constraint != null && constraint.getType() == "Date")
    			{
                    if (!(event instanceof MouseEvent))
                    {
                        return super.getEditorComponent(event, cellContext, context);
                    }
    
    				MouseEvent e = (MouseEvent)event;
    				if ((e.getModifiers() & 0x1f5) != 0 && e.getButton() == MouseEvent.BUTTON1)
    				{
    					// The axis node itself is the target whose bounds getCellBounds returns
    					// for the hit test.
    					if (dateButtonHit(e, stack))
    					{
    						e.consume();
    						target = context;
    						Point p = e.getPoint();
    						SubxSwingUtilities.convertPointToScreen(p, parent);
    						SwingUtilities.invokeLater(new NodeDatePickerRunner(p, stack));
    						return null;
    					}
    					else
    					{
                            return super.getEditorComponent(event, cellContext, context);
    					}
    				}
    			}
			}
			return null;
		}

        @Override
		public void paintContents(Graphics graphics, Rectangle rect, QNodeContext cellContext,
                QRenderContext<QNodeContext> context)
		{
			// When the context has no axis node, nothing is painted at all.
			QAxisNode<?> stack = cellContext.getAxisNode();
			if ( stack != null )
			{
    			if ( cellContext.getProjection() != null )
    	    	{
    	    		constraint = cellContext.getValueConstraint();
    	    	}
            	else
            	{
            		constraint = null;
            	}
				
                parent = (AbstractCellComponent)context.getComponent();
    			if ( constraint != null && constraint.getType() == "Date" )
    			{
    	            int iconWidth = 0;
    	            int iconHeight = 0;
    	
    				// Unlike table cells, nodes always get the icon when the constraint is
    				// date-typed, with no exception for calculated values.
    				iconWidth = dateIcon.getIconWidth();
    				iconHeight= dateIcon.getIconHeight();
    				dateIcon.paintIcon(parent, graphics, rect.x+rect.width-iconWidth,
    										rect.y + Math.max(rect.height-iconHeight, 0));
    	
    				rect.width -= iconWidth;
    				
    				super.paintContents(graphics, rect, cellContext, context);
    			}
    			else
    			{
    				context.paintContents(graphics, rect, cellContext);				
    			}
 			}
		}

        @Override
		public ICellPainter<QNodeContext> copy()
		{
			return new DCNodeEditor();
		}

		/**
		 * Casts the node once at construction; its name is read only when the picker runs.
		 */
		class NodeDatePickerRunner extends DatePickerRunner
		{
            QInternalNode targetNode;
			
            public NodeDatePickerRunner(Point loc, QAxisNode<?> target)
			{
				super(loc);
                targetNode = (QInternalNode) target.getNode();
			}

            @Override
            protected Double getValue()
			{
				Double value = null;
                String string = targetNode.getName();
				// The node name is parsed as date text and pair.number holds its numeric form; if
				// parsing fails, pair is null and the picker opens with no initial value.
				InputParser.NumberFormatPair pair = new DateFormatParser().parseDate(string);
				if (pair != null)
				{
					value = new Double(pair.number);
				}
				return value;
			}

	        @Override
            protected void setValue(final Double value)
			{
				if (value != null)
				{
					DCNodeEditor.this.target.performOperation(Messages.getString("DateConstraintCellEditor2"), new VoidOperation() //$NON-NLS-1$
                            {
								@Override
                                public void execute()
								{
									// The locale stored by getEditorComponent selects the default
									// date format that turns the picked number back into the
									// node's text.
									XStandardNumberFormat format = NumberFormatManager.getInstance().getDefaultDateFormat(DCNodeEditor.this.locale);
									DCNodeEditor.this.target.setCurrentEditingValue(format.format(value.doubleValue()));
								}
							});
				}
			}
		}
	}
    
	/**
	 * Loaded once in the constructor; its width sets both the painted icon slot and the clickable
	 * strip, so the two stay aligned.
	 */
	protected Icon dateIcon;
	/**
	 * Set on each getEditorComponent call and read later by the node runner when it formats the
	 * picked date.
	 */
	protected Locale locale;
	
	public DateConstraintCellEditor()
	{
		dateIcon = Images.instance().getIcon("datepicker.png"); //$NON-NLS-1$
	}

    /**
     * Depends on the constraint stored by the last paint or edit call: a list constraint makes the
     * editor read-only, while no constraint or any other kind allows editing.
     */
    public boolean isEditable()
    {
        if (constraint != null && constraint instanceof QListConstraint)
        {
            return false;
        }
        return true;
    }
    
    @Override
	protected SubxPlainTextCell.Editor createEditorComponent(boolean wrap)
	{
    	// The text editor passes through adjustEditorBounds whenever its bounds are set, so it
    	// stays clear of the icon column.
    	return new SubxPlainTextCell.Editor(getSpreadsheet(), wrap)
        {
            @Override
            public void setBounds(Rectangle rect)
            {
                super.setBounds(DateConstraintCellEditor.this.adjustEditorBounds(rect));
            }
        };
	}

	/**
	 * Both subclasses override this to return a new editor of their own type.
	 */
	public ICellPainter<C> copy()
	{
    	return null;
    }
    
    @Override
	protected Rectangle adjustEditorBounds(Rectangle bounds)
	{
		// Changes and returns the same Rectangle: width 100 with a 16-pixel icon becomes 84.
		bounds.width -= dateIcon.getIconWidth();
		return bounds;
	}

	protected boolean dateButtonHit(MouseEvent e, Object target)
	{
		// Builds the icon strip at the cell's right edge, full cell height, and tests the click
		// after converting it into parent's coordinates; for example cell x=200, width=80 and a
		// 16-pixel icon give a strip from x 264 up to 280.
		Rectangle rect = parent.getCellBounds(target, true);
		Point p = SubxSwingUtilities.convertPoint(e.getComponent(), e.getPoint(), parent);
		rect.x = rect.x+rect.width-dateIcon.getIconWidth();
		rect.width = dateIcon.getIconWidth();
		return rect.contains(p);
	}

	public void constrainBounds(Rectangle cellBounds)
	{
		// Reads the stored constraint, so an earlier paint or edit call must have set it; only a
		// date type narrows the bounds.
		int iconWidth = 0;

		if (constraint.getType() == "Date")
		{
			iconWidth = dateIcon.getIconWidth();
		}

		cellBounds.width -= iconWidth;
	}

        /**
         * getValue seeds the picker and setValue writes the result, each subclass choosing the
         * value's form; run executes on the Swing event thread through invokeLater.
         */
        protected abstract class DatePickerRunner implements Runnable
	{
		Point location;

		public DatePickerRunner(Point location)
		{
			this.location = location;
		}

		public void run()
		{
			Double value = getValue();
			DialogState state = DateTimeWidget.showDatePicker(parent, value, location);
			if (state.result == ReturnState.State.OK)
			{
				// The picked value is written only on OK; with any other result the old value
				// stays.
				value = (Double) state.value;
				setValue(value);
			}

			// The edit always ends here, and is reported as cancelled only when the picker
			// returned Cancel.
			parent.didEndEdit(state.result == ReturnState.State.Cancel);
		}

		protected abstract void setValue(Double value);
		protected abstract Double getValue();
	}
}
