/*
 * Lets the user list, add, update and remove plugin jar files in a modal dialog. showPluginManager
 * builds the dialog around a PluginManager panel, which shows the shared static allPlugins list
 * through PluginListModel; that list is seeded once from the jar URLs of the framework's plugin
 * scopes. Add and update pick a jar through getSource, copy it into the managed plugin directory
 * on a background task through install, and then patch the list, while remove only patches the
 * list. Any list change sets restartNeeded, and closing then writes a change log of every listed
 * path, whose existence blocks reopening the manager until the application restarts.
 */
package com.sytalin.ui.internal;

import com.dornelix.framework.Framework;
import com.dornelix.framework.internal.DefaultScopeProvider;
import com.dornelix.framework.internal.PluginScope;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.FileOrURLSelector;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;

public class PluginManager extends UpdatablePanel
{
	private static final Logger log = StaticLoggerFactory.getLogger( PluginManager.class );

	/** Convenience method for showing the plugin manager conversation */
	public static void showPluginManager( JFrame owner )
	{
		try
		{
			// A change log left by an earlier closeDialog means edits are still waiting for a
			// restart, so the dialog is refused with the restart message instead of opening.
			if( DefaultScopeProvider.getManagedPluginChangeLog().toFile().exists() )
				throw new OperationFailedException( MessageFormat.format( Messages.getString( "PluginManager_RestartPrompt"/*>>L10N*/ ), Application.instance().getApplicationShortName() ),
													Messages.getString( "PluginManager_RestartPromptTitle"/*>>L10N*/ ) );
		}
		catch( OperationFailedException ofe )
		{
			// The restart refusal is rethrown unchanged so that the RuntimeException branch below
			// does not turn it into a plugin directory error.
			throw ofe;
		}
		catch( RuntimeException re )
		{
			// Any other runtime failure while locating the change log is reported as a missing
			// plugin directory.
			pluginDirectoryError( re );
		}

		SubxDialog dialog = SubxDialog.createDialog( owner, Messages.getString( "PluginManager_DialogTitle"/*>>L10N*/ ), true );
		dialog.setContentPane( new PluginManager( dialog ) );
		dialog.pack();
		dialog.pack();
		// A null owner becomes an empty Optional here.
		UIUtilities.center( dialog, Optional.ofNullable( owner ) );
		dialog.setVisible( true );
	}

	/** Convenience method for generically handling failures to get the managed plugin directory */
	protected static void pluginDirectoryError( RuntimeException exception )
		throws OperationFailedException
	{
		// Always throws: the runtime failure's message becomes the body of an
		// OperationFailedException that carries the directory-not-found title.
		throw new OperationFailedException( exception.getMessage(), Messages.getString( "PluginManager_PluginDirectoryNotFoundTitle"/*>>L10N*/ ) );
	}

	/** The current plugin selection */
	protected Plugin selection;

	/** The list of installed plugins */
	private List<Plugin> installedPlugins;

	/** The list for displaying the installed plugins */
	private JList<Plugin> pluginDisplay;

	/** The list model for the plugins (backed by allPlugins) */
	private PluginListModel listModel;

	/** The path to the managed plugin directory */
	private Path primaryPluginDirectory;

	/** Collect the set of installed plugins */
	protected void gatherInstalledPlugins()
	{
		// Each PluginScope contributes its jar URLs, every URL becomes a Plugin, and the result is
		// sorted by label, so the initial list is alphabetical by file name.
		installedPlugins =
			CollectionUtilities.restrict( Framework.instance().getScopes(), PluginScope.class )
				.map( PluginScope::getJarURLs )
				.flatMap( Arrays::stream )
				.map( url -> new Plugin( url ) )
				.sorted( Comparator.comparing( Plugin::toString ) )
				.collect( Collectors.toList() );
		// allPlugins is static, so it is seeded from the loaded jars only on the first
		// construction; later dialogs in the same run keep earlier additions, replacements and
		// removals even though those are not loaded yet.
		if( allPlugins == null )
			allPlugins = new ArrayList<>( installedPlugins );
	}

	/** Whether we need to let the user know that the app needs to restart */
	private boolean restartNeeded = false;

	/** The model for the list of plugins: unlike the other list which only reflects which plugins are being loaded, this includes new plugins that require a restart */
	private static List<Plugin> allPlugins = null;

	/** Create the plugin manager panel */
	public PluginManager( SubxDialog dialog )
	{
		// Must run before the list model is created, because the model reads allPlugins, which
		// this call seeds on first use.
		gatherInstalledPlugins();
		setLayout( new MigLayout( MigLayoutConstants.extendContentPaneConstraints( "fill" ) ) );
		try
		{
			// Resolved once here and then used both as the install target and as the boundary for
			// which plugins may be updated or removed.
			primaryPluginDirectory = DefaultScopeProvider.getManagedPluginDirectory( true );
		}
		catch( RuntimeException e )
		{
			pluginDirectoryError( e );
		}

		listModel = new PluginListModel();
		pluginDisplay = new JList<>( listModel );
		pluginDisplay.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		pluginDisplay.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Tracks the single selected plugin and calls update() so the panel refreshes with the new
		// selection, which the Update and Remove enablers test.
		pluginDisplay.addListSelectionListener( new ListSelectionListener()
		{
			@Override
			public void valueChanged( ListSelectionEvent e ) { selection = pluginDisplay.getSelectedValue(); update(); }
		} );
		pluginDisplay.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyTyped( KeyEvent e )
			{
				// the Delete key removes the selected plugin
				if( e.getKeyChar() == 127 )
				{
					removePlugin();
					update();
				}
			}
		} );
		add( new JLabel( Messages.getString( "PluginManager_InstalledPluginsPrompt"/*>>L10N*/ ) ), "wrap" );
		add( new JScrollPane( pluginDisplay ), "width 350, height 300, spanx 2, growx 50, growy" );
		JPanel opPanel = new JPanel( new MigLayout( "insets 0, gapy 6" ) );
		opPanel.add( new JButton( new SimpleAction( Messages.getString( "PluginManager_AddButton"/*>>L10N*/ ), this::addPlugin ) ), "wrap, growx, growy 0" );
		// Update and Remove are enabled only while a plugin is selected.
		opPanel.add( new JButton( new SimpleAction( Messages.getString( "PluginManager_UpdateButton"/*>>L10N*/ ), this::updatePlugin, (SimpleAction.Enabler) () -> selection != null ) ), "wrap, growx, growy 0" );
		opPanel.add( new JButton( new SimpleAction( Messages.getString( "PluginManager_RemoveButton"/*>>L10N*/ ), this::removePlugin, (SimpleAction.Enabler) () -> selection != null ) ), "wrap, growx, growy 0" );
		add( opPanel, "gapleft 5, aligny top, wrap" );

		JTextArea warning = UIUtilities.createNonInteractiveTextArea();
		warning.setText( MessageFormat.format( Messages.getString( "PluginManager_LegalWarning"/*>>L10N*/ ), Application.instance().getApplicationShortName() ) );
		add( warning, "growx, growy, wrap" );

		// OK closes through closeDialog, which writes the change log first when a restart is
		// needed.
		SimpleAction okAction = new SimpleAction( Messages.getString( "PluginManager_OK_button"/*>>L10N*/ ), () -> closeDialog( dialog ) );
		add( new MigButtonPanel.HorizontalButtonPanel( new AbstractSubxAction[]{ okAction }, 0, true, "ok" ), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" );
		update();
	}

	/** Close the dialog; notify the user if we need to restart */
	protected void closeDialog( SubxDialog dialog )
	{
		// Only when the list changed during this dialog; otherwise closing writes nothing and just
		// hides the dialog.
		if( restartNeeded )
		{
			try
			{
				// The log holds the path of every plugin in the list, not just the changed ones,
				// so it describes the full set to load after the restart.
				DefaultScopeProvider.writeChangeLog( allPlugins.stream().map( Plugin::getPath ) );
				String txt = Messages.getString( "PluginManager_RestartPrompt"/*>>L10N*/ ), title = Messages.getString( "PluginManager_RestartPromptTitle"/*>>L10N*/ );
				SOptionPane.showMessageDialog( PluginManager.this, MessageFormat.format( txt, Application.instance().getApplicationShortName() ), title, JOptionPane.WARNING_MESSAGE );
			}
			catch( Exception e )
			{
				log.error( "Error writing plugin changelog", e );/*>>LOG*/
				// A failure writing the log or showing the notice is logged and surfaced as an
				// update error naming the managed plugin directory; the hide below is then
				// skipped, so the dialog stays open.
				throw new OperationFailedException( MessageFormat.format( Messages.getString( "PluginManager_UpdateError"/*>>L10N*/ ), Application.instance().getApplicationShortName(), DefaultScopeProvider.getManagedPluginDirectory( false ) ), Messages.getString( "PluginManager_UpdateErrorTitle"/*>>L10N*/ ) );
			}
		}
		dialog.setVisible( false );
	}

	/** Present the user with source options, then install the selected plugin */
	protected void addPlugin()
	{
		// A cancelled chooser returns null, so nothing is installed.
		SubxURL source = getSource( Messages.getString( "PluginManager_AddPluginChooserPrompt"/*>L10N*/ ) );
		if( source == null || !source.isValid() )
			return;
		// The jar keeps its source file name inside the managed directory; for example, a source
		// ending in /libs/extra.jar is installed as extra.jar there.
		String fileName = FilenameUtils.getName( source.toString() );
		Path newPath = primaryPluginDirectory.resolve( fileName );
		Plugin newPlugin = new Plugin( newPath );
		// Asks before overwriting and throws OperationCanceledException if declined; a replacement
		// reuses the existing list entry, so only a new name adds one.
		boolean isReplace = confirmReplace( newPath );
		// The list changes only in onSuccess, which install posts to the event thread after the
		// copy finishes.
		install( source, newPath, () -> { restartNeeded = true; if( !isReplace ) listModel.addPlugin( newPlugin ); });
	}

	/** Present the user with source options */
	protected SubxURL getSource( String title )
	{
		SubxDialog dialog = SubxDialog.createDialog( this, title, true );
		// The selector reads and writes the dialog state's value, which is what showDialog hands
		// back; the pattern matches names ending in .jar in any letter case.
		FileOrURLSelector selector = new FileOrURLSelector( new ValueAction( () -> (SubxURL) dialog.getDialogState().getValue(), v -> dialog.getDialogState().value = v ), "(?i).*\\.jar"/*>>SRC*/, Messages.getString( "PluginManager_JarDescription"/*>>L10N*/ ), true );
		DialogContentPane contentPane = new DialogContentPane()
		{
			@Override
			public boolean canPerformOKAction() { return selector.getValue() != null && selector.getValue().isValid(); }
		};
		contentPane.setLayout( new MigLayout( "insets dialog, gapy 6" ) );
		contentPane.add( selector, "wrap, wmin 350, hmin 60" );
		contentPane.add( contentPane.createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" );
		contentPane.update();

		ReturnState state = SubxDialog.showDialog( dialog, contentPane );
		SubxURL url = (SubxURL) state.getValue();
		// Only an OK result yields a location; any other result returns null.
		if( state.result == ReturnState.State.OK )
		{
			// The suffix is checked again on the returned value, ignoring case, and a non-jar
			// choice fails instead of being returned.
			if( url != null && !url.toString().toLowerCase().endsWith( ".jar"/*>>SRC*/ ) )
				throw new OperationFailedException( Messages.getString( "PluginManager_NotAJarError"/*>>L10N*/ ) );
			return url;
		}
		return null;
	}

	/** Install the plugin from the given source under the given name; then call the onSuccess method */
	protected void install( SubxURL source, Path toPath, Runnable onSuccess )
	{
		// If the target name is taken, the copy goes to a sibling with .update appended, so
		// extra.jar becomes extra.jar.update and the existing jar is left in place.
		if( toPath.toFile().exists() )
		{
			toPath = toPath.resolveSibling( toPath.getFileName() + ".update"/*>>SRC*/ );
			// A leftover .update file from an earlier install is deleted first, because Files.copy
			// without options fails when its target already exists.
			if( toPath.toFile().exists() )
			{
				try
				{
					Files.delete( toPath );
				}
				catch( IOException ioe )
				{
					log.error( "Error removing updated plugin", ioe );/*>>LOG*/
					throw new OperationFailedException( MessageFormat.format( Messages.getString( "PluginManager_DeletionFileError"/*>>L10N*/ ), toPath ), Messages.getString( "PluginManager_DeletionFileErrorTitle"/*>>L10N*/ ) );
				}
			}
		}

		// The lambda needs an effectively final copy, since toPath may have been reassigned above.
		final Path finalPath = toPath;
		// The download or copy runs asynchronously behind a progress message, and onSuccess is
		// posted back to the Swing event thread so the list is changed only there.
		AsyncUtilities.run( PluginManager.this, Messages.getString( "PluginManager_PluginInstallationProgressMessage"/*>>L10N*/ ),
		                    VoidAsyncTask.create( () ->
		                    {
			                    try( InputStream in = source.toURL().openStream() )
			                    {
				                    Files.copy( in, finalPath );
			                    }
			                    SwingUtilities.invokeLater( onSuccess );
		                    } ).handle( ioe ->
		                    {
			                    log.error( "Error Installing Plugin", ioe );/*>>LOG*/

			                    // Errors are worded by source kind: local file copies name the
			                    // managed plugin directory, while network transfers get a generic
			                    // transfer message.
			                    String message = source.isFile() ? MessageFormat.format( Messages.getString( "PluginManager_CopyFileError"/*>>L10N*/ ), Application.instance().getApplicationShortName(), DefaultScopeProvider.getManagedPluginDirectory( false ) ) :
			                                     Messages.getString( "PluginManager_URLTransferError"/*>>L10N*/ );
			                    String title =
			                                   source.isFile() ? Messages.getString( "PluginManager_CopyFileErrorTitle"/*>>L10N*/ ) :
			                                   Messages.getString( "PluginManager_URLTransferErrorTitle"/*>>L10N*/ );
			                    throw new OperationFailedException( MessageFormat.format( message, DefaultScopeProvider.getManagedPluginDirectory( false ) ), title );
		                    }
		                    ) );
	}

	/** Returns true if the given path already exists in the list of all plugins */
	protected boolean confirmReplace( Path path )
	{
		// Compares paths rather than Plugin objects, so a new install whose path matches any
		// listed entry counts as a replacement.
		boolean isReplace = allPlugins.stream().map( Plugin::getPath ).anyMatch( path::equals );
		if( isReplace && SOptionPane.showConfirmDialog( this, Messages.getString( "PluginManager_PluginFilenameConflict"/*>L10N*/ ),
		                                                Messages.getString( "PluginManager_PluginFilenameConflictTitle"/*>L10N*/ ), JOptionPane.YES_NO_OPTION ) !=
		                  JOptionPane.YES_OPTION )
			throw new OperationCanceledException();
		return isReplace;
	}

	/** Remove the selected plugin */
	protected void removePlugin()
	{
		if( selection == null )
			return;
		// Only jars inside the managed plugin directory can be removed; a plugin loaded from
		// anywhere else raises an error instead.
		if( !selection.getPath().startsWith( primaryPluginDirectory ) )
			throw new OperationFailedException( Messages.getString( "PluginManager_UserManagedPluginError"/*>>L10N*/ ), Messages.getString( "PluginManager_UserManagedPluginErrorTitle"/*>>L10N*/ ) );
		// A confirmed removal only takes the entry out of the list and marks a restart; no file is
		// deleted here.
		if( SOptionPane.showConfirmDialog( this, Messages.getString( "PluginManager_RemovalConfirmation"/*>L10N*/ ),
		                                   Messages.getString( "PluginManager_RemovalConfirmationTitle"/*>L10N*/ ), JOptionPane.YES_NO_OPTION ) ==
		    JOptionPane.YES_OPTION )
			listModel.removePlugin( selection );
	}

	/** Update the selected plugin */
	protected void updatePlugin()
	{
		if( selection == null )
			return;
		// The same boundary as removal applies: only jars in the managed plugin directory can be
		// updated.
		if( !selection.getPath().startsWith( primaryPluginDirectory ) )
			throw new OperationFailedException( Messages.getString( "PluginManager_UserManagedPluginUpdateError"/*>>L10N*/ ), Messages.getString( "PluginManager_UserManagedPluginUpdateErrorTitle"/*>>L10N*/ ) );

		SubxURL source = getSource( Messages.getString( "PluginManager_UpdateChooseSourcePrompt"/*>>L10N*/ ) );
		if( source == null || !source.isValid() )
			return;

		String fileName = FilenameUtils.getName( source.toString() );
		Path newPath = primaryPluginDirectory.resolve( fileName );
		Plugin newPlugin = new Plugin( newPath );
		// When the new jar has the selected plugin's name, install writes it as a .update sibling
		// and the list entry stays; a different name must not clash with any other listed plugin.
		boolean sameName = selection.getPath().equals( newPath );
		if( !sameName && allPlugins.stream().map( Plugin::getPath ).anyMatch( newPath::equals ) )
			throw new OperationFailedException( Messages.getString( "PluginManager_UpdateFilenameConflict"/*>>L10N*/ ), Messages.getString( "PluginManager_FilenameConflictTitle"/*>>L10N*/ ) );

		// On success a renamed update swaps the list entry in place, and a same-name update leaves
		// the list as it is.
		install( source, newPath, () ->
		{
			restartNeeded = true;
			if( !sameName )
				listModel.replacePlugin( selection, newPlugin );
		} );
	}

	/** Wrapper class which removes plugin information for UI purposes */
	private class Plugin
	{
		/** The path of the plugin */
		private Path path;
		/** The UI label for the plugin */
		private String label;

		public Plugin( Path path )
		{
			this.path = path;
			// The label is the path's file name, for example extra.jar.
			this.label = path.getFileName().toString();
		}

		public Plugin( URL url )
		{
			// If the URL cannot become a URI, the error is logged and path stays null.
			try { path = Paths.get( url.toURI() ); }
			catch( URISyntaxException e ) { log.error( "Syntax error with plugin url", e ); }
			// The greedy pattern strips everything up to the last slash, so a URL ending in
			// /plugins/extra.jar is labelled extra.jar.
			label = url.toString().replaceAll( ".*/", ""/*>>SRC*/ );
		}

		public Path getPath()
		{
			return path;
		}

		@Override
		public String toString()
		{
			// The label is what the JList shows and what gatherInstalledPlugins sorts by.
			return label;
		}
	}

	/** A list model which reflects both currently loaded plugins and newly installed (i.e. unloaded) plugins */
	private class PluginListModel extends AbstractListModel<Plugin>
	{
		@Override
		public Plugin getElementAt( int index )
		{
			// The model keeps no state of its own and reads the shared static allPlugins list
			// directly.
			return allPlugins.get( index );
		}

		@Override
		public int getSize()
		{
			return allPlugins.size();
		}

		/** Add the given plugin to the list */
		public void addPlugin( Plugin plugin )
		{
			// Every mutation marks a restart as needed, so closing the dialog writes the change
			// log.
			restartNeeded = true;
			// The index is taken before the add, so the fired event names the new last row.
			int index = allPlugins.size();
			allPlugins.add( plugin );
			fireIntervalAdded( this, index, index );
			// Selects the new entry and scrolls it into view.
			pluginDisplay.setSelectedValue( plugin, true );
		}

		/** Replace the oldPlugin in the list with newPlugin */
		public void replacePlugin( Plugin oldPlugin, Plugin newPlugin )
		{
			restartNeeded = true;
			// indexOf compares by identity, since Plugin does not override equals, so oldPlugin
			// must be the very object held in the list.
			int index = allPlugins.indexOf( oldPlugin );
			allPlugins.set( index, newPlugin );
			fireContentsChanged( this, index, index );
			pluginDisplay.setSelectedValue( newPlugin, false );
		}

		/** Remove the given plugin from the list */
		public void removePlugin( Plugin plugin )
		{
			restartNeeded = true;
			// The index is read before removal because removal shifts later entries, and the event
			// fires only if the object was actually present.
			int index = allPlugins.indexOf( plugin );
			if( allPlugins.remove( plugin ) )
				fireIntervalRemoved( this, index, index );
			// A null value clears the list selection, so the selection listener sets selection
			// back to null.
			pluginDisplay.setSelectedValue( null, false );
		}
	}
}
