package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.api.ISavedDataLinkManager;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.internal.SavedDataLinkConfiguration;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Pane enabling saving the DataLink being configured.<br>
 * When the DataLink is to be saved to disk, the saveOnFinish flag is value is set based on whether or not a valid
 * link name is supplied.
 */
@SuppressWarnings("serial")
public class SaveDataLinkPane
	extends AbstractDataLinkSinkWizletPane
{
	/** Name for the link */
	protected String name;
	/** Optional description for the link. */
	protected String description;
	/** flag indicating whether or not to save the DataLink on finish */
	protected boolean saveOnFinish;

	protected String oldTitle;

	// Objects for manipulating the save on finish flag.
	protected boolean setSaveOnNameChange = true;


	/**
	 * Construct a SaveDataLinkPane for the DataLink
	 */
	public SaveDataLinkPane()
	{
		// Five rows, each separated from the next by an 8 pixel gap.
		setLayout(new MigLayout("", "", "[]8[]8[]8[]8[]"));

		JTextArea helpArea = getHelpArea(Messages.getString("SaveDataLinkPane.Instructions"));
		add(helpArea, "spanx, grow, pushx, w 300:400:, wrap");

		TextField<String> nameField = new TextField<>(new ValueAction<>(this::getLinkName, this::setLinkName), true);
		nameField.setPromptText(Messages.getString("SaveDataLinkPane.NamePrompt"));
		add(nameField, "growx, w 200:200:");

		// Use an empty label to create vertical space where the warning is placed/removed
		JLabel feedbackLabel = new JLabel();
		// Recomputed on every update; a null message clears the label when there is no name
		// conflict.
		addUpdatable(() -> feedbackLabel.setText(getWillOverwriteMessage()));
		add(feedbackLabel, "w 200:200:, growx, pushx, wrap");


		TextArea area = new TextArea(new ValueAction<>(this::getDescription, this::setDescription))
		{
			@Override
			protected void paintComponent(Graphics graphics)
			{

				// The prompt is painted only while the area is empty and unfocused; in every other
				// case normal painting runs instead.
				if (!hasFocus() && (getText() == null || getText().length() == 0))
				{
					String promptText = Messages.getString("SaveDataLinkPane.DescriptionPrompt");
					// Works on a copy so the clip, colour and font changes do not carry over to
					// the caller's Graphics.
					Graphics g = graphics.create();

					Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
					g.clipRect(0, 0, rect.width, rect.height);

					// Color
					g.setColor(UIManager.getColor("TextPrompt.foreground"));

					g.setFont(getFont());

					// The baseline is placed one font height down, with a 4 pixel inset, so the
					// first line of the prompt sits inside the area.
					int h = getFontMetrics(getFont()).getHeight();

					// Enable anti-aliasing if it is enabled for this
					// component
					FontUtilities.setupAntialiasing(g, g.getFont());
					((Graphics2D)g).drawString(promptText, 4, h);
					g.dispose();
				}
				else
				{
					super.paintComponent(graphics);
				}
			}
		};

		// Repaints on every focus change so the prompt appears or disappears as soon as focus
		// moves.
		area.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				area.repaint();
			}


			@Override
			public void focusLost(FocusEvent e)
			{
				area.repaint();
			}
		});

		add(new JScrollPane(area), "grow, w 200:200:, h :140:,wrap");

		// Saving can only be switched on while the name is non-empty.
		CheckBox saveBox = new CheckBox(
			new ValueAction<>(Messages.getString("SaveDataLinkPane.SaveCheckBox"), () -> saveOnFinish,
				v -> saveOnFinish = v).setEnabler(() -> name != null && name.length() > 0));
		add(saveBox, "wrap");

		update();
	}


	@Override
	public DataLinkWizard getWizard()
	{
		return (DataLinkWizard)super.getWizard();
	}


	private String getWillOverwriteMessage()
	{

		// The warning appears only for a link not loaded from a saved one whose name matches an
		// already stored link.
		if (!hasSavedDataLink() && ISavedDataLinkManager.getInstance().getSavedDataLink(getLinkName()) != null)
		{
			return MessageFormat.format(Messages.getString("SaveDataLinkPane.AlreadySavedMessage"), getLinkName());
		}
		return null;
	}

	public boolean canSave()
	{
		// An empty name still passes here; the save checkbox applies the stricter non-empty test.
		return getLinkName() != null;
	}


	// Save the DataLink. If the currently configured DataLink was loaded from a saved link, that saved link is
	// updated.
	public boolean save()
	{
		// Reuses the saved link the wizard was loaded from, so it is updated in place; otherwise
		// starts from a new configuration.
		QSavedDataLink.Mutable sdl = getWizard().getSavedDataLink();
		if (sdl == null)
		{
			sdl = new SavedDataLinkConfiguration().mutableCopy();
		}
		sdl.setName(name);
		sdl.setDescription(description);
		sdl.setSink(getWizardContext().getSink());
		sdl.setSource(getWizardContext().getSource(),getWizard().getModelFrame().getModel());

		boolean overwrite = true;
		// Any stored link with this name triggers the confirmation, including the one this link
		// was loaded from.
		if (ISavedDataLinkManager.getInstance().getSavedDataLink(getLinkName()) != null)
		{
			overwrite = SOptionPane.showConfirmDialog(this,
				MessageFormat.format(Messages.getString("SaveDataLinkPane.OverwriteQuestion"), name),
				Messages.getString("SaveDataLinkPane.OverwriteTitle"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}

		if (!overwrite)
		{
			return false;
		}

		// overwrite is always true here, because a refusal has already returned.
		if (ISavedDataLinkManager.getInstance().storeSavedDataLink(sdl, overwrite))
		{
			SOptionPane.showMessageDialog(this, Messages.getString("SaveDataLinkPane.SavedMessage"));
			return true;
		}

		SOptionPane.showMessageDialog(this, Messages.getString("SaveDataLinkPane.NotSavedMessage"),
			Messages.getString("SaveDataLinkPane.SaveFailedTitle"), JOptionPane.ERROR_MESSAGE);
		return false;
	}


	/**
	 * Does the currently configured DataLink has an associated stored SavedDataLink?
	 *
	 * @return true if the currently configured DataLink was loaded from a stored SavedDataLink, false otherwise
	 */
	public boolean hasSavedDataLink()
	{
		return getWizard() != null && getWizard().getSavedDataLink() != null;
	}


	/**
	 * If the link being created is to be saved, return the name used for saving on finish.
	 *
	 * @return the name used if the link is saved
	 */
	public String getLinkName()
	{
		return name;
	}


	/**
	 * Set the name from the Name TextField.<br>
	 * The save on finish Checkbox value is modified when the name becomes either null or non-null to determine whether
	 * or not to save when finish is clicked. This allows the Checkbox to have a meaningful state when the Next button
	 * is clicked without having to explicitly update the state of the Checkbox.
	 *
	 * @param name
	 *            The name of the link if saved
	 */
	public void setLinkName(String name)
	{
		// Ignoring an unchanged name keeps repeated calls with the same text from changing the
		// checkbox.
		if (!Objects.equals(this.name, name))
		{
			this.name = name;
			// Emptying the name turns saving off and re-arms the automatic check. The first
			// non-empty name after that turns saving on once, and later edits keep the user's
			// choice.
			if (name == null || name.length() == 0)
			{
				saveOnFinish = false;
				setSaveOnNameChange = true;
			}
			else if (setSaveOnNameChange)
			{
				saveOnFinish = true;
				setSaveOnNameChange = false;
			}
		}
	}


	/**
	 * Get the description for the link
	 *
	 * @return the link description
	 */
	public String getDescription()
	{
		return description;
	}


	/**
	 * Set the description for the link.
	 *
	 * @param text
	 *            the description text for the link.
	 */
	public void setDescription(String text)
	{
		description = text;
	}


	@Override
	public void willTransitionTo(boolean next)
	{
		super.willTransitionTo(next);
		if (next)
		{
			// If the wizard was launched from a SavedDataLink, use its name and description by default
			if (hasSavedDataLink())
			{
				// Sets the fields directly, not through setLinkName, so saveOnFinish keeps its
				// value. The re-armed flag makes the next name change turn saving on.
				name = getWizard().getSavedDataLink().getName();
				description = getWizard().getSavedDataLink().getDescription();
				setSaveOnNameChange = true;
			}
			getWizardContext().updateTitle(Messages.getString("SaveDataLinkPane.WizardTitle"), true);
		}
	}


	@Override
	public void transition(boolean next, XWizard.Transition transition)
	{

		if (!next)
		{
			// Going back removes the title set in willTransitionTo.
			getWizardContext().updateTitle(null, false);
			transition.accept();
		}
		else if (saveOnFinish && !save())
		{
			transition.veto();
		}
		else
		{
			transition.accept();
		}
	}
}
