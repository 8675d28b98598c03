package com.sytalin.engine.api.permission;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;

/**
 * Set of Role grant factories associated with the engine.
 */

public class SytalinEngineGrants {
	/**
	 * Root of the grant factories at the model level.
	 */

	public static final IParentGrantFactory<QModel> cModelRoot = IParentGrantFactory.Factory.createRoot();

	/**
	 * Static fields initialize in textual order, so every parent factory must be declared above
	 * the factories that name it as parent; otherwise the child receives null. The raw cast to
	 * IParentGrantFactory is unchecked.
	 */
	public static final IParentGrantFactory<QModel> cStructure = (IParentGrantFactory) new ParentGrantFactory<QModel>(
			cModelRoot, "structure", ( Messages.getString("QuantrixEngineGrantFactories1")));//$NON-NLS-1$ //$NON-NLS-2$
	public static final IParentGrantFactory<QModel> cInteraction = (IParentGrantFactory) new ParentGrantFactory<QModel>(
			cModelRoot, "interaction", (Messages.getString("QuantrixEngineGrantFactories5")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Name-editing grants hang under cStructure, so they sit inside the structure branch of the
	 * model grant tree.
	 */
	public static final IParentGrantFactory<QModel> cNames = (IParentGrantFactory) new ParentGrantFactory<QModel>(cStructure, "names", (Messages.getString("QuantrixEngineGrantFactories7")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that a grant factory may edit a matrix's name. */
	public static final IGrantFactory<QModel, QMatrix> cMatrixNames = new GrantFactory<QModel, QMatrix>(cNames,
			"matrix-names", (Messages.getString("QuantrixEngineGrantFactories9")));//$NON-NLS-1$ //$NON-NLS-2$
	/** Specifies that a grant factory may edit the name of a category. */
	public static final IGrantFactory<QModel, QCategory> cCategoryNames = new GrantFactory<QModel, QCategory>(
			cNames, "category-names", (Messages.getString("QuantrixEngineGrantFactories11")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that the names of nodes in a category may be edited. */
	public static final IGrantFactory<QModel, QCategory> cNodeNames = new GrantFactory<QModel, QCategory>(
			cNames, "node-names", (Messages.getString("QuantrixEngineGrantFactories13")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Parent of the matrix, category and node insertion factories below.
	 */
	public static final IParentGrantFactory<QModel> cInsertions = (IParentGrantFactory) new ParentGrantFactory<QModel>(cStructure,
			"insertions", (Messages.getString("QuantrixEngineGrantFactories15")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A parent with no children in this class, placed under cInsertions.
	 */
	public static final IParentGrantFactory<QModel> cMatrixInsertions = (IParentGrantFactory) new ParentGrantFactory<QModel>(cInsertions,
			"matrix-insertions", (Messages.getString("QuantrixEngineGrantFactories17")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that categories may be inserted into a matrix's list of categories. */
	public static final IGrantFactory<QModel, QMatrix> cCategoryInsertions = new GrantFactory<QModel, QMatrix>(
			cInsertions, "category-insertions", (Messages.getString("QuantrixEngineGrantFactories19")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that nodes may be inserted within a category. */
	public static final IGrantFactory<QModel, QCategory> cNodeInsertions = new GrantFactory<QModel, QCategory>(
			cInsertions, "node-insertions", (Messages.getString("QuantrixEngineGrantFactories21")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Parent of the matrix, category and node deletion factories below.
	 */
	public static final IParentGrantFactory<QModel> cDeletions = (IParentGrantFactory) new ParentGrantFactory<QModel>(cStructure,
			"deletions", (Messages.getString("QuantrixEngineGrantFactories23")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that matrices may be deleted. */
	public static final IGrantFactory<QModel, QMatrix> cMatrixDeletions = new GrantFactory<QModel, QMatrix>(
			cDeletions, "matrix-deletions", (Messages.getString("QuantrixEngineGrantFactories25")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that categories may be deleted. */
	public static final IGrantFactory<QModel, QCategory> cCategoryDeletions = new GrantFactory<QModel, QCategory>(
			cDeletions, "category-deletions", (Messages.getString("QuantrixEngineGrantFactories27")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that nodes may be deleted. */
	public static final IGrantFactory<QModel, QCategory> cNodeDeletions = new GrantFactory<QModel, QCategory>(
			cDeletions, "node-deletions", (Messages.getString("QuantrixEngineGrantFactories29")));//$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that notes may be edited. */
	public static final IGrantFactory<QModel, QMatrix> cNotes = new GrantFactory<QModel, QMatrix>(cStructure,
			"edit-notes", (Messages.getString("QuantrixEngineGrantFactories31")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * cCalculationSettings below takes this factory as its parent, so this declaration must stay
	 * above it.
	 */
	public static final IGrantFactory<QModel, QMatrix> cFormulae = new GrantFactory<QModel, QMatrix>(cStructure,
			"formulae", (Messages.getString("QuantrixEngineGrantFactories33")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Specifies that the calculation settings of the document may be changed.
	 */
	public static final IParentGrantFactory<QModel> cCalculationSettings = (IParentGrantFactory) new ParentGrantFactory<QModel>(cFormulae,
			"calculation", (Messages.getString("QuantrixEngineGrantFactories35")));//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Input constraints sit under cStructure, while cInputCells sits under cInteraction.
	 */
	public static final IGrantFactory<QModel, QMatrix> cInputConstraints = new GrantFactory<QModel, QMatrix>(
			cStructure, "constrain-input", (Messages.getString("QuantrixEngineGrantFactories41"))); //$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that the timeline of a matrix may be created, changed or removed. */
	public static final IGrantFactory<QModel, QMatrix> cConfigureTimelines = new GrantFactory<QModel, QMatrix>(
			cStructure, "configure-timelines", (Messages.getString("SytalinEngineGrants_ConfigureTimelines"))); //$NON-NLS-1$ //$NON-NLS-2$

	/** Specifies that a user may enter data into input cells. */
	public static class InputCellGrantFactory extends GrantFactory<QModel, QMatrix> {
		/**
		 * The parent is read when the instance is built; cInputCells is declared after
		 * cInteraction, so the parent is already set.
		 */
		public InputCellGrantFactory() {
			super(cInteraction, "input-cells",
					(Messages.getString("QuantrixEngineGrantFactories65")));//$NON-NLS-1$ //$NON-NLS-2$
		}

		/** Creates a grant on the model of the region's matrix, derived for the given region. */
		public XGrant<QModel, QNodeRange> create(QNodeRange region) {
			// The grant is first created for the model that owns the region's matrix, then
			// narrowed to the region. The region, its matrix and its model must be non-null.
			return create(region.getMatrix().getModel()).deriveGrant(region);
		}
	}

	/**
	 * Shared instance; use its create(QNodeRange) to get grants for input regions.
	 */
	public static final InputCellGrantFactory cInputCells = new InputCellGrantFactory();

	/**
	 * Audit-trail permissions are a structure sub-branch, not an interaction one.
	 */
	public static final IParentGrantFactory<QModel> cAuditTrail = (IParentGrantFactory) new ParentGrantFactory<QModel>(cStructure,
			"audit-trail", (Messages.getString("SytalinEngineGrants_42")));//$NON-NLS-1$ //$NON-NLS-2$
}
