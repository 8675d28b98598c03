/*
 * Edits a date field quantizer's output pattern as a row of date-field dropdowns with separator
 * dropdowns between them, plus a sort choice. createComponent loads the sort, fields and
 * separators from the aggregator being edited. The add, remove and dropdown handlers change those
 * lists and then call rebuild or update. rebuild recreates the dropdown row, and update repaints
 * the selection and refreshes a preview built from fixed sample values. getAggregator turns the
 * lists back into a numbered-placeholder pattern on a copy of the aggregator, and the code expects
 * separator i to sit between field i and field i+1.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.DateTimeField;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IDateFieldQuantizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.aggregation.ui.internal.qualifier.DropdownLabel;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.data.core.api.Sort;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class DateFieldQuantizerSetupPanel extends
		AbstractAggregatorSetupPanel<IDateFieldQuantizer> {

	/**
	 * Choices offered in every separator dropdown; the first one, a space, is what a newly added
	 * field is joined with.
	 */
	private static String[] sSeparators = { " ", ", ", "-", "/", ":", "." };

	/**
	 * Holds one entry fewer than fields, because rebuild, updateDisplayLabel and createFormat all
	 * read separators.get(ct-1) for each field after the first.
	 */
	List<String> separators = CollectionUtilities.createArrayList();
	List<DateTimeField> fields = CollectionUtilities.createArrayList();
	/**
	 * Index into fields of the highlighted field dropdown, or -1 when none is selected, which
	 * disables the Remove action.
	 */
	int selectedFieldIndex = -1;

	Sort sort;
	JPanel comboRowPanel;
	JTextArea previewText;
	/**
	 * Kept so that FieldSource can ask the aggregator which date fields are available for this
	 * field.
	 */
	IAggregationField field;

	
	private Border baseBorder = new EmptyBorder( 1, 3, 1, 3 );
	private Border selectedBorder = new CompoundBorder( new LineBorder(Color.blue, 1), baseBorder );
	/**
	 * The 1-pixel empty inset matches the 1-pixel line of selectedBorder, so toggling selection
	 * does not change a dropdown's size or shift the row.
	 */
	private Border unselectedBorder = new CompoundBorder( new EmptyBorder(1,1,1,1), baseBorder );
	
	
	@Override
	public void setup(IAggregationField field, Object aggregator) {
		super.setup(field, aggregator);
		this.field = field;
	}

	protected JPanel createComponent() {
		JPanel retValue = new JPanel(new MigLayout(MigLayoutConstants
				.extendZeroInsetConstraints("insets 0, wrap 1")));

		JTextArea ta = UIUtilities.createNonInteractiveTextArea(retValue,
				Messages.getString("DateFieldQuantizerSetupPanel_Instructions")); //$NON-NLS-1$
		ta.setSize(300, 10000);
		retValue.add(ta, "growx");

		previewText = UIUtilities.createNonInteractiveTextArea();
		previewText.setBackground(Color.WHITE);
		
		// The fixed height taken from a JTextField's preferred height (the "!" suffix) keeps the
		// preview one text line tall, with vertical scrolling only when it overflows.
		retValue.add(new JScrollPane( previewText,
				 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),  
				 Printf.format("growx, height {0}!", //$NON-NLS-1$
				 			   (new JTextField()).getPreferredSize().height ));

		comboRowPanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		comboRowPanel.setBackground(Color.white);
		// The horizontal scrollbar is always shown so that a long row of fields can be scrolled
		// sideways instead of widening the panel.
		JScrollPane formatSetupScroller = new JScrollPane( comboRowPanel, 
				 ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		retValue.add(formatSetupScroller, "growx"); //$NON-NLS-1$

		JPanel buttonsPanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		// The action name "AddField" matches the actionDoAddField and actionUpdateAddField
		// handlers on this panel, and likewise "RemoveField" and "SetSort" below.
		SimpleWidgetAction<Void> addA = new SimpleWidgetAction<Void>(
				Messages.getString("DateFieldQuantizerSetupPanel_AddButton"), "AddField", this); //$NON-NLS-1$ //$NON-NLS-2$
		addUpdatable(addA);
		Button<Void> bAdd = new Button<Void>(addA);
		buttonsPanel.add(bAdd);

		SimpleWidgetAction<Void> remA = new SimpleWidgetAction<Void>(
				Messages.getString("DateFieldQuantizerSetupPanel_RemoveButton"), "RemoveField", this); //$NON-NLS-1$ //$NON-NLS-2$
		addUpdatable(remA);
		bAdd = new Button<Void>(remA);
		buttonsPanel.add(bAdd);

		retValue.add(buttonsPanel);

		SimpleWidgetAction<Sort> action = new SimpleWidgetAction<Sort>("SetSort", this); //$NON-NLS-1$
		addUpdatable(action);
		ComboBox<Sort> sB = new ComboBox<Sort>(action);

		retValue.add(new JLabel(
				Messages.getString("DateFieldQuantizerSetupPanel_SortLabel")), "split"); //$NON-NLS-1$ //$NON-NLS-2$
		retValue.add(sB, "pushx"); //$NON-NLS-1$

		// The widgets above must exist before this point, because rebuild fills comboRowPanel and
		// update writes previewText.
		sort = originalAggregator.getSort();
		separators = parse(originalAggregator.getFormat());
		fields = CollectionUtilities.createArrayList(originalAggregator.getFields());

		// An aggregator with no fields still gets one Year field; the parsed separators list stays
		// empty, which keeps it one shorter than fields.
		if (fields.size() == 0)
			fields.add(DateTimeField.Year);

		rebuild();
		update();
		return retValue;
	}

	public void actionUpdateAddField(SimpleWidgetAction<Void> action) {
		action.setEnabled(true);
	}

	public void actionDoAddField(IWidget<Void> widget) {
		// The new field is joined to the last one by a space, which keeps one separator per gap,
		// and it becomes the selected field.
		fields.add(DateTimeField.Year);
		separators.add(sSeparators[0]);
		selectedFieldIndex = fields.size() -1;
		rebuild();
	}

	public void actionUpdateRemoveField(SimpleWidgetAction<Void> action) {
		// At least one field must remain, which is what isValidSetup requires.
		action.setEnabled(selectedFieldIndex > -1 && fields.size() > 1);
	}

	public void actionDoRemoveField(IWidget<Void> widget) {
		// Removes the separator next to the selected field, the one after it for field 0 and
		// otherwise the one before it. For example, with fields Year, Month, Day, separators "-"
		// and "/", and Month selected, "-" is dropped, leaving Year "/" Day with Year selected.
		if( selectedFieldIndex == 0 && fields.size() > 1 )
			separators.remove(0);
		else
			separators.remove( selectedFieldIndex - 1 );
		
		fields.remove( selectedFieldIndex );
		// Removing field 0 leaves the selection at -1.
		selectedFieldIndex--;
		rebuild();
	}

	public void actionDoSetSort(IWidget<Sort> widget) {
		sort = widget.getValue();
		update();
	}

	public void actionUpdateSetSort(SimpleWidgetAction<Sort> action) {
		action.setCurrentValue(sort);
		action.setCurrentOptions(Arrays.asList(Sort.values()));
	}

	/**
	 * Recreates every dropdown from the lists, so the index each FieldSource and SeparatorSource
	 * captured stays equal to its list position after adds and removes.
	 */
	private void rebuild() {
		comboRowPanel.removeAll();
		for( int ct=0; ct<fields.size();ct++ ) {
			if( ct > 0 ) {
				DropdownLabel<String> sCombo = new DropdownLabel<String>(new SeparatorSource(ct-1) );
				sCombo.setBackground(Color.white);
				comboRowPanel.add(sCombo);				
			}
			DropdownLabel<DateTimeField> fCombo = createFieldDropdown(ct);
			fCombo.setOpaque(true);
			fCombo.setBackground(Color.white);
			comboRowPanel.add(fCombo);
		}
		comboRowPanel.revalidate();
		comboRowPanel.repaint();
		update();		
	}
	
	private DropdownLabel<DateTimeField> createFieldDropdown(int index) {
		DropdownLabel<DateTimeField> fCombo = new DropdownLabel<DateTimeField>(new FieldSource(index) );
		// Releasing the mouse on a field dropdown selects that field, so Remove acts on it.
		fCombo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				selectedFieldIndex = index;
				update();
			}
		});
		return fCombo;
	}

	@Override
	public void update() {
		super.update();
		// field dropdowns sit at even positions, separators between them
		for( int ct=0; ct < comboRowPanel.getComponentCount(); ct+=2 ) {
			Component c = comboRowPanel.getComponent(ct);
			if( ct/2 == selectedFieldIndex ) {
				((DropdownLabel<?>)c).setBorder(selectedBorder);
				c.setBackground(ColorUtilities.cSelectedColor);
			}
			else {
				((DropdownLabel<?>)c).setBorder(unselectedBorder);
				c.setBackground(Color.white);
			}
		}
		updateDisplayLabel();
	}
	
	private void updateDisplayLabel() {
		// The names come from the default locale's date symbols, so the preview matches that
		// locale.
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		StringBuilder b = new StringBuilder();
		for( int ct=0; ct<fields.size();ct++ ) {
			if( ct>0 )
				b.append( separators.get(ct-1));
			
			String datePart = ""; //$NON-NLS-1$
			switch(fields.get(ct)) {
			case Year:
				datePart = "2008"; break; //$NON-NLS-1$
			case ShortYear:
				datePart = "08"; break;//$NON-NLS-1$
			case Month:
				datePart = "1"; break;//$NON-NLS-1$
			case Month2d:
				datePart = "01"; break;//$NON-NLS-1$
			case MonthName:
				// Index 11 of getMonths is the twelfth month's name.
				datePart = symbols.getMonths()[11]; break;
			case MonthShortName:
				datePart = symbols.getShortMonths()[11]; break;
			case Week:
				datePart = "46"; break;//$NON-NLS-1$
			case Day:
				datePart = "8"; break;//$NON-NLS-1$
			case Day2d:
				datePart = "08"; break;//$NON-NLS-1$
			case DayOfYear:
				datePart = "322"; break; //$NON-NLS-1$
			case DayOfWeek:
				datePart = "5"; break;//$NON-NLS-1$
			case DayOfWeekName:
				// The weekday arrays are indexed by Calendar day constants, where 5 is
				// Calendar.THURSDAY.
				datePart = symbols.getWeekdays()[5]; break;
			case DayOfWeekShortName:
				datePart = symbols.getShortWeekdays()[5]; break;
			case Hour:
				datePart = "9"; break;//$NON-NLS-1$
			case Hour2d:
				datePart = "09"; break;//$NON-NLS-1$
			case Minute:
				datePart = "59"; break;//$NON-NLS-1$
			case Second:
				datePart = "30"; break;//$NON-NLS-1$
			case Millisecond:
				datePart = "234"; break;//$NON-NLS-1$
			case Microsecond:
				datePart = "234000"; break;//$NON-NLS-1$
			}
			b.append(datePart);
		}
		previewText.setText(b.toString() );
	}
	
	/**
	 * Extracts the literal text between "{...}" placeholders. For example, "{0}-{1}/{2}" yields
	 * "-" and "/", because text is flushed only when a '{' follows non-placeholder text. Text
	 * after the last placeholder is also kept, and text before the first one is added as the
	 * leading entry.
	 */
	private List<String> parse(String format) {
		List<String> list = CollectionUtilities.createArrayList();
		if( format == null ) return list;
		StringBuilder b = new StringBuilder();
		int ct=0, start=ct, end=format.length();
		for( ; ct < end ; ct++ ) {
			char c = format.charAt(ct);
			if( c == '{' ) {
				if( ct != start ) {
					list.add(b.toString());
					b.setLength(0);
					start = ct;
				}
				b.append(c);
			}
			else if( c == '}' ) {
				b.append(c);
				// Discards the placeholder just read, so only separator text is collected, and
				// starts the next segment after the '}'.
				b.setLength(0);
				start = ct+1;
			}
			else
				b.append(c);
		}
		if( b.length() > 0 && b.charAt(0) != '{' )
			list.add(b.toString());
		return list;
	}

	@Override
	public Object getAggregator() {
		// Pattern placeholders are numbered by field position, so {0} refers to fields.get(0).
		return originalAggregator.createCopy(createFormat(), fields, sort);
	}
	
	/**
	 * With fields Year, Month, Day and separators "-" and "/", this builds "{0}-{1}/{2}".
	 */
	private String createFormat() {
		StringBuilder b = new StringBuilder();
		for( int ct=0; ct < fields.size(); ct++ ) {
			if( ct>0 )
				b.append(separators.get(ct-1));
			b.append( '{' ).append( Integer.toString(ct)).append( '}' );
		}
		return b.toString();
	}
	
	public boolean isValidSetup() {
		if( fields.size() > 0 )
			return true;
		return false;
	}

	public static class Factory implements IAggregatorSetupPanel.Factory {

		/**
		 * Only the aggregator's type decides the match; initialDrop is not consulted.
		 */
		public boolean isSetupFor(Object aggregator, boolean initialDrop) {
			return aggregator instanceof IDateFieldQuantizer;
		}

		public IAggregatorSetupPanel create() {
			return new DateFieldQuantizerSetupPanel();
		}

		public String getLabel() {
			return Messages.getString("DateFieldQuantizerSetupPanel_FactoryLabel"); //$NON-NLS-1$
		}

		public Class<? extends IAggregatorSetupPanel> getProducedType() {
			return DateFieldQuantizerSetupPanel.class;
		}

		public boolean created(Object object) {
			// An exact class check, so a subclass instance returns false.
			if (object.getClass() == DateFieldQuantizerSetupPanel.class) {
				return true;
			}
			return false;
		}
	}

	private class FieldSource implements DropdownLabel.DropdownSource<DateTimeField> {

		private int index;

		FieldSource( int index ) {
			this.index = index;
		}
		
		public DateTimeField getValue() {
			return fields.get(index);
		}

		public List<DateTimeField> getValues() {
			return originalAggregator.getAvailableDateFields( field );
		}

		public void setValue(DateTimeField value) {
			fields.set(index, value );
			// Picking a value also selects that field, so Remove then applies to it.
			selectedFieldIndex = index;
			update();
		}
	}
	
	private class SeparatorSource implements DropdownLabel.DropdownSource<String> {

		private int index;
		
		SeparatorSource( int index ) {
			this.index = index;
		}
		
		public String getValue() {
			return separators.get(index);
		}

		public List<String> getValues() {
			return Arrays.asList( sSeparators );
		}

		public void setValue(String value) {
			separators.set(index, value);
			// Editing a separator clears the field selection, which disables Remove until a field
			// is picked again.
			selectedFieldIndex = -1;
			update();
		}		
	}
}
