/*
 * Builds the labs page of the preferences dialog: a heading, a disclaimer, a feedback prompt whose
 * link opens through the desktop, and two checkboxes, each followed by its description. Each
 * checkbox is bound through a ValueAction to a getter and setter of the shared
 * SubxLabsPreferences, so edits sit in that object until commit stores them, or until reset or
 * cancel rolls them back.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.preferences.PreferencesPanel;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.awt.Desktop;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

/** Interface to the Sytalin SubxLabs preferences. */
public class SytalinLabsPreferencesPane extends UpdatablePanel implements IPreferencesPane
{
	
	/** The SubxLabs preferences */
	protected SubxLabsPreferences prefs;
	
	/** Create the Sytalin Labs panel. */
	public SytalinLabsPreferencesPane()
	{
		// The panel keeps this one preferences object for its lifetime; the checkboxes, commit,
		// reset and cancel all act on it.
		prefs = SubxLabsPreferences.getPreferences();

		this.setLayout( new MigLayout( "", "[][]" ) );
		this.add( new LabelLine( Messages.getString( "SytalinLabsPreferencesPane_SytalinLabsLabel"/*>L10N*/ ) ), "spanx, pushx, growx, wrap" );
		
		JEditorPane instructions = UIUtilities.createHtmlEditorPane( this, Messages.getString( "SytalinLabsPreferencesPane_Disclaimer"/*>L10N*/ ), null );
		// Text boxes span the row with a minimum width of 400, while descriptions are indented by
		// 22 and given 378, so both end at the same right edge (22 + 378 = 400).
		String textBoxConstraint = "spanx, w 400:400:, growx, wrap";
		String descriptionConstraint = "gapbefore 22, spanx, w 378:378:, grow, wrap";
		this.add( instructions, textBoxConstraint );
		
		final String linkText = "<a href=\"mailto:feedback@labs.example\">feedback@labs.example</a>";
		// The link markup fills the first placeholder of the localized prompt.
		String prompt = MessageFormat.format( Messages.getString("SytalinLabsPreferencesPane_FeedbackPrompt"/*>>L10N*/), linkText );
		instructions = UIUtilities.createHtmlEditorPane( this, prompt,
			( e ) -> {
				// Only activation acts on a link; hover enter and exit events are ignored.
				if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
				{
					try
					{
						// Hands the link's URI to the desktop; any failure, such as an unsupported
						// desktop or a bad URI, is only logged as a warning.
						Desktop.getDesktop().browse(e.getURL().toURI());
					}
					catch( Exception ex )
					{
						StaticLoggerFactory.getLogger( SytalinLabsPreferencesPane.class ).warn( "Unable to open {}"/*>>LOG*/, e.getURL() );
					}
				}
			});
		this.add( instructions, textBoxConstraint );
		
		// Experimental User Experience Checkbox
		ValueAction<Boolean> experimentalUXAction = new ValueAction<>(
			Messages.getString( "SytalinLabsPreferencesPane_ExperimentalUXCheckbox"/*>L10N*/ ),
			prefs::isUseExperimentalUX,
			prefs::setUseExperimentalUX	);
		CheckBox box = new CheckBox( experimentalUXAction );	
		this.add( box, "gapy 12, spanx, wrap" );
		
		// Experimental User Experience Description
		instructions = UIUtilities.createHtmlEditorPane( this, Messages.getString( "SytalinLabsPreferencesPane_ExperimentalUX" ), null );
		this.add( instructions, descriptionConstraint );
		
		// Experimental Matrix Defaults Checkbox
		ValueAction<Boolean> experimentalDefaultsAction = new ValueAction<>(
				Messages.getString( "SytalinLabsPreferencesPane_MatrixDefaultsCheckbox"/*>L10N*/ ),
				prefs::isUseExperimentalDefaultFormats,
				prefs::setUseExperimentalDefaultFormats	);
		box = new CheckBox( experimentalDefaultsAction );	
		this.add( box, "gapy 12, spanx, wrap" );
		
		// Experimental Matrix Defaults Description
		instructions = UIUtilities.createHtmlEditorPane( this,
			Messages.getString( "SytalinLabsPreferencesPane_MatrixDefaults" ), null );
		this.add( instructions, descriptionConstraint );
	}

	/** Roll back edits to the preferences and refresh the panel. */
	public void reset()
	{
		// Unlike cancel, reset also refreshes the panel so the checkboxes show the rolled-back
		// values.
		prefs.rollBack();
		update();
	}

	/** Return the panel for the preferences dialog. */
	@Override
	public SytalinLabsPreferencesPane getPane()
	{
		return this;
	}
	
	/** Commit the preferences. */
	public void commit()
	{
		// The change flag is read before commit so that the restart notice reflects whether this
		// commit stores an edit.
		boolean needsRestart = prefs.isChanged();

		prefs.commit();
		
		if( needsRestart )
			PreferencesPanel.notifyNeedsRestart();
	}
	
	/** Cancel edits to the preferences. */
	public void cancel()
	{
		prefs.rollBack();
	}
}
