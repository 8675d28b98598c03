package com.sytalin.ui.internal.widgets;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.numberformat.StandardNumberFormatFactory;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.property.CustomFormatPopup;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** Pulldown button that contains the "quick format" menu. */
public class QuickNumberFormatPulldownButton extends InspectorToolBarPulldownButton
{
	/** Listen to changes in custom formats so we can clear the menu, which is cached. */
	private NumberFormatManager.Listener listener = new NumberFormatManager.ListenerAdapter() {
		public void customFormatsChanged(NumberFormatManager sender) {
			// Clearing the cache is enough; the next showPopup rebuilds the menu, so custom format
			// changes show up without rebuilding it here.
			new NotifyChange() { protected void change() {
				popup = null;
			}}.post();
		}
	};

	/** Retain this for use when changing number formats for the application. See {@link #unwireActions()} below. */
	private IActionContext context;

	/** {@inheritDoc} */
	@Override
	public void configure(Map<String, Object> config, IActionContext context) {
		super.configure(config, context);
		this.context = context;
		NumberFormatManager.getInstance().addListener(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void showPopup() {
		// A null popup means the menu was never built or was dropped after custom formats changed.
		if (popup == null) {
			setupMenu();
		}
		super.showPopup();
	}

	/** Builds the popup menu; the result is cached until the custom formats change. */
	private void setupMenu() {
		popup = new JPopupMenu();
		//get the number & date format locale.
		QModelDocumentFrame model = QActionUtils.cInstance.getModelFrame(context);
		// Without a model frame the menu falls back to the default locale.
		SubxLocale locale = model != null ? new SubxLocale(model.getModel().getLocale()) : LocaleManager.instance().getDefaultLocale();
		//currency format
		popup.add(createItem(NumberFormatManager.getInstance().getCurrencyStyle(locale.getJavaLocale())));
		//accounting format
		popup.add(createItem(NumberFormatManager.getInstance().getAccountingStyle(locale.getJavaLocale())));
		//percent format
		XStandardNumberFormat nf = XStandardNumberFormat.cFactory.getNumberFormat("0.00%", locale.getJavaLocale());
		((StandardNumberFormatFactory)(XStandardNumberFormat.cFactory)).addDescription(nf, Messages.getString("QuickNumberFormatPulldownButton_PercentDescription")); //$NON-NLS-1$
		popup.add(createItem(nf));
		//custom formats
		List<XStandardNumberFormat> customFormats = NumberFormatManager.getInstance().getCustomFormats(locale);
		JMenu menu = new JMenu(Messages.getString("QuickNumberFormatPulldownButton_CustomMenu")); //$NON-NLS-1$
		for (XStandardNumberFormat format : customFormats) {
			// Custom formats without a description are left out of the menu.
			if (format.getDescription() != null) {
				menu.add(createItem(format));
			}
		}
		popup.add(menu);
		//dates
		menu = new JMenu(Messages.getString("QuickNumberFormatPulldownButton_DatesMenu")); //$NON-NLS-1$
		for (XStandardNumberFormat format : NumberFormatManager.getInstance().getDateFormats(locale)) {
			menu.add(createItem(format));
		}
		// Time formats go in the same submenu, after the date formats.
		for (XStandardNumberFormat format : NumberFormatManager.getInstance().getTimeFormats(locale)) {
			menu.add(createItem(format));
		}
		popup.add(menu);
		//more
		popup.add(new MoreAction());
	}

	/** Creates a menu item that selects the given format. */
	public JMenuItem createItem(final XStandardNumberFormat format) {
		JMenuItem item = new JMenuItem(new AbstractAction(format.toString()) {
			public void actionPerformed(ActionEvent e) {
				setValue(format);
			}
		});
		item.setToolTipText(format.getFormatString());
		return item;
	}

	/** Stores the value and fires the widget action. */
	public void setValue(Object value) {
		this.value = value;
		// The value is stored first so that anything reacting to the action reads the new format
		// through getValue.
		WidgetAdapter.fireAction(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object getValue() {
		return this.value;
	}

	/** {@inheritDoc} */
	@Override
	public void unwireActions() {
		// This undoes the addListener in configure.
		NumberFormatManager.getInstance().removeListener(listener);
		context = null;
		super.unwireActions();
	}

	/** Action that allows the user to define advanced format options. */
	public class MoreAction extends AbstractAction {
		MoreAction() {
			super(Messages.getString("QuickNumberFormatPulldownButton_MoreLabel")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("QuickNumberFormatPulldownButton_MoreTooltip")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			final QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
			// The lookup happens now, not inside the Runnable, because unwireActions may set
			// context to null before the deferred code runs.

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//Center to the doc, if we have it. Otherwise use defaults.
					int x = 0;
					int y = 0;
					if (frame != null) {
						Rectangle bounds = frame.getBounds();
						// The popup's corner sits 50 pixels up and left of the frame's centre,
						// e.g. centre (400, 300) gives (350, 250).
						x = (int)bounds.getCenterX() - 50;
						y = (int)bounds.getCenterY() - 50;
					}

					// With no frame the popup has no owner and opens at (0, 0).
					XStandardNumberFormat numberFormat = new CustomFormatPopup().showPopup(frame != null ? frame.getFrame() : null, null, x, y);
					// A null result leaves the current format unchanged; a format is set through the
					// widget's action, as the other items set theirs.
					if (numberFormat != null) {
						setValue(numberFormat);
					}
				}

			});
		}
	}
}
