/*
 * Tool pane that shows either the FiltersPanel or a message card, chosen from the model frame's
 * action context. setup must run first: it registers the context listener and builds the two-card
 * layout. Each context change except a view visibility change reruns updateSelection. A context
 * with no filterable projection shows the no-selection message, and a projection that cannot
 * filter shows the no-permission message. A filterable whose getName throws MultipleValueException
 * shows the multiple-selection message. Otherwise the filters panel is targeted at the filterable.
 * Hiding the pane clears the panel's target.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.featuretoggles.FeatureToggleRegistry;
import com.dornelix.general.core.api.featuretoggles.SystemPropertyFeatureToggleService;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The Filters pane
 */
public class FiltersToolPane extends AbstractToolPane {
	/**
	 * Feature toggle key. The static block below registers it as on unless it is overridden.
	 */
	public final static String FILTERS_TOOLPANE_FEATURE_TOGGLE = "sytalin.ui.filtersToolPane"; //$NON-NLS-1$

	public static boolean filtersToolpaneEnabled() { return FeatureToggleRegistry.isFeatureToggleOn(FILTERS_TOOLPANE_FEATURE_TOGGLE); };

	// The filters toolpane feature toggle is on by default
	static { SystemPropertyFeatureToggleService.register(FILTERS_TOOLPANE_FEATURE_TOGGLE, Boolean.TRUE); }

	private ModelFrame modelFrame;

	private FiltersPanel filtersPanel;

	private JPanel cardPanel;

	private CardLayout cards;

	private JLabel invalid;

	/**
	 * Visibility changes are skipped. Every other context change type re-evaluates the selection.
	 */
	private IActionContext.Listener listener = new IActionContext.ListenerAdapter() {
		@Override
		public void contextChanged(IActionContext context, IActionContext.ContextChangeType type) {
			if (type != IActionContext.ContextChangeType.VIEW_VISIBILITY_CHANGE) {
				updateSelection(context);
			}
		}
	};

	public FiltersToolPane() {
		setName("filters-pane"); //$NON-NLS-1$
	}

	@Override
	public void setup(QModelDocumentFrame frame) {
		// The cast requires the frame to be a ModelFrame, since addListener and the context events
		// come from that class.
		this.modelFrame = (ModelFrame) frame;

		modelFrame.addListener(listener);

		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"))); //$NON-NLS-1$

		filtersPanel = new FiltersPanel(frame);

		cardPanel = new JPanel();
		cards = new CardLayout();
		cardPanel.setLayout(cards);

		// These card names must match the strings passed to cards.show in updateSelection.
		cardPanel.add(createInvalidPanel(), "invalidPanel"); //$NON-NLS-1$
		cardPanel.add(filtersPanel, "filtersPanel"); //$NON-NLS-1$

		add(cardPanel, "grow, push"); //$NON-NLS-1$
	}

	private JPanel createInvalidPanel() {
		JPanel invalidPanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$

		invalid = new JLabel(Messages.getString("FiltersToolPane_NoSelection")); //$NON-NLS-1$
		invalid.setHorizontalAlignment(SwingConstants.CENTER);

		invalidPanel.add(invalid, "grow, push"); //$NON-NLS-1$

		return invalidPanel;
	}

	/**
	 * Updates widgets based on the selection.
	 */
	protected void updateSelection(IActionContext context) {
		// Skipped while hidden. onHide has already cleared the panel's target, so a hidden pane
		// does not follow selection changes.
		if (!isShowing()) {
			return;
		}

		IFilterable filterable = context.getInterface(IFilterable.class);

		QFullProjection targetProjection = (filterable != null) ? filterable.getFilterableProjection() : null;

		String errorMessage;

		errorMessage = Messages.getString("FiltersToolPane_NoSelection"); //$NON-NLS-1$

		// getName is called only to see whether it throws MultipleValueException, which marks a
		// selection of more than one item.
		if (targetProjection != null && targetProjection.canFilter()) {
			try {
				filterable.getName();
				errorMessage = null;
			} catch (MultipleValueException e) {
				errorMessage = Messages.getString("FiltersToolPane_MultipleSelection"); //$NON-NLS-1$
			}
		} else if (targetProjection != null) {
			// a projection is selected but it cannot be filtered
			errorMessage = Messages.getString("FiltersToolPane_NoPermission"); //$NON-NLS-1$
		}

		if (errorMessage == null) {
			// The cast requires the filterable to implement IFilterable.Single. Otherwise a
			// ClassCastException is thrown here.
			filtersPanel.setTarget((IFilterable.Single) filterable);
			cards.show(cardPanel, "filtersPanel"); //$NON-NLS-1$
		} else {
			// On every error case the panel's target is cleared, removing its listeners from any
			// earlier filterable.
			filtersPanel.setTarget(null);
			invalid.setText(errorMessage);
			cards.show(cardPanel, "invalidPanel"); //$NON-NLS-1$
		}
		update();
	}

	@Override
	public void onHide() {
		// The null check covers onHide being called before setup has created the panel.
		if (filtersPanel != null) {
			filtersPanel.setTarget(null);
		}
	}

	@Override
	public void update() {
		super.update();
	}
}
