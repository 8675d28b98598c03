/*
 * Builds a preferences pane for choosing a font: a check box for using the system font, and a
 * text-format panel for face, size, style and colour. Each widget's action is named after a pair
 * of methods here: actionDo writes the choice into the XFontPreferences, and actionUpdate
 * refreshes the widget from it. reset() rolls back the preferences and snapshots the stored font
 * twice, once as the edited format and once as the original. commit() can then show an information
 * message when the font or the system-font choice differs from that snapshot, and cancel() rolls
 * back changes that were not committed.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.preferences.XFontPreferences;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextFormatPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FontPreferencesPane extends AbstractPreferencesPane  implements IUpdatable
{
	private final String heading;
	private final String instructions;

	/**
	 * Constructor
	 */
	public FontPreferencesPane() {
		// This pane has no instructions text, so getPane adds only the heading above the font
		// settings.
		preferences = XFontPreferences.cFactory.create(SubxPreferences.instance().getUserPreferences());
		heading = Messages.getString("FontPreferencesPane0"); //$NON-NLS-1$
		instructions = null;
	}

	/**
	 * A pane for the font used at the location, under the heading and with the instructions (or
	 * none, when null) above the font settings.
	 */
	public FontPreferencesPane(FontPreferences.FontLocation location, String heading, String instructions) {
		preferences = new FontPreferences(SubxPreferences.instance().getUserPreferences(), location);
		this.heading = heading;
		this.instructions = instructions;
	}
	
	@Override
	public void reset() {
		
		// Rolling back first discards uncommitted edits, so both snapshots below reflect the
		// stored preferences.
		preferences.rollBack();
		prop = new TextFormat();
		fillTextProp(prop);
		// oldProp is a separate object that later edits never touch, so commit can compare against
		// it.
		oldProp = new TextFormat();
		fillTextProp(oldProp);
		// Kept so that commit notices a change to the system-font choice alone.
		wasSystem = preferences.isUseSystemFont();
		
		// Refreshes the widgets if getPane has already registered its actions; before that the
		// action set is empty.
		update();
	}

	private void fillTextProp(TextFormat prop) {
		// Fills the format from the preference font, then adds the preference colour as the
		// foreground.
		FontUtilities.pushProperties(preferences.getFont(), prop);
		prop.setForegroundColor(preferences.getFontColor());
	}


	private class TextFormat extends BasicTextFormat<IFormatOwner, TextFormat> {
		TextFormat() {
			super(false);
		}
	}

	protected XFontPreferences preferences;
	
	protected TextFormat prop = new TextFormat();
	protected TextFormat oldProp = new TextFormat();
	private boolean wasSystem;

	/**
	 * Filled by getPane; update walks this set, so widgets refresh only after the pane has been
	 * built.
	 */
	private final Set<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();
	/**
	 * Used as the parent of the commit message; it stays null until getPane runs.
	 */
	JPanel panel;
	
	public JComponent getPane() {
		panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5,5,5,5));
		JPanel top = new JPanel(new BorderLayout());
		top.add(new LabelLine(heading), BorderLayout.NORTH);
		if (instructions != null)
			top.add(UIUtilities.createNonInteractiveTextArea(instructions), BorderLayout.CENTER);
		panel.add(top, BorderLayout.NORTH);

		JPanel fontPanel = new JPanel(new BorderLayout());

		SimpleWidgetAction<Boolean> useSystemFont = new SimpleWidgetAction<Boolean>(Messages.getString("FontPreferencesPane_UseSystemFontLabel"), "SetUseSystem", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(useSystemFont);
		CheckBox checkbox = new CheckBox(useSystemFont);
		checkbox.setBorder(new EmptyBorder(10,5,0,0));
		fontPanel.add(checkbox, BorderLayout.NORTH);

		SimpleWidgetAction<IHasFont.Mutable> textFormat = new SimpleWidgetAction<IHasFont.Mutable>("SetTextProp", this); //$NON-NLS-1$
		actions.add(textFormat);
		TextFormatPanel textFormatPanel = new TextFormatPanel(textFormat, false);
		textFormatPanel.setBorder(new EmptyBorder(5,5,0,0));
		
		fontPanel.add(textFormatPanel, BorderLayout.CENTER);

		panel.add(fontPanel, BorderLayout.CENTER);
		// Pulls the current preference values into the new check box and format panel.
		update();
		return panel;
	}
	
	public void commit() {
		preferences.commit();
		
		// For example, turning on bold alone makes isFontBold differ between the snapshot and
		// prop, so the message appears after the preferences are stored.
		if(!hasEqualProperties(oldProp, prop) || wasSystem != preferences.isUseSystemFont()) {
			JOptionPane.showMessageDialog(panel, 
										  Messages.getString("FontPreferencesPane1"), //$NON-NLS-1$
										  Messages.getString("FontPreferencesPane2"), //$NON-NLS-1$
										  JOptionPane.INFORMATION_MESSAGE);			
		}
	}
	
	/**
	 * Compares only face, size, colour, bold and italic; any other format property is ignored. All
	 * five checks always run.
	 */
	private boolean hasEqualProperties(TextFormat prop1,TextFormat prop2) {
		boolean result = true;
		result &= ObjectUtilities.equals(prop1.getFontFace(),prop2.getFontFace());
		result &= ObjectUtilities.equals(prop1.getFontSize(),prop2.getFontSize());
		result &= ObjectUtilities.equals(prop1.getForegroundColor(),prop2.getForegroundColor());
		result &= ObjectUtilities.equals(prop1.isFontBold(),prop2.isFontBold());
		result &= ObjectUtilities.equals(prop1.isFontItalic(),prop2.isFontItalic());
		return result;
	}

	public void cancel() {
		preferences.rollBack();
	}

	
	public void actionDoSetTextProp(IWidget<TextFormat> widget) {
		// prop is replaced rather than edited, so oldProp keeps the original snapshot for commit.
		prop = widget.getValue();
		
		
		preferences.setFontColor(prop.getForegroundColor());
		
		preferences.setFontFace(prop.getFontFace());
		
		// The cast truncates a fractional size, so 11.5 is stored as 11.
		preferences.setFontSize((int)prop.getFontSize());
		
		// Style starts as 0, which is Font.PLAIN. Bold and italic together give Font.BOLD |
		// Font.ITALIC.
		int style = 0;
		if (prop.isFontBold()) { 
			style |= Font.BOLD;
		}			
		if (prop.isFontItalic()) { 
			style |= Font.ITALIC;
		}		
		preferences.setFontStyle(style);
	}
	
	
	public void actionUpdateSetTextProp(SimpleWidgetAction<TextFormat> action) {
		// The format panel is disabled while the system font is used, but it still shows the last
		// chosen format.
		action.setEnabled(!preferences.isUseSystemFont());
		action.setCurrentValue(prop);
	}
	
	public void actionDoSetUseSystem(IWidget<Boolean> widget) {
		// Only the flag changes; the stored face, size, style and colour stay as they were.
		preferences.setUseSystemFont(widget.getValue());
	}

	public void actionUpdateSetUseSystem(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(preferences.isUseSystemFont());
		action.setEnabled(true);
	}

	
	
	public void update() {
		for (AbstractInspectorAction<?> action : actions)
			action.update();
	}
}
