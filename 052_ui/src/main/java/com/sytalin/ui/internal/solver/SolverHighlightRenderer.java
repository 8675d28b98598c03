/*
 * Tints grid cells by the role they play in the configuration currently open in the solver pane of
 * the cell's document, and adds a matching tooltip line. getTypeForCell resolves that
 * configuration through the projection's owner and classifies the cell. Painting and tooltips both
 * call it, so each repaint or hover reads the pane again. Only objective, input and constraint
 * cells get a tint and a tooltip; bound cells are classified but drawn normally.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConstraint;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.sytalin.engine.iapi.solver.QInternalSolverInputRange;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A cell renderer that highlights the objective, input, and constraint cells for the current configuration visible
 * in the {@link SolverToolPane}.
 */
public class SolverHighlightRenderer implements ICellRenderer<QTableCellContext> {

    /**
     * The result of classifying a cell. Because getTypeForCell tests the roles in order, a cell
     * takes only the first role that matches.
     */
    protected enum Type {
        INPUT, OBJECTIVE, CONSTRAINT, MIN_BOUND, MAX_BOUND, NONE
    }

    /**
     * Returns null when the context or any link down to the document is null, or when the document
     * has no solver pane currently showing.
     */
    protected QInternalSolverConfiguration findCurrentConfiguration(QTableCellContext cellContext) {
        return Optional
                .ofNullable(cellContext)
                .map(QTableCellContext::getProjection)
                .map(QProjection::getOwner)
                .map(IProjectionOwner::getModelDocument)
                .flatMap(SolverToolPane::findCurrentConfiguration)
                .orElse(null);
    }

    /**
     * Tests the roles in the order objective, input, min bound, max bound, constraint, so an
     * objective cell that also lies inside an input range still reports OBJECTIVE. Returns NONE
     * when no configuration is current.
     */
    protected Type getTypeForCell(QTableCellContext cellContext) {
        QInternalSolverConfiguration config = findCurrentConfiguration(cellContext);
        if (config != null) {
            QCell renderCell = cellContext.getCell();
            // First, check obj cell
            QCell optTarget = config.getObjectiveCell();
            if (optTarget != null && renderCell.equals(optTarget)) {
                return Type.OBJECTIVE;
            }
            // Input checks
            boolean isInputCell = config
                    .getBoundedInputRanges()
                    .stream()
                    .filter(Objects::nonNull)
                    .map(QInternalSolverInputRange::getValidatedRange)
                    .filter(Validated::isValid)
                    .map(Validated::get)
                    .filter(range -> range.getMatrix() == renderCell.getMatrix())
                    .map(QNodeRange::getCoordinateRange)
                    .anyMatch(range -> range.contains(renderCell.getLocation()));
            // isInputCell is true only when the cell lies in a valid input range on the same
            // matrix. Invalid ranges are skipped, and matrices are compared by identity.
            if (isInputCell) {
                return Type.INPUT;
            }
            // Bounds checks
            Predicate<Function<QInternalSolverInputRange, Optional<? extends QInternalSolverInputBound>>> boundPredicate = func -> config
                    .getBoundedInputRanges()
                    .stream()
                    .filter(Objects::nonNull)
                    .map(func)
                    .flatMap(Optional::stream)
                    .map(QInternalSolverInputBound.class::cast)
                    .anyMatch(bound -> bound.referencesCell(renderCell));
            // boundPredicate applies the given min or max getter to every non-null input range. It
            // is true if any present bound references this cell. Min is tested first, so a cell
            // used by both bounds reports MIN_BOUND.
            if (boundPredicate.test(QInternalSolverInputRange::getMin)) {
                return Type.MIN_BOUND;
            } else if (boundPredicate.test(QInternalSolverInputRange::getMax)) {
                return Type.MAX_BOUND;
            }
            // Constraint checks
            boolean isConstraint = config
                    .getConstraints()
                    .stream()
                    .filter(Objects::nonNull)
                    .map(QInternalSolverConstraint.class::cast)
                    .anyMatch(constraint -> constraint.referencesCell(renderCell));
            // isConstraint is true when any non-null constraint references the cell; it is tested
            // only after every input and bound test has failed.
            if (isConstraint) {
                return Type.CONSTRAINT;
            }
        }
        return Type.NONE;
    }

    /**
     * Printing, focused, highlit and selected cells get the normal background, so selection
     * feedback stays visible. Other cells are filled with their role's color.
     */
    @Override
    public void paintBackground(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context) {
        if (!cellContext.isPrinting() && !cellContext.isFocused() && !cellContext.isHighlit() && !cellContext.isSelected()) {
            Color backgroundColor = null;
            switch (getTypeForCell(cellContext)) {
                case OBJECTIVE:
                    backgroundColor = SolverColorGuide.getObjectiveBackgroundColor();
                    break;
                case INPUT:
                    backgroundColor = SolverColorGuide.getInputRangeBackgroundColor();
                    break;
                case CONSTRAINT:
                    backgroundColor = SolverColorGuide.getConstraintReferenceBackgroundColor();
                    break;
                default:
                    // MIN_BOUND, MAX_BOUND and NONE paint the normal background and return before
                    // the fill, so the fill never runs with a null color.
                    context.paintBackground(graphics, rect, cellContext);
                    return;
            }
            graphics.setColor(backgroundColor);
            ((Graphics2D) graphics).fill(rect);

        } else {
            context.paintBackground(graphics, rect, cellContext);
        }
    }

    /**
     * Appends one localized role line, separated by <br> from any text that earlier renderers
     * added. Bound and unclassified cells add nothing.
     */
    @Override
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds) {
        String tooltip = null;
        switch (getTypeForCell(cellContext)) {
            case OBJECTIVE:
                tooltip = Messages.getString("SolverHighlightRenderer_ObjectiveTooltip");
                break;
            case INPUT:
                tooltip = Messages.getString("SolverHighlightRenderer_InputTooltip");
                break;
            case CONSTRAINT:
                tooltip = Messages.getString("SolverHighlightRenderer_ConstraintTooltip");
                break;
            default:
            case MIN_BOUND:
            case MAX_BOUND:
            case NONE:
                break;
        }
        if (tooltip != null) {
            if (!text.toString().isEmpty()) {
                text.append("<br>");
            }
            text.append(tooltip);
        }
    }

    /**
     * The renderer has no fields, so a new instance serves as its copy.
     */
    @Override
    public SolverHighlightRenderer copy() {
        return new SolverHighlightRenderer();
    }

}
