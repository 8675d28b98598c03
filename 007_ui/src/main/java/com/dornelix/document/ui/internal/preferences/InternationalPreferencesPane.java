/*
 * Builds and drives the International preferences panel: the UI language, the unit of measure, the
 * currency symbol, the "use system" checkbox and the number separator style. getPane lays out the
 * widgets and binds each one to a SimpleWidgetAction whose name ("Units", "Currency",
 * "Separators", …) matches the suffix of a group of public methods here (actionDoX, actionUpdateX,
 * actionGetOptionsX, actionCanSetLocale). Edits are held uncommitted in internationalPrefs and
 * launchOptions. commit writes them, while cancel and reset roll them back. update refreshes every
 * registered action so the widgets show the current values.
 */
package com.dornelix.document.ui.internal.preferences;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.api.numberformat.SubxCurrency;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.LaunchOptions;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.preferences.XInternationalPreferences;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * This InspectorPane contains all the preferences for controlling "International" preferences SubX
 * @see com.dornelix.general.core.iapi.preferences.XInternationalPreferences
 * 
 * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction
 **/

public class InternationalPreferencesPane
	extends
	AbstractPreferencesPane
	implements
	IUpdatable, SubxLayoutConstants
	{
	/** Object to manage and persist the International Preferences */
	private final XInternationalPreferences internationalPrefs;
	/** Instance that handles all the launch options.  This includes language ID*/
	private final LaunchOptions launchOptions;
	/** The Swing JPanel managed by this pane **/
	private JPanel pane = null;
	/**
	 * This is an object that is placed in the language models to indicate the
	 * "System" locale specified by the operating system.
	 * 
	 */
	private static final Locale cSystemLocale =
		new Locale(Messages.getString("InternationalPreferencesPane6"));

	/** Set of all {@link AbstractInspectorAction}s attached to this component. */
	Set<AbstractInspectorAction<?>> actions = new HashSet<>();

	/**
	 * Construct a InternationalPreferencesPane
	 */
	public InternationalPreferencesPane()
		{
		// launchOptions may be null; every use in this class checks for null first, and when it is
		// null the language controls are left out of the panel.
		internationalPrefs = XInternationalPreferences.cFactory.create(SubxPreferences.instance().getUserPreferences());
		launchOptions = LaunchOptions.getLaunchOptions( DocumentUIApplication.runningInstance().applicationName() );
		}

	/**
	 * Resets the pane to the stored preferences.
	 * 
	 * @see com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane#reset()
	 */
	@Override
	public void reset()
		{
		// Discards uncommitted preference edits and re-reads the launch options, then calls update
		// so the widgets show the stored values again.
		internationalPrefs.rollBack();
		if( launchOptions != null )
			launchOptions.read();
		update();
		}

	/**
	 * Returns the JPanel to be displayed in the Preferences dialog for this
	 * instance of AbstractInspectorPanel.
	 * 
	 * @return JPanel the pane that contains this pane's GUI
	 */
	@Override
	public JComponent getPane()
		{
		// A fresh panel is built on each call and stored in the pane field, which commit later
		// uses as the parent of its message dialogs.
		pane = new JPanel();

		final SubxLayout layout = new SubxLayout();
		pane.setLayout(layout);
		pane.setBorder(Settings.cCenterPanelBorder);

		pane.add(new LabelLine(Messages.getString("InternationalPreferencesPane0")), "label");

		// The language row appears only when more than one locale is available; the same test is
		// repeated in the layout section and must stay in step with it, because those constraints
		// name "startLocaleLabel" and "localeCombo".
		if ((launchOptions != null) && (launchOptions.getAvailableLocales().size() > 1))
			{
			final Label lbl = new Label(Messages.getString("InternationalPreferencesPane5"));
			String tip = Messages.getString("InternationalPreferencesPane_LanguageTooltip");
			if( Platform.isOSX() )
				tip += Messages.getString("InternationalPreferencesPane_LanguageTooltipOSX");
			lbl.setToolTipText(tip);
			pane.add(lbl, "startLocaleLabel");
			final SimpleWidgetAction<Locale> localeAction = new SimpleWidgetAction<>("SetLocale", this);
			addAction(localeAction);
			final ComboBox<Locale> combo= new ComboBox<Locale>(localeAction) {
				@Override
				protected String getValueString(Locale value) {
					// A null value is shown under the display name of the JVM default locale.
					return value != null ? value.getDisplayName() : Locale.getDefault().getDisplayName();
				}
			};
			combo.setMaximumRowCount(16);
			combo.setToolTipText(tip);
			pane.add(combo, "localeCombo");
			}
		
		pane.add(new Label(Messages.getString("InternationalPreferencesPane1")), "unitsLabel");

		final SimpleWidgetAction<Length.Unit> unitsAction = new SimpleWidgetAction<>("Units", this);
		addAction(unitsAction);
		final ComboBox<Length.Unit> unitCombo = new ComboBox<Length.Unit>(unitsAction);
		pane.add(unitCombo, "unitsCombo");

		pane.add(new Label(Messages.getString("InternationalPreferencesPane2")), "currencyLabel");

		final SimpleWidgetAction<SubxCurrency> currencyAction = new SimpleWidgetAction<>("Currency", this);
		addAction(currencyAction);
		final ComboBox<SubxCurrency> currencyCombo = new ComboBox<SubxCurrency>(currencyAction);
		pane.add(currencyCombo, "currencyCombo");

		// Unlike the other actions, this one is also given a display string, which the checkbox
		// shows as its label; "SetUseDefault" selects the
		// actionDoSetUseDefault/actionUpdateSetUseDefault pair.
		final SimpleWidgetAction<Boolean> defaultAction = new SimpleWidgetAction<>(Messages.getString("InternationalPreferencesPane3"), "SetUseDefault", this);
		addAction(defaultAction);
		final CheckBox defaultCheckBox = new CheckBox(defaultAction);
		defaultCheckBox.setToolTipText(Messages.getString("InternationalPreferencesPane_UseSystemTooltip"));
		pane.add(defaultCheckBox, "systemBox");

		pane.add(new Label(Messages.getString("InternationalPreferencesPane4")), "separatorsLabel");

		final SimpleWidgetAction<String> separatorsAction = new SimpleWidgetAction<>("Separators", this);
		addAction(separatorsAction);
		final ComboBox<String> separatorsCombo = new ComboBox<String>(separatorsAction);
		pane.add(separatorsCombo, "separatorsCombo");

		// Constraints refer to widgets by the string keys passed to pane.add, so renaming a key
		// means changing it in both places.
		layout.addConstraint("label", cLeft, "_container", cLeft);
		layout.addConstraint("label", cTop, "_container", cTop);
		layout.addConstraint("label", cRight, "_container", cRight);

		// These anchors default to the header line, so without a language row the units combo sits
		// directly under "label".
		String topComponentLabel = "label";
		String topComponentCombo = "label";
		String leftComponent = "unitsLabel";
		if ((launchOptions != null) && (launchOptions.getAvailableLocales().size() > 1))
			{
			// With a language row, the units combo is stacked under the locale combo, and both
			// labels are given as the units combo's left anchor.
			layout.addConstraint("startLocaleLabel", cLeft, topComponentLabel, cLeft);
			layout.addConstraint("startLocaleLabel", cVerticalCenter, "localeCombo", cVerticalCenter);
			layout.addConstraint("localeCombo", cTop, topComponentCombo, cBottom, 8);
			layout.addConstraint("localeCombo", cLeft, "startLocaleLabel", cRight, 4);
			topComponentCombo = "localeCombo";
			leftComponent+= ",startLocaleLabel";
			}
		layout.addConstraint("unitsLabel", cLeft, "_container", cLeft);
		layout.addConstraint("unitsLabel", cVerticalCenter, "unitsCombo", cVerticalCenter);
		layout.addConstraint("unitsCombo", cLeft, leftComponent, cRight, 4);
		layout.addConstraint("unitsCombo", cTop, topComponentCombo, cBottom, 8);

		layout.addConstraint("systemBox", cLeft, "_container", cLeft);
		layout.addConstraint("systemBox", cTop, "unitsCombo", cBottom, 8);

		// The separators and currency rows are indented 8 from the checkbox, because that checkbox
		// turns them on and off; currency is placed below separators even though it was added to
		// the panel first.
		layout.addConstraint("separatorsLabel", cLeft, "systemBox", cLeft, 8);
		layout.addConstraint("separatorsLabel", cVerticalCenter, "separatorsCombo", cVerticalCenter);
		layout.addConstraint("separatorsCombo", cLeft, "separatorsLabel", cRight, 4);
		layout.addConstraint("separatorsCombo", cTop, "systemBox", cBottom, 4);

		layout.addConstraint("currencyLabel", cLeft, "separatorsLabel", cLeft);
		layout.addConstraint("currencyLabel", cVerticalCenter, "currencyCombo", cVerticalCenter);
		layout.addConstraint("currencyCombo", cLeft, "separatorsCombo", cLeft);
		layout.addConstraint("currencyCombo", cTop, "separatorsCombo", cBottom, 4);

		// Fills every new widget with its current value and enabled state before the panel is
		// shown.
		update();
		return pane;
		}

	/**
	 * Set the startup locale
	 * 
	 * @param widget
	 */
	public void actionDoSetLocale(IWidget<Locale> widget)
		{
		if (launchOptions != null)
			{
			final Locale updateLocale = widget.getValue();
			// cSystemLocale is only a marker entry; choosing it stores null, which means the
			// operating system's locale, rather than a real locale.
			if ( updateLocale.equals(cSystemLocale))
				{
				launchOptions.setLanuageLocale(null);
				}
			else
				{
				launchOptions.setLanuageLocale(updateLocale);
				}
			}
		}

	public boolean actionCanSetLocale()
		{
		// Only launchOptions decides whether the language can be changed; with no launch options
		// the action is never enabled.
		if ((launchOptions != null) && (launchOptions.canSetLanguageLocale()))
			return true;
		else
			return false;
		}

	/**
	 * Update the SetLocale combo
	 */
	public void actionUpdateSetLocale(SimpleWidgetAction<Locale> action)
		{
		if (launchOptions != null)
			{
			final Locale aLocale = launchOptions.getLanguageLocale();
			// This maps a stored null back to the marker so the combo selects its "System" entry;
			// see actionDoSetLocale for the reverse step.
			if (aLocale != null)
				action.setCurrentValue(aLocale);
			else
				action.setCurrentValue(cSystemLocale);
			}
		}

	/**
	 * Get the available locales for Set Locale
	 */
	@SuppressWarnings("null")
	public Collection<Locale> actionGetOptionsSetLocale()
		{
		if (launchOptions != null)
			{
			// The list is copied first so that inserting the marker does not change the list held
			// by launchOptions.
			final List<Locale> locales = new ArrayList<>(launchOptions.getAvailableLocales());
			// Index 0 puts the "System" entry at the top of the combo.
			locales.add(0, cSystemLocale);
			return locales;
			}
		else
			{
			return CollectionUtilities.createArrayList();	
			}
		}

	public void actionDoUnits(IWidget<Length.Unit> widget)
		{
		internationalPrefs.setUnitOfMeasure(widget.getValue());
		}

	public void actionUpdateUnits(SimpleWidgetAction< Length.Unit> action)
		{
		action.setCurrentValue(internationalPrefs.getUnitOfMeasure());
		}

	public Collection<Length.Unit> actionGetOptionsUnits()
		{
		return cUnitOfMeasureArr;
		}

	public void actionDoCurrency(IWidget<SubxCurrency> widget)
		{
		internationalPrefs.setCurrencySymbol(widget.getValue());
		}

	public void actionUpdateCurrency(SimpleWidgetAction<SubxCurrency> action)
		{
		// Currency is editable only while system separators are off, so the one checkbox governs
		// both currency and separators; a disabled action keeps whatever value it showed last.
		if (!internationalPrefs.isUseSystemSeparators())
			{
			action.setEnabled(true);
			action.setCurrentValue(internationalPrefs.getCurrencySymbol());
			}
		else
			{
			action.setEnabled(false);
			}
		}

	public Collection<SubxCurrency> actionGetOptionsCurrency()
		{
		// The list is loaded on first use and cached in a static field, so every instance of this
		// pane shares it.
		if (cCurrencies == null)
			cCurrencies= LocaleManager.instance().getCurrencies();
		return cCurrencies;
		}
		
	public void actionDoSetUseDefault(IWidget<Boolean> widget)
		{
		// The same flag also enables or disables the currency, separators, grouping and decimal
		// actions on their next update.
		internationalPrefs.setUseSystemSeparators( widget.getValue().booleanValue());
		}
		
	public void actionUpdateSetUseDefault(SimpleWidgetAction<Boolean> action)
		{
		action.setCurrentValue(Boolean.valueOf(internationalPrefs.isUseSystemSeparators()));
		}

	/**
	 * Each option puts its thousands separator at index 1 and its decimal separator in the
	 * second-to-last character; actionDoSeparators and actionUpdateSeparators both rely on this
	 * shape.
	 */
	private static final List<String> sSeparatorOptions=Arrays.asList(new String[]
		{
		"1,234.5",
		"1 234.5",
		"1 234,5",
		"1.234,5"
		});
		
	public Collection<String> actionGetOptionsSeparators()
		{
		return sSeparatorOptions;
		}
		
	public void actionDoSeparators(IWidget<String> widget)
		{
		final String pick = widget.getValue();
		if( pick != null )
			{
			// For "1 234,5" (length 7), substring(5,6) gives the decimal ",", and substring(1,2)
			// on the next line gives the thousands " ".
			internationalPrefs.setDecimalSeparator(pick.substring(pick.length()-2,pick.length()-1));
			internationalPrefs.setThousandsSeparator(pick.substring(1,2));
			}
		}
		
	public void actionUpdateSeparators(SimpleWidgetAction<String> action)
		{
		if (!internationalPrefs.isUseSystemSeparators())
			{
			action.setEnabled(true);
			String current = null;
			final String of1000= internationalPrefs.getThousandsSeparator();
			final String dec= internationalPrefs.getDecimalSeparator();
			// A "," or "." thousands separator alone picks its option, whatever the decimal is; a
			// space needs the decimal to choose between options 1 and 2, and any other pair leaves
			// current null.
			if( of1000.equals(","))
				current= sSeparatorOptions.get(0);
			else if( of1000.equals("."))
				current= sSeparatorOptions.get(3);
			else if( of1000.equals(" ") && dec.equals("."))
				current= sSeparatorOptions.get(1);
			else if( of1000.equals(" ") && dec.equals(","))
				current= sSeparatorOptions.get(2);

			action.setCurrentValue(current);
			}
		else
			{
			action.setEnabled(false);
			}
		}
		
	public void actionDoSetGrouping(IWidget<String> widget)
		{
		// Sets only the thousands separator, with choices from cThousandsSeparatorArr; the decimal
		// separator is not touched.
		internationalPrefs.setThousandsSeparator(widget.getValue());
		}
		
	public void actionUpdateSetGrouping(SimpleWidgetAction<String> action)
		{
		if (!internationalPrefs.isUseSystemSeparators())
			{
			action.setEnabled(true);
			// It follows the same enable rule as currency and separators: it is editable only
			// while system separators are off.
			action.setCurrentValue(internationalPrefs.getThousandsSeparator());
			}
		else
			{
			action.setEnabled(false);
			}
		}
		
	public Collection<String> actionGetOptionsSetGrouping()
		{
		return cThousandsSeparatorArr;
		}
		
	public void actionDoSetDecimal(IWidget<String> widget)
		{
		// Sets only the decimal separator, with choices from cDecimalSeparatorArr.
		internationalPrefs.setDecimalSeparator(widget.getValue());
		}

	public void actionUpdateSetDecimal(SimpleWidgetAction<String> action)
		{
		if (!internationalPrefs.isUseSystemSeparators())
			{
			action.setEnabled(true);
			action.setCurrentValue(internationalPrefs.getDecimalSeparator());
			}
		else
			{
			action.setEnabled(false);
			}
		}
		
	public Collection<String> actionGetOptionsSetDecimal()
		{
		return cDecimalSeparatorArr;
		}
		
	/**
	 * Called when then confirm action is performed.
	 *  @see com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane#commit()
	 */
	@Override
	public void commit()
		{
		// The restart flag is worked out before the write, so it counts launch option changes that
		// are about to be saved.
		boolean relaunch= internationalPrefs.isChanged() || (launchOptions != null && launchOptions.isChanged() );
		if( launchOptions != null && launchOptions.isChanged())
			{
			try
				{
				launchOptions.write();
				}
			catch (final Exception e)
				{
				JOptionPane.showMessageDialog(pane, Messages.getString("InternationalPreferencesPane10"), Messages.getString("InternationalPreferencesPane11"), JOptionPane.ERROR_MESSAGE);
				// If the write fails, a language change no longer counts toward the restart
				// notice, and launchOptions.reset is called on the unsaved changes.
				relaunch = internationalPrefs.isChanged();
				launchOptions.reset();
				}
			}
		// Preferences are committed whether or not the launch options were saved.
		internationalPrefs.commit();
		if( relaunch )
			 {
			// Any committed change shows a warning dialog built from message keys
			// "InternationalPreferencesPane7" and "InternationalPreferencesPane8".
			JOptionPane.showMessageDialog(pane, Messages.getString("InternationalPreferencesPane7"), Messages.getString("InternationalPreferencesPane8"), JOptionPane.WARNING_MESSAGE);
			 }		
		}


	/**
	 * Cancels any changes made to the preferences. 
	 * @see com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane#cancel()
	 */
	@Override
	public void cancel()
		{
		// Unlike reset, this does not call update, so the widgets keep their displayed values
		// until they are next refreshed.
		internationalPrefs.rollBack();
		if( launchOptions != null )
			launchOptions.read();
		}
		
	/**
	 * Pass the Update() call to all available AbstractInspectorActions
	 */
	@Override
	public void update()
		{
		// The actions live in a HashSet, so they are refreshed in no set order; no action may
		// depend on another being updated first.
		final Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
		while (iterator.hasNext())
			iterator.next().update();
		}
	/**
	 * attach the given action to this pane.
	 * @param action the AbstractInspectorAction
	 */
	protected void addAction(AbstractInspectorAction<?> action)
		{
		// Every action that getPane adds here is refreshed by update.
		actions.add(action);
		}
		
	/**
	 * These fixed-size lists supply the combo options; "." is listed in both separator lists, so
	 * the two choices can match.
	 */
	public static final List<String> cDecimalSeparatorArr = Arrays.asList(new String[] { ".", "," });
	public static final List<String> cThousandsSeparatorArr = Arrays.asList(new String[] { ",", ".", " " });
	public static final List<Length.Unit> cUnitOfMeasureArr = Arrays.asList(new Length.Unit[] { Length.cInch, Length.cCentimeter, Length.cPoint });
	/**
	 * This stays null until actionGetOptionsCurrency first fills it.
	 */
	public static Collection<SubxCurrency> cCurrencies= null;
	}
