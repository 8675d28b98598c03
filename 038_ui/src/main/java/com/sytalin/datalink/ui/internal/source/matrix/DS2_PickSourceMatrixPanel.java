/*
 * Wizard page where the user picks a matrix from a source model document and an optional measure
 * category, and both choices are written into the data source. On forward entry, willTransitionTo
 * clears the cached matrix list and records the open model document. It also records the data
 * source's own model, falling back to the open document when that model cannot be opened. The
 * matrix box loads its options lazily through getAccessibleMatrices, and _update then picks the
 * first matrix if none is set.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.CategoryComparator;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.NameComparator;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.actions.ValueActionBuilder;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class DS2_PickSourceMatrixPanel extends MatrixSourceWizletPane {

	ComboBox<QMatrix> sourcesBox;
	/**
	 * This is the cached, name-sorted matrix list. Null means it has not been loaded yet, and each
	 * forward transition resets it so the next options request reloads it.
	 */
	List<QMatrix> sources;
	private QInternalModelDocument modelDocument;
	/**
	 * When this is null, getAccessibleMatrices returns an empty list.
	 */
	private QInternalModelDocument sourceDocument;

	public DS2_PickSourceMatrixPanel() {
		setLayout(new MigLayout("insets 0, gapy 6", "[]6[fill]")); //$NON-NLS-1$
		String helpMessage = Messages.getString("DS1_PickSourcePanel0");
		add(getHelpArea(helpMessage), "spanx,growx,growy,wrap"); //$NON-NLS-1$

		// The matrix box stays disabled until the list has been loaded and holds at least one
		// matrix.
		ValueAction<QMatrix> pickAction = new ValueActionBuilder<QMatrix>().
				getter(this::getMatrix).setter(this::setMatrix).
				enabler(()->sources!=null && !sources.isEmpty()).
				optionProvider(this::getMatrixOptions).
				build();

		sourcesBox = new ComboBox<QMatrix>(pickAction) {
			@Override
			protected String getValueString(QMatrix v) {
				if (v == null)
					return ""; //$NON-NLS-1$
				return v.getName();
			}
		};


		// The category box is enabled only after a matrix has been chosen.
		ValueAction<Object> catAction = new ValueActionBuilder<Object>().
				getter(this::getCategory).setter(this::setCategory).
				enabler(()->getSource()!=null && getSource().getMatrix()!=null).
				optionProvider(this::getCategoryOptions).
				build();
		ComboBox<Object> categoriesBox = new ComboBox<Object>(catAction);
		add(new Label(Messages.getString("DS1_PickSourcePanel4")), ""); //$NON-NLS-1$
		add(sourcesBox, "width 200::,wrap"); //$NON-NLS-1$

		add(new Label(Messages.getString("DS1_PickSourcePanel7")), ""); //$NON-NLS-1$
		add(categoriesBox, "width 200::,wrap"); //$NON-NLS-1$
		update();

		nextPane = new DS3_DataTypePanel();
	}

	@Override
	protected void _update() {
		// The first matrix is selected only when the list is loaded and nothing is chosen yet, so
		// an earlier pick is kept.
		if (getSource() != null && sources != null) {
			if (!sources.isEmpty() && getSource().getMatrix() == null)
				getSource().setTable(sources.get(0));
		}
		super._update();
	}

	@Override
	public boolean canAdvance() {
		// The inherited check must pass, and the data source must also report that it can supply
		// data for the current choices.
		return super.canAdvance() && getSource().canGetData();
	}

	/**
	 * Sentinel option meaning no category. setCategory compares with != by identity, so only this
	 * exact instance maps to null.
	 */
	private static final String cNoCategoryLabel = Messages.getString("DS1_PickSourcePanel8");

	private QMatrix getMatrix() {
		QMatrix source = null;
		if (getSource() != null)
			source = getSource().getMatrix();
		return source;
	}

	private void setMatrix(QMatrix source) {
		if (source != null && getSource() != null)
			getSource().setTable(source);
	}
	

	private Collection<QMatrix> getMatrixOptions() {
		if (sources == null)
			sources = getAccessibleMatrices();
		return sources;
	}



	/**
	 * Collects the matrices accessible in the source document, logging in to it if needed.
	 */
	protected List<QMatrix> getAccessibleMatrices() {
		List<QMatrix> sources = new ArrayList<>();
		if (sourceDocument != null) {
			XSession session = CurrentSession.getThreadCurrentSession();
			// The thread's current session is reused for the open document. For any other
			// document, its modeler role logs in with null, and if no session results the user is
			// asked to authenticate.
			if (sourceDocument != getModelDocument()) {
				XRole role = sourceDocument.getModelerRole();
				session = role.login(null);
				if (session == null)
					session = ModelAuthenticationPanel.getAuthorizedSession(this, sourceDocument);
			}
			// Without a session the list stays empty. With one, the document's matrices are read
			// inside the session's operation.
			if (session != null) {
				@SuppressWarnings("unchecked")
				List<QInternalMatrix> tables = session.performOperation(new IOperation<List<QInternalMatrix>>() {
					@Override
					public List<QInternalMatrix> perform() {
						return sourceDocument.getAccessibleMatrices();
					}
				});
				for (int ct = 0; ct < tables.size(); ct++)
					sources.add(tables.get(ct));
			}
		}
		sources.sort(new NameComparator(true));
		return sources;
	}

	protected QInternalModelDocument getModelDocument() {
		return modelDocument;
	}

	public void setModelDocument(QModelDocument doc) {
		this.modelDocument = (QInternalModelDocument) doc;
	}


	private void setCategory(Object value) {
		QInternalCategory category = null;
		if (value != cNoCategoryLabel) {
			category = (QInternalCategory) value;
		}
		if (getSource() != null)
			getSource().setMeasureCategory(category);
	}

	/**
	 * Returns the chosen matrix's categories sorted with CategoryComparator, with the no-category
	 * label inserted first. The result is empty when no matrix is chosen.
	 */
	private Collection<Object> getCategoryOptions() {
		if (getSource() != null && getSource().getMatrix() != null) {
			ArrayList<QCategory> list = new ArrayList<>(getSource().getMatrix().getCategories());
			list.sort(new CategoryComparator(false));
			List<Object> retValue = new ArrayList<>(list);
			retValue.add(0,cNoCategoryLabel);
			return retValue;
		}
		return Collections.emptyList();
	}

	/**
	 * A null measure category is shown as the label so the box has a matching selection.
	 */
	private Object getCategory() {
		QInternalCategory category = null;
		if (getSource() != null) {
			category = getSource().getMeasureCategory();
		}
		if (category == null)
			return cNoCategoryLabel;
		return category;
	}


	@Override
	public void willTransitionTo(boolean next) {
		if (next) {
			sources = null;
			setModelDocument(((SytalinWizard) getWizard()).getModelFrame().getModelDocument());
			
			// Use the data source's model, or the current one if it can't be opened.
			
			if (next && getSource() != null) {
				// If the source model cannot be opened because of a data source or authentication
				// error, the open model document is used instead.
				try {
					sourceDocument = getSource().getSourceModel();
				} catch (TwoDimensionalDataSourceException | AuthenticationException e) {
					sourceDocument = getModelDocument();
				}
			}
		}
		super.willTransitionTo(next);

	}

}
