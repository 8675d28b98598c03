/*
 * Offers modelers a one-step conversion of a matrix's categories into a timeline. performAction
 * asks a new TimelineConfiguration to validate the matrix and builds a summary panel from the
 * resulting ConversionConfiguration. It then either asks for confirmation and runs the conversion
 * as an asynchronous operation, or explains why the conversion cannot be done. During conversion,
 * each category replacement goes through the projection of the modeling matrix view that the
 * document provides for the affected matrix. The action is enabled only in a modeler session, for
 * a matrix that has no timeline configuration yet.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.IHasMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.dialogs.ListOfMatricesTextArea;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.SessionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DetectTimelineAction extends AbstractTypedContextAction<QMatrixGridComponent<?>> {

	/**
	 * Class token cast to the generic component type so it can be passed to the typed-context
	 * superclass constructor.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<QMatrixGridComponent<?>> clazz = ObjectUtilities.castClass(QMatrixGridComponent.class);

	public DetectTimelineAction() {
		super(clazz);
	}

	@Override
	protected boolean isEnabled(QMatrixGridComponent<?> target) {
		// A grid without a projection has no matrix to inspect.
		if (target.getProjection() == null) {
			return false;
		}
		return SessionUtilities.isModelerSession()
			&& ((QInternalMatrix) target.getProjection().getMatrix()).getTimelineConfiguration() == null;
	}

	@Override
	protected void performAction(QMatrixGridComponent<?> target, IActionContext context, XActionEvent event) {
		TimelineConfiguration config = new TimelineConfiguration();
		QInternalMatrix matrix = (QInternalMatrix) target.getProjection().getMatrix();
		QModelDocument doc = target.getProjection().getOwner().getModelDocument();
		// Validation happens before any UI is built; its result drives every branch below and is
		// later handed unchanged to convert.
		TimelineConfiguration.ConversionConfiguration conversionConfig = config.validateForConversion(matrix);

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("wrap")); //$NON-NLS-1$
		if (conversionConfig.isValid()) {
			panel.add(new JLabel(Messages.getString("DetectTimelineAction_ConversionIntro")));

			int cats = conversionConfig.getCategoriesToConvert().size();
			String category = Messages.getString("DetectTimelineAction_Category");
			// The noun agrees with the count: 1 keeps the singular, while 0 or 3 are pluralized.
			if (cats != 1) {
				category = StringUtilities.pluralize(category);
			}
			panel.add(new JLabel(" - " + MessageFormat.format(
				Messages.getString("DetectTimelineAction_SuccesfulConversionDetection"), //$NON-NLS-1$
				cats, category, StringUtilities.prettifyList(conversionConfig.getCategoriesToConvert(),
					StringUtilities.ListLinkingWord.none))));

			// The quarters line names the category at index 1 when the year configuration is
			// included, otherwise the one at index 0.
			if (config.getMonthConfiguration().isIncludingQuartersAsGroups()) {
				panel.add(new JLabel(" - " + MessageFormat.format(
					Messages.getString("DetectTimelineAction_QuartersAsGroups"), //$NON-NLS-1$
					conversionConfig.getCategoriesToConvert()
						.get(config.getYearConfiguration().isIncluded() ? 1 : 0).getName())));
			}

			// Even a valid conversion can leave some categories unconverted; each gets its own
			// explanation line.
			if (!conversionConfig.getFailedConversions().isEmpty()) {
				panel.add(new JLabel(Messages.getString("DetectTimelineAction_BadCategoryWarning"))); //$NON-NLS-1$
				for (QInternalCategory cat : conversionConfig.getFailedConversions()) {
					panel.add(new JLabel(" - " + conversionConfig.getExplanationForFailedConversion(cat)));
				}
			}

			// The impact header appears when either list is non-empty, followed by a section for
			// each list that is non-empty.
			if (!conversionConfig.getAffectedMatrices().isEmpty() || !conversionConfig.getMatricesToUnlink().isEmpty()) {
				panel.add(
					new JLabel(Messages.getString("DetectTimelineAction_OtherMatricesWillBeImpacted"))); //$NON-NLS-1$

				if (!conversionConfig.getAffectedMatrices().isEmpty()) {
					panel.add(new ListOfMatricesTextArea(" - " //$NON-NLS-1$
						+ Messages.getString("DetectTimelineAction_OtherAffectedMatrices"),
						conversionConfig.getAffectedMatrices(), ListOfMatricesTextArea.EmptyOption.Matrices,
						Messages.getString("DetectTimelineAction_Other")), //$NON-NLS-1$
						"grow"); //$NON-NLS-1$
				}

				if (!conversionConfig.getMatricesToUnlink().isEmpty()) {
					List<QInternalMatrix> matrices = conversionConfig.getMatricesToUnlink();
					String line1 = Messages.getString("DetectTimelineAction_UnlinkMatricesWarningLine1"); //$NON-NLS-1$
					String line2 = Messages.getString("DetectTimelineAction_UnlinkMatricesWarningLine2"); //$NON-NLS-1$
					// With exactly one matrix to unlink, its name is written into both warning
					// lines, and null is passed to the text area instead of the one-element list.
					if (conversionConfig.getMatricesToUnlink().size() == 1) {
						String matrixName = matrices.get(0).getName();
						line1 = MessageFormat.format(
							Messages.getString("DetectTimelineAction_UnlinkSingleMatrixWarningLine1"), //$NON-NLS-1$
							matrixName);
						line2 = MessageFormat.format(
							Messages.getString("DetectTimelineAction_UnlinkSingleMatrixWarningLine2"), //$NON-NLS-1$
							matrixName);
						matrices = null;
					}

					// Joins the two lines, indenting the second under the dash.
					String display = MessageFormat.format(" - {0}\n   {1}", line1, line2); //$NON-NLS-1$
					panel.add(new ListOfMatricesTextArea(display, matrices,
						ListOfMatricesTextArea.EmptyOption.Matrices, Messages.getString("DetectTimelineAction_Other")), //$NON-NLS-1$
						"grow"); //$NON-NLS-1$
				}
			}

			// Nothing changes unless the user presses OK; cancelling or closing the dialog leaves
			// the matrix as it is.
			if (SOptionPane.showConfirmDialog(target.getComponent(), panel,
				Messages.getString("DetectTimelineAction_ConversionSummaryDialogHeader"), JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
				// The conversion runs through AsyncUtilities with the action context; its callback
				// replaces each old category with the new one in the projection of the view for
				// matrix m.
				AsyncUtilities.runOperation(target.getComponent(),
					Messages.getString("DetectTimelineAction_OperationName"), context, //$NON-NLS-1$
					(VoidOperation) () -> config.convert(conversionConfig,
						(m, oldCategory, newCategory) -> ((QInternalProjection) doc
							.getModelingMatrixViewFor(m).getProjection())
								.replaceCategory(oldCategory, newCategory, null)));
			}
		} else {
			// An invalid result is explained in one of three ways: a hidden-matrix conflict names
			// the matrix and the view holding it; an empty failure list shows a message listing
			// every TimeUnit joined with "or"; otherwise each failing category gets its own
			// explanation.
			if (conversionConfig.hasHiddenMatrixConflict()) {
				QDocumentView view = findViewForHiddenMatrix(conversionConfig.getPrimaryMatrix(), doc);
				panel.add(new JLabel(MessageFormat.format(
					Messages.getString("DetectTimelineAction_FailedConversionDueToHiddenMatrix"), //$NON-NLS-1$
					matrix.getName(), view.getFullName())));
			} else if (conversionConfig.getFailedConversions().isEmpty()) {
				panel.add(new JLabel(MessageFormat.format(
					Messages.getString("DetectTimelineAction_FailedConversionNoCatsFound"), //$NON-NLS-1$
					StringUtilities.prettifyList(Arrays.asList(TimelineConfiguration.TimeUnit.values()),
						StringUtilities.ListLinkingWord.or))));
			} else {
				panel.add(new JLabel(Messages.getString("DetectTimelineAction_FailedConversionCatsHaveProblems"))); //$NON-NLS-1$

				for (QInternalCategory cat : conversionConfig.getFailedConversions()) {
					panel.add(new JLabel(" - " + conversionConfig.getExplanationForFailedConversion(cat))); //$NON-NLS-1$
				}
			}

			SOptionPane.showMessageDialog(target.getComponent(), panel);
		}
	}

	/**
	 * Returns the first document view whose IHasMatrix interface exposes a matrix equal to the
	 * given one, and throws RuntimeException when no view matches.
	 */
	private QDocumentView findViewForHiddenMatrix(QInternalMatrix matrix, QModelDocument doc) {
		for (QDocumentView view: doc.getViews()) {
			IHasMatrix ihm = view.getInterface(IHasMatrix.class);
			if (ihm != null && ihm.getMatrix().equals(matrix)) {
				return view;
			}
		}

		throw new RuntimeException("Hidden matrix encountered with conflict and no view associated.");
	}

	/**
	 * Declared to run outside a transaction and synchronously; the model change itself is started
	 * later, as a separate asynchronous operation, after confirmation.
	 */
	@Override
	public boolean runInTransaction() {
		return false;
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}
}
