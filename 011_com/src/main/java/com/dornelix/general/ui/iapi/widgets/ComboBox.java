package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.Constrained;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;
import com.dornelix.general.ui.iapi.swing.SubxComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * 
 * ComboBox is a drop down list of options.
 * 
 * <p>
 * <table>
 * <tr>
 * <td>{@link #setValue} <td> sets the selected value.
 * <tr>
 * <td>{@link #getValue} <td> returns the selected value
 * <tr>
 * <td>{@link #setOptions} <td> sets available options
 * </table>
 * 
 * 
 * @param <T> value type of the widget
 * @extends JComboBox
 * @constructors <table>
 *               <tr>
 *               <td><code>public ComboBox(AbstractInspectorAction&lt;T&gt; action)</code></td>
 *               <td>&nbsp;&nbsp;Construct the ComboBox for the given action, blanking the value when the component is disabled</td>
 *               </tr>
 * 
 *               <tr>
 *               <td><code>public ComboBox(AbstractInspectorAction&lt;T&gt; action, boolean blankOnDisable)</code></td>
 *               <td>&nbsp;&nbsp;Construct the ComboBox for the given action, with flag to blank the value when disabled.</td>
 *               </tr>
 * 
 *               </table>
 */
public class ComboBox<T> extends SubxComboBox implements IWidget<T>, Constrained {

	/**
	 * Sentinel meaning no width cap.
	 */
	public static final int NO_WIDTH = -1;

	/**
	 * Construct the ComboBox for the given action, blanking the value when the component is disabled.
	 * 
	 * @param action inspector action to display
	 */
	public ComboBox(AbstractInspectorAction<T> action) {
		this(action, true);
	}

	/**
	 * Construct the ComboBox for the given action and size, blanking the value when the component is disabled.
	 * 
	 * @param action inspector action to display
	 * @param width max width of the combo box.
	 */
	public ComboBox(AbstractInspectorAction<T> action, int width) {
		// maxWidth is assigned after the chained constructor has already set the action.
		this(action);
		this.maxWidth = width;
	}

	/**
	 * Construct the ComboBox for the given action.
	 * 
	 * @param action inspector action to display
	 * @param blankOnDisable flag to set component with blank value when it is disabled
	 */
	public ComboBox(AbstractInspectorAction<T> action, boolean blankOnDisable) {
		// ensureOptionPresent defaults to true here.
		this(action, blankOnDisable, true, false);
	}

	/**
	 * Construct the ComboBox for the given action
	 * 
	 * @param action inspector action to display
	 * @param blankOnDisable flag to set component with blank value when it is disabled
	 * @param allowNullSelection flag to allow a null value to be selected in combo box
	 */
	public ComboBox(AbstractInspectorAction<T> action, boolean blankOnDisable, boolean allowNullSelection) {
		this(action, blankOnDisable, true, allowNullSelection);
	}

	/**
	 * Construct the ComboBox for the given action, with flag to ensure that the currently selected option is always included in the combo box's options list.
	 * 
	 * 
	 * @param action inspector action to display
	 * @param blankOnDisable flag to set component with blank value when it is disabled
	 * @param ensureOptionPresent flag to ensure that current value is always in the combo box list.
	 * @param allowNullSelection flag to allow a null value to be selected in combo box
	 */
	public ComboBox(AbstractInspectorAction<T> action, boolean blankOnDisable, boolean ensureOptionPresent, boolean allowNullSelection) {
		this.blankOnDisable = blankOnDisable;
		this.forceNullOption = allowNullSelection;
		this.ensureOptionPresent = ensureOptionPresent;
		// Installed before setAction because getValue and update cast the model to ComboModel.
		setModel(new ComboModel(options));
		setAction(action);
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value == null) {
					setText(" "); //$NON-NLS-1$
				} else {
					setText(getValueString((T) value));
				}
				setToolTipText(value == null || tooltipProvider == null ? null : tooltipProvider.apply((T) value));
				return this;
			}
		});

		// On OSX, fire actions from the editor on enter and on focus loss.
		if (Platform.isOSX()) {
			installEditorHandler();
		}

	}

	/**
	 * Sets the converter to use in editable combo boxes to turn from a string into the proper type.
	 * 
	 * @param converter converter to use to convert the combo box objects into strings and back.
	 */
	public void setValueConverter(ValueConverter<T> converter) {
		this.converter = converter;
	}

	/**
	 * Adds key and focus listeners to the editor that fire an action when enter is pressed or focus is lost and the edited value differs from the currently selected
	 * option.
	 */
	protected void installEditorHandler() {
		KeyListener enterHandler = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					ComboBoxEditor editor = getEditor();
					Object value = editor.getItem();
					// Fires only when the edited item differs from the selection, so Enter without
					// a change does not fire again. It calls the combo box's own actionPerformed,
					// which commits the editor item.
					if (value != null && !value.equals(getSelectedItem())) {
						actionPerformed(new ActionEvent(editor, 0, "", EventQueue.getMostRecentEventTime(), 0));
					}
				}
			}
		};

		getEditor().getEditorComponent().addKeyListener(enterHandler);

		FocusListener focusHandler = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ComboBoxEditor editor = getEditor();
				Object value = editor.getItem();
				// Same rule as the Enter handler: losing focus without an edit fires nothing.
				if (value != null && !value.equals(getSelectedItem())) {
					actionPerformed(new ActionEvent(editor, 0, "", EventQueue.getMostRecentEventTime(), 0));
				}
			}
		};

		getEditor().getEditorComponent().addFocusListener(focusHandler);
	}

	/**
	 * Shows each entry as the provider's text instead of its own.
	 */
	public ComboBox<T> setLabelProvider(Function<? super T, String> provider) {
		labelProvider = provider;
		repaint();
		return this;
	}

	/**
	 * Gives each entry of the list the provider's text as its tooltip.
	 */
	public ComboBox<T> setTooltipProvider(Function<? super T, String> provider) {
		tooltipProvider = provider;
		return this;
	}

	private Function<? super T, String> labelProvider;

	private Function<? super T, String> tooltipProvider;

	/**
	 * Override method to change the way entries are displayed in the list.
	 * 
	 * @param val value to get string for
	 * @return value to be displayed
	 */
	protected String getValueString(T val) {
		if (val == null) {
			return " "; //$NON-NLS-1$
		} else if (labelProvider != null) {
			return labelProvider.apply(val);
		} else if (val instanceof IHasName.Single) {
			return ((IHasName.Single) val).getName();
		} else {
			return val.toString();
		}
	}

	/**
	 * Sets whether or not the combo box is editable.
	 * 
	 * @param editable whether or not the combo box is editable.
	 */
	public void setEditable(boolean editable) {
		// Without a converter, ComboModel.convert would store raw editor strings as T, so editing
		// is refused and reported instead.
		if (editable && converter == null) {
			String name = getName();
			if (getInspectorAction() != null) {
				name += ": " + getInspectorAction().getName(); //$NON-NLS-1$
			}
			SoftException.raise("com.dornelix.general.ui.iapi.widgets.ComboBox", Printf.format("Editable set on a combo box {0} with no value converter", name)); //$NON-NLS-1$
			super.setEditable(false);
		} else {
			super.setEditable(editable);
		}
	}

	/**
	 * Set the action for this widget and update widget with current values from inspector action.
	 * 
	 * @param a action to set for this widget
	 */
	public void setAction(Action a) {
		// WidgetAdapter is notified before the Swing action is replaced and again after it, in
		// that order.
		WidgetAdapter.willSetAction(this, a);
		super.setAction(a);
		WidgetAdapter.didSetAction(this, a);
	}

	/**
	 * Set the inspector action that is invoked when the user interacts with widget.
	 * 
	 * @param f inspector action to invoke when user interacts with widget
	 */
	public void setInspectorAction(AbstractInspectorAction<T> f) {
		setAction(f);
	}

	/**
	 * Returns the inspector action associated with this widget.
	 * 
	 * @return widget's inspector action
	 */
	public AbstractInspectorAction<T> getInspectorAction() {
		return (AbstractInspectorAction<T>) getAction();
	}

	/**
	 * Returns the selected value, or null for no selection.
	 * 
	 * @return value of widget
	 */
	public T getValue() {
		// Returns the model's selection, which is null while blanked even when an action value
		// exists.
		return getComboModel().getSelectedItem();
	}

	private ComboModel getComboModel() {
		return ObjectUtilities.cast(getModel());
	}

	public void setValue(T val) {
		this.value = val;
		update();
	}

	private List<T> options = CollectionUtilities.createArrayList();

	/**
	 * Set the list of available options.
	 * 
	 * @param vals options to be displayed in drop-down list.
	 */
	public void setOptions(Collection<? extends T> vals) {
		// options is refilled in place; the model keeps its own copy until update finds a
		// difference.
		options.clear();
		if (vals != null) {
			options.addAll(vals);
		}
		update();
	}

	private void update() {
		//We have to fixup the options list so that the current value is present.
		if (ensureOptionPresent && !isEditable() && value != null && !options.contains(value)) {
			// Non-editable only, since an editable box shows the value in its editor. For value a
			// with options [b, c] this gives [a, b, c]. The inserted value stays until the next
			// setOptions.
			options.add(0, value);
		}

		// Runs after the value insertion so null ends up first, e.g. [null, a, b, c].
		if (forceNullOption && !options.contains(null)) {
			options.add(0, null);
		}
		// A new model is built only when the list differs from the current model's copy.
		if (getModel() == null || !options.equals(getComboModel().getOptions())) {
			setModel(new ComboModel(options));
		}
		// Blanked when disabled with blankOnDisable, even if value is set.
		if (value == null || (blankOnDisable && !isEnabled())) {
			setSelectedItem(null);
		} else {
			setSelectedItem(value instanceof Number ? Utils.filterNumberForDisplay((Number) value, 1) : value);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}

	@Override
	public LayoutInfo[] getLayoutInfoArr() {
		// Only a positive width yields a layout constraint; NO_WIDTH, zero or a negative width
		// give null.
		if (maxWidth != NO_WIDTH && maxWidth > 0) {
			return Utils.layout(Attr.WIDTH, new ConstantConstraint(maxWidth));
		} else {
			return null;
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension rc = super.getPreferredSize();
		// Caps but never grows the width: maxWidth 120 with preferred 200 gives 120, and with
		// preferred 80 gives 80.
		if (maxWidth != NO_WIDTH) {
			rc.width = Math.min(maxWidth, rc.width);
		}
		return rc;
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension rc = super.getMaximumSize();
		// The maximum width is set exactly to maxWidth, even above the inherited maximum.
		if (maxWidth != NO_WIDTH) {
			rc.width = maxWidth;
		}
		return rc;
	}

	/** Enables or disables the combo box alone, without the value handling of setEnabled */
	public void _superSetEnabled(boolean b) {
		super.setEnabled(b);
	}

	@Override
	public void setEnabled(boolean b) {
		// True only when the state actually changes, so repeated calls with the same flag leave
		// the value alone.
		boolean changedState = isEnabled() ^ b;
		super.setEnabled(b);
		if (changedState) {
			// Disabling with blankOnDisable clears value, so re-enabling restores it from the
			// inspector action, which must then be set.
			if (b) {
				//Restore the value.
				setValue(getInspectorAction().getCurrentValue());
			} else {
				if (blankOnDisable) {
					setValue(null);
				}
			}
		}
	}

	/**
	 * Model that supports the editable combo box. Selected items are passed through the value converter, if one is set, to turn them into the widget's value type.
	 * 
	 */
	public class ComboModel extends AbstractListModel implements ComboBoxModel {

		/**
		 * Construct the model with the given initial values
		 * 
		 * @param values initial values to display
		 */
		public ComboModel(List<T> values) {
			// Copied so later edits to the widget's options list cannot change this model behind
			// update's comparison.
			this.options = new ArrayList<T>(values);
		}

		public T getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(Object val) {
			selectedItem = convert(val);
			// Indices of -1 and -1 signal a selection change rather than a change in the list
			// contents.
			fireContentsChanged(this, -1, -1);
		}

		public int getSize() {
			return options.size();
		}

		public T getElementAt(int index) {
			return options.get(index);
		}

		public Collection<T> getOptions() {
			return options;
		}

		/**
		 * Uses the value converter, if set, to convert values.
		 * 
		 * @param val the item to convert to the correct value.
		 * @return the converted value
		 */
		protected T convert(Object val) {
			// Every selection passes through here, including null and values already of type T, so
			// the converter must accept all of them.
			if (converter != null) {
				return converter.convert(val);
			} else {
				return (T) val;
			}
		}

		private List<T> options;
		T selectedItem;
	}

	private ValueConverter<T> converter;
	private T value;
	private int maxWidth = NO_WIDTH;
	protected boolean blankOnDisable = true;
	protected boolean forceNullOption = false;
	protected boolean ensureOptionPresent = false;

	public boolean isBlankOnDisable() {
		return blankOnDisable;
	}

	public void setBlankOnDisable(boolean blankOnDisable) {
		this.blankOnDisable = blankOnDisable;
		// Asks the action to push its state again so the blanking rule is reapplied.
		if (getInspectorAction() != null) {
			getInspectorAction().update();
		}
	}

	public boolean isForceNullOption() {
		return forceNullOption;
	}

	public void setForceNullOption(boolean forceNullOption) {
		this.forceNullOption = forceNullOption;
		if (getInspectorAction() != null) {
			// Rebuilding from the action's options both adds and removes the null entry.
			setOptions(getInspectorAction().getCurrentOptions());
		}
	}

	public boolean isEnsureOptionPresent() {
		return ensureOptionPresent;
	}

	public void setEnsureOptionPresent(boolean ensureOptionPresent) {
		this.ensureOptionPresent = ensureOptionPresent;
		if (getInspectorAction() != null) {
			// Rebuilding from the action's options adds or drops the inserted current value.
			setOptions(getInspectorAction().getCurrentOptions());
		}
	}
}
