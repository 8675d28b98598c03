/*
 * Base for the data push wizard pages, giving them a shared layout, a help text area, access to
 * the push configuration and a refresh that reaches child widgets. Each pane holds a link to the
 * next pane, which getNextPane returns. Validation widgets added through the add overload are
 * remembered and updated on every _update after the base refresh. getConfig reaches the config
 * through the wizard context and returns null when there is no context.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushConfig;
import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.EmptyBorder;

/**
 * Abstract base class for DP wizard panes
 */
public abstract class DataPushWizardPane extends WizardPane {
	/**
	 * Fallback width, in pixels, for help text when the parent is missing or no wider than 1
	 * pixel.
	 */
	protected static int sMagicWidth = 450;
	protected static final String sMigLayoutConstraint = "insets 0 0 5 0";
	protected static final String sHelpAreaConstraint = "wmin 20,growx,growy,wrap";
	
	protected DataPushWizardPane next;

	/**
	 * Holds the validation widgets added through the add overload, so _update can refresh all of
	 * them.
	 */
	private List<IUpdatable> actions = new ArrayList<IUpdatable>();  

	protected DataPushWizardPane(DataPushWizardPane next) {
		this.next = next;
		setBorder(new EmptyBorder(2,2,7,2));
	}

	public WizardPane getNextPane() {
		return next;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addAction(AbstractSubxAction action) {
		((List) actions).add(action);
	}

	/**
	 * This overload both lays out the widget and registers it for refresh; adding it through
	 * another add method would skip the registration.
	 */
	protected void add(ValidationWidget comp, Object constraints) {
		super.add(comp, constraints);
		actions.add(comp);		
	}
		
	@Override
	protected void _update() {
		super._update();
		for (IUpdatable action : actions) 
			action.update();
	}
	
	public TextArea getHelpArea(String s) {
		TextArea help = new TextArea() {
			private String cacheText = null;
			private int cachedParentWidth = -1;
			
			@Override
			public Dimension getPreferredSize() {
				// The size is recomputed only when the text reference or the parent width differs
				// from the cached pair. Otherwise the size set by the last setPreferredSize call
				// is returned.
				if (getText() == cacheText && 
						getParent() != null &&
						getParent().getWidth() == cachedParentWidth)
					return super.getPreferredSize();

				// Text Area Shrinks to zero when parent shrinks..
				// So use global width..
				cacheText = getText();
				if (getParent() != null && getParent().getWidth() > 1)
					cachedParentWidth = getParent().getWidth();
				else
					cachedParentWidth = sMagicWidth;

				// The text height is measured at the chosen width, either the parent's width or
				// 450, and stored as the preferred size.
				Dimension d = DocumentHeightCalculator.calculatePreferredSize(getText(), getFont(), cachedParentWidth);
				setPreferredSize(d);
				return d;
			}			

		};
		help.setBorder(BorderFactory.createEmptyBorder());
		help.setBackground(getBackground());
		help.setWrapStyleWord(true);
		help.setLineWrap(true);
		help.setEditable(false);
		help.setText(s);
		return help;
	}
	
	@Override
	public DataPushWizlet getWizardContext() {
		return (DataPushWizlet)super.getWizardContext();
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The height is capped at 400 pixels while the width is left unchanged.
		d.height = Math.min(d.height, 400);
		return d;
	}
	
	protected QDataPushConfig getConfig() {
		if (getWizardContext() == null)
			return null;
		return getWizardContext().getConfig();
	}
	

}
