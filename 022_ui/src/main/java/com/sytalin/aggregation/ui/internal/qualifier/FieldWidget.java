/*
 * Builds the editor for the right-hand value of a comparator qualifier term and passes each
 * committed value to a Callback as an XExpression. When the comparator has no argument type, a
 * combo box offers these entries: a manual-entry row (null), separators, a date-picker entry for
 * date types, a loading placeholder, and peer fields of the same type. The field's enumerable
 * values arrive later through callBack, which swaps the placeholder for them on the event thread.
 * Otherwise a plain text field commits its text as a value expression on Enter or focus loss.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XExpression;
import com.sytalin.ui.iapi.widgets.BusyIcon;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FieldWidget extends JPanel implements IAggregationField.ValuesCallback {
	
	public static interface Callback {
		public void callBack(XExpression expression);
	}
	
	/**
	 * enumerate is true only when the comparator's argument type is null; that builds the combo
	 * box, otherwise the free text field.
	 */
	public static FieldWidget create(XComparatorQualifierTerm term, XExpression value, Callback callback) {
		return new FieldWidget(term.getLHSExpression(), value, callback, (term.getComparator().getArgType() == null));
	}
	
	/**
	 * Gives the item to preselect in the combo box: the field of a field expression, the raw value
	 * of a value expression, or null, which selects the manual-entry row.
	 */
	private static Object getValue(XExpression expression) {
		if (expression instanceof XExpression.Field) {
			return ((XExpression.Field)expression).getField();
		} else if (expression instanceof XExpression.Value) {
			return ((XExpression.Value)expression).getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Converts a combo box entry into an expression. Null gives the type's default value, and a
	 * field gives a field expression. Date text or Sytalin date numbers become java.sql.Date or
	 * Timestamp, and numeric text is parsed.
	 */
	private XExpression getExpression(Object obj, DataType type) {
		if (obj == null) {
			return XExpression.Default.getDefaultValue(type);
		} else if (obj instanceof IAggregationField) {
			return XExpression.Field.cFactory.create((IAggregationField)obj);
		} else {
			if (type.isDate() && ((obj instanceof String) || (obj instanceof Double))) {
				long millis;
				if (obj instanceof Double) {
					millis = SubxDateTime.convertSytalinDateToMillis((Double)obj);
				} else {
					InputParser.NumberFormatPair pair = dateParser.parseDateTime(obj.toString());
					if (pair == null)
						return XExpression.Value.cFactory.create((Object)null); // parse failure
					
					millis = SubxDateTime.convertSytalinDateToMillis(pair.number);
				}
				
				// A date type other than Date or DateTime falls through the switch and keeps obj
				// as the original String or Double.
				switch (type) {
				case Date:
					obj = new java.sql.Date(millis);
					break;
				case DateTime:
					obj = new Timestamp(millis);
					break;
				}
			} else if (obj instanceof String) {
				try {
					switch (type) {
					case Double:
						obj = Double.valueOf((String)obj).doubleValue();
						break;
					case Integer:
						obj = Integer.valueOf((String)obj).intValue();
						break;
					}
				} catch (NumberFormatException exc) {
					obj = null;
				}
			}
			
			return XExpression.Value.cFactory.create(obj);
		}
	}

	protected Callback callback;
	protected JComboBox box;
	protected DataType type;
	/**
	 * Last list handed to callBack; read later by SwingUpdater and by the autocomplete key
	 * listener.
	 */
	protected java.util.List<?> values;
	/**
	 * Used only by getExpression to turn typed date text into a Sytalin date number.
	 */
	protected DateFormatParser dateParser;
	
	public FieldWidget(final XExpression.Field expression, final XExpression value, final Callback callback, boolean enumerate) {
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
		this.callback = callback;
		
		IAggregationField field = expression.getField();
		
		type = expression.getType();
		dateParser = new DateFormatParser();
		
		setBackground(Color.WHITE);
		
		final JComponent comp;
		
		// Positions in these models matter: the placeholder sits at index 4 for date types and 2
		// otherwise, which SwingUpdater relies on.
		if (enumerate) {
			ComboBoxModel model;
			
			if (type.isDate())
				model = new DefaultComboBoxModel(
						new Object[] { 
							null,
							new JSeparator(),
							new DatePickerEntry(),
							new JSeparator(),
							new PlaceHolder(Printf.format(Messages.getString("FieldWidget_LoadingValuesBusyMarkerTooltip"), new Object[]{field.getLabel()})),
							new JSeparator(),
						});
			else
				model = new DefaultComboBoxModel(
						new Object[] { 
							null,
							new JSeparator(),
							new PlaceHolder(Printf.format(Messages.getString("FieldWidget_LoadingValuesBusyMarkerTooltip"), new Object[]{field.getLabel()})),
							new JSeparator(),
						});
				
			// box is assigned here, before the action's instance initializer reads it.
			comp = box = new DateFieldComboBox(model);

			// Peer fields go after the trailing separator, so values inserted later at the
			// placeholder's index land above them.
			for (IAggregationField peer : field.getTable().getAvailableFields()) {
				if (peer.getType() == expression.getType())
					box.addItem(peer);
			}
			
			box.setRenderer(new Renderer());
			// Only a literal value can be typed over; a selected field is shown read-only.
			box.setEditable(value instanceof XExpression.Value);
			box.setSelectedItem(getValue(value));
			
			// The action is set after the initial selection, so no callback fires for it, and
			// reset starts as that initial item.
			box.setAction(new AbstractAction() {
				private Object reset;
			
				{
					reset = box.getSelectedItem();
				}
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Object selected = box.getSelectedItem();
					// Separators, the placeholder and other Component entries cannot be chosen;
					// picking one restores the last accepted item.
					if (selected instanceof Component) {
						box.setSelectedItem(reset);
					} else {
						callback.callBack(getExpression(box.getSelectedItem(), type));
						reset = selected;
					}
					
					// Editability follows the accepted item: a field makes the box read-only, a
					// literal or null keeps it editable.
					box.setEditable(!(reset instanceof IAggregationField));
					
					if (box.isEditable()) {
						// Deferred so the text is selected after the combo box has finished
						// updating its editor.
						SwingUtilities.invokeLater(new Runnable() { public void run() {
							box.getEditor().selectAll();
						}});
					}
				}
			});
	
			// Values are requested only when the expression's type matches the field's own type;
			// otherwise callBack(null) removes the placeholder and its separator at once.
			if (expression.getType() == field.getType()) {
				field.getEnumerableValues(this); // Will be set up asynchronously
			} else {
				callBack(null); // not enumerable, clear 'loading'
			}
		} else {
			final EditorField tfield = new EditorField();
			tfield.reset(value.getUnquotedStringRepresentation());
			tfield.setAction(new AbstractAction() {
				XExpression xpress = value;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// On cancel nothing is reported and the text goes back to the last committed
					// expression, which xpress tracks; committed text is wrapped as-is, without
					// the parsing in getExpression.
					if (!tfield.isCancel()) {
						xpress = XExpression.Value.cFactory.create(tfield.getText());
						callback.callBack(xpress);
					}
					
					tfield.reset(xpress.getUnquotedStringRepresentation());
				}
			});
			comp = tfield;
		}
		
		comp.setDropTarget(null);
		add(comp);
		Dimension d = comp.getPreferredSize();
		// Width is at least 20 pixels, and the preferred size is fixed from the initial content.
		d.width = Math.max(20, d.width);
		comp.setMinimumSize(d);
		comp.setPreferredSize(d);
		comp.setBorder(null);
	}
	
	@Override
	public void callBack(java.util.List<?> values) {
		this.values = values;
		
		if (SwingUtilities.isEventDispatchThread())
			new SwingUpdater().run();
		else {
			try {
				SwingUtilities.invokeLater(new SwingUpdater());
			} catch (Exception exc) {
				throw new RuntimeException(exc);
			}
		}
	}
	
	private final class DateFieldComboBox
	extends JComboBox
	implements IEditor 
	{
		/**
		 * Editor text formats; a Timestamp at exactly midnight is shown in the date-only form, any
		 * other time with milliseconds.
		 */
		private DateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
		private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		private DateFieldComboBox(ComboBoxModel model){
			super(model);
			
			// Gaining focus clears the cancel flag so the next stopEditing fires again.
			addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent e) {
					canceled = false;
				}
				
			});
		}

		@Override
		public void setSelectedItem(Object selection) {
			// The picker entry never becomes the selection itself. The picker opens seeded with
			// the current date as a Sytalin date, or 0 when no date is selected.
			if (selection instanceof DatePickerEntry) {
				final double currentValue;
				if (getSelectedItem() instanceof java.util.Date) 
					currentValue = SubxDateTime.convertMillisToSytalinDate(((java.util.Date)getSelectedItem()).getTime());
				else 
					currentValue = 0;

				// The picker opens later on the event thread; on OK the chosen Sytalin date
				// becomes java.sql.Date for Date types and Timestamp otherwise.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					DialogState state = DateTimeWidget.showDatePicker(box, currentValue, null);
					if (state.result == ReturnState.State.OK) {
						long millis = SubxDateTime.convertSytalinDateToMillis((Double)state.value);
						java.util.Date newDate;
						if (type == DataType.Date)
							newDate = new java.sql.Date(millis);
						else
							newDate= new Timestamp(millis);
						
						setEditable(true);
						// Calls the JComboBox method directly so this override is not re-entered;
						// that method fires the box action, which reports the new date.
						DateFieldComboBox.super.setSelectedItem(newDate);
					}
				}});
			} else {
				super.setSelectedItem(selection);
			}
		}

		@Override
		public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
			canceled = false;
			
			// Dates are turned into text before reaching the editor, since the editor shows the
			// item's text.
			if (anItem instanceof java.util.Date) {
				java.util.Date date = (java.util.Date)anItem;
				if (date instanceof Timestamp) {
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					if (c.get(Calendar.HOUR_OF_DAY) == 0 && 
							c.get(Calendar.MINUTE) == 0 &&
							c.get(Calendar.SECOND) == 0 &&
							c.get(Calendar.MILLISECOND) == 0)
						anItem = dateOnlyFormat.format(date);
					else
						anItem = dateTimeFormat.format(date);
				} else 
					anItem = dateOnlyFormat.format(date);
			} 	
			super.configureEditor(anEditor, anItem);
		}

		/**
		 * Set by cancelEditing and after every stopEditing, so stopEditing fires the action at
		 * most once until focus returns or the editor is reconfigured.
		 */
		boolean canceled = false;
		
		public void cancelEditing() {
			canceled = true;
		}

		public void stopEditing() {
			if (!canceled)
				fireActionEvent();

			canceled = true;
		}
	}

	protected class DatePickerEntry extends JLabel {
		public DatePickerEntry() {
			super(Messages.getString("FieldWidget_ChooseDateLabel"));
			setOpaque(true);
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}
	}

	private class EditorField 
		extends JTextField 
		implements IEditor  
	{
		boolean cancel = false;
		
		private EditorField() {
			// Losing focus commits the text just as Enter does.
			addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					postActionEvent();
				}
			});
		}
		
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// Preferred width is clamped to the range 50 to 500 pixels, e.g. 620 becomes 500.
			d.width = Math.max(50, d.width);
			d.width = Math.min(500, d.width);
			return d;
		}
		
		public void cancelEditing() {
			cancel = true;
			postActionEvent();
		}

		public void stopEditing() {
			cancel = false;
			postActionEvent();
		}

		/**
		 * Shows the given text and clears any pending cancel, ready for the next edit.
		 */
		public void reset(String value) {
			setText(value);
			cancel = false;
		}

		public boolean isCancel() {
			return cancel;
		}
	}
	
	/**
	 * Busy icon with a label, shown as a combo entry while values load.
	 */
	protected static class PlaceHolder 
		extends JPanel
	{
		public PlaceHolder(String text) {
			setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
			setBackground(Color.WHITE);
			BusyIcon busy = new BusyIcon(Color.LIGHT_GRAY);
			add(busy);
			add(new JLabel(text));
		}
	}
	
	protected class Renderer extends JLabel implements ListCellRenderer {
		public Renderer() {
			setOpaque(true);
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Component entries such as separators and the placeholder draw themselves; null draws
			// as the manual-edit label.
			if (value instanceof Component)
				return (Component)value;
			
			if (value instanceof IAggregationField) {
				value = ((IAggregationField)value).getLabel();
			} else if (value == null) {
				value = Messages.getString("FieldWidget_EditManuallyLabel");
			}
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			setFont(list.getFont());
			setText(value.toString());
	
			return this;
		}
	}

	private class SwingUpdater implements Runnable {
		public void run() {
			// Replace the loading placeholder with the values, or drop it and its separator when there are none
			int index = type.isDate() ? 4 : 2;
			box.removeItemAt(index);
	
			if ((values == null) || (values.size() == 0))
				box.removeItemAt(index);
			else {
				for (Object val : values)
					box.insertItemAt(val, index++);
				
				// Autocomplete is attached only when there are values to complete from.
				box.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						// Only printable ASCII keys complete, so Backspace, arrows and other
						// control keys leave the text alone.
						if ((e.getKeyChar() < ' ') || (e.getKeyChar() > '~'))
							return;
						
						final JTextField editor = (JTextField)box.getEditor().getEditorComponent();
						final String prefix = editor.getText();
						// Candidates are values whose text starts with the typed prefix; if the
						// first entry is "Berlin" after typing "Ber", the text becomes "Berlin"
						// with "lin" selected.
						final java.util.List<String> possibilities = CollectionUtilities.convertToList(values, new Converter<Object, String>() {

							public String convert(Object value) {
								if ((value != null) && (value.toString().startsWith(prefix)))
									return value.toString();
								else
									return null;
							}
						});
						
						if (!possibilities.isEmpty()) {
							// Deferred so it runs after the key has finished changing the editor.
							SwingUtilities.invokeLater(new Runnable() { public void run() {
								editor.setText(possibilities.get(0));
								editor.select(prefix.length(), possibilities.get(0).length());
							}});
						}
					}
				});
			}
		}
	}
}
