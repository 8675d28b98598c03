/*
 * Combo box for choosing a line end decoration. Each choice is shown as a short horizontal line
 * with the decoration at its left or right end, depending on isBegin. updateDisplay copies the
 * current value and the enabled state from the inspector action, and getValue reads the selection
 * back. The nested renderer sets up each cell, adds the factory's label as a tooltip and paints
 * the preview in drawCell.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.LinePointDecorationFactory;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.CellRendererComponent;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LineEndComboBox extends ComboBox<LinePointDecorationFactory> {
	
	public LineEndComboBox( AbstractInspectorAction<LinePointDecorationFactory> action, boolean isBegin ) {
		super(action);
		setRenderer(new LineEndCellRenderer(this, isBegin));
	}
	
	public LinePointDecorationFactory getValue() {
		return (LinePointDecorationFactory) getModel().getSelectedItem();
	}
	
	public void updateDisplay() {
		final AbstractInspectorAction<LinePointDecorationFactory> action =
			(AbstractInspectorAction<LinePointDecorationFactory>) getAction();
		// With no attached action the selection and enabled state are left unchanged.
		if ( action != null ) {
			getModel().setSelectedItem(action.getCurrentValue());
			setEnabled( action.isEnabled() );
		}
	}

	static public class LineEndCellRenderer extends CellRendererComponent implements ListCellRenderer {
		
		boolean isBegin;
		
		public LineEndCellRenderer( JComponent parentComponent, boolean begin ) {
			super(parentComponent);
			this.isBegin = begin;
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			setup(list,value,index,isSelected);
			// Only factory values set a tooltip.
			if ( value != null && value instanceof LinePointDecorationFactory ) {
				setToolTipText(((LinePointDecorationFactory)value).getLabel());
			}
			return this;
		}
		
		public void drawCell( Graphics g, Object value, Color foreground, 
				int width ) {
			int startX = 4;
			// Example: with width 100 and a margin of 4, the line spans x 4 to 92 (width minus
			// twice the margin), at half the cell height.
			int endX = width - startX * 2;
			int y = getHeight() / 2;

			g.setColor(foreground);
			ILinePointDecoration style = null;
			
			// A factory yields a freshly created decoration; a decoration value is used as is; any
			// other value draws nothing.
			if ( value instanceof LinePointDecorationFactory ) {
				final LinePointDecorationFactory factory =
					(LinePointDecorationFactory) value;
				style = factory.create();
			}
			else if ( value instanceof ILinePointDecoration ) {
				style = (ILinePointDecoration) value;
			}
			
			if ( style != null ) {
				// The none entry is recognised by identity with the registry's shared factory and
				// is shown as text instead of a drawing.
				if ( value == LinePointDecorationRegistry.cNoDecorationFactory ) {
					drawTextInCell(g, noneText, startX, endX, y);
				}
				else {
					final Graphics2D g2 = (Graphics2D) g;
					// The previous antialias hint is restored after painting, so the shared
					// graphics is left as it was found, unless that hint was null.
					final Object oldAntiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
					
					final Point start = new Point();
					final Point end = new Point();
					ILinePointDecoration decoration;
					// Decorations that support sizes are swapped for their small variant so they
					// fit in the cell.
					if (style instanceof IHasDecorationSize) {
						decoration = (ILinePointDecoration) ((IHasDecorationSize)style).deriveDecoration(IHasDecorationSize.DecorationSize.Small);
					} else {
						decoration = style;
					}
					int lineX;
					double rotation;
					// For a begin end the decoration sits at the left margin, turned a quarter
					// turn one way, and the line starts one decoration height to its right. For an
					// end it sits at endX, turned the other way, and the line stops one height to
					// its left. Example: begin, height 6, width 100 gives the decoration at (4, y)
					// and a line from 10 to 92.
					if ( isBegin ) {
						start.setLocation(startX, y);
						end.setLocation(endX,y);
						lineX = (start.x + decoration.getHeight());
						rotation = -Math.PI/2.0;
						decoration.setPoint(new SubxPoint(start.x, start.y));
					}
					else {
						start.setLocation(endX, y);
						end.setLocation(startX,y);
						lineX = (start.x - decoration.getHeight());
						rotation = Math.PI/2.0;
						decoration.setPoint(new SubxPoint(start.x, start.y));
					}
					decoration.setRotation(rotation);
					decoration.paint(g2);
					g2.drawLine(lineX, y, end.x, y);
					
					if ( oldAntiAlias != null ) {
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldAntiAlias);
					}
				}
			}
		}
		
	}
}
