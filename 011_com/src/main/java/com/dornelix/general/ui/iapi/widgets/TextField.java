/*
 * Single-line text field over values of type T, built on PromptField. Text becomes a value through
 * an optional Format; without a format the text itself is returned as the value. Tab and a
 * permanent loss of focus call fireActionPerformed, which fires the inspector action and then
 * shows the action's current value. Document edits fire the action later on the event thread, but
 * only when keystroke firing is on and the text parses to a non-null value. Enabling the field
 * reloads the action's value, disabling it can clear the text, and a positive width is passed to
 * the layout through Constrained.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.Constrained;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;
import com.dornelix.general.ui.iapi.swing.PromptField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.ParseException;
import java.util.Collection;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TextField<T> extends PromptField
	implements IWidget<T>, DocumentListener, FocusListener, Constrained {

	public TextField() {
		this(null, false);
	}
	public TextField(AbstractInspectorAction<T> action) {
		this(action, false);
	}
	/**
	 * Sets actionEveryKeystroke only by its default of false; the three-argument constructor below
	 * sets it afterwards.
	 */
	public TextField(AbstractInspectorAction<T> action, int columns) {
		super(columns);
		setEditable(true);

		menuAdapter = new TextComponentContextMenuAdapter(this);
		this.addFocusListener(this);
		setAction(action);

	}

	public TextField(AbstractInspectorAction<T> action, int columns, boolean actionEveryKeystroke) {
		this(action, columns);
		this.actionEveryKeystroke = actionEveryKeystroke;
	}

	public TextField(String text) {
		this(null, false);
		setText(text);
	}
	/**
	 * Does the same setup as the columns constructor but uses PromptField's no-argument
	 * constructor.
	 */
	public TextField(AbstractInspectorAction<T> action, boolean actionEveryKeystroke) {
		setEditable(true);

		menuAdapter = new TextComponentContextMenuAdapter(this);
		this.actionEveryKeystroke = actionEveryKeystroke;
		this.addFocusListener(this);
		setAction(action);
	}
	protected boolean actionEveryKeystroke = false;
	protected Format format;
	
	/**
	 * -1 marks that no width is set; getLayoutInfoArr also ignores zero and negative widths.
	 */
	private final int NO_WIDTH = -1;
	private int width = NO_WIDTH;
	
	protected TextComponentContextMenuAdapter menuAdapter;

	protected boolean blankOnDisable = true;
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Converts text to values with the parser and values to text with the formatter; a parser
	 * failing with an exception gives a null value.
	 */
	@SuppressWarnings("unchecked")
	public TextField<T> setParserAndFormatter(final Function<String, T> parser, final Function<T, String> formatter) {
		return setFormat(new Format() {
			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				return toAppendTo.append(formatter.apply((T) obj));
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				try {
					T value = parser.apply(source.substring(pos.getIndex()));
					// Moving the index to the end signals success, because
					// Format.parseObject(String) throws ParseException while the index is still 0.
					pos.setIndex(source.length());
					return value;
				} catch (RuntimeException e) {
					// The index stays where it was, so parseObject(String) throws ParseException
					// and getValue turns it into null.
					pos.setErrorIndex(pos.getIndex());
					return null;
				}
			}
		});
	}

	public TextField<T> setFormat(Format format) {
		this.format = format;
		return this;
	}

	public void setInspectorAction(AbstractInspectorAction<T> action) {
		setAction(action);
	}
	/**
	 * Unlike the other widgets, the action is stored by the superclass's setAction, and
	 * getInspectorAction reads it back from getAction with a cast.
	 */
	public void setAction(Action action) {
		WidgetAdapter.willSetAction(this, action);
		super.setAction(action);
		WidgetAdapter.didSetAction(this, action);
	}

	@Override
	public TextField<T> setPromptText(String text) {
		super.setPromptText(text);
		return this;
	}

	@Override
	public TextField<T> setPromptOnDisabled(boolean b) {
		super.setPromptOnDisabled(b);
		return this;
	}

	@Override
	public TextField<T> setPromptWhileEditing(boolean b) {
		super.setPromptWhileEditing(b);
		return this;
	}

	public void setBlankOnDisable(boolean blankOnDisable) {
		this.blankOnDisable = blankOnDisable;
	}
	public boolean isBlankOnDisable() {
		return this.blankOnDisable;
	}
	
	public void setDocument(Document doc) {
		if (getDocument()!=null) getDocument().removeDocumentListener(this);
		super.setDocument(doc);
		if (getDocument() != null) getDocument().addDocumentListener(this);
	}

	public AbstractInspectorAction<T> getInspectorAction() {
		return (AbstractInspectorAction<T>)getAction();
	}
	protected boolean processKeyBinding(KeyStroke ks,KeyEvent e,int condition,boolean pressed){
		// The key is handled normally first; Tab then also commits the value. Reporting Enter as
		// unhandled lets key bindings further up, such as a dialog's default button, still act on
		// it.
		boolean superProcessed=super.processKeyBinding(ks, e, condition, pressed);
		switch(ks.getKeyCode()){
			case KeyEvent.VK_TAB:
				fireActionPerformed();
				break;
			case KeyEvent.VK_ENTER:
				// ENTER is always reported as not handled
				return false;
		}

		return superProcessed;
	}
	
	/**
	 * With a format, null or empty text gives null without parsing, and a failed parse gives null.
	 * Without one, the raw text is returned, including empty text.
	 */
	public T getValue() {
		Object target = null;
		try {
			if (format != null) {
				try {
					String str = getText();
					if(str!=null&&str.length()>0)
						target = (T) format.parseObject(str);
				}
				catch (ParseException e) {}
			}
			else target = (T) getText();
		}
		catch (ClassCastException e) { target = null; }
		return (T)target;
	}
	
	public void setValue(T value) {
		// Null shows as empty text, a formatted value goes through the format, and otherwise
		// toString is used, so setValue and getValue round-trip only when the format parses what
		// it formats.
		if (value == null) setText("");
		else if (format != null) setText(format.format(value));
		else setText(value.toString());
	}

	public void setText(String value) {
		String existing = getText();
		// Skipping equal text avoids document events and so avoids a keystroke firing for text
		// that did not change.
		if (!ObjectUtilities.equals(value, existing)) {
			super.setText(value);
		}
	}
	
	public void setOptions(Collection<? extends T> values) {}
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}

	protected void keystrokeFireIfValid() {
		// Example: with an Integer parser, typing "12a" makes getValue null, so nothing fires
		// until the text parses again. Firing is deferred so the action can write text back after
		// the document has finished notifying listeners.
		if(getInspectorAction()!=null &&
				!getInspectorAction().inUpdate() &&
				actionEveryKeystroke && getValue()!=null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { WidgetAdapter.fireAction(TextField.this);}
			});
		}
	}
	public void changedUpdate(DocumentEvent e) {}
	public void insertUpdate(DocumentEvent e) {
		keystrokeFireIfValid();
	}
	public void removeUpdate(DocumentEvent e) {
		keystrokeFireIfValid();
	}
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {
		// Temporary focus losses, such as to a popup menu or another window, do not commit, and
		// neither does a disabled field.
		if (!e.isTemporary()&&isEnabled()) {
			fireActionPerformed();
		}

	}
	public void fireActionPerformed() {
		// The action receives the field's value first; showing its current value afterwards
		// replaces input it rejected or changed.
		WidgetAdapter.fireAction(this);
		if (getInspectorAction()!=null)
			setValue(getInspectorAction().getCurrentValue());
	}
	
	@Override
	public void setEnabled(boolean flag){
		super.setEnabled(flag);
		// On enable, the action's current value is written in unless getValue returns that very
		// object, and setText skips equal text anyway. On disable, blankOnDisable clears the text.
		if(flag){
			if(getInspectorAction()!=null) {
				T actionValue = getInspectorAction().getCurrentValue();
				if(getValue()!=actionValue) {
					setValue(actionValue);
				}
			}
		}else{
			if(blankOnDisable)
				setText(null);
		}
	}

	public LayoutInfo[] getLayoutInfoArr() {
		// Only a positive width becomes a constant width constraint; null means the field adds no
		// layout info.
		if(width!=NO_WIDTH&&width>0){
			return Utils.layout(Attr.WIDTH,new ConstantConstraint(width));
		}else{
			return null;
		}
	}	
	
}
