package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.audit.XAuditTrail;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.file.FileDictionary;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contributes methods to QModel used by the engine implementation.
 */
public interface QInternalModel extends QModel {

    int getStructureVersion();

    /**
     * returns this model's audit trail, if it has one.
     */
    XAuditTrail getAuditTrail();

    /**
     * Locates a QMatrix that belongs to this model by looking up the specified name.
     *
     * @return the corresponding QMatrix, or null if none is found
     */
    QInternalMatrix getMatrixNamed(String matrixName);

    /**
     * Locates a QMatrix that belongs to this model by looking up the specified name.
     *
     * @return the corresponding QMatrix, or null if none is found
     */
    QInternalMatrix getMatrixNamed(String matrixName, boolean includeHidden);

    /**
     * Narrows the element type to QInternalMatrix for engine callers.
     */
    @Override
    List<? extends QInternalMatrix> getMatrices();

    /**
     * Variant that can also return hidden matrices when includeHidden is true.
     */
    List<? extends QInternalMatrix> getMatrices(boolean includeHidden);

    /**
     * Creates a matrix with no categories.
     *
     * @return the new matrix
     */
    QInternalMatrix createMatrix();

    /**
     * Initializes this model as a new, blank model.
     */
    void initAsNew();

    boolean isCalculationSuspended();

    /**
     * Clears the dirty lists of this model.
     */
    public void clearDirtyLists();

    /**
     * Calculates immediately and synchronously in the current thread.
     */
    public void synchronousRecalcNow();

    void activate(IModelManager manager);

    void deactivate();

    @Override
    boolean isCalculating();

    int getMaximumCycleIterations();

    double getMinimumCycleDelta();

    /**
     * Tells whether the calculation settings, such as those set by setCycleSettings(int, double), may be changed.
     */
    boolean canChangeCalculationSettings();

    /**
     * Callers should check canChangeCalculationSettings first. The two values are read back
     * through getMaximumCycleIterations and getMinimumCycleDelta.
     */
    void setCycleSettings(int maximumCycleIterations, double minimumCycleDelta);

    void setCalculationStrategy(String calculationStrategyKey);

    String getCalculationStrategy();

    /**
     * Runs afterStabilization on another thread once the model stops changing: it needs no more
     * calculation (calculating even with automatic calculation off when calculate is set), has
     * delivered its cell change notifications and its category item generators have nothing
     * pending; onTimeout runs instead when that takes longer than timeout milliseconds (no limit
     * when 0 or less).
     */
    void waitForModelStabilization(Runnable afterStabilization, Runnable onTimeout, long timeout, boolean calculate);

    /**
     * Performs the operation while the model's structure holds still: no category or item is
     * added, removed or moved meanwhile. Changes to the structure wait for it.
     */
    <T> T performWithStructureReadLock(IOperation<T> operation);

    /**
     * As performWithStructureReadLock, without waiting: while the structure is being changed,
     * performs orElse instead.
     */
    <T> T performWithStructureReadLockOrElse(IOperation<T> operation, IOperation<T> orElse);

    /**
     * Whether the model takes dates as date values rather than as serial numbers.
     */
    boolean useDateObject();

    /**
     * The order sorted category item generators of the model give their items.
     */
    QCellRangeCategoryItemGenerator.SortMode getCategoryItemGenerationSortMode();

    IModelManager getModelManager();

    Environment getEnvironment();

    /**
     * @param variableName The variable name, without {} quotes.
     * @return list containing the variable value.
     */
    QValueList getEnvironmentVariable(String variableName);

    /**
     * Paired with setTreatEmptiesAsMissing below.
     */
    boolean getTreatEmptiesAsMissing();

    void setTreatEmptiesAsMissing(boolean b);

    /**
     * Returns the number of cells.
     *
     * @return the count
     */
    int getCellCount(boolean includeDeleted);

    /**
     * Returns the internal scrap matrix for this model.
     */
    QInternalMatrix getDummyTable();

    @Override
    Locale getLocale();

    void fileChanged();

    void readFromFileDictionary(FileDictionary fileDictionary);

    /**
     * Takes a matrix and one of its categories, and returns a set that can hold several matching
     * categories.
     */
    Set<QInternalCategory> findEquivalentCategories(QInternalMatrix matrix,
                                                    QInternalCategory category);

    public QInternalNodeCoordinate getNodeCoordinate(String node);

    public QInternalNodeRange getNodeRange(String range);

    public List<QInternalCategory> getAllCategoriesInModel();

    /**
     * Deprecated. Returns a mutable coordinate parsed from a cell name.
     */
    @Deprecated
    XCoordinate.Mutable parseCellName(String cellName);

    /**
     * Deprecated. Returns a mutable range parsed from a range name.
     */
    @Deprecated
    XRange.Mutable parseRange(String rangeName);

    File getFile();

    QFunctionRegistry getLocalFunctionRegistry();

    Set<QInternalCategory> getCategories();

    /**
     * Creates models through the Model class.
     */
    static final IFactory<QInternalModel> cFactory = new GenericFactory<QInternalModel>(Model.class);

    /**
     * Fixed marker string. Its text is matched as it stands, so it should not be reworded.
     */
    static final String cOldModelLocked = "pre 3.0 model locked";

    interface Listener extends QModel.Listener {

        void calculationStrategyDidChange(QInternalModel model, String newStrategyKey);

        void calculationSkipEmptiesDidChange(QInternalModel model);

        void environmentVariableChanged(QInternalModel model, String variableName);

    }

    /**
     * InternalModel listener with empty implementations of all methods.
     * <p/>
     * By using these, subclasses only have to declare the methods they actually use.
     */
    class ListenerAdapter extends QModel.ListenerAdapter implements Listener {

        @Override
        public void calculationStrategyDidChange(QInternalModel model, String newStrategyKey) {
        }

        @Override
        public void calculationSkipEmptiesDidChange(QInternalModel model) {
        }

        @Override
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
        }

        @Override
        public void environmentVariableChanged(QInternalModel model, String variableName) {
        }
    }

    /**
     * Permission on a model that takes no argument (Void) and is identified by its name string.
     */
    static final XPermission<QInternalModel, Void> cCanChangeCalculation =
            XPermission.cFactory.create(QInternalModel.class, Void.class, "CanChangeCalculation");

    /**
     * Same form as cCanChangeCalculation, under its own name.
     */
    static final XPermission<QInternalModel, Void> cCanChangeAuditTrail =
            XPermission.cFactory.create(QInternalModel.class, Void.class, "CanChangeAuditTrail");

    static final XPermission<QInternalModel, Void> cCanViewAuditTrail =
            XPermission.cFactory.create(QInternalModel.class, Void.class, "CanViewAuditTrail");

    /**
     * Environment variable names, written without the {} quotes that getEnvironmentVariable
     * expects to be absent.
     */
    static final String cUserNameVariable = "UserName";

    static final String cFileNameVariable = "FileName";

    static final String cFilePathVariable = "FilePath";

    static final String cFileSavedDateVariable = "FileSavedDate";

    /**
     * Keys used when reading and writing model XML. Changing them changes what stored XML is
     * matched against.
     */
    static final String cXMLCopiedMatricesKey = "CopiedMatrices";
    public static final String cXMLModelContext = "com.sytalin.engine.internal.Model";

    public class Util {

        /**
         * Delegates to Model's static count, so callers need not reference the internal class.
         */
        public static int getInstanceCount() {
            return Model.getInstanceCount();
        }

    }
}
