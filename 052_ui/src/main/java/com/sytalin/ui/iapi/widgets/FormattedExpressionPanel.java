/*
 * Dialog content with two tabs: an expression editor bound to a matrix and slice, and a property
 * inspector for a number format. The panel keeps the working expression, its validity flag and its
 * format in fields. The editor reports through the SetExpression action to actionDoSetExpression
 * and actionUpdateSetExpression. The format is edited through an IHasNumberFormat.Mutable adapter
 * wrapped in an action context. OK is refused while a non-null expression is invalid; otherwise it
 * stores the expression and format, combined, in the dialog state and closes the dialog.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.SimpleExpressionEditor;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * A {@link DialogContentPane} for editing an expression tied to a matrix, with
 * an associated number format.
 * 
 * 
 */
public class FormattedExpressionPanel extends DialogContentPane {
    /**
     * Null means no expression; OK then stores a null value.
     */
    QExpression expression;

    /**
     * Used as-is when no formatted expression is supplied.
     */
    INumberFormat.Single format = XStandardNumberFormat.cFactory.getDefaultFormat(null);

    private JTabbedPane tabPane;
    /**
     * Set from the supplied expression's error and then from each edit; only consulted when
     * expression is non-null.
     */
    boolean expressionValid;
    /**
     * May be null; getCurrentLocale then uses the JVM default locale.
     */
    final QModelDocumentFrame frame;
    final XSimpleActionContext<IHasNumberFormat.Mutable> numberFormatContext;
    private XPropertyInspectorWidget inspectorWidget;


    /**
     * Create a new edit panel.
     * 
     * @param frame
     *            model frame for the matrix being edited
     * @param dialog
     *            the dialog that we get inserted into
     * @param qfe
     *            formatted expression to display and edit
     * @param matrix
     *            the matrix for this expression
     * @param dimHierarchyID
     *            slice specification for the matrix
     */
    public FormattedExpressionPanel(QModelDocumentFrame frame, SubxDialog dialog, QFormattedExpression qfe, final QMatrix matrix, final String dimHierarchyID) {
        super(dialog, new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
        this.frame = frame;

        // Adapter that exposes the format field to the inspector; it accepts only
        // INumberFormat.Single and throws on anything else.
        IHasNumberFormat.Mutable mutable = new IHasNumberFormat.Mutable() {
            public boolean canSetNumberFormat() {
                return true;
            }

            public void setNumberFormat(INumberFormat f) {
                if (!(f instanceof INumberFormat.Single))
                    throw new RuntimeException("Must set instanceof INumberFormat.Single"); //$NON-NLS-1$
                format = (INumberFormat.Single) f;
                // Announces the change through the context, since the adapter's addListener and
                // removeListener keep no listeners.
                numberFormatContext.valueChanged();
            }


            public INumberFormat getNumberFormat() {
                return format;
            }


            public boolean addListener(IListener listener) {
                return true;
            }


            public boolean removeListener(IListener listener) {
                return true;
            }
        };

        numberFormatContext = XSimpleActionContext.cFactory.create(mutable);

        // Starts the dialog state from the supplied expression; performOKAction overwrites its
        // result and value.
        dialog.setDialogState(new DialogState(qfe));

        // Prime our state from the given formatted expression
        if (qfe != null) {
            expression = qfe.getExpression();
            format = qfe.getFormat();
            // A supplied expression counts as valid exactly when its error is null.
            expressionValid = (qfe.getError() == null);
        }

        tabPane = new JTabbedPane();
        tabPane.addTab(Messages.getString("FormattedExpressionPanel0"), createExpressionPanel(matrix, dimHierarchyID)); //$NON-NLS-1$
        tabPane.addTab(Messages.getString("FormattedExpressionPanel1"), createNumberPanel()); //$NON-NLS-1$
        // Each tab switch runs update so the inspector is refreshed and its group is expanded
        // again.
        tabPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                update();
            }

        });

        add(tabPane, "push, grow, wrap"); //$NON-NLS-1$

        AbstractSubxAction[] bottomActions = new AbstractSubxAction[] { createOKAction(), createCancelAction() };
        add(new MigButtonPanel.HorizontalButtonPanel(bottomActions, 0, false, "ok, cancel"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$ //$NON-NLS-2$
        // Must come after createNumberPanel, because update uses the inspector widget created
        // there.
        update();
    }


    /**
     * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#canPerformOKAction()
     */
    @Override
    public boolean canPerformOKAction() {
        // Example: a non-null expression whose flag is false blocks OK; a null expression always
        // allows it.
        if (expression != null && !hasValidExpression())
            return false;
        return true;
    }


    private JComponent createNumberPanel() {
        JPanel panel = new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("insets 2"))); //$NON-NLS-1$
        // The inspector edits the format through numberFormatContext, so its changes pass through
        // the adapter's setNumberFormat.
        inspectorWidget = XPropertyInspectorWidget.cFactory.create(this.numberFormatContext);
        panel.add(inspectorWidget.getComponent(), "push, grow"); //$NON-NLS-1$
        return panel;
    }


    private JPanel createExpressionPanel(QMatrix matrix, String dimHierarchyID) {
        // The action's name matches the actionDoSetExpression and actionUpdateSetExpression
        // handlers below.
        SimpleWidgetAction<QExpression> action = new SimpleWidgetAction<QExpression>("SetExpression", this); //$NON-NLS-1$
        SimpleExpressionEditor editor = new SimpleExpressionEditor(frame, action, matrix, dimHierarchyID, false, false);

        JPanel panel = new JPanel(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("insets 2"))); //$NON-NLS-1$

        panel.add(editor, "push, grow"); //$NON-NLS-1$
        return panel;
    }


    /**
     * Handle the SetExpression action from the {@link SimpleExpressionEditor} widget
     * 
     * @param expressionWidget
     *            the expression editor widget
     */
    public void actionDoSetExpression(IWidget<QExpression> expressionWidget) {
        // A null expression counts as invalid here, but canPerformOKAction ignores the flag when
        // the expression is null.
        expression = expressionWidget.getValue();
        expressionValid = expression != null && expression.getError() == null;
    }


    /**
     * Update the SetExpression action
     * 
     * @param action
     *            the SetExpression action to update
     */
    public void actionUpdateSetExpression(SimpleWidgetAction<QExpression> action) {
        // Pushes the panel's current expression back into the editor's action.
        action.setCurrentValue(expression);
    }


    protected boolean hasValidExpression() {
        return expressionValid;
    }

	@Override
	public void performOKAction() {
        // Records OK and combines the expression with the current format; the format is dropped
        // when there is no expression.
        dialog.getDialogState().result = ReturnState.State.OK;
        if (expression != null)
            dialog.getDialogState().value = QFormattedExpression.cFactory.create(expression, format);
        else
            dialog.getDialogState().value = null;
		dialog.dispose();
	}

	/**
	 * @see com.dornelix.general.ui.iapi.dialogs.DialogContentPane#update()
	 */
	@Override
	public void update() 
	{
		// Refreshes the inspector from the current format and keeps the number-format group
		// expanded.
		super.update();
		numberFormatContext.valueChanged();

		String heading = XPropertyLabelRegistry.cInstance.getGroupingFor(IHasNumberFormat.numberFormat);
		inspectorWidget.setExpanded(heading, true);
	}

	public Locale getCurrentLocale() {
		// Uses the default locale of the frame's model document, or the JVM default when there is
		// no frame.
		return (frame != null) ? frame.getModelDocument().getDefaultLocale() : Locale.getDefault();
	}
}
