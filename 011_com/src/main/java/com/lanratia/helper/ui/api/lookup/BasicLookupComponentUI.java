package com.lanratia.helper.ui.api.lookup;

import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.plaf.FlatArrowButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.ComponentUI;

/** The default UI for a JLookupComponent. */
public class BasicLookupComponentUI<ITEM_TYPE>
		extends
		LookupComponentUI<ITEM_TYPE>
{
	/** The values of the policy to determine when to show <i>any</i> drop down menu. */
	public static enum ShowDropdownPolicy
	{
		/** The drop down menu will never be shown. */
		Never,

		/**
		 * The drop down menu will be shown as required based on its position on the screen and its
		 * editable state.
		 */
		AsRequired
	}

	/**
	 * One daemon timer is shared by all instances and never keeps the JVM alive. Its tasks run off
	 * the event dispatch thread, so they must hand Swing work back through invokeLater.
	 */
	private static Timer TIMER = new Timer(true);
	/** The lookup component that is installed with this instance. */
	protected final JLookupComponent<ITEM_TYPE> lookupComponent;
	/**
	 * When true, queryCompleted shows the drop down even for an empty result list.
	 */
	private final boolean showNoMatches;
	/** The layout that will be or has been set on the lookup component. */
	protected LayoutManager2 layout;
	/** The single text field that is used. */
	protected JTextField textField;
	/** The button to raise the drop down list of options is provided. */
	protected JButton optionButton;
	/** Popup list used for showing lookup results. */
	protected JDropdownList<ITEM_TYPE> dropdown;
	/** Timer for delaying the lookup query after the text has changed. */
	protected javax.swing.Timer dropdownTimer;
	/**
	 * Milliseconds between the last edit and the query; replaced from the UIManager only by a
	 * positive value.
	 */
	private int dropdownDelay = 500;
	/**
	 * Set by runQuery and cleared only by queryCompleted. While true, the debounce timer waits
	 * instead of firing another query.
	 */
	private boolean runningQuery;
	private TextComponentSquigglyUnderliner squiggler;
	private ShowDropdownPolicy showDropdownPolicy =
			ShowDropdownPolicy.AsRequired;
	/**
	 * True when this UI is making modifications to the components as a consequence of a
	 * programmatically caused change (i.e. in-bound) and false when it's making modifications as a
	 * consequence of user actions (i.e. out-bound).
	 */
	protected boolean updatingValue;
	private Handler handler = new Handler();

	/**
	 * Creates a new instance.
	 * 
	 * @param lookupComponent The lookup component that is installed with this instance.
	 */
	public BasicLookupComponentUI(JLookupComponent<ITEM_TYPE> lookupComponent)
	{
		this(lookupComponent, false);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param lookupComponent The lookup component that is installed with this instance.
	 * @param showNoMatches Whether the drop down is also shown when a query has no results.
	 */
	public BasicLookupComponentUI(JLookupComponent<ITEM_TYPE> lookupComponent,
			boolean showNoMatches)
	{
		this.lookupComponent = lookupComponent;
		this.showNoMatches = showNoMatches;
	}

	/**
	 * Returns an instance of the generic UI.
	 * 
	 * @param c The lookup component to create the UI for.
	 * 
	 * @return An instance of the generic UI.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new BasicLookupComponentUI<Object>((JLookupComponent<Object>) c);
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);

		LookAndFeel.installColors(c, "window", "Label.foreground");

		// UIManager.getInt yields 0 when the key is missing or not an Integer, so the default of
		// 500 then stays.
		Integer dropTime = UIManager.getInt("LookupComponent.dropdownDelay");

		if (dropTime > 0)
		{
			dropdownDelay = dropTime;
		}

		// Order matters: the field and button must exist before layoutComponents adds them. The
		// delay must be read before createTimer uses it.
		textField = createTextField();
		configureTextField(textField);
		optionButton = createButton();
		layout = layoutComponents();
		dropdown = createDropdown();
		dropdownTimer = createTimer();
		// Names must match those fired by JLookupComponent exactly, including "rowHeigths" and
		// "ToolTipText"; uninstallUI removes this same set.
		lookupComponent.addPropertyChangeListener("name", handler);
		lookupComponent.addPropertyChangeListener("editable", handler);
		lookupComponent.addPropertyChangeListener("enabled", handler);
		lookupComponent.addPropertyChangeListener("model", handler);
		lookupComponent.addPropertyChangeListener("underlined", handler);
		lookupComponent.addPropertyChangeListener("columns", handler);
		lookupComponent.addPropertyChangeListener("rowHeigths", handler);
		lookupComponent.addPropertyChangeListener("cellWidths", handler);
		lookupComponent.addPropertyChangeListener("showScrollbarInPopup",
				handler);
		lookupComponent.addPropertyChangeListener("ToolTipText", handler);
		lookupComponent.addPropertyChangeListener("background", handler);
		lookupComponent.addFocusListener(handler);
		// Only the current model is listened to; the "model" property change moves the handler to
		// a replacement.
		lookupComponent.getModel().addLookupComponentModelListener(handler);
	}

	@Override
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);

		lookupComponent.removePropertyChangeListener("name", handler);
		lookupComponent.removePropertyChangeListener("editable", handler);
		lookupComponent.removePropertyChangeListener("enabled", handler);
		lookupComponent.removePropertyChangeListener("model", handler);
		lookupComponent.removePropertyChangeListener("underlined", handler);
		lookupComponent.removePropertyChangeListener("columns", handler);
		lookupComponent.removePropertyChangeListener("rowHeigths", handler);
		lookupComponent.removePropertyChangeListener("cellWidths", handler);
		lookupComponent.removePropertyChangeListener("showScrollbarInPopup",
				handler);
		lookupComponent.removePropertyChangeListener("background", handler);
		lookupComponent.removePropertyChangeListener("ToolTipText", handler);
		lookupComponent.removeFocusListener(handler);
		lookupComponent.getModel().removeLookupComponentModelListener(handler);

		// The button may be null when createButton is overridden.
		if (optionButton != null)
		{
			lookupComponent.remove(optionButton);
		}

		lookupComponent.remove(textField);

		// Only clears the layout installed here, so a layout set by someone else after install is
		// kept.
		if (lookupComponent.getLayout() == layout)
		{
			lookupComponent.setLayout(null);
		}
	}

	@Override
	public void paintTextField(Graphics g, JLookupComponent<ITEM_TYPE> lookupComponent)
	{
		// With the field non-opaque, the text UI skips filling its background and paints over what
		// the lookup component already drew. Opacity is restored for normal painting.
		textField.setOpaque(false);
		textField.getUI().paint(g, textField);
		textField.setOpaque(true);
	}

	/**
	 * Creates the text field in which a single item is displayed and may be edited if required. It
	 * is important that sub-classes don't create special versions of this field as it will prevent
	 * correct layout of the tool tip.
	 * 
	 * @return The text field in which a single item is displayed and may be edited if required.
	 */
	protected JTextField createTextField()
	{
		JTextField retVal = new JTextField()
		{
			private static final long serialVersionUID = -8903040659910626039L;

			@Override
			public Point getToolTipLocation(MouseEvent event)
			{
				// Shows the tool tip just below the field's left edge.
				return new Point(0, getHeight());
			}

			@Override
			public Dimension getPreferredSize()
			{
				Dimension size = super.getPreferredSize();

				// Add one pixel of width when no preferred size has been set explicitly:
				if (!isPreferredSizeSet())
				{
					size = new Dimension(size.width + 1, size.height);
				}

				// The width is never less than the lookup's columns times the width of 'm', plus
				// horizontal insets and one pixel. For example, 10 columns, an 8 px 'm' and insets
				// of 2 and 2 give 85.
				int columns = lookupComponent.getColumns();
				FontMetrics metrics =
						getFontMetrics(getFont());
				int columnWidth = metrics.charWidth('m');
				int minimumWidthForColumns = columns * columnWidth;
				Insets insets = getInsets();

				if (insets != null)
				{
					minimumWidthForColumns +=
							insets.left + insets.right + 1;
				}

				if (size.width < minimumWidthForColumns)
				{
					size.width = minimumWidthForColumns;
				}

				return size;
			}
		};

		return retVal;
	}

	/**
	 * Override to return a component to use in the drop down list. This may for example contain a
	 * label describing the metadata of the columns shown in the drop down. By default null is
	 * returned for no header component.
	 * 
	 * @return A component to use in the drop down list.
	 */
	public JComponent getTopPopupComponent()
	{
		return null;
	}

	public JDropdownList<ITEM_TYPE> getDropdown()
	{
		return dropdown;
	}

	/** Override if you want to configure the initial state of the text field. */
	protected void configureTextField(final JTextField textField)
	{
		// Set before any text is inserted so that all text, the initial value included, goes into
		// this document.
		textField.setDocument(new TextFieldLimiter(2048));
		textField.setToolTipText(lookupComponent.getToolTipText());
		squiggler = new TextComponentSquigglyUnderliner(textField, Color.RED);
		textField.setBackground(lookupComponent.getBackground());
		textField.setText(lookupComponent.getModel().getFormattedValue());
		// The field's own columns follow the text length; the preferred size override still keeps
		// the lookup's column minimum.
		textField.setColumns(textField.getText().length());
		showValidity();
		textField.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Marks this text change as programmatic so the document listener neither writes
				// it back to the model nor restarts the query timer.
				updatingValue = true;

				try
				{
					int caretPos = textField.getCaretPosition();
					String editorValue = lookupComponent.getModel().getEditorValue();

					if (!textField.getText().equals(editorValue))
					{
						textField.setText(editorValue);
					}

					int length = textField.getText().length();
					// Clamped because the new text may be shorter than the old caret position,
					// which setCaretPosition would reject.
					textField.setCaretPosition(Math.min(caretPos, length));
					textField.setColumns(length);
					showValidity();
				}
				finally
				{
					updatingValue = false;
				}
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				updatingValue = true;

				try
				{
					String formattedValue =
							lookupComponent.getModel().getFormattedValue();

					if (!textField.getText().equals(formattedValue))
					{
						textField.setText(formattedValue);
					}

					textField.setColumns(textField.getText().length());
				}
				finally
				{
					updatingValue = false;
				}

				// Leaving the field hides the drop down and drops any pending query.
				showValidity();
				dropdown.setVisible(false);
				dropdownTimer.stop();
			}
		});
		textField.addKeyListener(createKeyListener());
		textField.getDocument().addDocumentListener(
				new AnyChangeDocumentListener()
				{
					// Text that last started the timer.
					protected String oldText = "";

					@Override
					public void changed(DocumentEvent e)
					{
						if (!updatingValue)
						{
							String text = textField.getText();
							// Stops the model's valuesChanged callback from rewriting the text
							// being typed.
							updatingValue = true;
							lookupComponent.getModel().setEditorValue(text);
							updatingValue = false;
							squiggler.clearInvalidHighlights();
							showValidity();

							// Avoid resetting timer if text hasn't changed
							if (!text.equals(oldText) || !dropdownTimer.isRunning())
							{
								// Each edit pushes the query back by the full delay, so it runs
								// only once typing pauses.
								dropdownTimer.restart();
								oldText = text;
							}
						}
					}
				});
	}

	/**
	 * Creates the key listener for the text field.
	 */
	protected KeyListener createKeyListener()
	{
		return new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (dropdown.isVisible())
				{
					// Forward 'up' and 'down' keys to list:
					if (e.getKeyCode() == KeyEvent.VK_DOWN
							|| e.getKeyCode() == KeyEvent.VK_UP)
					{
						// Consumed so the text field does not also move its caret.
						dropdown.dispatchEvent(e);
						e.consume();
					}
					// Accept the drop down's selection, remove popup:
					else if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						// A null selection leaves the model value unchanged and only resets the
						// text.
						dropdownValueSelected(dropdown.getSelectedValue());
						e.consume();
					}
					// Escape key removes popup:
					else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					{
						dropdown.setVisible(false);
						dropdownTimer.stop();
						e.consume();
					}
				}
				else
				{
					// Run the query for the current text when down key pressed:
					if (e.getKeyCode() == KeyEvent.VK_DOWN)
					{
						// Stopped so the pending debounced query does not repeat this one.
						dropdownTimer.stop();
						runQuery(textField.getText());
						e.consume();
					}
				}
			}
		};
	}

	protected JButton createButton()
	{
		Color background =
				UIUtilities.getColorFromUIManager("ComboBox.background");
		Color borderColor =
				UIUtilities.getColorFromUIManager("ComboBox.buttonDarkShadow");
		Color hover =
				UIUtilities.getColorFromUIManager("ComboBox.buttonShadow");
		JButton retVal = new FlatArrowButton(SwingConstants.SOUTH, background, borderColor, hover);
		doNotCancelPopup(retVal);
		// Not focusable, so a click does not take focus from the field, whose focusLost would hide
		// the drop down.
		retVal.setFocusable(false);
		retVal.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (dropdown.isVisible())
				{
					dropdown.setVisible(false);
				}
				else
				{
					textField.requestFocus();
					// The button queries with empty text rather than the field's content.
					runQuery("");
				}
			}
		});
		return retVal;
	}

	/**
	 * Make the popup ignore the click on the button, so that clicking on the button doesn't first
	 * hide the popup and then show it again.
	 * 
	 * @param button The button that triggers the pop-up.
	 */
	protected void doNotCancelPopup(JComponent button)
	{
		String key = "doNotCancelPopup";
		// Copies whatever value a JComboBox carries under this key onto the button.
		button.putClientProperty(key, new JComboBox<Object>().getClientProperty(key));
	}

	protected LayoutManager2 layoutComponents()
	{
		BorderLayout retVal = new BorderLayout();
		lookupComponent.setLayout(retVal);
		lookupComponent.add(textField, BorderLayout.CENTER);

		if (optionButton != null)
		{
			lookupComponent.add(optionButton, BorderLayout.EAST);
		}

		return retVal;
	}

	protected javax.swing.Timer createTimer()
	{
		javax.swing.Timer retVal = new javax.swing.Timer(dropdownDelay,
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// While a query is still running, the timer waits one more delay instead
						// of starting a second query.
						if (!runningQuery)
						{
							runQuery(lookupComponent.getModel()
									.getEditorValue());
						}
						else
						{
							((javax.swing.Timer) e.getSource()).restart();
						}
					}
				});
		// One-shot: each restart yields at most one query.
		retVal.setRepeats(false);
		return retVal;
	}

	protected JDropdownList<ITEM_TYPE> createDropdown()
	{
		final JDropdownList<ITEM_TYPE> retVal =
				new JDropdownList<ITEM_TYPE>(lookupComponent);

		if (getTopPopupComponent() != null)
		{
			retVal.setPopupHeaderComponent(getTopPopupComponent());
		}

		retVal.addListMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only the first click of a sequence selects, so a double click does not select
				// twice.
				if (e.getClickCount() == 1)
				{
					dropdownValueSelected(retVal.getSelectedValue());
				}
			}
		});
		return retVal;
	}

	protected void dropdownValueSelected(ITEM_TYPE value)
	{
		dropdown.setVisible(false);
		updatingValue = true;

		if (value != null)
		{
			lookupComponent.getModel().setValue(value);
		}

		// Set inside updatingValue so the document listener does not echo the text or restart the
		// timer.
		textField.setText(lookupComponent.getModel().getEditorValue());
		textField.setColumns(textField.getText().length());
		dropdownTimer.stop();
		updatingValue = false;
		textField.setCaretPosition(textField.getText().length());
		showValidity();
	}

	protected void showValidity()
	{
		if (lookupComponent.isUnderlined())
		{
			squiggler.invalidateAll();
		}
	}

	protected void runQuery(final String lookupText)
	{
		// No query without lookup text.
		if (lookupText == null)
		{
			return;
		}

		// Set before the model runs. A model that completes synchronously clears it again, so the
		// delayed task below then shows nothing.
		runningQuery = true;

		lookupComponent.getModel().runQuery(lookupText,
				lookupComponent.getDropdownMaxRowCount());
		// If the query is still running after a fixed 500 ms, independent of dropdownDelay, the
		// drop down shows its in-progress state. This runs on the event dispatch thread.
		TIMER.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				XSwingUtilities.invokeLater(lookupComponent, new Runnable()
				{
					@Override
					public void run()
					{
						if (runningQuery)
						{
							if (dropdown.isVisible())
							{
								dropdown.setVisible(false);
							}

							if (onScreen()
									&& lookupComponent.isEditable()
									&& lookupComponent.isShowing()
									&& !ShowDropdownPolicy.Never.equals(showDropdownPolicy))
							{
								dropdown.showInProgress();
							}
						}
					}
				});
			}
		}, 500);
	}

	/**
	 * Returns true when no enclosing JViewport exists. Otherwise returns true only if the
	 * component's bottom-left corner, where the drop down opens, lies in the visible view. Returns
	 * false when the component is not showing and getLocationOnScreen throws.
	 */
	protected boolean onScreen()
	{
		Container currentComponent = textField;
		JViewport viewport = null;
		boolean onScreen = false;

		while ((currentComponent = currentComponent.getParent()) != null)
		{
			if (currentComponent instanceof JViewport)
			{
				viewport = (JViewport) currentComponent;
				break;
			}
		}

		try
		{
			if (viewport != null)
			{
				Rectangle viewportRectangle = viewport.getViewRect();
				// Moves the view rectangle into screen coordinates so it can be compared with the
				// screen location below.
				viewportRectangle.setLocation(viewport.getLocationOnScreen());
				Point location = lookupComponent.getLocationOnScreen();
				location.translate(0, lookupComponent.getSize().height);

				if (viewportRectangle.contains(location))
				{
					onScreen = true;
				}
			}
			else
			{
				onScreen = true;
			}
		}
		catch (IllegalComponentStateException icse)
		{
			onScreen = false;
		}

		return onScreen;
	}

	public ShowDropdownPolicy getShowDropdownPolicy()
	{
		return showDropdownPolicy;
	}

	public void setShowDropdownPolicy(ShowDropdownPolicy showDropdownPolicy)
	{
		this.showDropdownPolicy = showDropdownPolicy;
	}

	private class Handler
			implements
			PropertyChangeListener,
			LookupComponentModelListener<ITEM_TYPE>,
			FocusListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propName = evt.getPropertyName();

			if ("editable".equals(propName))
			{
				boolean editable = (Boolean) evt.getNewValue();
				// The field is editable and the button enabled only when the component is both
				// editable and enabled.
				textField.setEditable(editable && lookupComponent.isEnabled());

				if (optionButton != null)
				{
					optionButton.setEnabled(editable
							&& lookupComponent.isEnabled());
				}
			}
			else if ("enabled".equals(propName))
			{
				boolean enabled = (Boolean) evt.getNewValue();
				textField.setEnabled(enabled);

				if (optionButton != null)
				{
					optionButton.setEnabled(enabled
							&& lookupComponent.isEditable());
				}
			}
			else if ("name".equals(propName))
			{
				String name = (String) evt.getNewValue();
				// For example, the name "customer" gives "customer_textField" and
				// "customer_button".
				textField.setName(name + "_textField");

				if (optionButton != null)
				{
					optionButton.setName(name + "_button");
				}
			}
			else if ("underlined".equals(propName))
			{
				squiggler.clearInvalidHighlights();
				showValidity();
			}
			else if ("columns".equals(propName))
			{
				textField.setColumns((Integer) evt.getNewValue());
			}
			else if ("background".equals(propName))
			{
				textField.setBackground((Color) evt.getNewValue());

				if (optionButton != null)
				{
					optionButton.setBackground((Color) evt.getNewValue());
				}
			}
			else if ("model".equals(propName))
			{
				LookupComponentModel<ITEM_TYPE> oldModel =
						(LookupComponentModel<ITEM_TYPE>) evt.getOldValue();
				LookupComponentModel<ITEM_TYPE> newModel =
						(LookupComponentModel<ITEM_TYPE>) evt.getNewValue();
				// Moves the listener to the new model, then refreshes the text from it.
				oldModel.removeLookupComponentModelListener(this);
				newModel.addLookupComponentModelListener(this);
				valuesChanged(newModel);
			}
			else if ("ToolTipText".equals(propName))
			{
				textField.setToolTipText((String) evt.getNewValue());

				if (optionButton != null)
				{
					optionButton.setToolTipText((String) evt.getNewValue());
				}
			}
			else if ("rowHeigths".equals(propName)
					|| "showScrollbarInPopup".equals(propName)
					|| "cellWidths".equals(propName))
			{
				// Hidden first so the replaced popup is not left on screen.
				if (dropdown.isVisible())
				{
					dropdown.setVisible(false);
				}

				dropdown = createDropdown();
			}
		}

		@Override
		public void queryCompleted(
				LookupComponentModel<ITEM_TYPE> source,
				List<? extends ITEM_TYPE> results, boolean moreAvailable)
		{
			// Drops any lookup that was queued while this query ran.
			dropdownTimer.stop();
			runningQuery = false;

			if (dropdown.isVisible())
			{
				dropdown.setVisible(false);
			}

			// Shows nothing for empty results unless showNoMatches is set. Also shows nothing when
			// the component is off screen, not editable, not showing, or the policy is Never.
			if ((showNoMatches || !results.isEmpty()) && onScreen()
					&& lookupComponent.isEditable()
					&& lookupComponent.isShowing()
					&& !ShowDropdownPolicy.Never.equals(showDropdownPolicy))
			{
				dropdown.show(results, lookupComponent.getDropdownMaxRowCount(), moreAvailable);
			}
		}

		@Override
		public void valuesChanged(LookupComponentModel<ITEM_TYPE> source)
		{
			if (!updatingValue)
			{
				updatingValue = true;

				try
				{
					// A focused field shows the editor value; otherwise it shows the formatted
					// value.
					if (textField.hasFocus())
					{
						textField.setText(lookupComponent.getModel()
								.getEditorValue());
					}
					else
					{
						textField.setText(lookupComponent.getModel()
								.getFormattedValue());
					}

					textField.setColumns(textField.getText().length());
				}
				finally
				{
					updatingValue = false;
				}
			}

			// Highlights are refreshed even when the change came from this UI.
			squiggler.clearInvalidHighlights();
			showValidity();
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			// Focus given to the lookup component is passed on to its text field.
			textField.requestFocus();
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// do nothing
		}
	}
}
