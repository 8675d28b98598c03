/*
 * Declares the public contract of a model that holds a list of matrices and runs calculation over
 * them. Matrices are created, added, removed, and looked up by label or UUID string, with boolean
 * can-queries beside the add and remove calls. Permission keys cover link handling and adding or
 * removing matrices. Calculation can be started, stopped, awaited, switched between automatic and
 * manual, and forced as a full recalc. Model events go to Listener and calculation-thread events
 * go to CalculationThreadListener, and both have empty adapters.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.role.IGrantContext;
import com.dornelix.general.core.api.xml.IXMLable;

import java.io.File;
import java.util.List;
import java.util.Locale;

public interface QModel
	extends
		IGlobalLifecycleObject,
		IHasAnonymousProperties,
		IAdaptable,
		IXMLable,
		IHasName.Single,
		IGrantContext,
		SubxPublicCloneable
{

	/**
	 * Typed as IFactory<? extends QModel> and delegating to QInternalModel.cFactory; unlike
	 * QMatrix there is no threadSafe overload here.
	 */
	public final static IFactory<? extends QModel> cFactory = QInternalModel.cFactory;

	/**
	 * cCanUpdateLinks is checked per QMatrix, while cCanManageLinks uses a Void context for the
	 * model as a whole.
	 */
	final static XPermission<QModel, QMatrix> cCanUpdateLinks = XPermission.cFactory
		.create(QModel.class, QMatrix.class, "CanUpdateLinks");

	final static XPermission<QModel, Void> cCanManageLinks = XPermission.cFactory
		.create(QModel.class, Void.class, "CanManageLinks");

	/**
	 * The add and remove keys are registered under the name strings CanAddTable and
	 * CanRemoveTable.
	 */
	final static XPermission<QModel, Void> cCanAddMatrix = XPermission.cFactory
		.create(QModel.class, Void.class, "CanAddTable");

	final static XPermission<QModel, QMatrix> cCanRemoveMatrix = XPermission.cFactory
		.create(QModel.class, QMatrix.class, "CanRemoveTable");

	public List<? extends QMatrix> getMatrices();

	public QMatrix createMatrix();
	
	public QMatrix createMatrix(String label);
	
	public boolean canRemoveMatrix(QMatrix matrix);

	public void removeMatrix(QMatrix matrix);
	
	public boolean canAddMatrix();
	
	public void addMatrix(QMatrix matrix);

	public QMatrix getMatrixNamed(String label);

	/**
	 * Lookup takes a UUID string; QMatrix itself extends IHasUUID.
	 */
	public QMatrix getMatrixByUUID(String uuid);

	/**
	 * Calculation control: start and stop a run, wait for it to complete, and query whether one is
	 * in progress.
	 */
	public void stopCalculation();

	public void startCalculation();

	public void waitForCalculationToComplete();

	public boolean isCalculating();
	
	/**
	 * Returned as a Throwable, the same type that
	 * CalculationThreadListener.calculationThreadException receives.
	 */
	public Throwable getLastCalculationRunException();

	/**
	 * Links are exposed both as File objects and as path strings; updateLinks takes files, while
	 * updateModelLinks takes a list of names.
	 */
	public List<File> getLinkFiles();

	public List<String> getLinkPaths();

	public void updateLinks(List<File> linkFiles);

	public void updateModelLinks(List<String> names);

	public boolean canUpdateLinks();

	public QNodeCoordinate getNodeCoordinate(String path);

	public QNodeRange getNodeRange(String path);
	
	public Locale getLocale();
	
	/** Whether a calculation of this model is still needed. */
	public boolean getNeedsCalculation();

	public boolean isAutoCalculationOn();
	
	/** Turns auto calculation on or off for this QModel. */
	public void setAutoCalculate(boolean value);
	
	/** Forces a full recalculation. */
	public void recalcAll();

	/** Asks the QModel to do a recalc. */
	public void recalc();

	public QModel clone();

	/**
	 * Extends the mutable property listener, so a model listener also receives property events
	 * besides the matrix and calculation callbacks declared here.
	 */
	public interface Listener
		extends
			IPropertyObject.Mutable.Listener
	{

		public void matrixWillAdd(QModel sender, QMatrix matrix);

		public void matrixDidAdd(QModel sender, QMatrix matrix);

		public void matrixWillRemove(QModel sender, QMatrix matrix);

		public void matrixDidRemove(QModel sender, QMatrix matrix);

		public void autoCalculationChanged(QModel sender, boolean autoCalculateOn);

		public void calculationTurnedOff(QModel sender);

		public void calculationTurnedOn(QModel sender);

		public void calculationWillRecalcAll(QModel sender);

		public void calculationRunWillStart(QModel sender);

		public void calculationNeeded(QModel sender);

	}

	/**
	 * Extends the property listener adapter, so the inherited property callbacks already have
	 * empty bodies and only the QModel.Listener methods are added here.
	 */
	public static class ListenerAdapter
		extends
			IPropertyObject.Mutable.ListenerAdapter
		implements
			QModel.Listener
	{

		public void autoCalculationChanged(QModel sender, boolean autoCalculateOn)
		{
		}

		public void matrixDidAdd(QModel sender, QMatrix table)
		{
		}

		public void matrixDidRemove(QModel sender, QMatrix table)
		{
		}

		public void matrixWillAdd(QModel sender, QMatrix table)
		{
		}

		public void matrixWillRemove(QModel sender, QMatrix table)
		{
		}

		public void calculationNeeded(QModel sender)
		{
		}
		
		public void calculationRunWillStart(QModel sender)
		{
		}
		
		public void calculationTurnedOff(QModel sender)
		{
		}
		
		public void calculationTurnedOn(QModel sender)
		{
		}
		
		public void calculationWillRecalcAll(QModel sender)
		{
		}

	}

	/**
	 * Calculation-thread events at run level (starting, interrupted, ended) and at iteration level
	 * (will begin, did complete), plus a callback carrying a Throwable.
	 */
	public interface CalculationThreadListener
		extends
			IListener
	{

		/** Called when a calculation run is starting. */
		public void calculationRunStarting(QModel sender);

		/** Called before a calculation iteration begins. */
		public void calculationIterationWillBegin(QModel sender);

		public void calculationIterationDidComplete(QModel sender);

		public void calculationRunInterrupted(QModel sender);

		public void calculationThreadException(QModel sender, Throwable t);

		public void calculationRunEnded(QModel sender);

	}

	/**
	 * Empty bodies for all six CalculationThreadListener methods, so a subclass overrides only the
	 * events it handles.
	 */
	public static class CalculationThreadListenerAdapter
		implements
			CalculationThreadListener
	{

		public void calculationIterationWillBegin(QModel sender)
		{
		}

		public void calculationIterationDidComplete(QModel sender)
		{
		}

		public void calculationRunInterrupted(QModel sender)
		{
		}

		public void calculationThreadException(QModel sender, Throwable t)
		{
		}

		public void calculationRunEnded(QModel sender)
		{
		}

		public void calculationRunStarting(QModel sender)
		{
		}
	}

}
