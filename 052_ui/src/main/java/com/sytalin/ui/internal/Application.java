/*
 * Runs the desktop side of a model-document program on top of DocumentUIApplication: it reads
 * launch arguments, gates them on a license or viewer mode, drives the import, export and template
 * dialogs, reacts to platform application events, and turns known exceptions into alerts.
 * instance() builds the single object, and processArguments first hands URI arguments to the
 * scopes added through addAppUriScope, strips the mode flags and then passes files to the
 * superclass. Export runs doExport, then the export wizard, then doExportTo on a background task;
 * import goes through the lazily built importChooser to an async doImport. willExit may start
 * updates and return false, leaving shutdown to the update callback. The launch panel stands in
 * for a document frame when none is open.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.MaximumCellCountExceededException;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QLicenseManager;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.FileUtilities;
import com.sytalin.core.iapi.file.filter.NativeFileFilter;
import com.sytalin.core.iapi.file.filter.TemplateFileFilter;
import com.sytalin.core.iapi.permissions.ViewerPermissionManager;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.QInternalApplication;
import com.sytalin.ui.internal.actions.AppUpdateAction;
import com.sytalin.ui.internal.export.wizard.ExportWizlet;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.PerspectivesMenuManager;
import com.sytalin.ui.internal.general.SytalinMenuBarProviderFrame;
import com.sytalin.ui.internal.general.SytalinUIUserDelegate;
import com.sytalin.ui.internal.general.TabView;
import com.sytalin.ui.internal.license.SytalinLicenseManagerUI;
import com.sytalin.ui.internal.menu.AboutPane;
import com.sytalin.ui.internal.menu.LaunchPanelController;
import com.sytalin.ui.internal.plaf.SytalinLookAndFeel;
import com.sytalin.ui.internal.problems.ErrorWarning;
import com.sytalin.ui.internal.spreadsheet.FormulaTextEditor;
import com.sytalin.ui.internal.spreadsheet.FunctionPickerDialog;
import com.sytalin.ui.internal.templates.TemplateFileManager;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.ui.api.IExceptionHandler;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.ExceptionEmailer;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.preferences.PreferencesPanel;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;
import com.dornelix.update.core.api.XUpdateManager;
import com.dornelix.update.core.api.XUpdatePreferences;
import com.dornelix.update.ui.iapi.UIUpdateManager;

import java.awt.Component;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.infonode.docking.View;

import org.simplericity.macify.eawt.ApplicationEvent;
import org.simplericity.macify.eawt.ApplicationListener;
import org.simplericity.macify.eawt.DefaultApplication;

/**
 * Both the application and an exception handler: the constructor passes this object to
 * addExceptionHandler, so handle() serves as one of the superclass's handlers.
 */
public class Application extends DocumentUIApplication
	implements QInternalApplication, IExceptionHandler
{
	/** The scopes of the URIs handed to the program, see addAppUriScope */
	private final List<Predicate<URI>> appUriScopes = new CopyOnWriteArrayList<Predicate<URI>>();

	/**
	 * Serves both as the logger name and as the prefix of the system properties read below, e.g.
	 * the key made of this name plus ".TestExceptionHandler".
	 */
	private static final String sLoggerName = "com.sytalin.ui.internal.Application";

	private static final Logger sLogger = Logger.getLogger(sLoggerName);

	/**
	 * Read once at class initialisation, inside doPrivileged, from the system property named after
	 * the logger with the suffix .TestExceptionHandler.
	 */
	@SuppressWarnings("unchecked")
	public static final boolean testExceptionHandler =
		AccessController.doPrivileged(
			Priv.getBooleanSystemProperty(sLoggerName +
				".TestExceptionHandler"));
	
	// The exception emailer is not used when running automated tests.
	@SuppressWarnings("unchecked")
	private static final boolean runningTests =
			AccessController.doPrivileged(Priv.getBooleanSystemProperty(
			"test.automated"));
	
	/**
	 * True only when the automated-test property is off and the emailer property, which defaults
	 * to true, is not set to false; logError consults it before showing the exception dialog.
	 */
	@SuppressWarnings("unchecked")
	private static final boolean useExceptionEmailer = !runningTests &&
			AccessController.doPrivileged(Priv.getBooleanSystemProperty(
			sLoggerName + ".UseExceptionEmailer", true));
	
	/**
	 * Set by warmUp after its first run, so the menu managers, listeners and template manager are
	 * created just once per application.
	 */
	private boolean warm = false;

	/**
	 * Later calls return at once because warm is already true.
	 */
	protected void warmUp()
	{
		if(!warm)
		{
			// Construction alone is used here; the manager object is not stored.
			new DescriptorMenuManager(this);
			PerspectivesMenuManager.instance().listen(this);
			ErrorWarning.instance().listen(this);

			TemplateFileManager.createTemplateFileManager(this);
			warm = true;
		}
	}
	
	/**
	 * Holds this object for use from methods below such as getExceptionReportContribution and
	 * showHelpSamplesChooser.
	 */
	Application application = this;

	/**
	 * Private, so objects come from instance(), which passes null as the document application.
	 */
	private Application(QModelDocumentApplication modelDocumentApplication)
	{
		super((XDocumentApplication)modelDocumentApplication);
		// Starts in the ordinary window menu context; didLaunch switches to the viewer context
		// when viewer mode is on.
		setDocumentMenuBarContextName("sytalin-window");
		addExceptionHandler(this, false);
		addFilteredFileExtension(autoSaveFileExtension());
	}
	
	/**
	 * Creates the application only when runningInstance() is null, then returns runningInstance()
	 * cast to this class, so the result depends on the superclass reporting the new object as the
	 * running one.
	 */
	public static Application instance()
	{
		if(runningInstance() == null)
		{
			new Application(null);
		}
		return (Application)runningInstance();
	}
	
	JFileChooser importChooser = null;

	/**
	 * Built on first use and then reused, so each import shows the same chooser with whatever
	 * folder and filter it last had. The all-files filter is turned off, every importable filter
	 * is added and the first one is preselected.
	 */
	public JFileChooser importChooser()
	{
		if (importChooser == null)
		{
			importChooser = SubxFileChooser.create(documentApplication.getDocumentPath());
			importChooser.setAcceptAllFileFilterUsed(false);
			importChooser.setDialogTitle(Messages.getString("Application_ImportDialogTitle")); //$NON-NLS-1$

			Iterator<FileFilter> iterator = importableFileFilters().iterator();
			while (iterator.hasNext())
				importChooser.addChoosableFileFilter( iterator.next());
			importChooser.setFileFilter(preSelectedImportFileFilter());
		}

		return importChooser;
	}

	/**
	 * Asks the document application, cast to its internal interface, for the filters; both
	 * importChooser and preSelectedImportFileFilter depend on this list.
	 */
	public List<FileFilter> importableFileFilters()
	{
		return ((QInternalModelDocumentApplication)documentApplication).getImportableFileFilters();
	}

	/**
	 * Takes the first filter, so the list must hold at least one; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public FileFilter preSelectedImportFileFilter()
	{
		return importableFileFilters().get(0);
	}

	public List<FileFilter> exportableFileFilters()
	  {
	    return ((QInternalModelDocumentApplication)documentApplication).getExportableFileFilters();
	  }

	  /**
	   * Same rule as on the import side: the first exportable filter is the default, and an empty
	   * list throws.
	   */
	  public FileFilter preSelectedExportFileFilter()
	  {
	    return exportableFileFilters().get(0);
	  }

	/**
	 * Adds a scope for URIs handed to the program: it says true when it takes the URI. Scopes are
	 * asked in the order they were added.
	 */
	public void addAppUriScope(Predicate<URI> scope)
	{
		// The list is a CopyOnWriteArrayList, so a scope added while handleAppUri iterates is not
		// seen by that pass.
		appUriScopes.add(scope);
	}

	/**
	 * Hands an argument that is an absolute URI other than a file (one-letter schemes are drive
	 * letters) to the scopes until one takes it.
	 *
	 * @return true if a scope took it
	 */
	protected boolean handleAppUri(String argument)
	{
		URI uri;
		try
		{
			// Any argument that is not URI syntax, such as a Windows path with backslashes, ends
			// here as not taken and stays a file argument.
			uri = new URI(argument);
		}
		catch (URISyntaxException e)
		{
			return false;
		}
		if (uri.getScheme() == null || uri.getScheme().length() < 2 || "file".equalsIgnoreCase(uri.getScheme()))
			return false;
		// First match wins: once a scope returns true, later scopes are not asked.
		for (Predicate<URI> scope : appUriScopes)
			if (scope.test(uri))
				return true;
		return false;
	}

	/**
	 * Every document window made here is a ModelFrame, which is why methods below cast frames to
	 * ModelFrame.
	 */
	public DocumentFrame createDocumentFrame()
	{
		return new ModelFrame();
	}
	
	protected void processArguments(List<String> arguments)
	{
		// The list is copied so that removing "-viewer" and "-modeler" (File > Restart as Modeler)
		// does not change the caller's list. Only the first "-viewer" is removed, because the loop
		// breaks after it.
		List<String> args = new ArrayList<String>(arguments);
		// Answers handed to the program as URIs (e.g. a sign-in redirect) go to their scopes and
		// are not opened as files.
		args.removeIf(this::handleAppUri);
		// Removes one "-modeler" occurrence, since List.remove(Object) drops only the first match.
		args.remove("-modeler");
		// With no arguments left, the viewer flag and the license wizard are skipped, but the
		// final license gate below still applies.
		if (args.size() > 0)
		{
		    for(Iterator<String> iter = args.iterator(); iter.hasNext();)
		    {
		        String arg = iter.next();
		        if (arg.equals("-viewer"))
		        {
		            iter.remove();
		            // Viewer mode is set on the shared document application, so
		            // isViewerApplication() reads it from then on.
		            QInternalModelDocumentApplication.cFactory.getInstance()
		            	.setAsViewerApplication(true);
		            break;
		        }
		    }
		    
		    if(!QInternalModelDocumentApplication.cFactory.getInstance()
		    	.isViewerApplication())
		    {
    		    // An unlicensed modeler runs the license wizard on the event thread; a failure
    		    // there is rethrown wrapped in a RuntimeException.
    		    if(!isLicensed())
    			try
    			{
    			    UIUtilities.invokeInEventDispatchThread(new Runnable(){
                        public void run()
                        {
                            runLicenseWizard();
                        }});
    			}
    			catch (Exception e)
    			{ throw new RuntimeException(e); }
		    }
		}
		// Files are handed on only in viewer mode or when the license lets the program run;
		// otherwise the remaining arguments are dropped.
		if(QInternalModelDocumentApplication.cFactory.getInstance()
			.isViewerApplication() || isLicensed())
		    super.processArguments(args);
	}

	/**
	 * Logs the VM version and Java home at debug level, then initialises the look and feel before
	 * the superclass launch.
	 */
	public void willLaunch(List<String> args, boolean silent)
	{
		sLogger.log(Level.cDebug, "Running on: {0}", System
			.getProperty("java.vm.version"));
		sLogger.log(Level.cDebug, "Running in: {0}", System
			.getProperty("java.home"));
		
		SytalinLookAndFeel.initialize();
		super.willLaunch(args, silent);
		// Replaces the document application's user delegate after the superclass launch, so alerts
		// sent through getUserDelegate() go to this UI delegate.
		getDocumentApplication().setUserDelegate(new SytalinUIUserDelegate(null));

	}

	public void didLaunch(List<String> args, boolean silent)
	{
		// Viewer mode registers the viewer permission manager on the permission bus and switches
		// the menu context, both before the superclass finishes launching.
		if(isViewerApplication())
		{
		    XPermission.Bus.register(ViewerPermissionManager.getInstance());
		    setDocumentMenuBarContextName("sytalin-viewer");
		}
		super.didLaunch(args, silent);

		// Show launch panel unless documents opened via command line.
		if (getDocumentApplication().getOpenDocumentCount() == 0
				&& LaunchPanelController.instance().isShowOnStartup())
			LaunchPanelController.instance().show(true);

		// Start a thread to warm up UI items to consume latent cpu cycles.
		Thread t = new Thread(new Runnable ()
		{
			// Reading the static registry field makes Java load and initialise its class on this
			// thread, away from the event thread; the toString result is thrown away.
			public void run()
			{
				((Object)XPropertyLabelRegistry.cInstance).toString();
			}
		}, "Warm up thread");
		t.start();

		try
		{
			// Any failure here, even an Error, is logged as a warning and launch goes on without
			// the startup listener.
			LauncherStartupListener.register(this);
		}
		catch (Throwable throwable)
		{
			sLogger.log(Level.cWarning, "Skipping exe4j startup listener.",
				throwable);
		}
		
		// Key bindings on a frame's root pane do not see events from another window, so key events
		// from a docking View that floats in its own window are sent to the root pane of the
		// ModelFrame that owns the view.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.addKeyEventPostProcessor(new KeyEventPostProcessor() {
					public boolean postProcessKeyEvent(KeyEvent e)
					{
						if(!e.isConsumed())
						{
							View view = (View)SwingUtilities
								.getAncestorOfClass(View.class, e
								.getComponent());
							if(view != null)
							{
								Window window = SwingUtilities
									.getWindowAncestor(view);
								// Views inside a ModelFrame are skipped, since their events
								// already pass through that frame's own hierarchy.
								if(!(window instanceof ModelFrame))
								{
									ModelFrame frame = ModelFrame
										.getModelFrameFor(view);
									if(frame != null)
									{
										sLogger.log(Level.cDebug,
											"Redispatching key event "
											+ e);
										KeyboardFocusManager
											.getCurrentKeyboardFocusManager()
											.redispatchEvent(
												frame.getRootPane(), e);
									}
								}
							}
						}
						// Returning the consumed state tells the focus manager whether the event
						// was used, including by the redispatch above.
						return e.isConsumed();
					}
				});
	}
	
	/**
	 * Registers the platform application listener and enables the Preferences menu item, so About,
	 * Preferences, Open and Quit from the system menu reach this class.
	 */
	protected void installAppleApplicationHandler()
	{
		DefaultApplication application = new DefaultApplication();
		application.addApplicationListener(new SytalinApplicationListener());
		application.addPreferencesMenuItem();
		application.setEnabledPreferencesMenu(true);
	}
	
	/**
	 * Bridges system application events to this class; only About, Open File, Preferences and Quit
	 * act, the other callbacks are empty.
	 */
	public final class SytalinApplicationListener
		implements ApplicationListener
	{
		public void handleAbout(ApplicationEvent event)
		{
			event.setHandled(true);
			// About and Preferences mark the event handled at once and defer their dialog to the
			// event thread with invokeLater.
			SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						showAboutDialog();
					}
				});
		}

		public void handleOpenApplication(ApplicationEvent event)
		{ }

		public void handleOpenFile(ApplicationEvent event)
		{
			event.setHandled(true);
			// The launch panel is hidden before the file opens, so it does not stay over the new
			// document.
			LaunchPanelController.instance().hide();
			openDocument(new File(event.getFilename()),false, true);
		}

		public void handlePreferences(ApplicationEvent event)
		{
			event.setHandled(true);
			SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						new PreferencesPanel().run(Application.this);
					}
				});
		}

		public void handlePrintFile(ApplicationEvent event)
		{ }

		public void handleQuit(ApplicationEvent event)
		{
			event.setHandled(true);
			// Quit goes through the normal, non-forced exit, so willExit can still hold the exit
			// or start an update.
			exit(false);
		}

		public void handleReOpenApplication(ApplicationEvent event)
		{ }
	}

	public QModelDocumentFrame getLastActiveDocument()
	{
		return (QModelDocumentFrame)super.getLastActiveDocument();
	}
	
	/**
	 * Rejects anything that is not a model document, null included, since instanceof is false for
	 * null.
	 */
	public QModelDocumentFrame getUIForDocument(XDocument document,
		boolean create)
	{
		if(!(document instanceof QModelDocument))
		{
			throw new IllegalArgumentException("Must be a model document");
		}
		return (QModelDocumentFrame)super.getUIForDocument(document, create);
	}
	
	public boolean canImport()
	{
		return true;
	}
	
	/**
	 * True only when the frame and its model document exist and the document allows export; a null
	 * frame gives false.
	 */
	public boolean canExport(ModelFrame frame)
	{
		if(frame != null && frame.getModelDocument() != null 
				&& frame.getModelDocument().canExport())
			return true;
		else
			return false;
	}

	public void doImport(QModelDocumentFrame parent)
	{
		// canImport returns true here, so this check passes unless a subclass overrides it.
		if(!canImport()) 
			return;
		JFileChooser chooser = importChooser();
		// The approve button is relabelled on every import because the same chooser object is
		// reused.
		chooser.setApproveButtonText(Messages.getString("Application0")); //$NON-NLS-1$
		
		// On approve, the selected file and the chosen filter go through verifyExtension before
		// the import starts.
		if (UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, parent.getFrame()) == JFileChooser.APPROVE_OPTION)
		{
			FileFilter fileFilter = chooser.getFileFilter();
			File file = chooser.getSelectedFile();
			file = verifyExtension(file, fileFilter);
			try
			{
				doImport(file, fileFilter);
			}	
			catch (Exception e)
			{
				// Only exceptions thrown while starting the import land here; they are logged as a
				// soft warning and shown in an error dialog.
				SoftException.raise(sLoggerName, Level.cWarning, e
								.getMessage(), e);
				JOptionPane.showMessageDialog(parent.getFrame(), e.getMessage(), //$NON-NLS-1$
				Messages.getString("Application1"), //$NON-NLS-1$
				JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public void doImport(final File file, final FileFilter fileFilter)
	{
		
		// The task runs over getActiveDocument(), which falls back to the launch panel frame when
		// no document is open.
		AsyncUtilities.run(getActiveDocument(), Messages.getString("Application15"), new AbstractAsyncTask<QModelDocument>(true) //$NON-NLS-1$
		{
			@Override
			public QModelDocument run() throws Exception
			{
				return getDocumentApplication().doImport(file, fileFilter);
			}

			@Override
			public void exception(Exception e) throws Exception
			{
				// Falls back to toString when the exception has no message, so the alert text is
				// not null.
				String message = e.getMessage() != null ? e.getMessage() : e.toString();
				int colon = message.indexOf(':');
				// Drops everything up to the first colon and the space after it:
				// "java.io.IOException: Bad header" has its colon at 19, so index is 21 and the
				// alert shows "Bad header". Math.min keeps the index inside the string when the
				// colon is last.
				int index = colon < 0 ? 0 : Math.min(colon + 2, message.length());
				getDocumentApplication().getUserDelegate().alert(
						message.substring(index), Messages.getString("Application_ImportDialogTitle"), //$NON-NLS-1$
								IUserDelegate.sErrorMessage);			
			}
		});
	}

	public void doExport(QModelDocumentFrame doc, int exportFormat)
	{
	    // The cast comes before the null check; casting null is allowed, so a null frame still
	    // returns quietly.
	    ModelFrame parent = (ModelFrame)doc;
	    if (parent == null)
			return;
	    // assertCanExport runs before any dialog, so a document that may not be exported stops
	    // here.
	    parent.getModelDocument().assertCanExport();

		ExportProperties exportProperties = parent.getModelDocument().getExportProperties();

		// Saved properties are reused only for the same format; a first export or a new format
		// builds fresh properties from the document and the current tab's view, or from no view
		// when there is no current tab.
		if (exportProperties == null || exportProperties.type != exportFormat)
		{
			TabView frameView = parent.getCurrentView();	
			QDocumentView view = null;
			
			if (frameView != null)
			  view = frameView.getView().getDocumentView();
			
			exportProperties = ExportProperties.createExportProperties(parent
					.getModelDocument(), view, exportFormat);
		}

		// Only a wizard result of 1 with a file chosen goes on to export; otherwise nothing is
		// stored or written.
		exportProperties = ExportWizlet.showExportWizard(parent, exportProperties);
		if (exportProperties.result == 1 && exportProperties.file != null)
		{
			// The properties are stored on the document before writing, so the next export of this
			// format starts from them even when writing fails.
			parent.getModelDocument().setExportProperties(exportProperties);
			try
			{
				doExportTo(parent, exportProperties.file, exportProperties);
			}
			catch(IProgressManager.CanceledException e)
			{	//nothing to do here
			}
			catch (Exception e)
			{
				// The dialog depends on the cause: a FileNotFoundException names the file, a
				// handled exception shows its own message, and anything else shows a generic
				// message naming the file; the last two are also raised as soft exceptions. A
				// cancel is caught above and ignored.
				if(e.getCause() instanceof FileNotFoundException)
				{
					String msg = Printf.format(Messages.getString("Application2"), //$NON-NLS-1$
						new Object[]{exportProperties.file.getName()});
					SubxOptionPane.showWrappedMessageDialog(
						parent.getFrame(),
						msg, 
						Messages.getString("Application4"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				}
				else if(e.getCause() instanceof SubxHandledException)
				{
					SubxOptionPane.showWrappedMessageDialog(
							parent.getFrame(),
							e.getCause().getMessage(), 
							Messages.getString("Application4"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);					
					SoftException.raise(sLoggerName, e.getMessage(), e);
				}
				else
				{
					SubxOptionPane.showWrappedMessageDialog(
							parent.getFrame(),
							Printf.format(Messages.getString("Application6"), //$NON-NLS-1$
							new Object[]{exportProperties.file.getName()}), 
							Messages.getString("Application4"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);					
					SoftException.raise(sLoggerName, e.getMessage(), e);
				}
			}		
		}
		return;
	}
	
	public void doExportTo(final QModelDocumentFrame parent, final File file, final ExportProperties props) throws Exception
	{
		// The properties choose which views to export; with none, the user is alerted and no task
		// starts.
		List<QDocumentView> list = props.getViewsToExport(parent.getModelDocument());
		if(list.size() == 0)
		{
			((ModelFrame)parent).alert(
				Messages.getString("Application19"), //$NON-NLS-1$
				Messages.getString("Application4"), //$NON-NLS-1$
				IUserDelegate.sErrorMessage);
			return;
		}
		
        // Writing runs on an async task titled with the export title; failures inside it are
        // reported through exception() below.
        AsyncUtilities.run(parent.getFrame(), 
			Printf.format(
			Messages.getString("Application18"), //$NON-NLS-1$
			new Object[]{props.getExportTitle()}),
			new AbstractVoidAsyncTask(true){

			protected void execute() throws Exception
			{
			    getDocumentApplication().doExportTo((QInternalModelDocument)parent.getModelDocument(), 
			    	file, props);
			}
			
			public void exception(Exception e) throws Exception {
                // The alert names the file and the root cause's message, skipping any wrapping
                // exceptions.
                Throwable t = ExceptionUtilities.getRootCause(e);
			    ((ModelFrame)parent).alert(Printf.format(
			    	Messages.getString("Application_ExportErrorMsg"), //$NON-NLS-1$
			    	new Object[]{file.getName(), t.getMessage()}),
			    	Messages.getString("Application_ExportErrorTitle"),	//$NON-NLS-1$
			    	IUserDelegate.sErrorMessage);
			}
		});
	}

	/**
	 * Returning false holds the exit; that happens when the superclass refuses, or when updates
	 * were started here and the update callback calls shutdown itself.
	 */
	protected boolean willExit()
	{
		if(!super.willExit())
		{
			return false;
		}
		// Updates on exit run only when updating is possible, updateCompleted is false, the user
		// preference asks for updates on exit and the update manager can perform them.
		if(AppUpdateAction.canUpdate() && !updateCompleted)
		{
			if(XUpdatePreferences.cFactory.create().isAutoUpdateOnExit())
			{
                if(XUpdateManager.Factory.create().canPerformUpdates())
                {
                    try
                    {
						// On success, or on an IOException root cause after the error dialog, the
						// callback calls shutdown(); other failures go to the default callback
						// handling.
						UIUpdateManager.performUpdates(
							null,
							new SytalinUpdateContext(this),
							new AbstractAsyncCallback<UIUpdateManager.UpdateStatus>()
							{
				                @Override
				                public void success(UIUpdateManager.UpdateStatus value)
				                {
				                    // The application is exiting, so finish shutting down.
				                    shutdown();
				                }
				                
				                @Override
				                public void exception(Exception e)
				                	throws Exception
				                {
				                    Throwable root = ExceptionUtilities.getRootCause(e);
				                    if(root instanceof IOException)
				                    {
				                        showUpdateError((IOException) root);
				                        shutdown();
				                    }
				                    else
				                        super.exception(e);
				                }
				            });
                    }
                    catch (Exception e)
                    {
                        // If starting the update throws, the failure is logged as a warning and
                        // exit proceeds at once by returning true.
                        SoftException.raise(sLoggerName, Level.cWarning, e.getMessage(), e);
                        return true;
                    }
                    return false;
                }
                else if(documentApplication.getUserPreferences().getBoolean("showPermissionErrorOnExit", true))
                {
                    // Without permission to update, the permission error dialog is shown unless
                    // the "showPermissionErrorOnExit" preference, which defaults to true, is off;
                    // exit then continues.
                    UIUpdateManager.showPermissionErrorDialog(null, true, new SytalinUpdateContext(this));
                }
                
            }
		}
		
		return true;
	}


	/**
	 * Logs at severe level and shows a notify dialog over the active frame with the exception
	 * message as detail.
	 */
	private void showUpdateError(IOException e)
	{
		sLogger.log(Level.cSevere, "Error while updating " + e.getMessage(), e);
		SubxOptionPane.showNotifyWithDetailsDialog(
				getActiveDocument(), 
				Messages.getString("Application_UpdateErrorMessage"), 
				Messages.getString("Application_UpdateErrorTitle"), 
				e.getMessage(), 
				false);
	}	
	
	public void exit(boolean force)
	{
		super.exit(force);
	}
	
	/**
	 * On Windows, the bundled java.exe runs Restarter from this class's code location and passes
	 * it the executable path and then the arguments. Arguments containing a space are quoted, so
	 * C:\My Files\a.qmod becomes one argument. On Linux the launcher script gets the arguments
	 * too; on OS X they are not passed on.
	 * Any other OS throws.
	 */
	protected void restart(String[] args)
	{
		// Builds the command as separate strings for Runtime.exec; on Windows: quoted java.exe,
		// -cp, the quoted code location, the Restarter class name, the quoted executable path,
		// then the arguments.
		List<String> cmd = new ArrayList<String>();
		if(Platform.isWindows())
		{
			// Paths are built from user.dir, the working directory of the running process.
			String userDir = System.getProperty("user.dir");

			String exeName = userDir + File.separator + "Sytalin Modeler.exe";
			cmd.add(StringUtilities.quote(userDir + "/jre/bin/java.exe"));			
			cmd.add("-cp");
			
			// The code location, as a file, becomes the class path, so Restarter is loaded from
			// the same jar or folder as this class.
			URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
			File file;
			try {
				file = new File(url.toURI());
			} catch (URISyntaxException e) {
				// If the location cannot become a file, the failure is logged and nothing is
				// launched.
				sLogger.log(Level.cSevere, "Failed to restart", e);
				return;
			}
			
			cmd.add(StringUtilities.quote(file.getAbsolutePath()));
			cmd.add(Restarter.class.getName());

			cmd.add(StringUtilities.quote(exeName));
					
			for(String arg : args)
			{
				if(arg.indexOf(' ') >= 0)
					arg = StringUtilities.quote(arg);
				cmd.add(arg);
			}
		}
		else if (Platform.isOSX())
		{
			// On OS X the bundle's launcher stub is started with no arguments.
			cmd.add("/Applications/Sytalin Modeler.app/Contents/MacOS/JavaApplicationStub");
		}	
		else if (Platform.isLinux())
		{
			String userDir = System.getProperty("user.dir");
			String appName = userDir + File.separator + "Sytalin-Modeler";
			cmd.add(appName);
			// On Linux the arguments follow the launcher script unquoted, each as its own exec
			// element.
			cmd.addAll(Arrays.asList(args));
		}
		else
			throw new RuntimeException("Unsupported Operating System");
		sLogger.log(Level.cInfo, "restart(" + cmd + ")");
		try
		{
			// A failure to start the process is raised as a soft exception, not thrown, so the
			// caller carries on.
			Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
		}
		catch(Exception e)
		{
			SoftException.raise(sLoggerName, e);
		}
	}
	
	/**
	 * Shuts down only when the application is already shutting down; while running, a finished
	 * update does nothing here.
	 */
	public void updateComplete(boolean success)
	{
		if(applicationStatus == cShuttingDown)
		{
			shutdown();
		}
	}
	
	public void runLicenseWizard()
	{
		// The wizard gets a new UI wrapper around the document application's license manager and
		// opens over the active document or the launch panel.
		SytalinLicenseManagerUI mgr = new SytalinLicenseManagerUI(getDocumentApplication().getLicenseManager());
		mgr.runLicensePanel(getActiveDocument(), applicationName());
	}
	
	/**
	 * Narrows the superclass result to the internal model interface, which the license, edition
	 * and import calls in this class use.
	 */
	public QInternalModelDocumentApplication getDocumentApplication()
	{
		return (QInternalModelDocumentApplication)super.getDocumentApplication();
	}

	public void showRootlessModeChangedMessage()
	{
		JOptionPane.showMessageDialog(null,
			Printf.format(Messages.getString("Application8"),   //$NON-NLS-1$
			new Object[]{applicationName()}),
			Messages.getString("Application10"),                                 //$NON-NLS-1$
			JOptionPane.INFORMATION_MESSAGE);
	}

    /**
     * Revalidates the root pane of each open document frame; every entry must be a ModelFrame or
     * the cast fails.
     */
    public void revalidateAll()
    {
        for(XDocumentFrame f : openDocumentFrames)
        {
            ModelFrame frame = (ModelFrame)f;
            frame.getRootPane().revalidate();
        }
    }

    public Image applicationIconImage()
    {
        return Branding.cApplicationIcon;
    }
    
	/**
	 * The dialog needs an owner: the last active document's frame, or on OS X with no document the
	 * menu bar frame; other platforms throw when no document exists.
	 */
	public void showAboutDialog()
	{
		JFrame frame;
		XDocumentFrame lastDocument = getLastActiveDocument();
		if(lastDocument == null)
		{
			if(!Platform.isOSX())
				throw new RuntimeException("Shouldn't be able to showAboutDialog() with no document!");
			frame = getMenuProviderFrame();
		}
		else
			frame = lastDocument.getFrame();
		
		AboutPane.showAsAboutPane(this, frame);
	}
	
	/**
	 * Read by willExit, which skips updates on exit while it is true.
	 */
	private boolean updateCompleted = false;
	
	public QLicenseManager getLicenseManager()
	{
		return getDocumentApplication().getLicenseManager();
	}

	public String versionString()
	{
		return documentApplication.getVersionString();
	}

	/**
	 * Runs an interactive update over the given frame: success asks whether to restart, no updates
	 * found shows a notice, and any other status shows nothing.
	 */
	public void updateApplicaton(final JFrame frame)
    {
        UIUpdateManager.performUpdates(
        		frame,
				new SytalinUpdateContext(this),
				new AbstractAsyncCallback<UIUpdateManager.UpdateStatus>()
				{
                    @Override
                    public void success(UIUpdateManager.UpdateStatus value)
                    {
                        if(value == UIUpdateManager.UpdateStatus.UpdateSucceeded)
                        {
                        	String restartMessage = Messages.getString("Application_RestartNeededMsg"); //$NON-NLS-1$

                        	String message = Printf.format(restartMessage, new Object []{documentApplication.getApplicationName()});
                        	String detailMessage = Messages.getString("Application_RestartNeededDetail"); //$NON-NLS-1$

                        	ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(
	                        			getActiveDocument(), 
	                        			message, 
	                        			Messages.getString("Application_RestartNeededTitle"), detailMessage, false); //$NON-NLS-1$
                        	// The restart is deferred with invokeLater, so it starts after the
                        	// confirm dialog and this callback return.
                        	if(result == ReturnState.State.Yes)
                        	{
                        	    SwingUtilities.invokeLater(new Runnable(){
	                                public void run()
	                                {
	                                    doRestart(null);
	                                }});
                        	}

                        }
                        else if(value == UIUpdateManager.UpdateStatus.NoUpdatesFound)
                        {
                            JOptionPane.showMessageDialog(getActiveDocument(), Messages.getString("Application_NoUpdateMessage"), //$NON-NLS-1$
                                    Messages.getString("Application_NoUpdateTitle"), //$NON-NLS-1$
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                    
                    @Override
                    public void exception(Exception e) throws Exception
                    {
                        // IOException root causes get the update error dialog; other failures go
                        // to the default callback handling.
                        Throwable root = ExceptionUtilities.getRootCause(e);
                        if(root instanceof IOException)
                            showUpdateError((IOException) root);
                        else
                            super.exception(e);
                    }
                });
    }

    public void showManagePluginsDialog()
    {
        PluginManager.showPluginManager(getParentFrame());
    }

    /**
     * Walks up from the permanent focus owner through its parents to the nearest IEditor; null
     * when focus is outside every editor or nothing has focus.
     */
    public IEditor getCurrentEditor()
    {
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        while(comp != null && !(comp instanceof IEditor))
            comp = comp.getParent();
        if(comp instanceof IEditor)
            return (IEditor)comp;
        return null;
    }

    /**
     * An editor found from focus is cancelled or stopped as asked; with none, a ModelFrame's
     * formula edit is ended instead.
     */
    public void endCurrentEdit(boolean cancel)
    {
        IEditor e = getCurrentEditor();
        if(e != null)
        {
        	if(cancel)
        		e.cancelEditing();
        	else
        		e.stopEditing();
        }
        else
        {
            JFrame f = getActiveDocument();
            // The instanceof check also covers a null frame and the launch panel frame, which get
            // nothing.
            if(f != null && f instanceof ModelFrame)
            {
                ((ModelFrame)f).endFormulaEdit(cancel);
            }
        }
    }
        
    @Override
    public void windowDeactivated(WindowEvent e)
    {
    	// Acts only when the last active document loses focus to no window, or to a window that is
    	// neither the function picker nor a modal dialog.
    	Window opposite = e.getOppositeWindow();
        if(e.getWindow() == getLastActiveDocument() && 
        	(opposite == null || 
    		(!(opposite instanceof FunctionPickerDialog) && !UIUtilities.isModalDialog(opposite))))
        {
            // The check runs later on the event thread, after focus has moved; a formula editor,
            // or an editor with a clickaround tracker, keeps its edit.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    IEditor editor = getCurrentEditor();
                    if(!(editor instanceof FormulaTextEditor) && (editor == null || !editor.hasClickaroundTracker()))
                    {
                        endCurrentEdit();
                    }
                }});
        }
    	super.windowDeactivated(e);
    }
    
    @Override
    public void windowClosing(WindowEvent e)
    {
    	// Ends any open edit before the superclass handles the close.
    	endCurrentEdit();
    	super.windowClosing(e);
    }

    @Override
    protected void handleFileReadException(File file, Throwable t)
    {
    	// The root cause decides: a cell-count limit gets a warning dialog with its message,
    	// anything else goes to the superclass.
    	Throwable root = ExceptionUtilities.getRootCause(t);
    	if(root instanceof MaximumCellCountExceededException)
    	{
    		JOptionPane.showMessageDialog(getActiveDocumentParentFrame(),
    				root.getMessage(),
    				Messages.getString("Application14"), //$NON-NLS-1$
    				JOptionPane.WARNING_MESSAGE);
    	}
    	else 
    		super.handleFileReadException(file, t);
    }
    
	/**
	 * Reduces the failure to its root cause and returns true when it was dealt with here: known
	 * cases get a user alert, a cancel is swallowed without a message, and anything unrecognised
	 * returns false.
	 */
	public boolean handle(Throwable throwable)
	{
		throwable = ExceptionUtilities.getRootCause(throwable);
		
		// Matches the clipboard IllegalStateException by its exact message text; any other wording
		// falls through.
		if((throwable instanceof IllegalStateException) && 
			("cannot open system clipboard".equals(throwable.getMessage())))
		{
			getDocumentApplication().getUserDelegate().alert(Messages.getString("Application_SytalinSystemClipboardErrorMessage"), //$NON-NLS-1$
					Messages.getString("Application_ClipboardLockedErrorMessage"), IUserDelegate.sWarningMessage); //$NON-NLS-1$
			return true;
		}
		
		if(throwable instanceof OperationInvalidException)
		{
			getDocumentApplication().getUserDelegate().alert(throwable.getMessage(),
				Messages.getString("Application16"), //$NON-NLS-1$
				IUserDelegate.sWarningMessage);
			return true;
		}
		
		if(throwable instanceof OperationFailedException)
		{
			// An OperationFailedException may carry its own title; without one the general warning
			// title is used.
			final String title = ((OperationFailedException) throwable).getTitle();
			getDocumentApplication().getUserDelegate().alert(throwable.getMessage(),
				title != null ? title : Messages.getString("Application_WarningTitle"), //$NON-NLS-1$
				IUserDelegate.sWarningMessage);
			return true;
		}
		
		if(throwable instanceof MaximumCellCountExceededException)
		{
			getDocumentApplication().getUserDelegate().alert(throwable.getMessage(),
				Messages.getString("Application22"),  //$NON-NLS-1$
				IUserDelegate.sWarningMessage);
			return true;
		}
		
		if(throwable instanceof OperationCanceledException)
			return true;
		
		// The last check matches one Swing file-pane stack and treats it as handled.
		if(handleFilePaneNPE(throwable))
		{
		    return true;
		}
		return false;
	}

	private boolean handleFilePaneNPE(Throwable throwable)
	{
	    // Matches only when the trace has more than three frames and its top four, in order, are
	    // JComponent.repaint and the FilePane$2 methods repaintListSelection, repaintSelection and
	    // focusLost; then it logs at info level and reports it handled.
	    StackTraceElement [] trace = throwable.getStackTrace();
	    if(trace.length > 3 && 
	        (trace[0].getClassName().equals("javax.swing.JComponent") && 
	         trace[0].getMethodName().equals("repaint") &&
	         
	        trace[1].getClassName().equals("sun.swing.FilePane$2") && 
	        trace[1].getMethodName().equals("repaintListSelection") &&
	        
	        trace[2].getClassName().equals("sun.swing.FilePane$2") && 
	        trace[2].getMethodName().equals("repaintSelection") &&
	        
	        trace[3].getClassName().equals("sun.swing.FilePane$2") && 
	        trace[3].getMethodName().equals("focusLost")))
	    {
	        Logger.getLogger(sLoggerName).log(
	                Level.cInfo, "Non fatal NPE: http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6493542");
	        return true;
	    }
	    return false;
	}

    @Override
    public void logError(Throwable throwable)
	{
		super.logError(throwable);
		// The report dialog opens only when exception handling is on and the emailer is enabled,
		// which excludes automated test runs.
		if (getHandleExceptions() && useExceptionEmailer)
			ExceptionEmailer.showExceptionDialog(throwable);
	}
	
	public boolean isLicensed()
	{
		// canRun on the document application's license manager decides; processArguments uses this
		// to gate files.
		return getDocumentApplication().getLicenseManager().canRun();
	}
	
	public boolean canShowAuditTrail()
	{
		// Needs a non-Academic edition and at least one open document.
		if (isProfessionalOrPlusEdition() && hasOpenDocument())
			return true;
		
		return false;
	}

	public void documentOpened(final XDocumentFrame frame)
	{
		super.documentOpened(frame);
		
		// The frame is cast to ModelFrame to reach the model.
		final QInternalModel model = ((ModelFrame)frame).getModelDocument().getModel();
		// Asks about recalculation only outside automated test runs, when automatic calculation is
		// off and the model needs calculating; the dialog is deferred with invokeLater, and recalc
		// runs only on Yes.
		if(!SystemPropertyUtilities.isAutomatedTestRun() 
			&& !model.isAutoCalculationOn()
			&& model.getNeedsCalculation())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if(JOptionPane.showConfirmDialog(
						frame.getFrame(),
						Messages.getString("Application23"), //$NON-NLS-1$
						Messages.getString("Application24"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						model.recalc();
					}
				}
			});
		}
	}
	
	public QModelDocument getDocumentForModel(QInternalModel model)
	{
		return getDocumentApplication().getDocumentForModel(model);
	}

	public void showTutorial()
	{
		// The tutorial program is looked for below user.dir, with the existence check run in
		// doPrivileged.
		String userDir = System.getProperty("user.dir");
		String tutorial = userDir + File.separator + "Sytalin Tutorial" + File.separator + "start_here.exe";
		File file = new File(tutorial);
		boolean success = AccessController.doPrivileged(new FileExists(file));
		if (success)
		{
			tutorial = file.getAbsolutePath();
			try
			{
				// When found, the executable starts as its own process and start failures are
				// logged as warnings; when not found, a web page is opened instead.
				Runtime.getRuntime().exec(new String[]{tutorial});
			}
			catch (IOException e)
			{
				SoftException.raise(sLoggerName, Level.cWarning,
					e.getMessage(), e);
			}
		}
		else
		{
			try
			{
				Opener.open("http://www.vendor.example/r-info-2-1"); //$NON-NLS-1$
			}
			catch(Exception e)
			{
				SoftException.raise(sLoggerName, Level.cWarning,
					e.getMessage(), e);
			}
			
		}
	}
	
	public Map<String, String> getExceptionReportContribution()
	{
		Map<String, String> map = super.getExceptionReportContribution();
		// Adds the license serial number to the exception report under the key
		// "application-license-status".
		map.put("application-license-status", application 
			.getLicenseManager().getSerialNumber());
		return map;
	}

	/**
	 * Uses the shared instance from the factory, the same one processArguments marks as a viewer.
	 */
	protected XDocumentApplication<?> createDocumentApplication()
	{
		return (XDocumentApplication)QModelDocumentApplication.cFactory.getInstance();
	}
	
	private final String cSampleDirectoryOSX = Globals.cApplicationName + "/Samples"; //$NON-NLS-1$
	
	/**
	 * A folder of the installation: in the system library folder on OS X, next to the application
	 * elsewhere.
	 */
	private Optional<File> getInstallationFolder(final String name)
	{
		// On OS X the folder comes from the system library folder under the application name and
		// is not checked for existence here; elsewhere it must be an existing directory below
		// user.dir, or the result is empty.
		File directory = AccessController.doPrivileged(new PrivilegedAction<File>(){
			public File run(){
				if (Platform.isOSX()) 
					return FileUtilities.getLibraryFolder(Globals.cApplicationName + "/" + name, FileUtilities.Scope.SYSTEM);
				File folder = new File(System.getProperty("user.dir"), name);
				return folder.isDirectory() ? folder : null;
			}});
		return Optional.ofNullable(directory);
	}

	/** The folder of the sample models, if installed */
	public Optional<File> getSampleFileDirectory()
	{
		return getInstallationFolder("Samples");
	}

	/** The folder of the training models (the tutorial and the lessons), if installed */
	public Optional<File> getTrainingModelsDirectory()
	{
		return getInstallationFolder("Training Models");
	}

	/** The tutorial is the training model whose name starts with "Getting Started" */
	public boolean isTutorial(File file)
	{
		// Both the name prefix, ignoring case, and the folder must match: "Getting Started.qmod"
		// in the training folder is the tutorial, the same name elsewhere is not, and a missing
		// training folder gives false. File.equals compares paths, so the parent must be the very
		// same path.
		return file.getName().toLowerCase().startsWith("getting started")
			&& getTrainingModelsDirectory().map(dir -> dir.equals(file.getParentFile())).orElse(false);
	}

	/** The user opened the tutorial once */
	public boolean isTutorialViewed()
	{
		// Reads false until openDocument stores true.
		return documentApplication.getUserPreferences().getBoolean(cTutorialViewedKey, false);
	}

	private static final String cTutorialViewedKey = "TutorialViewed";

	/** Opening the tutorial marks it viewed */
	@Override
	public void openDocument(final File file, final boolean asNew)
	{
		// Marks the tutorial viewed before opening, so the flag is set even if the open then
		// fails.
		if (isTutorial(file))
			documentApplication.getUserPreferences().putBoolean(cTutorialViewedKey, true);
		super.openDocument(file, asNew);
	}

	public void showHelpSamplesChooser(Component frame)
	{
		JFileChooser chooser = SubxFileChooser.create();
		FileFilter filter = new NativeFileFilter();
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		
		// Without a samples folder no chooser is shown; the user is asked whether to open the
		// sample models web page instead.
		File directory = getSampleFileDirectory().orElse(null);

		if (directory != null)
		{
			// Selecting "*." plus the native extension inside the folder makes the chooser open
			// there with that pattern in the name field.
			chooser.setSelectedFile(new File(directory, "*." + Globals.cFileExtension));
			int result = UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, frame);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				File sampleFile = chooser.getSelectedFile();
				// Opens through the three-argument openDocument, the same call the platform Open
				// File event uses.
				application.openDocument(sampleFile, false, true);
			}
		}
		else
		{
			String message;
			if(Platform.isOSX())
		 	message = Messages.getString("Application36"); //$NON-NLS-1$
			else
			message = Messages.getString("Application44"); //$NON-NLS-1$
			
			int option = JOptionPane.showConfirmDialog(frame,
				message,
				Messages.getString("Application39"), //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
			
			if(option == JOptionPane.YES_OPTION)
			{
				try
				{
					// Failure to open the page is raised as a soft exception, not shown to the
					// user.
					Opener.open("http://www.vendor.example/Sample_Models.htm");//$NON-NLS-1$
				}
				catch (IOException e)
				{
					SoftException.raise(e);
				}
			}
		}
	}
	
	public void undoStackLimitChanged()
	{
		getDocumentApplication().undoStackLimitChanged();
	}
	
	public void startupPerformed(final String value)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				// Splits the launcher's string on spaces, keeping quoted parts whole: "C:\My
				// Files\a.qmod" -viewer gives two items. An empty result creates a new document
				// instead.
				List<String> list = StringUtilities.parse(value, ' ', '"');
				if (list.size() > 0)
					processArguments(list);
				else
					createDocument();
			}});
		
	}

	public void createDefaultDocument()
	{
		// Passes true only when not silent and past startup, so the default document created
		// during launch gets false.
		getDocumentApplication().createDefaultDocument(!isSilent() && applicationStatus != cStarting);
	}

	public void showOSXNoFrameMenuBar()
	{
		getMenuProviderFrame().setVisible(true);
		return;
	}
	
	private JFrame getMenuProviderFrame()
	{
		// Created on first use and kept, so each call shows the same menu bar frame.
		if (menuProviderFrame == null)
		{
			menuProviderFrame = new SytalinMenuBarProviderFrame(this);
		}
		
		return menuProviderFrame;
	}
	
	public void preferencesChanged()
	{
		super.preferencesChanged();
		// After the superclass applies the new preferences, the template manager rereads them.
		TemplateFileManager.instance().updateFromPreferences();
	}
	
	public boolean isProfessionalOrPlusEdition()
	{
	  // Every edition except Academic counts.
	  if(getDocumentApplication().getEdition() != QModelDocumentApplication.Edition.Academic)
	      return true;
      
  	  return false;
	}	

	public String runFunctionPickerDialog(Component parent)
	{
	  return FunctionPickerDialog.pickName(parent);		
	}
	
	public String getDocumentMenuBarContextName()
	{
		return menuName;
	}
	
	/**
	 * The same fixed bounds for every new document: at 10,10, 1080 wide and 700 high.
	 */
	public Rectangle nextNewDocumentBounds()
	{
		return new Rectangle(10, 10, 1080, 700); 
	}
	
	protected boolean shouldCreateInitialDocument()
	{
		  // When the launch panel shows at startup, no initial document is created.
		  return !LaunchPanelController.instance().isShowOnStartup();
	}
	
	protected void lastDocumentClosed()
	{
	  // The superclass handling runs unless the launch panel is set to show on close and the
	  // application is running; otherwise the panel is shown, after the menu bar frame on OS X.
	  if(!LaunchPanelController.instance().isShowOnClose() || 
		  	applicationStatus != cRunning)
	  {
		super.lastDocumentClosed();
		return;
	  }
	  
	  if(Platform.isOSX())	
		showOSXNoFrameMenuBar(); 
	  
	  LaunchPanelController.instance().show(false);
	}
	
	protected void setActiveDocument(XDocumentFrame doc)
	{
		// Activating a document hides the launch panel; a null document leaves it as it is.
		if(doc != null)
		{
			LaunchPanelController.instance().hide();
		}
		super.setActiveDocument(doc);
	}
	
	public FileFilter createTemplateFileFilter()
	{
		return new TemplateFileFilter();
	}
	
	public JFrame getActiveDocument()
	{
		JFrame frame = super.getActiveDocument(); 
		// With no active document, the launch panel's frame stands in while the panel shows, so
		// dialogs still get a parent; otherwise the result is null.
		if(frame == null && LaunchPanelController.instance().isShowing())
			frame = LaunchPanelController.instance().getFrame();
		return frame;
	}
	
	public boolean isViewerApplication()
	{
	    return getDocumentApplication().isViewerApplication();
	}
	
	/**
	 * Show template file chooser, check newly chosen file for template extension and creates it if any
	 */
	public void createDocumentFromTemplate()
	{
		createDocumentFromTemplate(Optional.empty());
	}

	/**
	 * Show template file chooser over the frame, else over the active document's frame, and create
	 * a document from the chosen template.
	 */
	public void createDocumentFromTemplate(Optional<? extends java.awt.Frame> parent)
	{
	    // The chooser opens in the likeliest template folder from the user's template preferences
	    // and offers the template filter.
	    QTemplatePreferences prefs = 
	    	QTemplatePreferences.cFactory.create(documentApplication.getUserPreferences());
	    JFileChooser chooser = SubxFileChooser.create(
	    	prefs.getLikeliestTemplateLocation().getAbsolutePath()); 
	    
	    chooser.addChoosableFileFilter(createTemplateFileFilter());

	    // The dialog parent is the given frame, else the active document's parent frame.
	    int returnVal = UIUtilities.showFileChooser(chooser, 
	    	JFileChooser.OPEN_DIALOG,
	    	parent.isPresent() ? parent.get() : getActiveDocumentParentFrame());
	    if(returnVal == JFileChooser.APPROVE_OPTION) 
	    {
	    	File file = chooser.getSelectedFile();
	    	FileFilter filter = chooser.getFileFilter(); 
			file = verifyExtension(file, filter);

			// An unreadable file gets a warning: an existing file is reported by name as invalid,
			// a missing one by full path as not found.
			if (!file.canRead())
			{	
				String message;
				boolean exists = AccessController.doPrivileged(new FileExists(file));
				if(exists)
				{
					message = Printf.format(
						Messages.getString("Application_InvalidFileName"), //$NON-NLS-1$
						new Object[]{file.getName()});	
				}
				else
				{
					message = Printf.format(
						Messages.getString("Application_FileNotFound"), //$NON-NLS-1$
						new Object[]{file.getAbsolutePath()});	
					
				}
				
				JOptionPane.showMessageDialog(getActiveDocumentParentFrame(), message,
					Messages.getString("Application_InvalidFileTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
				return;
			}
			// Goes through this class's openDocument, so the tutorial check applies here too.
			openDocument(file, true);
	    } 
	}

	public void cancelAndExit(boolean force)
	{
		applicationStatus = 10;
		super.exit(force);
	}
}
