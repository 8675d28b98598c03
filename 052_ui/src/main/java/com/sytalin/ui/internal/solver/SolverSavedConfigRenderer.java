/*
 * Marks cells that carry a saved solver configuration with a colored flag in the bottom-right
 * corner, and describes that configuration in the tooltip. Each paint step first delegates to the
 * render context and then adds the indicator, so the flag sits on top of the normal contents. Both
 * paint steps skip the indicator unless the calculated-cell preference for showing configurations
 * is on. The tooltip does not check that preference.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.CalculatedCellPreferences;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;

/**
 * A cell painter that highlights cells that have an associated solver configuration with an indicator.
 */
public class SolverSavedConfigRenderer implements ICellRenderer<QTableCellContext> {

    /**
     * A fixed flag color used by the static paint helpers.
     */
    private static final Color INDICATOR_COLOR = new Color(171, 113, 202);

    /**
     * Reads the configuration property of the context's cell; null means the cell has no saved
     * configuration.
     */
    protected QInternalSolverConfiguration.Immutable getSavedConfig(QTableCellContext context) {
        return context.getCell().getCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY);
    }

    public static void paintIndicatorBackground(Graphics graphics, Rectangle rect) {
        // nothing to draw here
    }

    /**
     * Draws the flag at the bottom right of rect, sized by the given scale factor.
     */
    public static void paintIndicatorForeground(Graphics graphics, Rectangle rect, double scale) {
        RenderUtilities.renderFlag(graphics, rect, INDICATOR_COLOR, RenderUtilities.FlagLocation.BOTTOM_RIGHT, scale);
    }

    @Override
    public void paintBackground(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context) {
        // The normal background is always painted first, and the indicator hook only adds to it.
        context.paintBackground(graphics, rect, cellContext);
        if (CalculatedCellPreferences.getPreferences().isShowOptConfigs()) {
            if (getSavedConfig(cellContext) != null) {
                paintIndicatorBackground(graphics, rect);
            }
        }
    }

    @Override
    public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context) {
        // The flag is drawn after the normal contents so cell text cannot cover it.
        context.paintContents(graphics, rect, cellContext);
        if (CalculatedCellPreferences.getPreferences().isShowOptConfigs()) {
            if (getSavedConfig(cellContext) != null) {
                paintIndicatorForeground(graphics, rect, context.getScale());
            }
        }
    }

    @Override
    public ICellPainter<QTableCellContext> copy() {
        // no state, so new instances are okay
        return new SolverSavedConfigRenderer();
    }

    /**
     * Adds <br> only when earlier renderers already wrote text. A named configuration formats its
     * name into the named message; an unnamed one gets the unnamed message.
     */
    @Override
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds) {
        QInternalSolverConfiguration.Immutable config = getSavedConfig(cellContext);
        if (config != null) {
            if (!text.toString().isEmpty()) {
                text.append("<br>");
            }
            if (config.getName() != null) {
                text.append(MessageFormat.format(Messages.getString("SolverSavedConfigRenderer_TooltipWithName"), config.getName()));
            } else {
                text.append(Messages.getString("SolverSavedConfigRenderer_TooltipNoName"));
            }
        }
    }

}
