/*
 * Groovy-highlighting editor widget that keeps its text in step with an inspector action. Each
 * insert or removal in the current document fires the action through WidgetAdapter, and losing
 * focus fires it again and then reloads the action's current value. A static initializer installs
 * a process-wide token maker factory and picks one shared font, either from user preferences or
 * from a fallback. The popup menu's font dialog writes the chosen font back to those preferences
 * and to the shared field, so areas built later start with it. All constructors chain into the
 * four-argument one, which also sets up code completion against a Groovy context.
 */
package com.sytalin.scripting.ui.iapi;

import com.sytalin.scripting.ui.internal.SytalinActionTokenMaker;
import com.sytalin.scripting.ui.internal.SytalinCompletionProvider;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.TextFormatPanel;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rtextarea.RTextScrollPane;

@SuppressWarnings("all")
public class GroovyTextArea extends RSyntaxTextArea implements IWidget<String>, DocumentListener, FocusListener
{
	/**
	 * This family is tried only when no font has been saved, and only if it is installed.
	 */
	private static final String sPreferredFontFamily = "Lucida Console"; //$NON-NLS-1$
	private static final int sDefaultFontSize = 12;

	/** Our private preference store; stores the font information */
	static Preferences sPrefs;
	/** The Global Default font */
	static Font sFont;
	
	/**
	 * Replacing the default factory affects every RSyntaxTextArea created afterwards: each gets a
	 * SytalinActionTokenMaker whatever style key is asked for, and keySet reports no keys.
	 */
	static
	{
		TokenMakerFactory.setDefaultInstance(new TokenMakerFactory() {
			@Override
			protected TokenMaker getTokenMakerImpl(String key) {
				return new SytalinActionTokenMaker();
			}

			@Override
			public Set keySet() {
				return Collections.emptySet();
			}
		});
		
		// Get our font from user preferences
		sPrefs = Preferences.userNodeForPackage(GroovyTextArea.class);
		
		// A missing "face" key means the font dialog has never been committed, so the code scans
		// the installed families and otherwise falls back to Monospaced, both at size 12.
		String name = sPrefs.get("face", null); //$NON-NLS-1$
		if (name == null)
		{
			sFont = null;
			
			// Lets Check out the preferred Font
			for (String fontName:GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
			{
				if (fontName.equals(sPreferredFontFamily))
				{
					sFont = new Font(sPreferredFontFamily,Font.PLAIN,sDefaultFontSize);
					break;
				}
			}

			if (sFont == null)
				sFont = new Font("Monospaced", Font.PLAIN, sDefaultFontSize); //$NON-NLS-1$
		}
		else
		{
			// The style is built by OR: bold and italic gives Font.BOLD|Font.ITALIC, while neither
			// gives 0, the same as Font.PLAIN. A missing size falls back to 12.
			int size = sPrefs.getInt("size", sDefaultFontSize); //$NON-NLS-1$
			boolean bold = sPrefs.getBoolean("bold", false); //$NON-NLS-1$
			boolean italic = sPrefs.getBoolean("italic", false); //$NON-NLS-1$
			sFont = new Font(name, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
		}
	}
	
	/** Our action to provide intelligence for */
	protected AbstractInspectorAction<String> action;
	
	public GroovyTextArea()
	{
		this(null);
	}
	
	public GroovyTextArea(AbstractInspectorAction<String> action)
	{
		this(action,true);
	}

	/**
	 * With no context supplied, completion uses the Groovy context for IAdaptable.cNullAdaptable.
	 */
	public GroovyTextArea(AbstractInspectorAction<String> action,boolean aEditable)
	{
		this(action,aEditable,XGroovyFactory.cInstance.getGroovyContext(IAdaptable.cNullAdaptable));
	}

	public GroovyTextArea(AbstractInspectorAction<String> action,boolean aEditable,XGroovyContext aContext)
	{
		// Call our action Setting Method
		setAction(action);
		setEditable(aEditable);
		setFont(sFont);
		setMargin(new Insets(2, 2, 2, 2));
		addFocusListener(this);
		
		setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_GROOVY);
		setAutoIndentEnabled(true);
		
		// Completions come from the given context. Single matches are not inserted automatically,
		// the popup opens on its own, and parameter hints and the description window are shown.
		AutoCompletion ac = new AutoCompletion(new SytalinCompletionProvider(aContext));
		ac.setAutoCompleteSingleChoices(false);
		ac.setAutoActivationEnabled(true);
		ac.setParameterAssistanceEnabled(true);
		ac.setShowDescWindow(true);
		ac.install(this);
		
		InputMap imap = getInputMap();
		// Binds Ctrl+Shift+Up and Ctrl+Shift+Down to the action names "selection-up" and
		// "selection-down" in this component's input map.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),"selection-up");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),"selection-down");

		if (sFont != null)
			setFont(sFont);
	}

	public GroovyTextArea(String aString,boolean aEditable)
	{
		// The cast picks the (action, boolean) constructor, because a bare null would match this
		// one as well and would not compile.
		this((AbstractInspectorAction<String>)null,aEditable);
		setText(aString);
	}


	/**
	 * Moves the listener from the old document to the new one, so only the current document fires
	 * the action. Either document may be null.
	 */
	public void setDocument(Document aDocument)
	{
		if (getDocument() != null)
		{
			getDocument().removeDocumentListener(this);
		}
		
		super.setDocument(aDocument);
		
		if (getDocument() != null)
		{
			getDocument().addDocumentListener(this);
		}
	}
	
	public void setInspectorAction(AbstractInspectorAction<String> action) 
	{
		setAction(action);
	}
	
	/**
	 * Any non-null Action must be an AbstractInspectorAction, or the cast throws
	 * ClassCastException. WidgetAdapter is called before and after the field changes.
	 */
	@SuppressWarnings("unchecked")
	public void setAction(Action action)
	{
		WidgetAdapter.willSetAction(this,action);
		this.action = (AbstractInspectorAction<String>)action;
		WidgetAdapter.didSetAction(this,action);
	}
	
	/** Returns the action associated with this widget */
	public AbstractInspectorAction<String> getInspectorAction() 
	{
		return this.action;
	}

	public String getValue() 
	{
		return getText();
	}
	
	public void setValue(String aValue)
	{
		// A null value shows as empty text.
		if (aValue == null)
			setText("");
		else
			setText(aValue.toString());
	}
	
	@Override
	public void setText(String aString)
	{
		String str = getText();

		// Only replace the text when it actually changes, since setting it
		// fires document update events.
		if (aString == null || !aString.equals(str))
		{
			super.setText(aString);
		}
	}
	
	public void setOptions(Collection<? extends String> aOptions) 
	{
	}

	public void propertyChange(PropertyChangeEvent evt) 
	{
		WidgetAdapter.propertyChange(this,evt);
	}

	// *******************************************************
	// Implementation of the DocumentListener Interface
	// *******************************************************
	public void changedUpdate(DocumentEvent e) 
	{
	}

	/**
	 * Text insertions and removals each fire the action, so it sees every edit. Attribute-only
	 * changes (changedUpdate) are ignored.
	 */
	public void insertUpdate(DocumentEvent e) 
	{
		fireKeystrokeAction();
	}

	public void removeUpdate(DocumentEvent e) 
	{
		fireKeystrokeAction();
	}
	
	/** When the document is updated, inform our model that this has been changed */
	private void fireKeystrokeAction()
	{
		WidgetAdapter.fireAction(this);
	}
	
	// *******************************************************
	// Implementation of the FocusListener Interface
	// *******************************************************
	public void focusGained(FocusEvent e) 
	{
	}
	public void focusLost(FocusEvent e) 
	{
		// Firing first lets the action take the typed text. The reload then shows the action's
		// value, and if that differs, setText's remove and insert events fire the action again.
		WidgetAdapter.fireAction(this);
		
		// Refresh the text from the action's current value
		if (getInspectorAction() != null)
			setValue(getInspectorAction().getCurrentValue());
	}
	
	public JScrollPane createScroller()
	{
		// Wraps this area in an RTextScrollPane.
		return new RTextScrollPane(this);
	}
	
	/**
	 * Thin class to be able to use the custom font picker
	 */
	private class TextFormat extends BasicTextFormat<IFormatOwner,TextFormat>
	{
		TextFormat(Font font)
		{
			super(font,null,false);
		}

		/**
		 * Returns false, so this format reports that its foreground colour can't be set.
		 */
		@Override
		public boolean canSetForegroundColor()
		{
			return false;
		}
	}

	@Override
	protected JPopupMenu createPopupMenu() 
	{
		// Adds a separator and a font item to the menu that RSyntaxTextArea builds.
		JPopupMenu menu = super.createPopupMenu();
		menu.addSeparator();
		
		JMenuItem item = new JMenuItem(new AbstractAction(Messages.getString("GroovyTextArea_SetFontAction")) //$NON-NLS-1$
			{
				// The format is built once per popup menu, from the font at the time the menu was
				// created, and is reused each time the item is chosen.
				TextFormat format = new TextFormat(getFont());
				boolean commit = false;
				
				public void actionPerformed(ActionEvent e)
				{
					// Reset on each use, so an OK from an earlier opening doesn't carry over.
					commit = false;
					final SubxDialog dialog = SubxDialog.createDialog(GroovyTextArea.this, 
							Messages.getString("GroovyTextArea_SetFontDialog"), true);  //$NON-NLS-1$
					JPanel panel = new JPanel(new MigLayout());
					TextFormatPanel textPanel = new TextFormatPanel();
					textPanel.setValue(format);
					panel.add(textPanel,"grow,push,wrap");

					panel.add(new JButton(new AbstractAction(Messages.getString("GroovyTextArea_OK")) //$NON-NLS-1$
							{
							public void actionPerformed(ActionEvent e)
							{
								commit = true;
								dialog.dispose();
							}
							}), "split, tag ok"); //$NON-NLS-1$
					panel.add(new JButton(new AbstractAction(Messages.getString("GroovyTextArea_CancelAction")){ //$NON-NLS-1$
						public void actionPerformed(ActionEvent e)
						{
							dialog.dispose();
						}
					}), "split, tag cancel"); //$NON-NLS-1$
					
					dialog.setContentPane(panel);
					dialog.pack();
					dialog.centerToOwner();
					dialog.setResizable(false);
					dialog.pack();
					// Reading commit right after setVisible relies on this call blocking until OK
					// or Cancel disposes the dialog.
					dialog.setVisible(true);
					
					// On OK, the four keys read by the static initializer are stored. A flush
					// failure is only printed; the font is still applied.
					if (commit)
					{
						Font font = format.getFont();
						sPrefs.put("face", font.getFamily()); //$NON-NLS-1$
						sPrefs.putInt("size", font.getSize()); //$NON-NLS-1$
						sPrefs.putBoolean("bold", font.isBold()); //$NON-NLS-1$
						sPrefs.putBoolean("italic", font.isItalic()); //$NON-NLS-1$
						
						try
						{
							sPrefs.flush();
						}
						catch (BackingStoreException e1)
						{
							e1.printStackTrace();
						}
						
						setFont(font);
						// Updating the shared field makes areas constructed later use this font.
						// Other existing areas keep theirs.
						sFont= font;
					}
				}
			});
		
		menu.add(item);
		return menu;
	}
}
