package com.sytalin.core.internal;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.IHasProjections;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QModelDateConverter;
import com.sytalin.core.internal.view.spreadsheet.AbstractProjection;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.constraint.ConstraintList;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.core.iapi.audit.XAuditTrail;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.value.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Class that makes decisions about whether a double value is/contains a date
 */
public class ModelDateConverter implements QModelDateConverter {
    /**
     * Property to hold the names of matrices with possible dates that could not be converted.
     */
    public static final XAnonymousProperty<String> INCOMPLETE_MATRICES_PROP = XAnonymousProperty.cFactory.get("date.conversion.matrices", String.class, false, false);

    /**
     * Indices into the two-element BitSet arrays in statusMap.
     */
    private static final int NUMBER = 0;
    private static final int DATE = 1;
    private static final List<String> DATE_FUNCTIONS = Arrays.asList("timevalue", "today", "now", "timelinedate", "time", "edate", "eomonth", "datevalue", "date");

    /**
     * Matches any listed function name followed by optional spaces and "(", ignoring case; for
     * example "=Date (A1)" matches.
     */
    private Pattern pattern = Pattern.compile(DATE_FUNCTIONS.stream().collect(Collectors.joining("|", "(", ")")) + "\\s*\\(", Pattern.CASE_INSENSITIVE);

    private ModelDocument document;
    /**
     * Per matrix, two bit sets of cell indices: those reported as used as numbers and those reported as dates. A
     * cell may be present in both.
     */
    private Map<QMatrix, BitSet[]> statusMap = new HashMap<>();

    private List<String> matricesWithAmbiguity = new ArrayList<>();

    long conversionCount = 0L;
    long notConvertedCount = 0L;

    ModelDateConverter(ModelDocument doc) {
        this.document = doc;
    }

    /**
     * This method checks all views that are interested in dates and let's them try to convert their data. Also
     * recalculates all formulas that use date functions and converts projection filters to use dates.
     */
    public void convertLegacyDates() {
        CurrentSession.performInsecurelyOutsideTransaction((IOperation<Object>) (VoidOperation) this::convertLegacyDates0);
    }

    /**
     * Order matters. Views report their cells first, which fills statusMap. Calculation is then
     * stopped while cells and formulas change, and restarted only after projection filters are
     * converted.
     */
    private void convertLegacyDates0() {
        long time = System.currentTimeMillis();
        List<QDocumentView> views = document.getViews();

        TaskProgress.beginTask(Messages.getString("ModelDateConverter.ProgressMessage"));
        views.stream().map(QInternalDocumentView.class::cast).forEach(v -> v.checkForDateConversions(this));

        document.getModel().stopCalculation();
        try {
            // Checks all changed ranges for possible date formatted values.
            document.getModel().getMatrices().forEach(this::convertDatesInMatrix);

            // check all matrices and recalculate all formulas with date functions
            document.getModel().getMatrices().forEach(this::checkFormulasInMatrix);

            // always call, even if matrices did not change
            Stream<QProjection> stream = CollectionUtilities.restrict(views, IHasProjections.class).flatMap(ihp -> ihp.getProjections().stream());
            CollectionUtilities.restrict(stream, Projection.class).forEach(AbstractProjection::convertFiltersToUseDates);
        }
        finally {
            document.getModel().startCalculation();
        }

        if (!matricesWithAmbiguity.isEmpty()) {
            // Names are joined as "A, B". The property is set only when at least one matrix has
            // ambiguous cells.
            document.set(INCOMPLETE_MATRICES_PROP, matricesWithAmbiguity.stream().collect(Collectors.joining(", ")));
        }

        // The document is marked dirty only when at least one value was converted.
        if (conversionCount > 0) {
            document.forceDirty();
        }

        time = System.currentTimeMillis() - time;
        XAuditTrail trail = document.getModel().getAuditTrail();
        if (trail.isAuditing()) {
            trail.postEvent(XAuditRecord.cFactory.create(Messages.getString("ModelDateConverter.AuditMessage")));
        }

        StaticLoggerFactory.getLogger(getClass()).info(
                "Converted {} values to date and found {} values that are possible dates but could not be converted in {} ms.",
                conversionCount, notConvertedCount, time);
    }

    private void convertDatesInMatrix(QInternalMatrix matrix) {
        int count = 0;
        boolean hasAmbiguousDates = false;
        BitSet[] state = statusMap.get(matrix);
        if (state != null && !state[DATE].isEmpty()) {
            XRange fullRange = matrix.getFullRange();

            // With more than 2000 date cells, the whole input region (the full range minus the
            // calculated regions) is dirtied as a block.
            if (state[DATE].cardinality() > 2000) {
                List<XRange> inputRanges = fullRange.subtract(matrix.getCalculationRanges().getRegions());
                inputRanges.stream().forEach(matrix::dirty);
            }

            XCoordinate size = matrix.getSize();
            for (XCoordinate coord : fullRange) {
                // Cancellation is checked every 1000 cells, starting with the first one.
                if (count++ % 1000 == 0) {TaskProgress.checkCanceled();}
                // Same linearization as reportNumberFormattedAsDate, so the bit positions line up.
                int index = coord.linearizedIndexIn(size);
                // this is a date
                if (state[DATE].get(index)) {
                    // check if the number is also use as a number in some formula or cell
                    hasAmbiguousDates |= convertToDate(matrix, coord, state[NUMBER].get(index));

                }
            }
            if (hasAmbiguousDates) {
                matricesWithAmbiguity.add(matrix.getName());
            }
        }
    }

    /**
     * Only input cells are changed; calculated cells always return false. Returns true only for an
     * input cell reported both as a date and as a number, which is then left unconverted and
     * counted.
     */
    boolean convertToDate(QInternalMatrix matrix, XCoordinate coord, boolean isAmbiguous) {
        if (!matrix.isCalculated(coord)) {
            // potential conversion but it has also been used as a number - leave it unconverted
            if (isAmbiguous) {
                notConvertedCount++;
                // tells caller that an ambiguity exists
                return true;
            }
            // definitely a date - convert it
            else {
                conversionCount++;

                Cell cell = (Cell) matrix.getCell(coord);
                // The cell's number value is reinterpreted as a DateTime.
                cell.forceDate(DateTime.createDateTimeFrom(cell.getNumberValue()));
                ((Matrix) matrix).dirtyCell(coord);

                QInputCellConstraintList constraint = matrix.getCellValueConstraint(coord);
                if (constraint != null) {
                    ((ConstraintList) constraint).convertLegacyDates();
                }
            }
        }
        return false;
    }

    private void checkFormulasInMatrix(QInternalMatrix matrix) {
        for (QFormula formula : matrix.getFormulae()) {
            if (formula.isActive()) {
                // any active formula that uses a date function gets recalculated
                if (hasDateFunctions(formula)) {
                    formula.recalculate();
                }
            }
        }
    }

    boolean hasDateFunctions(QFormula formula) {
        return pattern.matcher(formula.getStringRepresentation()).find();
    }

    @Override
    public void reportNumberFormattedAsDate(QInternalMatrix matrix, XCoordinate coord, boolean date) {
        // Both sets are created on the first report, so state[DATE] and state[NUMBER] are never
        // null once a matrix has an entry.
        BitSet[] state = statusMap.computeIfAbsent(matrix, k -> new BitSet[]{new BitSet(), new BitSet()});
        int index = coord.linearizedIndexIn(matrix.getSize());
        if (date) {
            state[DATE].set(index);
        }
        else {
            state[NUMBER].set(index);
        }
    }
}
