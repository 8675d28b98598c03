package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * This pane allows users to set delimiters and other parsing options for a text data file.
 *
 */
public class TW2_DelimiterPane extends TextWizletPane {

/**
 * Indexes into cDelimiters. They are also the flags carried by each DelimiterAction.
 */
private static final int cSemicolon = 0;
	private static final int cComma = 1;
	private static final int cTab = 2;
	private static final int cSpace = 3;
	private static final int cOther = 4;

	/**
	 * The order must match the index constants. The cOther slot is never added by its checkbox; it
	 * only keeps index 4 valid and marks that character as built-in.
	 */
	protected static final char[] cDelimiters = new char[] {
		';',
		',',
		'\t',
		' ',
		(char)0xffff
	};
	
	/**
	 * A value of 0 means no qualifier and is shown to the user as "none".
	 */
	public static final char[] cFieldQualifiers = {
		0,
		'\'',
		'"'
		
	};
	
	/**
	 * Keeps Other checked while no custom delimiter is stored yet.
	 */
	boolean isOtherDelimiterOn;
	TextField<String> otherDelimiterField;
	AbstractTableModel previewModel;
	JTable previewTable;
		
	public TW2_DelimiterPane() {
		setNextPane(new TW3_DataTypePane());
		
		MigLayout layout = new MigLayout("","[]5[grow,align left]","[fill]5[fill][fill][]2[fill]");
		setLayout(layout);
		
		String helpMessage = Messages.getString("TW2_DelimiterPane0");
		JTextArea helpArea = this.getHelpArea(helpMessage);
		add(helpArea,"spanx 2, wrap, growx, pushx, growy 25");
		
		JPanel delimiterPanel = new JPanel(new MigLayout(""));
		
		CheckBox semicolonCheckbox = createDelimiterCheckbox(Messages.getString("TW2_DelimiterPane3"), cSemicolon);
		CheckBox commaCheckbox = createDelimiterCheckbox(Messages.getString("TW2_DelimiterPane4"), cComma);
		CheckBox spaceCheckbox = createDelimiterCheckbox(Messages.getString("TW2_DelimiterPane5"), cSpace);
		CheckBox tabCheckbox = createDelimiterCheckbox(Messages.getString("TW2_DelimiterPane6"), cTab);
		CheckBox otherCheckbox = createDelimiterCheckbox(Messages.getString("TW2_DelimiterPane7"), cOther);

		delimiterPanel.add(new LabelLine(Messages.getString("TW2_DelimiterPane8")),"spanx 4, wmin 180,pushx, growx, wrap");
		delimiterPanel.add(commaCheckbox, "");
		delimiterPanel.add(tabCheckbox,"");
		delimiterPanel.add(otherCheckbox,"");
		
		AbstractWidgetAction<String> otherDelimiterAction = new SimpleWidgetAction("SetOtherDelimiter",this);
		this.addAction(otherDelimiterAction);
		otherDelimiterField = new TextField<String>(otherDelimiterAction,true);

		delimiterPanel.add(otherDelimiterField, "w 20,wrap");
		
		delimiterPanel.add(semicolonCheckbox,"");
		delimiterPanel.add(spaceCheckbox,"");
		
		
		add(delimiterPanel,"");
		
		JPanel optionsPanel = new JPanel(new MigLayout());
		
		optionsPanel.add(new LabelLine(Messages.getString("TW2_DelimiterPane17")),"spanx 2, wmin 180,pushx, growx, wrap");
		
		optionsPanel.add(new CheckBox(new SimpleWidgetAction(Messages.getString("TW2_DelimiterPane21"),"SetCoalesceConsecutiveDelimiters",this)), "spanx 2,wrap");
		
		optionsPanel.add(new Label(Messages.getString("TW2_DelimiterPane19")),"");
		
		AbstractWidgetAction<String> setFieldQualifierAction = new SimpleWidgetAction("SetFieldQualifier",this);
		this.addAction(setFieldQualifierAction);
		ComboBox<String> fieldQualifierCombo = new ComboBox<String>(setFieldQualifierAction);
		
		optionsPanel.add(fieldQualifierCombo,"");
		add(optionsPanel,"wrap");
		
		
		
		JPanel skipsPanel = new JPanel(new MigLayout("","[]4[][fill][]4[]"));
		skipsPanel.add(new LabelLine(Messages.getString("TW2_DelimiterPane26")),"spanx 5, wmin 180, pushx, growx, wrap");
		
		skipsPanel.add(new Label(Messages.getString("TW2_DelimiterPane28")),"");
		
		SimpleWidgetAction<Integer> action = new SimpleWidgetAction("SetSkipRows",this);
		this.addAction(action);
		skipsPanel.add(new ComboBox(action),"");
		skipsPanel.add(new JPanel(),"pushx, growx");
		skipsPanel.add(new Label(Messages.getString("TW2_DelimiterPane32")),"");
		
		
		action = new SimpleWidgetAction("SetSkipColumns",this);
		this.addAction(action);
		skipsPanel.add(new ComboBox(action),"wrap");
		
		add(skipsPanel,"");
		
		JPanel encodingPanel = new JPanel(new MigLayout());
		
		encodingPanel.add(new LabelLine(Messages.getString("TW2_DelimiterPane_FileEncodingSectionLabel")),"spanx 2, wmin 180, growx, pushx, wrap");
		
		encodingPanel.add(new Label(Messages.getString("TW2_DelimiterPane_FileEncodingFieldLabel")),"");
		
		SimpleWidgetAction<Charset> encodingAction = new SimpleWidgetAction("SetEncoding",this);
		this.addAction(encodingAction);
		encodingPanel.add(new ComboBox(encodingAction),"wrap");
		
		add(encodingPanel,"wrap");
		
		previewModel = new Raw2DDataTableModel(this);
		
		previewTable = new JTable();
		
		previewTable.setModel(previewModel);
		
		// No header and no selection, so the table serves only as a read-only preview.
		previewTable.setTableHeader(null);
		previewTable.setShowHorizontalLines(false);
		previewTable.setRowSelectionAllowed(false);
		previewTable.setColumnSelectionAllowed(false);
		previewTable.setCellSelectionEnabled(false);
		// Columns keep their own widths, and the scroll pane scrolls horizontally instead of
		// squeezing them.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		previewTable.setBackground(Color.white);
		
		previewTable.setName("PreviewTable");

		
		JScrollPane scroller = new JScrollPane(previewTable);
		scroller.setPreferredSize(new Dimension(300,100));

		add(new Label(Messages.getString("TW2_DelimiterPane38")), "wrap");
		add(scroller,"spanx 2,growx 100, growy 100, pushx, pushy");
	}

	public void actionDoSetCoalesceConsecutiveDelimiters(IWidget<Boolean> widget) {
		getSource().setCoalesceConsecutiveDelimiters(widget.getValue());
	}

	public void actionUpdateSetCoalesceConsecutiveDelimiters(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(getSource().getCoalesceConsecutiveDelimiters());
	}
	
	public void actionDoSetSkipRows(IWidget<Integer> widget) {
		// Unboxing means a null widget value throws NullPointerException.
		int value = widget.getValue();
		getSource().setSkipRows(value);
	}
	
	public void actionUpdateSetSkipRows(SimpleWidgetAction<Integer> action) {
		action.setCurrentValue(getSource().getSkipRows());
	}
	
	/**
	 * Both skip combos offer 0 to 10.
	 */
	private static final List<Integer> sSkipNumbers = Arrays.asList(
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10
	);
	
	public Collection<Integer> actionGetOptionsSetSkipRows() {
		return sSkipNumbers;
	}

	public void actionDoSetEncoding(IWidget<Charset> widget) {
		Charset value = widget.getValue();
		getSource().setCharset(value);
	}
	
	public void actionUpdateSetEncoding(SimpleWidgetAction<Charset> action) {
		// Encoding can only be chosen once a file is set; otherwise it is cleared and disabled.
		if (getSource().getFile() != null) {
			action.setCurrentValue(getSource().getCharset());
			action.setEnabled(true);
		}
		else {
			action.setCurrentValue(null);
			action.setEnabled(false);
		}
	}

	private static List<Charset> cCharsets = Arrays.asList(
		Charset.forName("US-ASCII"),
		Charset.forName("UTF-8"),
		Charset.forName("UTF-16"),
		Charset.forName("UTF-32")		
	);
	
	public Collection<Charset> actionGetOptionsSetEncoding(){
		return cCharsets;
	}
	
	public void actionDoSetSkipColumns(IWidget<Integer> widget) {
		int value = widget.getValue();
		getSource().setSkipColumns(value);
	}
	
	public void actionUpdateSetSkipColumns(SimpleWidgetAction<Integer> action) {
		action.setCurrentValue(getSource().getSkipColumns());
	}
	
	public Collection<Integer> actionGetOptionsSetSkipColumns() {
		return sSkipNumbers;
	}
	
	public void actionDoSetFieldQualifier(IWidget<String> widget) {
		String value = widget.getValue();
		char c;
		// "none" maps back to 0. Any other choice uses its first character.
		if (value.equals("none")) {
			c = 0;
		}
		else {
			c = value.charAt(0);
		}
		getSource().setFieldQualifier(c);
	}

	List<String> fieldQualifiers = null; 
	
	public Collection<String> actionGetOptionsSetFieldQualifier() {
		// Built once and cached. The order follows cFieldQualifiers, with 0 shown as "none".
		if (fieldQualifiers == null) {
			char[] qualifiers = cFieldQualifiers;
			fieldQualifiers = CollectionUtilities.createArrayList();
			for (char qualifier : qualifiers) {
				if (qualifier == 0) {
					fieldQualifiers.add("none");
				}
				else {
					fieldQualifiers.add(qualifier+"");
				}
			}
		}
		return fieldQualifiers;
	}
	
	public void actionUpdateSetFieldQualifier(SimpleWidgetAction<String> action) {
		char c = getSource().getFieldQualifier();
		if (c == 0) {
			action.setCurrentValue("none");
		}
		else {
			action.setCurrentValue(c+"");
		}
	}
	
	public void actionDoSetOtherDelimiter(IWidget<String> widget) {
		String value = widget.getValue();
		// Only one custom delimiter is kept: the previous one is removed before the new one is
		// added.
		char c = getOtherDelimiter();
		if (c != 0) {
			removeDelimiter(c);
		}
		// Only the last typed character counts, e.g. "ab" stores 'b'. An empty field just clears
		// the custom delimiter.
		if (value.length() > 0) {
			addDelimiter(value.charAt(value.length()-1));
		}
	}
	
	public void actionUpdateSetOtherDelimiter(SimpleWidgetAction<String> action) {
		char c = getOtherDelimiter();
		// The field is editable while Other is checked or a custom delimiter already exists.
		if (c != 0 || isOtherDelimiterOn) {
			action.setEnabled(true);
			if (c != 0) {
				action.setCurrentValue(String.valueOf(c));
			}
			else {
				action.setCurrentValue("");
			}
		}
		else {
			action.setEnabled(false);
			action.setCurrentValue("");
		}
	}
		
	
	/**
	 * Each checkbox gets its own action registered with the pane, so pane updates refresh its
	 * checked state.
	 */
	private CheckBox createDelimiterCheckbox(String name, int delimiterFlag) {
		DelimiterAction action = new DelimiterAction(this,name,delimiterFlag);
		addAction(action);
		return new CheckBox(action);
	}
	
	
	private class DelimiterAction extends AbstractWidgetAction<Boolean> {
		
		int delimiterFlag;
		
		DelimiterAction(IUpdatable updatable, String name, int flag) {
			super(updatable);
			setName(name);
			delimiterFlag = flag;
		}
		

		public void performAction(IWidget<Boolean> widget) {
			
			// Checking Other only focuses the field; the delimiter is added once text is typed.
			// Unchecking removes the stored custom delimiter.
			if (delimiterFlag == cOther) {
				isOtherDelimiterOn = widget.getValue();
				if (isOtherDelimiterOn) {
					otherDelimiterField.grabFocus();
				}
				else {
					char c = getOtherDelimiter();
					if (c != 0) {
						removeDelimiter(c);
					}
				}
			}
			else {
				if (ObjectUtilities.getBooleanValue(widget.getValue())) {
					addDelimiter(cDelimiters[delimiterFlag]);
				}
				else {
					removeDelimiter(cDelimiters[delimiterFlag]);
				}
			}
			
		}

		protected void updateAction() {
			if (delimiterFlag == cOther) {
				// Other shows as checked while its flag is set or any delimiter outside
				// cDelimiters is present.
				setCurrentValue(isOtherDelimiterOn || getOtherDelimiter() != 0);
			}
			else {
				setCurrentValue(hasDelimiter(cDelimiters[delimiterFlag]));
			}
		}
		
	}
	
	
	@Override
	public boolean canAdvance() {
		
		try {
			// Advancing needs at least one delimiter and a preview with at least one row and one
			// column. A read failure counts as not ready.
			if (getSource().getDelimiters().length() > 0 && getSource().hasPreviewData() && getSource().getPreviewData().getRowCount() > 0 && getSource().getPreviewData().getColumnCount() > 0 ) {
				return true;
			}
			else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
	
	
	protected boolean hasDelimiter(char delimiter) {
		if (getSource().getDelimiters().indexOf(delimiter) >= 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	protected void addDelimiter(char delimiter) {
		String delimiters = getSource().getDelimiters();
		// An already present delimiter is not appended again, so this method never adds
		// duplicates.
		if (delimiters.indexOf(delimiter) < 0) {
			delimiters += delimiter;
		}
		getSource().setDelimiters(delimiters);
	}

	protected void removeDelimiter(char delimiter) {
		String delimiters = getSource().getDelimiters();
		// literal replacement, so characters special to regular expressions are handled too
		delimiters = delimiters.replace(String.valueOf(delimiter),"");
		getSource().setDelimiters(delimiters);
	}
	

	/**
	 * Returns -1 for any character not in cDelimiters.
	 */
	protected int delimiterIndex(char c) {
		for (int ct=0;ct<cDelimiters.length;ct++) {
			if (c == cDelimiters[ct]) {
				return ct;
			}
		}
		
		return -1;
	}
	
	/**
	 * The first delimiter that is not built-in counts as the custom one, e.g. ",|" gives '|'.
	 * Returns 0 when there is none.
	 */
	protected char getOtherDelimiter() {
		String delimiters = getSource().getDelimiters();
		int end = delimiters.length();
		for (int ct=0;ct<end;ct++) {
			char c = delimiters.charAt(ct);
			if (delimiterIndex(c)<0) {
				return c;
			}
		}
		
		return 0;
	}

	@Override
	protected void _update() {
		super._update();
		// The preview structure is refreshed only once the source has preview data.
		if (getSource().hasPreviewData()) {		
			previewModel.fireTableStructureChanged();
		}
	}

}
