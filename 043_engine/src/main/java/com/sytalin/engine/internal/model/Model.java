/*
 * Holds a calculation model: an ordered list of matrices, a name-keyed map of link-cache matrices
 * and one dummy matrix, and runs their formula calculation on a background thread. Every
 * structural change is bracketed by stopCalculation and startCalculation, which move a nesting
 * count through undoable changes. Leaving zero waits for any running calculation and takes the
 * structure write lock; returning to zero releases it and, when auto-calculate is on, wakes the
 * calculation thread. That thread repeats calculator passes until nothing is dirty and checks
 * calculationYield between matrices, so a pending stop ends the run early. The model is also read
 * from and written to XML (optionally compressed or encrypted) and file dictionaries, answers
 * environment-variable lookups for formulae, and resolves qualified cell, range and node names to
 * its matrices.
 */
package com.sytalin.engine.internal.model;

import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.api.formula.IFormulaCalculationInterceptor;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.IModelManager;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.sytalin.engine.iapi.calculation.CalculationInterruptedException;
import com.sytalin.engine.iapi.calculation.CalculationStrategyManager;
import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.formula.AbstractFunctionRegistry;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.GlobalFunctionRegistry;
import com.sytalin.engine.internal.formula.NestedFunctionRegistry;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.general.EnvironmentConstants;
import com.sytalin.engine.internal.general.Headless;
import com.sytalin.engine.internal.general.NameObject;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.ErrorExpression;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.strategy.old.OldCalculator;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.notification.XGlobalLifecycleNotifier;
import com.dornelix.general.core.api.operation.ExceptionThrowingOperation;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.AsynchronousNotificationQueue;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.audit.SimpleAuditRecordChange;
import com.dornelix.general.core.iapi.audit.XAuditTrail;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.WeakReferenceSet;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.core.iapi.io.NonClosingOutputStream;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.progress.NullProgressManager;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.security.AbstractSecurityContext;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.StampedLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Model has two types of operations, (public) notify operations and structure operations.
 * The notify operations change containing elements in some way, but do not change the structure of
 * the model. These can be done at any time without stopping calculation and will not block the
 * calculation thread.  The structure operations change the structure of the model and always turn off
 * calculation(stopCalculation()) and at the end turn it on(startCalculation). These operations will
 * block the calculation thread from doing anything, and thus lots of structure operations should be avoided.
 **/

public class Model extends NameObject implements QInternalModel, IXMLReadNotify, IHasDeprecatedTags,
							QEnvironment.Owner, IHasFile {

	/**
	 * The constructor adds each new model to this set, and getInstanceCount reports the set's
	 * current size.
	 */
	private static final WeakReferenceSet<Model>	cInstances = new WeakReferenceSet<Model>();
	public	static int getInstanceCount(){ return cInstances.size();}

    /**
     * Shared by every model in the process; setInterceptor replaces it for all of them at once.
     */
    public static IFormulaCalculationInterceptor sInterceptor = null;

	public static final Logger sLogger = Logger.getLogger("com.sytalin.engine.internal.Model");
	/**
	 * Strategy name used by setDefaultCalculationStrategy when the system property it checks is
	 * unset.
	 */
	public static final String cDefaultCalculationStrategyName = "com.sytalin.engine.DefaultStrategy";

	/**
	 * The security context model documents are encrypted in.
	 */
	public static final AbstractSecurityContext MODEL_CONTEXT = new AbstractSecurityContext("Model") {
		@Override
		public byte[] generateKey(byte[] input, int length) {
			return copyOf(input, 3, length);
		}

		@Override
		public byte[] generateInitialVector(byte[] input, int length) {
			return copyOf(input, 19, length);
		}
	};
	/**
	 * Read once when the class loads, from a system property through a privileged action. When
	 * true, _doCalculationRun and the calculationRun hooks log the strategy, interruptions and
	 * elapsed milliseconds.
	 */
	public static final boolean cCalculationTiming =AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.internal.Calculator.Timing"));
		
	/**
	 * Holds visible and hidden matrices in order. Calculation, writing and most lookups walk this
	 * list, while link caches live only in linkCaches.
	 */
	protected ChangeList<Matrix> 			tables;
	/**
	 * Link-cache matrices keyed by name. allMatrices appends them after tables, and didReadXML
	 * moves tables whose name carries the link-cache prefix into this map.
	 */
	protected HashMap<String, Matrix>		linkCaches;
	/**
	 * Next id handed out by nextCategoryId. On reading it is recomputed as one past the highest
	 * category serial number, so new ids start above those already read.
	 */
	private transient int					nextCategoryId;
	/**
	 * Seed for getNextCategoryName; the empty default makes the first name generated A.
	 */
	protected transient String				lastCategoryName;
	/**
	 * Cycle settings, validated by setCycleSettings: at least one iteration and a delta of zero or
	 * more.
	 */
	protected int							maximumCycleIterations;
	protected double						minimumCycleDelta;
	/**
	 * Rises on every add or removal of a matrix or link cache and through structureChanged; it is
	 * saved and restored with the XML.
	 */
	protected int							structureVersion;
	protected boolean						autocalculate;
	protected String						calculationStrategyName;
	protected IModelManager					manager;
	protected boolean						treatEmptiesAsMissing;
	protected XAuditTrail					auditTrail;
	protected XAnonymousPropertyStore 		propertyStore;
	protected LinkManager					linkManager;
	// hack for table to environment
	protected transient Environment 		environment;
	protected transient CalculationThread	calculationThread;
	protected transient Matrix				dummyTable;
	protected transient ICalculator 		calculator;
	/**
	 * Nesting count of stopCalculation calls not yet matched by startCalculation; zero means
	 * calculation may run. It is volatile because the calculation thread reads it in
	 * calculationYield while other threads change it.
	 */
	protected transient volatile int 		calculateOffCount;
	/**
	 * Nested under the global registry. The function listener registered in activate watches it,
	 * so formulae react when functions come and go.
	 */
	protected transient AbstractFunctionRegistry localFunctionRegistry;
	
	/**
	 * Registers the instance in cInstances and sets calculation up suspended, so nothing runs
	 * until a caller balances the initial count.
	 */
	public Model() {
		super();
		cInstances.add(this);
		linkCaches = CollectionUtilities.createHashMap();
		nextCategoryId = 0;
		lastCategoryName = "";   // last category name
		maximumCycleIterations = 1;
		minimumCycleDelta = 0.001;
		structureVersion = 0;
		autocalculate = true;
		manager = new Headless();
		treatEmptiesAsMissing = false;
		auditTrail = XAuditTrail.cFactory.create();
		// Starts at 1, so the model stays suspended until one more startCalculation than
		// stopCalculation is made. The stop and start inside setDefaultCalculationStrategy move it
		// from 1 to 2 and back, so they neither take the structure lock nor start a run.
		calculateOffCount = 1;
		localFunctionRegistry = new NestedFunctionRegistry(GlobalFunctionRegistry.instance());
		calculationLock = new Object();
		calculationShutdown = true;
		calculating = false;
		calculationException = null;
		calculationProgress = -1.0;
		reparsables = new HashSet<ErrorExpression>();

		tables = ChangeList.create();
		setDefaultCalculationStrategy();
		environment = new Environment(this);
		// The dummy matrix belongs to the model but sits in neither tables nor linkCaches, so name
		// lookups and cell counts skip it. reparseErrorFormulae and activate still parse its
		// formulae.
		dummyTable = new Matrix(true,true);
		dummyTable._setModel(this);
    }

    public int getStructureVersion() { return structureVersion; }

    public XAuditTrail getAuditTrail() { return auditTrail; }

    /**
     * Return null if the matrix does not exist.
     * This is NOT the same result as returning a
     * dummy table.
     **/
    public Matrix getMatrixNamed(String inName) { return getMatrixNamed(inName, false); }
    /**
     * Return null if the matrix does not exist.
     * This is NOT the same result as returning a
     * dummy table.
     **/
    public Matrix getMatrixNamed(String inName, boolean hiddenTables) {
        // Compares names ignoring case and returns the first match in list order. With
        // hiddenTables true the search also covers hidden tables and link caches.
        Iterator it = getMatrices(hiddenTables).iterator();
        Matrix table;
        while ( it.hasNext() ) {
            table = (Matrix)it.next();
            if ( table.getName().equalsIgnoreCase(inName) ) return table;
        }
        return null;
    }

    /**
     * Return a matrix with the specified UUID.  Returns null if no matrix has the specified UUID.
     **/
    public Matrix getMatrixByUUID(String inUUID) {
       // Only visible matrices in tables are searched, so a hidden table or a link cache is never
       // found by UUID.
       Matrix temp;
       for(Iterator iter = getMatrices(false).iterator(); iter.hasNext();) {
          temp = (Matrix)iter.next();
          if(temp.getUUID().equals(inUUID))
             return temp;
       }
       return null;
    }

    public List<Matrix> getMatrices() { return getMatrices(false); }

    /**
     * Each call builds a new list, so callers may change it without touching the model. With
     * hiddenTables true, link caches come in as well through allMatrices.
     */
    public List<Matrix> getMatrices(boolean hiddenTables) {
        // do not cache the list!
        if (hiddenTables) {
            return allMatrices();
        } else {
            List<Matrix> list = new ArrayList<Matrix>(tables);
            Iterator<Matrix> it = list.iterator();
            while (it.hasNext()) {
                Matrix table = it.next();
                if (table.isHidden()) it.remove();
            }
            return list;
        }
    }

    public Matrix getLinkCache(String inName) {
    	return linkCaches.get(inName);
    }
    
    /**
     * Adds a link cache with the same stop, listener and will/did sequence as _addTable, but
     * without the permission, cell-count, audit or grant steps. The structure version rises so
     * anything keyed on it sees the change.
     */
    public void putLinkCache(String inName, Matrix inTable) {
    	stopCalculation();
    	for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
    		listener.matrixWillAdd(this, inTable);
    	}
    	inTable.willAddToModel(this);
    	linkCaches.put(inName, inTable);
    	inTable._setModel(this);
    	_incrementStructureVersion();
    	inTable.didAddToModel(this);
    	for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
    		listener.matrixDidAdd(this, inTable);
    	}
    	startCalculation();
	}

	/**
	 * An unknown name is ignored without stopping calculation. Otherwise this mirrors
	 * putLinkCache, detaching the matrix from the model before the did notifications.
	 */
	public void removeLinkCache(String inName) {
		Matrix table = linkCaches.get(inName);
		if (table != null) {
	    	stopCalculation();
	    	for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
	    		listener.matrixWillRemove(this, table);
	    	}
	    	table.willRemoveFromModel(this);
			linkCaches.remove(inName);
	    	table._setModel(null);
	    	_incrementStructureVersion();
	    	table.didRemoveFromModel(this);
	    	for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
	    		listener.matrixDidRemove(this, table);
	    	}
	    	startCalculation();
		}
	}
	
    /**
     * Puts tables first, then link caches in map order; the dummy matrix is not included.
     */
    protected List<Matrix> allMatrices() {
       List<Matrix> list = new ArrayList<Matrix>(tables);
       list.addAll(linkCaches.values());
       return list;
	}

    /**
     * Trims the name and checks every matrix, hidden ones and link caches included, since
     * getMatrices(true) returns allMatrices.
     */
    protected boolean hasNodeNamed(String inName) {
    	inName = inName.trim();
        Iterator it = getMatrices(true).iterator();
        while (it.hasNext()) {
            Matrix table = (Matrix)it.next();
            CategoryNode node = table.getNodeNamed(inName);
            if (node != null) return true;
        }
        return false;
    }

	/**
	 * Counts in letters like a spreadsheet column: the last letter steps up, and a trailing Z
	 * wraps to A with a carry into the rest. Examples: empty gives A, C gives D, Z gives AA, AZ
	 * gives BA, and ZZ gives AAA, because incrementName of Z is AA and A is appended.
	 */
	protected String incrementName(String inName) {
		if (inName.length() == 0) return String.valueOf('A');
		String rest = inName.substring(0, inName.length() - 1);
		char last = inName.charAt(inName.length() - 1);
		if (last < 'Z') {
			return rest + String.valueOf((++last));
		} else {
			return incrementName(rest) + String.valueOf('A');
		}
	}

	/**
	 * Steps past names that any node already has: with lastCategoryName B and an existing node
	 * named C, the result is D. The new seed is stored through a posted ValueChange, so an undo
	 * restores the old one, and the return reads the field after the change has been applied.
	 */
	public String getNextCategoryName() {
    	String next = incrementName(lastCategoryName);
    	while (hasNodeNamed(next)) {
    		next = incrementName(next);
    	}
    	
    	new ValueChange<String>(lastCategoryName, next) {
								protected void set(String value) { lastCategoryName = value; }
							}.post();     	
		return lastCategoryName;
	}
        
    /**
     * Returns the current id and advances the counter through an undoable change. With the counter
     * at 5 the caller gets 5, and the next call gets 6.
     */
    public int nextCategoryId() {
    	int next = nextCategoryId;
    	new IntValueChange(nextCategoryId, nextCategoryId+1) {
    							protected void set(int value) { nextCategoryId = value; }
    						}.post();
        return next;
    }
    
    /**
     * Per-instance counter that only grows, so names already tried are not tried again; it is not
     * saved with the model.
     */
    private int tableCount = 1;
    /**
     * Formats the counter into the localized Model22 message and retries until no visible matrix
     * has that name, ignoring case.
     */
    public String newTableName() {
        String name;
        do {
            name = Printf.format(Messages.getString("Model22"), new Object[] { new Integer(tableCount++) });
        } while (getMatrixNamed(name) != null);
        return name;
    }

    public Matrix createMatrix() { return createMatrix(null); }

    /**
     * A null name asks newTableName for one. Either way the matrix then goes through addMatrix and
     * its permission check.
     */
    public Matrix createMatrix(String inName) {
        Matrix ret = new Matrix();
        if(inName == null)
           ret.initAsNew(newTableName(), this, true);
        else
           ret.initAsNew(inName, this, true);
        addMatrix(ret);
        return ret;
    }

    /**
     * Hidden tables skip the removal permission, but every table must pass the invariants: it
     * belongs to tables and is not the last one left.
     */
    public boolean canRemoveMatrix(QMatrix inTable) {
    	Matrix table = (Matrix)inTable;
    	if ((table.isHidden() || cCanRemoveMatrix.checkPermission(this, table)) &&
    		assertTableRemovalInvariants(table) == null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns a message naming the broken rule, or null when removal may go ahead. Link caches
     * fail the first test because they are not in tables.
     */
    public String assertTableRemovalInvariants(Matrix table) {
        if (!tables.contains(table)) return Printf.format(Messages.getString("Model23"), new Object[] { table.getName() });
        if(tables.size() == 1) return Messages.getString("Model25");
        return null;
    }

    /**
     * A matrix not in tables is ignored silently. Otherwise a failed permission or invariant
     * throws before anything changes.
     */
    public void removeMatrix(QMatrix iMatrix) {
        Matrix table = (Matrix)iMatrix;
        if (tables.contains(table)) {
        	if (!table.isHidden()) cCanRemoveMatrix.assertPermission(this, table);
            final String invariant = assertTableRemovalInvariants(table);
            if (invariant != null) throw new OperationInvalidException(invariant);
            _removeTable(table);
        }
    }
    
    /**
     * Permission check only; addMatrix asserts the same permission.
     */
    public boolean canAddMatrix() { return cCanAddMatrix.checkPermission(this, null); }
    /**
     * Gives every category of the incoming matrix a fresh model-wide id before adding it.
     */
    public void addMatrix(final QMatrix iMatrix) {
    	final Matrix table = (Matrix)iMatrix;
    	cCanAddMatrix.assertPermission(this, null);
    	for (Iterator<Category> it = table.getCategories().iterator(); it.hasNext(); ) {
    		it.next().setId(nextCategoryId());
    	}
    	_addTable(table);
    }
     
    /**
     * Does the actual insertion inside CurrentSession.performInsecurely. The cell-count check runs
     * before calculation stops, so an oversized matrix is refused with the model untouched; dummy
     * matrices skip the check.
     */
    public void _addTable(final Matrix table) {
        CurrentSession.performInsecurely(new VoidOperation(){
        public void execute(){
         if ( !table.isDummy() ) assertCanInsertCells(table.getCellCount());
           stopCalculation();
           for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
            listener.matrixWillAdd(Model.this, table);
            }
            table.willAddToModel(Model.this);
            tables.add(table);
            table._setModel(Model.this);
            table.forceName(table.getName(), false);
            _incrementStructureVersion();
            
            SimpleAuditRecordChange.postAuditRecordChange(
            Printf.format (Messages.getString("Model29"),new Object[]{table.getName()}),
            Printf.format(Messages.getString("Model30"), new Object[]{table.getName()}));
            table.didAddToModel(Model.this);
            for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
                listener.matrixDidAdd(Model.this, table);
            }
            table.ensureGrants(Model.this);
            startCalculation();
           }
        });
    }

   /**
    * Plain increment, unlike structureChanged, which posts an undoable change.
    */
   private void _incrementStructureVersion() {
      structureVersion++;
   }
       
   /**
    * Do not use this method directly, call removeMatrix instead.
    */
   public void _removeTable(final Matrix table) {
      // Mirror of _addTable without permission or invariant checks; removeMatrix performs those
      // first.
      CurrentSession.performInsecurely(new VoidOperation() {
         public void execute() {
            stopCalculation();
		   for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
			  listener.matrixWillRemove(Model.this, table);
		   }
		    table.willRemoveFromModel(Model.this);
            tables.remove(table);
            table._setModel(null);
			_incrementStructureVersion();
            SimpleAuditRecordChange.postAuditRecordChange(
            Printf.format (Messages.getString("Model30"),new Object[]{table.getName()}),
            Printf.format(Messages.getString("Model29"), new Object[]{table.getName()}));
            table.didRemoveFromModel(Model.this);
		    for (QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
			  listener.matrixDidRemove(Model.this, table);
		    }
			startCalculation();
         }
      });
   }
    
	protected String getType() { return Messages.getString("Model26"); }
	
    /**
     * Returns a fresh iterator over allMatrices, so hidden tables and link caches count as name
     * children.
     */
    protected Iterator<? extends NameObject> getNameChildren() {
        return allMatrices().iterator();
    }
        
    protected Iterator<? extends NameObject> getNameParents() { return null; }
    
	protected QInternalModel getModel() { return this; }
    /**
     * Rebuilds tables from the dictionary's tables list and sets nextCategoryId one past the
     * highest category serial number seen. The calculation calls make one more start than stop. On
     * a model fresh from the constructor, whose count is 1, the final start brings the count to
     * zero, after formulae have been parsed with calculation stopped.
     */
    public void readFromFileDictionary(final FileDictionary dict) {
		CurrentSession.performInsecurely(new VoidOperation(){
		public void execute(){
        // Reset so the next id is derived from the categories read, not carried over.
        nextCategoryId = 0;
        List<FileDictionary> list = dict.getList("tables");
        Iterator<FileDictionary> it = list.iterator();
        while (it.hasNext()) {
            FileDictionary subDict = it.next();
            Matrix table = new Matrix();
            table._setModel(Model.this, false);
            table.readFromFileDictionary(subDict);
            tables.add(table);
            Iterator<Category> catIt = table.getCategories().iterator();
			while ( catIt.hasNext() ) {
				Category category = catIt.next();
				if ( category.getSerialNumber() >= nextCategoryId ) {
					nextCategoryId = category.getSerialNumber() + 1;
				}
			}
        }
		startCalculation();
		setDefaultCalculationStrategy();
		stopCalculation();
        Iterator<Matrix> it2 = tables.iterator();
        while (it2.hasNext()) {
            Matrix table = it2.next();
            table.parseFormulae();
        }
        }});
		startCalculation();
	}

	/**
	 * Writes visible and hidden tables, but not link caches or the dummy matrix, each into its own
	 * child dictionary under the key tables.
	 */
	public void writeToFileDictionary(FileDictionary dict) {
        Iterator<Matrix> it = tables.iterator();
        ArrayList<FileDictionary> list = new ArrayList<FileDictionary>();
        while (it.hasNext()) {
            FileDictionary subDict = new FileDictionary(dict);
            Matrix table = it.next();
            table.writeToFileDictionary(subDict);
            list.add(subDict);
        }
        dict.put("tables", list);
    }
    
   /**
    * Runs after XML reading. It checks the cell count with the manager, reinstalls the saved
    * strategy by name (falling back to the default when lookup throws), then splits link caches
    * out of tables and recomputes nextCategoryId over every matrix. The stop/start pair leaves the
    * count where it was.
    */
   public void didReadXML() {
      if (getModelManager() != null)
         getModelManager().assertValidCellCount(getCellCount(false));
      stopCalculation();
      try {
         setCalculationStrategy(calculationStrategyName);
      } catch (RuntimeException rex) {
         setDefaultCalculationStrategy();
      } finally {
         startCalculation();
      }
      nextCategoryId = 0;
      Iterator it = tables.iterator();
      Matrix table;
      while ( it.hasNext() ) {
         table = (Matrix)it.next();
         // Tables named with this prefix are treated as link caches. Moving them here takes them
         // out of tables, so visible lookups and the per-table calculation loop skip them.
         if ( table.getName().startsWith("__LINK_CACHE__!")) {
            linkCaches.put(table.getName(), table);
            it.remove();
         }
      }
		for ( Matrix actualTable : allMatrices() ) {
			Iterator<Category> catIt = actualTable.getCategories().iterator();
			while ( catIt.hasNext() ) {
				Category category = catIt.next();
				if ( category.getSerialNumber() >= nextCategoryId ) {
					nextCategoryId = category.getSerialNumber() + 1;
				}
			}
		}
		if (Matrix.sLogCellCounts) {
			sLogger.log(Level.cInfo, "MODEL TOTAL CELLS: {0}", Integer.toString(getCellCount(false)));
		}
    }
    
    /**
     * Makes this model available in the current XML context under a fixed key while its content is
     * read.
     */
    public void willReadXML() {
  	  	XMLContext.getCurrentContext().push("com.sytalin.engine.internal.Model", this);
    }
	
	/**
	 * Tags are listed in the order getXMLTags returns them. getXMLTagValue and setXMLTagValue
	 * match them by identity, so each must stay a single shared instance.
	 */
	private static final XMLTag sTablesTag = XMLObjectArrayTag.createObjectArrayTag("tables", Matrix.class, "table", true).progress();
	private static final XMLTag sLinkCachesTag = new XMLMapTag("linked-tables", String.class, Matrix.class, CollectionUtilities.getClassForHashMap(String.class, Matrix.class));
	private static final XMLTag sAuditTrailTag = XMLObjectTag.createObjectTag("audit-trail", XAuditTrail.cFactory);
	private static final XMLTag sAutoCalculateTag = new XMLBooleanTag("auto-calculate", true);
	private static final XMLTag sMaximumCycleIterationsTag = new XMLIntegerTag("max-cycle-iterations");
	private static final XMLTag sMinimumCycleDeltaTag = new XMLDoubleTag("min-cycle-delta");
	private static XMLTag sCalculationStrategyTag = new XMLStringTag("calculation-strategy");
	private static final XMLTag sStructureVersionTag = new XMLIntegerTag("structure-version");
	private static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("property-store");
	private static final XMLTag sEmptiesAreMissingTag = new XMLBooleanTag("empties-as-missing", false);
		
	/**
	 * Lists the current tags; deprecated ones are offered only through findDeprecatedTag.
	 */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(sTablesTag);
		list.add(sLinkCachesTag);
		list.add(sAuditTrailTag);
		list.add(sAutoCalculateTag);
		list.add(sMaximumCycleIterationsTag);
		list.add(sMinimumCycleDeltaTag);
		list.add(sCalculationStrategyTag);
		list.add(sStructureVersionTag);
		list.add(sPropertyStoreTag);
		list.add(sEmptiesAreMissingTag);
		return list;
	}

	/**
	 * Unknown tags throw InvalidTagException; numeric values are boxed for the writer.
	 */
	public Object getXMLTagValue(XMLTag tag) {
		if ( tag == sTablesTag ) {
			return tables;
		} else if ( tag == sLinkCachesTag ) {
			return linkCaches;
		} else if ( tag == sAuditTrailTag ) {
			return auditTrail;
		} else if ( tag == sAutoCalculateTag ) {
			return isAutoCalculationOn();
 		} else if ( tag == sMaximumCycleIterationsTag ) {
			return IntegerCache.get(maximumCycleIterations);
 		} else if ( tag == sMinimumCycleDeltaTag ) {
			return new Double(minimumCycleDelta);
  		} else if ( tag == sCalculationStrategyTag ) {
			return calculationStrategyName;
  		} else if ( tag == sStructureVersionTag ) {
			return IntegerCache.get(structureVersion);
  		} else if ( tag == sPropertyStoreTag ) {
			return propertyStore;
  		} else if ( tag == sEmptiesAreMissingTag ) {
			return treatEmptiesAsMissing;
 		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	/**
	 * Tables are copied into a new ChangeList, and each matrix and link cache is pointed back at
	 * this model. A null audit trail or property store leaves the existing one in place.
	 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		if ( tag == sTablesTag ) {
			tables = ChangeList.createCopy((List)value);
			Iterator<Matrix> iter = tables.iterator();
			while ( iter.hasNext() ){ 
				iter.next()._setModel(this, false);
			}
		} else if ( tag == sLinkCachesTag ) {
			// The map read from XML is kept as it is, not copied.
			linkCaches = (HashMap)value;
			for ( Matrix table : linkCaches.values()) {
				table._setModel(this, false);
			}
		} else if ( tag == sAuditTrailTag ) {
			if ( value != null ) auditTrail = (XAuditTrail)value;
		} else if ( tag == sAutoCalculateTag ) {
			autocalculate = ((Boolean)value).booleanValue();
 		} else if ( tag == sMaximumCycleIterationsTag ) {
			maximumCycleIterations = ((Number)value).intValue();
		} else if ( tag == sMinimumCycleDeltaTag ) {
			minimumCycleDelta = ((Number)value).doubleValue();
		} else if ( tag == sCalculationStrategyTag ) {
			calculationStrategyName = (String)value;
		} else if ( tag == sStructureVersionTag ) {
			structureVersion = ((Integer)value).intValue();
		} else if ( tag == sPropertyStoreTag ) {
			if ( value != null ) {
				propertyStore = (XAnonymousPropertyStore)value;
			}
 		} else if ( tag == sEmptiesAreMissingTag ) {
			treatEmptiesAsMissing = ((Boolean)value).booleanValue();
		} else {
			throw new InvalidTagException(this, tag);
		}
	}
	
	/**
	 * These tags are recognized only in documents older than tag version 3000; resolveNameForTag
	 * maps or converts each one.
	 */
	private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();
	private static final XMLTag sStructureLockedTag = new XMLBooleanTag("locked", false).deprecate();
	private static final XMLTag sModelPLockedTag = new XMLBooleanTag("plocked", false).deprecate();
	private static XMLTag sAllowTableTag = new XMLBooleanTag("allow-table-change", false).deprecate();

	/**
	 * @see com.dornelix.general.core.iapi.xml.IHasDeprecatedTags#findDeprecatedTag(java.lang.String)
	 */
	public XMLTag findDeprecatedTag(String tagName) {
  		// Below version 3000 the four old tag names are recognized; from 3000 on every name
  		// returns null.
  		int version = XMLContext.getCurrentContext().getTagVersion();
  		if (version < 3000) {
			if ( sPropertiesTag.getName().equals(tagName) ) {
				return sPropertiesTag;
			} else if ( sStructureLockedTag.getName().equals(tagName) ) {
				return sStructureLockedTag;
			} else if ( sModelPLockedTag.getName().equals(tagName) ) {
				return sModelPLockedTag;
			} else if ( sAllowTableTag.getName().equals(tagName) ) {
				return sAllowTableTag;
			}
  	  }
		return null;
	}
  
	/**
	 * @see com.dornelix.general.core.iapi.xml.IHasDeprecatedTags#resolveNameForTag(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
	 */
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		// Returns the new tag name for the old properties tag. The other old tags are converted
		// here and return null. A locked model sets a marker in the XML context, and
		// allow-table-change set to true grants matrix insertion plus a name grant for each matrix
		// already in tables when the tag is met.
		if ( deprecatedTag == sPropertiesTag ) {
			return sPropertyStoreTag.getName();
		} else if ( deprecatedTag == sStructureLockedTag ||
					deprecatedTag == sModelPLockedTag ) {
			// model has no method for locking itself.
			XMLContext.getCurrentContext().push("pre 3.0 model locked", true);
		} else if ( deprecatedTag == sAllowTableTag ) {
			Boolean allowChange = (Boolean)value;
			if ( allowChange.booleanValue() ) {
				LockSettingXMLContext.addGrant(this, SytalinEngineGrants.cMatrixInsertions);
				for (Matrix matrix : tables) {
					LockSettingXMLContext.addGrant(this, SytalinEngineGrants.cMatrixNames, matrix);
				}
			}
		}
		return null;
	}

	/**
	 * Adds one newly initialised matrix named by newTableName, bypassing addMatrix's permission
	 * check and category renumbering.
	 */
	public void initAsNew() {
		Matrix table = new Matrix();
		table.initAsNew(newTableName(), this, true);
		_addTable(table);
	}
    
	/**
	 * Expressions queued from any thread for recalculation at the start of the next calculation
	 * pass.
	 */
	private transient List<ExpressionContext> expressionsNeedingCalc = new ArrayList<ExpressionContext>();
	public void registerRecalculator(ExpressionContext formula) {
		synchronized(expressionsNeedingCalc) {
			expressionsNeedingCalc.add(formula);
		}
	}
	/**
	 * Takes a snapshot of the queue and clears it under the lock. Expressions registered while
	 * recalculate runs therefore wait for the next pass instead of changing the list mid-loop.
	 */
	void calculateExpressionsNeedingCalc() {
		List<ExpressionContext> localList;
		synchronized (expressionsNeedingCalc) {
			localList = new ArrayList<ExpressionContext>(expressionsNeedingCalc);
			expressionsNeedingCalc.clear();
		}
		for (ExpressionContext expr : localList) {
			expr.recalculate();
		}
	}

    /**
     * Tells listeners only when auto-calculate is off, because otherwise startCalculation starts a
     * run by itself.
     */
    protected void notifyCalculationNeeded() {
        if(!autocalculate) {
           for(QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
              listener.calculationNeeded(this);
           }
        }
    }
    
    /**
     * True while any stop is outstanding, including the initial count of 1 on a new model.
     */
    public boolean isCalculationSuspended() {
        if(calculateOffCount > 0)
           return true;
        else
           return false;
    }

	/**
	 * The check is by class, so any CalculationThread counts, not only this model's.
	 */
	protected boolean isCalculationThread(Thread thread) {
		return (thread instanceof CalculationThread);
	}
    	
    /**
     * For callers that may run on the calculation thread, where stopCalculation would throw. On
     * that thread this and startCalculationIfNotCalculationThread do nothing, so the two must be
     * used as a pair.
     */
    public void stopCalculationIfNotCalculationThread() {
		if (!isCalculationThread(Thread.currentThread())) {
			stopCalculation();
		}
    }

    public void startCalculationIfNotCalculationThread() {
		if (!isCalculationThread(Thread.currentThread())) {
			startCalculation();
		}
    }

    /**
     * The posted CalculationChange raises the count. The first stop of a nest waits for a running
     * calculation and takes the structure write lock. Listeners hear calculationTurnedOff only
     * when the count is then exactly 1. This throws on the calculation thread, which would
     * otherwise wait for itself.
     */
    public void stopCalculation() {
    	if (isCalculationThread(Thread.currentThread())) throw new RuntimeException("Cannot stopCalculation() from inside calculation thread.");
    	new CalculationChange(false).post();
        if(calculateOffCount == 1) {
           for(QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
              listener.calculationTurnedOff(this);
           }
        }
    }

    /**
     * Lowers the count through a posted change. Reaching zero releases the write lock and, with
     * auto-calculate on, starts a run. Listeners hear calculationTurnedOn only once the count is
     * zero.
     */
    public void startCalculation() {
    	if (isCalculationThread(Thread.currentThread())) throw new RuntimeException("Cannot startCalculation() from inside calculation thread.");
        new CalculationChange(true).post();
        if(calculateOffCount == 0) {
           for(QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
              listener.calculationTurnedOn(this);
           }
        }
    }

	/**
	 * Undoable step of the stop/start count. Undo applies the opposite step, so undoing a stop
	 * restarts calculation and undoing a start stops it again.
	 */
	private class CalculationChange extends InsignificantChange {
		boolean start;
		CalculationChange(boolean start) { super(); this.start = start; }
		public void redo(){
			if (start) { start(); } else { stop(); }
		}
		public void undo() { if (start) { stop(); } else { start(); } }
		
		/**
		 * An unbalanced start is clamped at zero and raises a soft exception instead of going
		 * negative. The stamp check is needed because the initial count of 1 was never taken with
		 * the lock, so the first return to zero has no stamp to release. StampedLock ties no lock
		 * to a thread, so one thread's start may release a write lock taken by another thread's
		 * stop.
		 */
		private void start() {
			calculateOffCount--;
			if(calculateOffCount < 0) {
			   calculateOffCount = 0;
			   SoftException.raise("com.sytalin.engine.internal.Model", "Calculation turned on too many times");
			}
			if(calculateOffCount == 0 && structureStamp != 0) {
			   structureLock.unlockWrite(structureStamp);
			   structureStamp = 0;
			}
			if(calculateOffCount == 0 && autocalculate) {
			   doCalculationRun();
			}
		}
		
		/**
		 * Only the step from 0 to 1 waits and locks; deeper stops just count.
		 */
		private void stop() {
			calculateOffCount++;
			if(calculateOffCount == 1) {
			   waitForCalculationToComplete();
			   // Every change of the structure stops calculation, so the structure is held for
			   // writing from here until calculation starts again.
			   structureStamp = structureLock.writeLock();
			}
		}
	}

	/**
	 * Numbers each calculation thread created, across all models.
	 */
	static int sCalculationThreadNumber = 0;
	/**
	 * Monitor for calculating, calculationProgress and the progress listeners. The calculation
	 * thread waits on it between runs, and other threads block on it until a run ends.
	 */
	public Object calculationLock;
	/**
	 * True until doCalculationRun starts a thread, and again after deactivate; the calculation
	 * loop exits once it is set.
	 */
	public boolean calculationShutdown;
	public volatile boolean calculating;
	
	/**
	 * Last exception handled from a calculation run; a completed iteration clears it.
	 */
	public volatile Throwable calculationException;
	
	/**
	 * -1 means no progress has been reported; it is reset at the start and end of each run.
	 */
	protected double calculationProgress;
	/**
	 * Progress managers of threads waiting in waitForCalculationToComplete. It is null between
	 * runs, so a thread waiting then registers nothing.
	 */
	public List<IProgressManager> calculationProgressListeners;
	
	/**
	 * Stores the progress and forwards it, under the calculation lock, to each waiting thread's
	 * progress manager. A cancellation thrown by one manager is swallowed, and the managers after
	 * it miss this update.
	 */
	public void setCalculationProgress(double progress) {
		synchronized (calculationLock) {
			calculationProgress = progress;
			try {
				if (calculationProgressListeners != null) {
					int end = calculationProgressListeners.size();
					for (int ct = 0; ct < end; ct++) {
						calculationProgressListeners.get(ct).update(progress);
					}
				}
			} catch (OperationCanceledException e) {
				
			}
		} 
	}
	
	/**
	 * Starts a run only when none is running and no stop is outstanding. The count is raised while
	 * listeners are told, outside any transaction, so a nested doCalculationRun from their code
	 * fails the guard; a listener exception becomes a soft exception and does not stop the run.
	 * The thread is created lazily at one priority below the caller. Setting calculating and
	 * calling notifyAll wakes the loop waiting in CalculationRunnable.
	 */
	public void doCalculationRun() {
		if (!calculating && calculateOffCount == 0) {
			calculateOffCount++;
			try {
				TransactionManager.instance().performOutsideTransaction(new Runnable() {
							public void run() {
								for ( QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
									try {
										listener.calculationRunWillStart(Model.this);
									} catch (Exception t) {
										SoftException.raise("com.sytalin.engine.internal.Model", t);
									}
								}
							}
						});
						} finally {
					calculateOffCount--;   	
				    }
			
			if (calculationShutdown) {
			   calculationThread = new CalculationThread(new CalculationRunnable(), sCalculationThreadNumber++);
			   calculationThread.setPriority(Thread.currentThread().getPriority() - 1);
			   calculationShutdown = false;
			   calculationThread.start();
			}
			synchronized (calculationLock) {
				calculating = true;
				calculationProgress = -1.0;
				calculationProgressListeners = new ArrayList<IProgressManager>();
				calculationLock.notifyAll();
			}
		}
	}
	
	/**
	 * One calculation run on the calculation thread. Each pass recalculates queued expressions and
	 * runs the calculator with privileges, then lets each table calculate its invalid cells after
	 * a yield check; passes repeat while getNeedsCalculation is true. A stop or shutdown surfaces
	 * as CalculationInterruptedException and ends the run, and a strategy switch is rethrown to
	 * CalculationRunnable. Other errors and runtime exceptions turn auto-calculate off. However
	 * the run ends, the matrices' didCalculate runs last to first.
	 */
	private void _doCalculationRun() {
		long startTime = 0;	
		try {
			for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
				listener.calculationRunStarting(this);
			}
			if ( cCalculationTiming ) {
				sLogger.log(Level.cInfo, "Starting Calculation Run: " + getCalculationStrategy());
				startTime = System.nanoTime();
			}
			try {
				while (getNeedsCalculation()) {
					for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
						listener.calculationIterationWillBegin(this);
					}
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
                                public Void run() {
									calculateExpressionsNeedingCalc();
                                    calculator.calculate();
                                   return null;
                                }
                        });
					
					for (Matrix table : tables) {
						calculationYield();
						table.calculateInvalidCells();
					}
					calculationException = null;
					for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
						listener.calculationIterationDidComplete(this);
					}
				}
			} catch (CalculationInterruptedException cie) {
				if ( cCalculationTiming ) {
					sLogger.log(Level.cInfo, "Calculation interrupted...");
				}
				for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
					listener.calculationRunInterrupted(this);
				}
				if ( cie instanceof SwitchStrategyException ) {
					throw cie;
				}
			} catch (Error er) {
				handleCalculationException(er);
			} catch (RuntimeException rex) {
				handleCalculationException(rex);
			} finally {
				if ( cCalculationTiming ) {
					sLogger.log(Level.cInfo, "Calculation completed.");
					// Elapsed nanoseconds are rounded to whole milliseconds: 2,600,000 ns gives
					// 2.6 + 0.5 = 3.1, logged as 3.
					sLogger.log(Level.cInfo, "Calc time: {0}", Long.toString((long)(((System.nanoTime() - startTime)/1e6)+0.5)));
				}
				List<Matrix> matrices = allMatrices();
				int end = matrices.size();
				for (int ct = end -1; ct >= 0; ct--) {
					matrices.get(ct).didCalculate();
				}
	              
				for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
					listener.calculationRunEnded(this);
				}
			}
		} finally {
			// Puts back a calculator of the saved strategy's class once the run ends. On a
			// strategy switch this runs before CalculationRunnable installs the exception's
			// calculator. That calculator is therefore used for the next run only if its class
			// differs from the strategy's, and the same reset follows that run.
			_setCalculatorNoNotify(CalculationStrategyManager.instance().getStrategy(calculationStrategyName).create());
		}
	}
	
	/**
	 * Start of a calculation run: the calculation thread listeners are told.
	 */
	void calculationRunStarting() {
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationRunStarting(this);
		}
		if ( cCalculationTiming ) {
			sLogger.log(Level.cInfo, "Starting Calculation Run: " + getCalculationStrategy());
			// Kept in a field because calculationRunEnded, a separate call, computes the elapsed
			// time from it.
			calculationStartTime = System.nanoTime();
		}
	}

	/**
	 * Package-level counterpart of the per-iteration notice sent inside _doCalculationRun.
	 */
	void calculationIterationWillBegin() {
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationIterationWillBegin(this);
		}
	}

	/**
	 * Lets the calculator of the current strategy calculate what is dirty.
	 */
	void _performActualcalculation() {
		calculator.calculate();
	}

	/**
	 * An iteration that completes clears the exception of an earlier one.
	 */
	void calculationIterationDidComplete() {
		calculationException = null;
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationIterationDidComplete(this);
		}
	}

	/**
	 * Logs and notifies only; unlike the catch in _doCalculationRun, it does not rethrow a
	 * strategy switch.
	 */
	void calculationRunInterrupted() {
		if ( cCalculationTiming ) {
			sLogger.log(Level.cInfo, "Calculation interrupted...");
		}
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationRunInterrupted(this);
		}
	}

	/**
	 * End of a run, however it ended: the cell changes queued by the matrices go out, last matrix
	 * first, and the listeners are told.
	 */
	void calculationRunEnded() {
		if ( cCalculationTiming ) {
			sLogger.log(Level.cInfo, "Calculation completed.");
			sLogger.log(Level.cInfo, "Calc time: {0}", Long.toString((long)(((System.nanoTime() - calculationStartTime)/1e6)+0.5)));
		}
		List<Matrix> matrices = allMatrices();
		for (int ct = matrices.size() - 1; ct >= 0; ct--) {
			matrices.get(ct).didCalculate();
		}
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationRunEnded(this);
		}
	}

	private transient long calculationStartTime;

	/**
	 * Body of the calculation thread, looping until shutdown and running one calculation per
	 * wake-up. After a strategy switch it installs the new calculator and loops again at once,
	 * with calculating still true. Otherwise it clears calculating and the progress state, wakes
	 * every waiter, and waits for the next notify from doCalculationRun unless shutdown was set
	 * meanwhile. An interrupt while waiting just goes round the loop.
	 */
	private class CalculationRunnable implements Runnable {
		public void run() {
			CurrentSession.performInsecurely(new VoidOperation() {
				private ICalculator resetCalculator;
				
				public void execute() {
					while (!calculationShutdown) {
						resetCalculator = null;
						try {
							_doCalculationRun();
						} catch (SwitchStrategyException cie) {
							resetCalculator = cie.getNewCalculator();
						} catch (Throwable t) {
							handleCalculationException(t);
						}
						synchronized (calculationLock) {
							if (resetCalculator != null) {
								_setCalculatorNoNotify(resetCalculator);
							} else {
								calculating = false;
								setCalculationProgress(-1.0);
								calculationProgressListeners = null;
								calculationLock.notifyAll();
								if (!calculationShutdown) {
									try {
										calculationLock.wait();
									} catch (InterruptedException e) {
									}
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Logs at severe level and turns auto-calculate off, so later startCalculation calls do not
	 * start runs on their own. It records the throwable for getLastCalculationRunException and
	 * tells the thread listeners.
	 */
	void handleCalculationException(Throwable t) {
		sLogger.log(Level.cSevere, "CALCULATION THREAD EXCEPTION:", t);
		autocalculate = false;
		calculationException = t;
		for ( QModel.CalculationThreadListener listener : getListenerArray(QModel.CalculationThreadListener.class)) {
			listener.calculationThreadException(this,t);
		}
	}

	/**
	 * Error expressions that may parse once their cause is gone; reparseErrorFormulae asks each
	 * one to retry.
	 */
	transient Set<ErrorExpression> reparsables;
	
	public void addReparsable(ErrorExpression error) { reparsables.add(error); }
	public void removeReparsable(ErrorExpression error) { reparsables.remove(error); }

	/**
	 * Warns each pending error, then each table, before reparseErrorFormulae. Both walks use
	 * copies, so the set and the list may change while they run.
	 */
	public void willReparseErrorFormulae() {
		for (ErrorExpression error : new ArrayList<ErrorExpression>(reparsables)) {
			error.willAttemptToClearError();
		}
		for (Matrix table : new ArrayList<Matrix>(tables)) {
			table.willReparseErrorFormulae();
		}
	}	
	
	/**
	 * Retries error expressions first, then tables, then the dummy matrix, whose formulae are also
	 * parsed afresh.
	 */
	public void reparseErrorFormulae() {
		for (ErrorExpression error : new ArrayList<ErrorExpression>(reparsables)) {
			error.attemptToClearError();
		}
		for (Matrix table : new ArrayList<Matrix>(tables)) {
			table.reparseErrorFormulae();
		}
       dummyTable.reparseErrorFormulae();
       dummyTable.parseFormulae();
	}
	
    /**
     * Hands the clearing to the current calculator.
     */
    public void clearDirtyLists() {
		calculator.clean();
	}

	/**
	 * Marks everything dirty with calculation stopped. startCalculation runs only if
	 * auto-calculate is on, so the closing recalc forces a run even when it is off, because
	 * doCalculationRun has no auto-calculate check.
	 */
	public void recalcAll() {
		stopCalculation();
        for ( QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
            listener.calculationWillRecalcAll(this);
        }
		calculator.dirtyAll();
		startCalculation();
		recalc();
	}
	
	/*
	 * Does a recalculation of the entire model right now!
	 */
	public void synchronousRecalcNow() {
        // Zeroing the count lets doCalculationRun pass its guard even inside a stop, and the saved
        // count is put back however the wait ends. Before returning it waits on the manager thread
        // and then on the run.
        int oldCalculateOffCount = calculateOffCount;
        calculateOffCount = 0;
        try {
            recalc();
            if ( manager != null ) manager.synchronizeWithManagerThread();
            waitForCalculationToComplete();
        } finally {
            calculateOffCount = oldCalculateOffCount;
        }
	}
	
	public void recalc() {
		doCalculationRun();
	}
	
    // functions are only registered on model activation 
    private IListener functionListener = createFunctionListener();
    /**
     * A newly registered function may let formulae that failed to parse now parse, so error
     * formulae are retried. A function going away is passed to each table.
     */
    protected IListener createFunctionListener() {
        return new QFunctionRegistry.ListenerAdapter() {
                public void functionDidRegister(QFunctionRegistry sender, IFunction function) {
                        willReparseErrorFormulae();
                        reparseErrorFormulae();
                }
                public void functionDidUnregister(QFunctionRegistry sender, IFunction function) {
                        for (Matrix table : tables) {
                                table.functionDidUnregister(function);
                        }
                }
            };
    }
    
    /**
     * Set by activate and cleared by deactivate; clones start inactive.
     */
    private transient boolean active = false;
	/**
	 * Installs the manager through an undoable change, checks the cell count with it, and
	 * registers the function listener. With calculation stopped it parses every table and the
	 * dummy matrix, retries error formulae, and drops link caches whose RHS reference array is
	 * null or empty. The finally restarts calculation even if parsing throws, and lifecycle
	 * listeners are told afterwards.
	 */
	public void activate(final IModelManager radicalGroup) {
        XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
		new ValueChange<IModelManager>(manager, radicalGroup) {
			public void set(IModelManager value) { manager = value; }
		}.post();
		if (radicalGroup != null) radicalGroup.assertValidCellCount(getCellCount(false));
        getLocalFunctionRegistry().addListener(WeakReferenceListener.create(functionListener));
		stopCalculation();
		active = true;
		// fileChanged nests its own stop and start, so the count only dips back to this method's
		// level.
		fileChanged();
		List<Matrix> copy = null;
		try {
			copy = new ArrayList<Matrix>(tables);
			for (Matrix table : copy) {
				table.parseFormulae();
				table.reparseErrorFormulae();
			}
			dummyTable.parseFormulae();
			dummyTable.reparseErrorFormulae();
			copy = new ArrayList<Matrix>(linkCaches.values());
			for (Matrix table : copy) {
				// The loop walks a copy because entries are removed from linkCaches by name during
				// it.
				if (table.getRHSReferenceArray() == null || table.getRHSReferenceArray().length == 0) {
					sLogger.log(Level.cInfo, "Cleaning up: {0}", table.getName());
					linkCaches.remove(table.getName());
				}
			}
		} finally {
			startCalculation();
		}
		for ( ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
			listener.objectDidActivate(this);
		}
        XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
 	}

	/**
	 * Stops calculation and, if a thread was started, sets the shutdown flag and wakes the thread
	 * so CalculationRunnable leaves its loop. No matching startCalculation follows, so the model
	 * stays stopped. Each matrix is then deactivated and the function listener removed.
	 */
	public void deactivate() {
		// effectively shuts down the model. 
		stopCalculation();
		if (!calculationShutdown) {
			calculationShutdown = true;
			synchronized (calculationLock) {
				calculationLock.notifyAll();
			}
		}
		for (Matrix matrix : allMatrices()) {
			matrix.deactivate();
		}
		active = false;
        getLocalFunctionRegistry().removeListener(WeakReferenceListener.create(functionListener));
		for ( ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
			listener.objectDidDeactivate(this);
		}
        XGlobalLifecycleNotifier.cInstance.notifyDidDeactivate(this);
	}
         
	public boolean isAlive() { return isActive(); }
    public boolean isActive() { return active; }
    
    /**
     * True when the calculator has dirty work or any table reports a negative invalid-cell count;
     * link caches are not checked.
     */
    public boolean getNeedsCalculation() {
       if(calculator.isDirty()) return true;
        Iterator it = tables.iterator();
        Matrix table;
        while(it.hasNext()) {
           table = (Matrix)it.next();
           if(table.getInvalidCellCount() < 0) return true;
        }
        return false;
    }
    
    public boolean isAutoCalculationOn() { return autocalculate; }
    
    /**
     * Changes the flag inside a stop/start pair, so turning it on starts a run as soon as the
     * count returns to zero; the change is undoable.
     */
    public void setAutoCalculate(final boolean on) {
        stopCalculation();
		new BooleanValueChange(autocalculate, on) {
			public void set(boolean value) { autocalculate = value; }
		}.post();
        for ( QModel.Listener listener : getListenerArray(QModel.Listener.class)) {
            listener.autoCalculationChanged(this, on);
        }
        startCalculation();
    }

    public boolean isCalculating() { return calculating;}
    
    public Throwable getLastCalculationRunException() { return calculationException; }
   
    /**
     * Returns at once if no calculation thread has been started, or after shutdown. It throws on
     * the calculation thread, since waiting there would never end. A waiting thread with a real
     * progress manager is added to the current run's progress listeners and then waits until
     * calculating is cleared. Queued asynchronous notifications are flushed afterwards.
     */
    public void waitForCalculationToComplete() {
		IProgressManager progress = ThreadProgressManager.getCurrent();
        if (!calculationShutdown) {
            synchronized (calculationLock) {
            	if (Thread.currentThread() == calculationThread) {
            		throw new RuntimeException("Cannot modify structure, logic, or call waitForCalculationToComplete from within the calculation thread.");
            	}
            	if ( progress != NullProgressManager.instance() && calculationProgressListeners != null) {
            		calculationProgressListeners.add(progress);
            	}                
            	while (calculating) {
            		try {
            			calculationLock.wait();
            		} catch (InterruptedException iex) {}
            	}
            }
            AsynchronousNotificationQueue.instance().flush();
        }
    }
    
    public int getMaximumCycleIterations() { return maximumCycleIterations; }
    public double getMinimumCycleDelta() { return minimumCycleDelta; }
    /**
     * Checks permission and validates before stopping calculation, so a rejected call changes
     * nothing. The Change captures the old values when it is created, before post applies the new
     * ones, so undo restores them.
     */
    public void setCycleSettings(final int iterations, final double delta) {
		cCanChangeCalculation.assertPermission(this, null);
		if (iterations < 1) throw new RuntimeException(Messages.getString("Model60"));
		if (delta < 0) throw new RuntimeException(Messages.getString("Model61"));
        stopCalculation();
        new Change() {
                int oldIterations;
                double oldDelta;
				{
					oldIterations = maximumCycleIterations;
					oldDelta = minimumCycleDelta;
				}
                public void redo() {
                       maximumCycleIterations = iterations;
                       minimumCycleDelta = delta;
                }
                public void undo() {
                       maximumCycleIterations = oldIterations;
                       minimumCycleDelta = oldDelta;
                }
        }.post();
		startCalculation();
    }

    /**
     * Turns each link path into a File. File URLs use their path part, other URLs become null
     * entries, and text that is not a URL is taken as a local path: /data/m.xml becomes a File,
     * while an http address gives null.
     */
    public List<File> getLinkFiles() {
        return CollectionUtilities.convertToList(getLinkPaths(), new Converter<String, File>() {
                public File convert(String inPath) {
                        try {
                                URL url = new URL(inPath);
                                if ( ! "file".equals(url.getProtocol())) return null;
                                return new File(url.getFile());
                        } catch (MalformedURLException mex) {
                                return new File(inPath);
                        }
                }
        });
    }

    public List<String> getLinkPaths() {
    	return LinkManager.getLinkPaths(this);
    }

    /**
     * A null list is passed on as null paths.
     */
    public void updateLinks(List<File> files) {
    	List<String> paths = null;
    	if (files != null) paths = CollectionUtilities.convertToList(files, new Converter<File, String>() { public String convert(File value) { return value.getPath(); }});
    	updateModelLinks(paths);
    }

    /**
     * Checks permission and that the model has active links before stopping calculation. The
     * finally restarts calculation even when the update throws.
     */
    public void updateModelLinks(List<String> paths) {
    	cCanUpdateLinks.assertPermission(this, null);
		final String invariant = assertUpdateLinksInvariant();
		if (invariant != null) throw new OperationInvalidException(invariant);
    	stopCalculation();
    	try {
			LinkManager.updateLinks(this, paths);
    	} finally {
    		startCalculation();
    	}
    }

	/**
	 * Same checks as updateModelLinks, reported as a boolean.
	 */
	public boolean canUpdateLinks() {
		if (!cCanUpdateLinks.checkPermission(this, null) || assertUpdateLinksInvariant() != null) return false;
		return true;
	}
	
	/**
	 * Returns a message naming the model when it has no active links, otherwise null.
	 */
	public String assertUpdateLinksInvariant() {
		if (!LinkManager.hasActiveLinks(this)) return Printf.format(Messages.getString("Model63"), new Object[] {getName()});
		return null;
	}
	
	/**
	 * Usable from the calculation thread too, where the stop and start are skipped. The calculator
	 * is dirtied through a NotifyChange, and listeners then hear that calculation is needed if
	 * auto-calculate is off.
	 */
	public void dirty(final QInternalMatrix inTable, final XRange inRange, final Formula inFormula) {
		stopCalculationIfNotCalculationThread();
       	new NotifyChange() {
				protected void change() {
					calculator.dirty((Matrix)inTable, inRange, inFormula);
				}
       		}.post();
			   
		notifyCalculationNeeded();
		startCalculationIfNotCalculationThread();
	}
	
	/**
	 * Same steps as the range form, for a single coordinate.
	 */
	public void dirty(final Matrix table, final XCoordinate coordinate) {
		stopCalculationIfNotCalculationThread();
		new NotifyChange() {
			protected void change() {
				calculator.dirty(table, coordinate);
			}
		}.post();
		notifyCalculationNeeded();
		startCalculationIfNotCalculationThread();
	}
	
	/**
	 * Checked by the calculation thread before each table. A pending stop or shutdown throws
	 * CalculationInterruptedException, which ends the run so the stopping thread can stop waiting.
	 */
	public void calculationYield(){
		if(calculateOffCount > 0 || calculationShutdown) {
		   throw new CalculationInterruptedException();
		}
	}
	
    /**
     * A system property may name another strategy. Any failure to install one is logged and falls
     * back to OldCalculator, attached directly without listeners or a stop.
     */
    public void setDefaultCalculationStrategy() {
        try {
			String strategyName = AccessController.doPrivileged(Priv.getSystemProperty("com.sytalin.engine.internal.DefaultCalculationStrategy"));  //$NON-NLS-1$
			if ( strategyName == null ) {
				strategyName = cDefaultCalculationStrategyName;
			}
			setCalculationStrategy(strategyName);
        } catch (Exception ex) {
			sLogger.log(Level.cSevere, Messages.getString("Model67"), ex.getMessage(), ex); //$NON-NLS-1$
			calculator = new OldCalculator();
			calculator.setModel(this);
        }
    }
     
    public String getCalculationStrategy() { return calculationStrategyName; }
    
    /**
     * Whatever the strategy manager throws for the name reaches the caller; didReadXML catches a
     * RuntimeException from here and falls back to the default.
     */
    public void setCalculationStrategy(String name) {
        setCalculator(CalculationStrategyManager.instance().getStrategy(name).create(), name);
    }
    
    /**
     * Swaps calculators with calculation stopped, detaching the old one first; a null name keeps
     * the saved strategy name. The finally attaches the model to whichever calculator is installed
     * and restarts calculation, even if a listener throws.
     */
    private void setCalculator(ICalculator calc, String name) {
        stopCalculation();
        try {
            if (calculator != null) {
                calculator.setModel(null);
            }
            calculator = calc;
            if (name != null) {
                calculationStrategyName = name;
            }
			for ( QInternalModel.Listener listener : getListenerArray(QInternalModel.Listener.class)) {
				listener.calculationStrategyDidChange(this, name);
			}
            return;
        } finally {
            calculator.setModel(this);
            startCalculation();
        }
    }
    
    /**
     * Installs the calculator unless one of its class is installed already.
     * @return whether the calculator was installed
     */
    boolean _setCalculatorNoNotify(ICalculator calc) {
    	// Compares classes, not instances, so a fresh calculator of the installed class is
    	// dropped. It neither stops calculation nor tells listeners, which lets the calculation
    	// thread call it.
    	if (calculator == null || calculator.getClass() != calc.getClass()) {
    		if (calculator != null) calculator.setModel(null);
    		calculator = calc;
    		calculator.setModel(this);
    		return true;
    	}
    	return false;
    }
    
    public ICalculator getCalculator() { return calculator; }

    /**
     * Held for writing while calculation is stopped, as it is around every change of the
     * structure; readers see the categories hold still.
     */
    private transient StampedLock structureLock = new StampedLock();
    private transient long structureStamp;

    /**
     * Blocks while calculation is stopped, since every first stop holds the write lock. The lock
     * is not reentrant, so a thread that has stopped calculation must not call this.
     */
    public <T> T performWithStructureReadLock(IOperation<T> operation) {
        long stamp = structureLock.readLock();
        try {
            return operation.perform();
        } finally {
            structureLock.unlockRead(stamp);
        }
    }

    /**
     * Does not wait: when the write lock is held, orElse runs instead.
     */
    public <T> T performWithStructureReadLockOrElse(IOperation<T> operation, IOperation<T> orElse) {
        long stamp = structureLock.tryReadLock();
        if (stamp == 0) return orElse.perform();
        try {
            return operation.perform();
        } finally {
            structureLock.unlockRead(stamp);
        }
    }

    public boolean useDateObject() { return DateTimeConfiguration.useDateObject(); }

    /**
     * Sorted generators order their items by name, the one sorted order there is.
     */
    public QCellRangeCategoryItemGenerator.SortMode getCategoryItemGenerationSortMode() {
        return QCellRangeCategoryItemGenerator.SortMode.ALPHABETICAL;
    }

    /**
     * Batches of cell change notifications handed to the asynchronous notification queue and not
     * delivered yet.
     */
    private transient AtomicInteger pendingNotifications = new AtomicInteger();

    /**
     * Incremented when a batch is queued and decremented when it is delivered;
     * hasPendingNotifications is true while any batch is outstanding.
     */
    public void notificationQueued() { pendingNotifications.incrementAndGet(); }

    public void notificationDelivered() { pendingNotifications.decrementAndGet(); }

    public boolean hasPendingNotifications() { return pendingNotifications.get() > 0; }

    /**
     * Whether the last wait for the model to stabilize gave up at its timeout.
     */
    private transient volatile boolean stabilizationTimedOut;

    void setStabilizationTimedOut(boolean timedOut) { stabilizationTimedOut = timedOut; }

    public boolean isStabilizationTimedOut() { return stabilizationTimedOut; }

    /**
     * Returns immediately; each call starts its own ModelStabilizationWaitThread.
     */
    public void waitForModelStabilization(Runnable afterStabilization, Runnable onTimeout, long timeout, boolean calculate) {
        new ModelStabilizationWaitThread(this, afterStabilization, onTimeout, timeout, calculate).start();
    }
    
    private static final SecretKeySpec cSecret = new SecretKeySpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0}, "Blowfish");
    /**
     * Markers compared with the first two bytes of a stream to choose how it is read back;
     * getOutputStream writes cEncryptedHeader ahead of encrypted content.
     */
    private static final byte[] cGZIPHeader = new byte[] {31, -117};
    private static final byte[] cEncryptedHeader = new byte[2];
    /**
     * Adds mark support when needed so the two header bytes can be re-read. For encrypted input
     * the header stays consumed and the rest is decrypted, then unzipped. For compressed input the
     * stream is reset so GZIPInputStream reads the header itself. Anything else is reset and
     * returned as plain text.
     */
    private static InputStream getInputStream(InputStream stream) throws IOException {
    	if (!stream.markSupported()) stream = new BufferedInputStream(stream);
    	stream.mark(10);
    	byte[] header = new byte[2];
    	stream.read(header);
    	if (Arrays.equals(cEncryptedHeader, header)) {
    		try {
    			Cipher cipher = Cipher.getInstance("Blowfish");
    			cipher.init(Cipher.DECRYPT_MODE, cSecret);
    			stream = new GZIPInputStream(new CipherInputStream(stream, cipher));
    		} catch (Exception ex) {
    			throw new IOException(ex);
    		}
    	} else if (Arrays.equals(cGZIPHeader, header)) {
    		stream.reset();
    		stream = new GZIPInputStream(stream);
    	} else {
    		stream.reset();
    	}
    	return stream;
    }

    /**
     * Encryption takes precedence over compression. The header is written before the cipher layer,
     * and content is compressed before it is encrypted, matching the order in which getInputStream
     * unwraps it.
     */
    private static OutputStream getOutputStream(OutputStream stream, boolean compress, boolean encrypt) throws IOException {
    	stream = new NonClosingOutputStream(stream);
    	if (encrypt) {
    		stream.write(cEncryptedHeader);
    		try {
    			Cipher cipher = Cipher.getInstance("Blowfish");
    			cipher.init(Cipher.ENCRYPT_MODE, cSecret);
    			stream = new GZIPOutputStream(new CipherOutputStream(stream, cipher));
    		} catch (Exception ex) {
    			throw new IOException(ex);
    		}
    	} else if (compress) {
    		stream = new GZIPOutputStream(stream);
    	}
    	return stream;
    }
    
    /**
     * Tries the path as a URL first. A malformed URL or a failure to open it falls back to a local
     * file, since MalformedURLException is an IOException.
     */
    public static InputStream getInputStream(final String path) throws IOException, FileNotFoundException {
    	InputStream stream;
    	try {
    		URL url = new URL(path);
    		stream = url.openStream();
    	} catch (IOException iex) { // else assume local file
    		stream = new FileInputStream(path);
    	}
    	return Model.getInputStream(stream);
    }
    
    /**
     * Reads with the root element model and, if that yields null, reopens the stream and tries
     * model nested under document. Exceptions caught by the operation are rethrown as
     * FileNotFoundException or IOException when they are one, and otherwise wrapped in
     * RuntimeException. A null result with no exception is returned as null.
     */
    public static Model readModel(final String path) throws FileNotFoundException, IOException {
		ExceptionThrowingOperation<Model, Exception> op = 
			new ExceptionThrowingOperation<Model, Exception>() {
				protected Model performWithException() throws Exception {
					Model model;
					InputStream stream = getInputStream(path);
					try {
						model = (Model)XMLFileReader.readFile(Model.class, "model", "version", new InputStreamReader(stream));
						if (model == null) {
							stream.close();
							stream = getInputStream(path);
							model = (Model)XMLFileReader.readFile(Model.class, "document/model", "version", new InputStreamReader(stream));
						}
					} finally {
						stream.close(); // NOTE: will close the open file.
					}
					return model;
				}
			};
		Model model = CurrentSession.performInsecurely(op);
		if (model == null) {
			Exception ex = op.getException();
			if (ex != null) {
				if (ex instanceof FileNotFoundException) throw (FileNotFoundException)ex;
				if (ex instanceof IOException) throw (IOException)ex;
				throw new RuntimeException(ex);
			}
		}
		return model;
	}
    
	/**
	 * Closing the wrapped stream first lets the compression and cipher layers finish their output;
	 * the finally closes the file even if writing fails.
	 */
	public void write(String fileName, boolean compressed, boolean encrypted) throws IOException {
		OutputStream file = new FileOutputStream(fileName);
		try {
			OutputStream stream = getOutputStream(file, compressed, encrypted);
			XMLFileWriter.writeFile(this, new OutputStreamWriter(stream), "model", new String[] {"document"});
			stream.close();
		} finally {
			file.close();
		}
	}
	
	// Model Manager
	public IModelManager getModelManager() { return manager; }

	public Environment getEnvironment() { return environment; }
	/**
	 * The stop/start pair keeps the flush out of a running calculation.
	 */
	public void fileChanged() {
		// flush the file-related environment variables so dependent formulae recalculate
		stopCalculation();
		environment.flush("FileName");
		environment.flush("FilePath");
		environment.flush("FileSavedDate");
		startCalculation();
	}

	public File getFile() {
		return manager.getFile(this);
	}
	
	/**
	 * Interning lets the four built-in names be matched by identity. File-based values come from
	 * the manager's file and give the null value list when there is none; FilePath is the parent
	 * directory. Other names read a system property with the prefix QTX.: a value of 12.5 becomes
	 * a number and abc a string. Unknown names return null.
	 */
	public ValueList getEnvironmentVariable(String inVariable) {
		inVariable = inVariable.intern();
		if (inVariable == "UserName") {
			return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createStringValue(AccessController.doPrivileged(Priv.getSystemProperty("user.name"))));   
		} else  if (inVariable == "FileName") {
			File file = manager.getFile(this);
			if ( file != null ) {
				return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createStringValue(file.getName()));
			} else {
				return EnvironmentConstants.sNullValueList;
			}
		}else if (inVariable== "FilePath") {
			File file = manager.getFile(this);
			if ( file != null ) {
				return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createStringValue(file.getParent()));
			} else {
				return EnvironmentConstants.sNullValueList;
			}
		}
		else if (inVariable == "FileSavedDate") {
			File file = manager.getFile(this);
			if ( file != null ) {
				return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createNumberValue(SubxDateTime.convertMillisToSytalinDate(file.lastModified())));
			} else {
				return EnvironmentConstants.sNullValueList;
			}
		}

		String value = AccessController.doPrivileged(Priv.getSystemProperty("QTX." + inVariable));  //$NON-NLS-1$
		if (value != null) {
			double dValue;
			try {
				dValue = Double.parseDouble(value);
				return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createNumberValue(dValue));
			} catch (NumberFormatException nfex) { // we must be a string
				return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createStringValue(value)); 
			}
		}
		return null;
	}

    private XAnonymousPropertyStore getPropertyStore() {
    	if (propertyStore == null) propertyStore = XAnonymousPropertyStore.cFactory.create();
    	return propertyStore;
    }
    
    /**
     * Casts the stored value to the property's value class.
     */
    public <V> V get(XAnonymousProperty<V> property) { return property.getValueClass().cast(getPropertyStore().get(property)); }

    /**
     * Not recorded as an undoable change: it reads the old value, stores the new one, then
     * notifies property listeners.
     */
    public <V> void set(XAnonymousProperty<V> property, V value) { 
		V oldValue = get(property);
    	getPropertyStore().set(property, value);
		notifyPropertyDidChange(this, property, oldValue, value);
    }
    
    /**
     * Listeners always receive this model as the source, whatever source is passed in.
     */
    public <V> void notifyPropertyDidChange(IPropertyObject.Mutable source, XAnonymousProperty<V> property, V oldValue, V newValue) {
		for ( IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, property, oldValue, newValue);
		}
    }
	
	public boolean canChangeCalculationSettings() { return cCanChangeCalculation.checkPermission(this, null); }

	public boolean getTreatEmptiesAsMissing() { return treatEmptiesAsMissing; }
	
	/**
	 * Does nothing when the value is unchanged. Otherwise the undoable flag change and a full
	 * dirtyAll happen with calculation stopped, since every result may depend on how empties are
	 * treated.
	 */
	public void setTreatEmptiesAsMissing(final boolean calculationSkipsEmpties) {
		cCanChangeCalculation.assertPermission(this, null);
		if (calculationSkipsEmpties != treatEmptiesAsMissing) {
			stopCalculation();
			new BooleanValueChange(treatEmptiesAsMissing, calculationSkipsEmpties) {
				public void set(boolean value) { treatEmptiesAsMissing = value; }
			}.post();
			for ( QInternalModel.Listener listener : getListenerArray(QInternalModel.Listener.class)) {
				listener.calculationSkipEmptiesDidChange(this);
			}
			calculator.dirtyAll();
			startCalculation();
		}
	}

	/**
	 * Checks visible cells plus the increase against the manager's limit; hidden matrices do not
	 * count.
	 */
	public void assertCanInsertCells(int moreCells) {
		if ( getModelManager() != null ) getModelManager().assertValidCellCount(getCellCount(false) + moreCells);
	}
	
	/**
	 * Sums over tables and link caches; doAll adds the hidden ones, and the dummy matrix is never
	 * included.
	 */
	public int getCellCount(boolean doAll) {
		int size = 0;
		for ( Iterator<Matrix> it = allMatrices().iterator(); it.hasNext(); ) {
			Matrix next = it.next();
			if ( next.isHidden() && ! doAll ) continue;
			size += next.getCellCount();
		}
		return size;
	}
	
	/**
	 * Created on first use; clones drop it so they build their own.
	 */
	public LinkManager getLinkManager() {
		if ( linkManager == null ) {
			linkManager = new LinkManager(this);
		}
		return linkManager;
	}
	
	public Matrix getDummyTable() {
		return dummyTable;
	}
	
	/**
	 * Falls back to the JVM default locale when there is no manager, as after clone.
	 */
	public Locale getLocale() { return manager != null ? manager.getLocale(this) : Locale.getDefault(); }
	
	/**
	 * Undoable, unlike the plain increment used when matrices are added or removed.
	 */
	public void structureChanged(){
       new InsignificantChange() {
                    public void redo() { structureVersion++; }
                    public void undo() { structureVersion--; }
       }.post();
	}

	/**
	 * Looks only in tables that do not hold the category on an axis, and collects the other
	 * categories the caller says may replace it.
	 */
	public Set<QInternalCategory> findEquivalentCategories(QInternalMatrix caller, QInternalCategory category) {
		Set<QInternalCategory> result = new HashSet<QInternalCategory>();
		
		for ( Matrix table : tables ) {
			if ( table.getAxisOf(category) < 0 ) {
				for ( Category candidate : table.getCategories() ) {
					if ( candidate != category && caller.canReplaceCategory(category, candidate) ) {
						result.add(candidate);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Splits at the first unquoted ::, dequotes the table part and lets that matrix parse the
	 * rest: for T::R, the matrix named T parses R. An unknown table gives null.
	 */
	public XCoordinate.Mutable parseCellName(String name) {
		int index = NameQuoter.unquotedIndexOf(name, "::");
		String tableName = NameQuoter.dequote(name.substring(0, index));
		Matrix inTable = getMatrixNamed(tableName);
		if ( inTable == null ) return null;
		String cellName = name.substring(index+2);
		return inTable.parseCellName(cellName);
	}
	
	public XRange.Mutable parseRange(String name) {
		int index = NameQuoter.unquotedIndexOf(name, "::");
		String tableName = NameQuoter.dequote(name.substring(0,index));
		Matrix inTable = getMatrixNamed(tableName);
		if ( inTable == null ) return null;
		String rangeName = name.substring(index + 2);
		return inTable.parseRange(rangeName);
	}
    
	/**
	 * Like parseCellName, but returns null when the name contains no unquoted ::.
	 */
	public QInternalNodeCoordinate getNodeCoordinate(String name) {
		int index = NameQuoter.unquotedIndexOf(name, "::");
		if ( index < 0 ) return null;
    	String tableName = NameQuoter.dequote(name.substring(0, index));
    	Matrix inTable = getMatrixNamed(tableName);
    	if ( inTable == null ) return null;
        return inTable.getNodeCoordinate(name.substring(index + 2));
    }

    public QInternalNodeRange getNodeRange(String name) {
		int index = NameQuoter.unquotedIndexOf(name, "::");
		if ( index < 0 ) return null;
    	String tableName = NameQuoter.dequote(name.substring(0, index));
    	Matrix inTable = getMatrixNamed(tableName);
    	if ( inTable == null ) return null;
        return inTable.getNodeRange(name.substring(index + 2));
    }
    
    /**
     * Keeps first-seen order and lists a category shared by several tables once; the contains
     * check makes this quadratic in the number of categories.
     */
    public List<QInternalCategory> getAllCategoriesInModel() {
    	List<QInternalCategory> result = CollectionUtilities.createArrayList();
    	for ( Matrix table : tables ) {
    		for ( QInternalCategory category : table.getCategories() ) {
    			if ( ! result.contains(category) ) {
    				result.add(category);
    			}
    		}
    	}
    	
    	return result;
    }

    /**
     * Copies the model with calculation stopped and inside a clone context. The copy gets its own
     * lock, monitor, environment, queues and listener, deep copies of tables, link caches and the
     * dummy matrix re-pointed at it, and a fresh audit trail. m.startCalculation ends the copy's
     * suspension just as the finally ends this model's stop.
     */
    public Model clone() {
        XCloneContext.cInstance.begin();
        stopCalculation();
        try {
            Model m = (Model)XCloneContext.cInstance.clone(this, super.clone());
            m.active = false;
            m.manager = null;
            m.linkManager = null;
            // A new listener is needed because the anonymous listener refers to the model that
            // created it, so a shared one would reparse the source instead of the copy.
            m.functionListener = m.createFunctionListener();
            m.calculationLock = new Object();
            m.pendingNotifications = new AtomicInteger();
            m.structureLock = new StampedLock();
            // Zero together with a new unlocked lock, so the copy's first return to zero has
            // nothing to unlock.
            m.structureStamp = 0;
            m.environment = new Environment(m);
            m.calculationProgressListeners = null;
            m.calculationThread = null;
            m.calculationShutdown = true;
			m.expressionsNeedingCalc = new ArrayList<ExpressionContext>();
			m.reparsables = new HashSet<ErrorExpression>();
            m.linkCaches = CollectionUtilities.deepClone(linkCaches);
			m.dummyTable = dummyTable.clone();
            m.tables = tables.deepClone();
            m.dummyTable._setModel(m, false);
            for (Iterator models = m.tables.iterator(); models.hasNext();) {
               ((Matrix)models.next())._setModel(m, false);
            }
            for (Iterator models = m.linkCaches.values().iterator(); models.hasNext();) {
               ((Matrix)models.next())._setModel(m, false);
            }
            // Cleared before setting the strategy so that setCalculator does not detach the
            // calculator the source still uses.
            m.calculator = null;
            m.setCalculationStrategy(calculationStrategyName);
            m.propertyStore = propertyStore == null ? null : propertyStore.clone();
            m.auditTrail = XAuditTrail.cFactory.create();
            // An active source activates the copy with the same manager.
            if ( active ) m.activate(manager);
            m.startCalculation();
            return m;
        } finally {
            startCalculation();
            XCloneContext.cInstance.end();
        }
    }
    
    public AbstractFunctionRegistry getLocalFunctionRegistry() { return this.localFunctionRegistry; }
    
	/**
	 * Unordered set of every category in tables; link caches are not included.
	 */
	public Set<QInternalCategory> getCategories() {
		HashSet<QInternalCategory> result = new HashSet<QInternalCategory>();
		for (Matrix table : tables) {
			result.addAll(table.getCategories());
		}
		return result;
	}
	
	/**
	 * Static, so the interceptor applies to every model at once.
	 */
	public static void setInterceptor(IFormulaCalculationInterceptor inInterceptor){
		sInterceptor = inInterceptor;
	}
}
