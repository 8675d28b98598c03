/*
 * Picks a background overlay paint for a cell from how many formulas in a fixed selected list
 * calculate it. getCellBackgroundHighlightPaint turns the count from countSelectedCalculators into
 * a paint: none for zero, a single highlight colour for one, and UIDefaults overlays for the other
 * cases. The matrix and list are the objects given to the constructor, not copies.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.util.List;

/**
 * Highlights cells based on the formulas selected in the model
 */
public class SelectedFormulaeHighlighter implements ICellHighlighter {
    QInternalMatrix _matrix;
    List<QInternalFormula> _formulae;

    SelectedFormulaeHighlighter (QInternalMatrix matrix, List<QInternalFormula> formulae) {
        _matrix = matrix;
        _formulae = formulae;
    }

    public SubxPaint getCellBackgroundHighlightPaint (XCoordinate coordinate) {
        int count = countSelectedCalculators(coordinate);
        // -1 means some selected formula calculates the cell but the matrix's own calculator is
        // not among them; two such formulas, neither the calculator, give -1 rather than 2.
        if (count == -1) {
            return UIDefaults.getURLLStripedOverlayPaint();
        } else if (count == 0) {
            return null;
        } else if (count == 1) {
            return SubxColor.wrap(ColorUtilities.cHighlitOverlay);
        }
        // Reached for a count of two or more.
        return UIDefaults.getXOverlayPaint();
    }

    /**
     * Counts the selected formulae calculating the given cell; -1 if some do but none is the cell's actual calculator
     */
    protected int countSelectedCalculators (XCoordinate coordinate) {
        int num = 0;
        boolean containsCalculator = false;
        QInternalFormula calculator = _matrix.calculator(coordinate);
        for (QInternalFormula formula : _formulae) {
            if (formula.calculates(coordinate)) {
                num++;
                // Compares by identity, so only the very object the matrix returns as calculator
                // counts.
                containsCalculator = containsCalculator || calculator == formula;
            }
        }
        // With selected A and B both calculating the cell: calculator B gives 2, calculator C
        // gives -1; an empty list or no matches gives 0.
        return num > 0 && !containsCalculator ? -1 : num;
    }

    public List<QInternalFormula> getSelectedFormulae () {
        return _formulae;
    }
}
