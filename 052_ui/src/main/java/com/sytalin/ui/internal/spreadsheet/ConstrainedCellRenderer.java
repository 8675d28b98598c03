/*
 * Paints table cells and axis nodes through a render context and, when a value breaks its input
 * constraint, draws a warning flag icon over the contents and adds a message to the tooltip. The
 * abstract base hands sizing, background and contents painting to the QRenderContext, then asks
 * the subclass hook isShowWarning whether to draw the flag. CellRenderer checks a table cell's
 * value against the cell's constraint list, while NodeRenderer checks an axis node's name against
 * the single constraint of its context. A static flag read from a system property decides whether
 * calculated cells are checked.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.security.AccessController;

import javax.swing.Icon;

public abstract class ConstrainedCellRenderer<C extends QCellContext> implements ICellRenderer<C>
{

	/**
	 * For table cells the tooltip and the flag use the same test, so a cell gets a flag exactly
	 * when its tooltip gets a message.
	 */
	public static class CellRenderer extends ConstrainedCellRenderer<QTableCellContext>
	{
		@Override
		public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds)
		{
            QInputCellConstraintList constraint = cellContext.getValueConstraints();
			if (constraint != null)
			{
                QValue value = cellContext.getValue();
				// A null value is never validated, and calculated cells are skipped unless
				// sPaintCalculatedCells is on.
				if (value != null && (!cellContext.isCellCalculated() || sPaintCalculatedCells))
				{
                    // validate returns null when the value passes; a non-null string is the
                    // message, appended to the shared builder as its own DIV block.
                    String validateMsg = QInputCellConstraintList.Util.validate(constraint, value);
					if (validateMsg != null)
					{
						text.append("<DIV>");
						text.append(validateMsg);
						text.append("</DIV>");
					}
				}
			}
		}
	
		@Override
		protected boolean isShowWarning(QTableCellContext cellContext)
		{
			boolean warn = false;
            QInputCellConstraintList constraint = cellContext.getValueConstraints();
			if (constraint != null)
			{
                QValue value = cellContext.getValue();
				if (!cellContext.isCellCalculated() || sPaintCalculatedCells)
				{
					// Same conditions as getTooltipText, so the flag and the tooltip always agree.
					warn = value != null && QInputCellConstraintList.Util.validate(constraint, value) != null;
				}
			}
			return warn;
		}
	}

	public static class NodeRenderer extends ConstrainedCellRenderer<QNodeContext>
	{
		@Override
		public void getTooltipText(Point p, StringBuilder text, QNodeContext cellContext, Rectangle cellBounds)
		{
			QAxisNode<?> nodes = cellContext.getAxisNode();
			if (nodes != null)
			{
                QNode target = nodes.getNode();
                QInputCellConstraint constraint = null;
				// The constraint is read only when the context has a projection; without one,
				// nothing is validated.
				if ( cellContext.getProjection() != null )
				{
					constraint = cellContext.getValueConstraint();
				}
				if (constraint != null)
				{
                    // The node's name is what gets validated, not a cell value.
                    String validateMsg = constraint.validate(target.getName());
					if (validateMsg != null)
					{
						text.append("<DIV>");
						// Unlike the cell variant, the tooltip shows a fixed localized message,
						// not validateMsg.
						text.append(Messages.getString("ConstrainedCellRenderer0")); //$NON-NLS-1$
						text.append("</DIV>");
					}
				}
			}
		}
	
		@Override
		protected boolean isShowWarning(QNodeContext cellContext)
		{
			boolean warn = false;
			QAxisNode<?> nodes = cellContext.getAxisNode();
                QInputCellConstraint constraint = null;
			if (nodes != null)
			{
                QNode target = nodes.getNode();
				if ( cellContext.getProjection() != null )
				{
					constraint = cellContext.getValueConstraint();
				}
				// Same test as getTooltipText: a constraint must exist and reject the node name.
				warn = constraint != null && constraint.validate(target.getName()) != null;
			}
			return warn;
		}
	}
	
    /**
     * Read once, when the class loads, from the named system property inside a privileged block;
     * later changes to the property have no effect.
     */
    private final static boolean sPaintCalculatedCells = AccessController.doPrivileged( Priv.getBooleanSystemProperty("com.sytalin.ui.ConstrainedCellRenderer.PaintCalculatedCells")); //$NON-NLS-1$

	/**
	 * paintContents skips the flag while this is null.
	 */
	Icon warningIcon;
	
	public ConstrainedCellRenderer()
	{
		warningIcon = Images.instance().getIcon("ConstraintWarningFlag.png"); //$NON-NLS-1$
	}
	
	public int getPreferredWidth(C cellContext, int height, QRenderContext<C> context)
	{
		return context.getPreferredWidth(cellContext, height);
	}

	public int getPreferredHeight(C cellContext, int width, QRenderContext<C> context)
	{
		return context.getPreferredHeight(cellContext, width);
	}

	public void paintBackground(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context)
	{
		context.paintBackground(graphics, rect, cellContext);
	}

	protected abstract boolean isShowWarning(C cellContext);
	
	public void paintContents(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context)
	{
		// Contents are painted first so that the flag is drawn on top of them.
		context.paintContents(graphics, rect, cellContext);
	
		// No flag on printed output or on the focused cell.
		if ( cellContext.isPrinting() || cellContext.isFocused() )
		{
			return;
		}
		if ( isShowWarning(cellContext) && warningIcon != null )
		{
			// Pins the icon to the top-right corner. Math.max stops it from starting left of the
			// cell when the cell is narrower than the icon: x=100, width=10, icon width 16 gives
			// max(100, 94)=100.
			int x = Math.max(rect.x, rect.x + rect.width - warningIcon.getIconWidth());
			int y = rect.y;
			warningIcon.paintIcon(context.getComponent(), graphics, x, y);
		}
	}

	/**
	 * Returns this instance rather than a new one, since the renderer's only field is the icon.
	 */
	public ICellPainter<C> copy()
	{
		return this;
	}
}
