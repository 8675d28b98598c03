/*
 * Main window for one model document. It builds the toolbars, a status bar and two nested docking
 * root windows: an outer one that holds the tool panes, and an inner editor area with one tab per
 * document view. The frames map ties each document view to its TabView, and toolPanes ties tool
 * names to their ToolViews; resetToDefaultPerspective clears both. Document listener events post
 * changes that show or close a view's tab. Layouts are written from the outer root window into
 * byte arrays, stored as document properties on save or as named perspectives, and read back while
 * a ReadSession collects placeholder views to remove. The current action context, set from docking
 * focus events, drives getInterface lookups and the status bar, and the session chosen at login
 * wraps context refreshes, operations and the closing of locked tool panes.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.file.filter.TemplateFileFilter;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.DefaultSizes;
import com.sytalin.core.iapi.ModelStatistics;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.QSelfManagedView;
import com.sytalin.core.iapi.view.spreadsheet.QFindNodeVisitor;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.api.view.IHasUIState;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.ToolPaneFactory;
import com.sytalin.ui.iapi.IFullScreenNotify;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.iapi.view.PrintableView;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.Branding;
import com.sytalin.ui.internal.browser.ModelBrowser;
import com.sytalin.ui.internal.dialogs.CalculationSettingsDialog;
import com.sytalin.ui.internal.dialogs.ModelStatisticsPane;
import com.sytalin.ui.internal.constraint.ConstraintPane;
import com.sytalin.ui.internal.problems.ProblemManager;
import com.sytalin.ui.internal.spreadsheet.FormulaTextEditor;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.core.iapi.UserDelegateMessageType;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SimpleFormat;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.DoubleWeakHashMap;
import com.dornelix.general.core.iapi.find.FindOptions;
import com.dornelix.general.core.iapi.find.FindableRoot;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.SubxLineBorder;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.dialogs.ListSelectionDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.find.FindReplacePanel;
import com.dornelix.general.ui.iapi.progress.ProgressNotify;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.role.ISessionProvider;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;
import com.dornelix.general.ui.iapi.swing.SubxMenuBar;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;
import com.dornelix.general.ui.iapi.swing.ToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.properties.gui.util.ComponentProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.properties.TabWindowProperties;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.componentpainter.SolidColorComponentPainter;
import net.infonode.util.Direction;
import net.miginfocom.swing.MigLayout;

public class ModelFrame extends DocumentFrame implements ProgressNotify, QInternalModelDocumentFrame, ISessionProvider,
		QModelDocument.Advisor
{
	/**
	 * Placement hint used by addToolView when a tool view has no hint or one without a dash; a
	 * hint is split at its first dash into a vertical and a horizontal part, so this one gives
	 * "south" and "west".
	 */
	private static final String cDefaultHint = "south-west";
	/**
	 * Name of the perspective that showLoginScreen saves when asked to restore; dismissLogin falls
	 * back to it and then removes it, and savePerspective and restorePerspective never record it
	 * as the last perspective.
	 */
	private static final String cLoginTmpPerspective = "___LOGIN_TMP";
	/**
	 * Also passed to SoftException.raise, so soft errors are reported under the same name as this
	 * logger.
	 */
	private static final String sLoggerName = "com.sytalin.ui.internal.general.ModelFrame";
	private static final Logger sLogger = Logger.getLogger(sLoggerName);

	/**
	 * Serialized layout of the outer root window; documentWillSave writes it before every save,
	 * sets it to null when writing fails, and initUI reads it to rebuild the layout when the
	 * document opens.
	 */
	private static final XAnonymousProperty<byte[]> cRootLayoutProperty =
		XAnonymousProperty.cFactory.get("layout", byte[].class);
	/**
	 * Named layouts of the document; savePerspective and setPerspectives replace the whole list
	 * through a ValueChange, and getPerspectives hands it out only as an unmodifiable view.
	 */
	public static final XAnonymousProperty<List<PerspectiveData>> cPerspectivesProperty =
		XAnonymousProperty.cFactory.get("perspectives", CollectionUtilities.getClassForList(PerspectiveData.class));
	/**
	 * Name of the perspective last saved or restored; the login temporary perspective is never
	 * stored here, and restoreDefaultPerspective sets it to null.
	 */
	public static final XAnonymousProperty<String> cLastPerspectiveProperty =
		XAnonymousProperty.cFactory.get("last-perspective", String.class, false, false);
	/**
	 * Layout saved while the session's role is the modeler role, on document save and when the
	 * login screen appears; dismissLogin reads it back when a modeler's default perspective cannot
	 * be restored.
	 */
	private static final XAnonymousProperty<byte[]> cModelerLayoutProperty =
		XAnonymousProperty.cFactory.get("modeler-perspective", byte[].class);
	
	/**
	 * User preference keys for toolbar visibility; they are read and written only on OS X, and on
	 * other platforms the toolbar component's own visibility is the stored state.
	 */
	private static final String sModelToolbarVisibility = "model-toolbar-visibility";
	private static final String sFormatToolbarVisibility = "format-toolbar-visibility";

	/**
	 * Shared by the status and selection labels built in initMenuPanel.
	 */
	public static final Color sStatusBarForegroundColor = new Color(80, 80, 80);

	/**
	 * Supplies the listener that turns document events into tab, layout and repaint work for this
	 * frame.
	 */
	protected XDocument.Listener createDocumentListener()
	{
		return new ModelDocumentListener();
	}

	/**
	 * Reports calculation thread exceptions to the application and flashes the calculation indicator.
	 */
	private final QModel.CalculationThreadListener modelListener =
		new QModel.CalculationThreadListenerAdapter()
		{
			// Runs for exceptions thrown on the model's calculation thread; this frame adds the
			// listener in setDocument and removes it there again when the document changes.
			public void calculationThreadException(QModel sender, Throwable exception)
			{
				// The exception is only logged when the application does not handle it; the
				// indicator flashes in both cases, but only once initMenuPanel has created it.
				if( !Application.instance().handleException(exception, false) )
					Application.instance().logError(exception);

				if( calculationIndicator != null )
					calculationIndicator.throb();
			}
		};

	/**
	 * One TabView per document view, filled by FrameCreator and read by findUIForView; code that
	 * walks its values skips null entries, and views closed through closeUIForView stay here
	 * unwired.
	 */
	Map<QDocumentView, TabView> frames = new DoubleWeakHashMap<QDocumentView, TabView>();
	JMenu viewMenu;
	/**
	 * Created in initMenuPanel, so it is null until the status bar exists; most uses check for
	 * that.
	 */
	CalculationIndicator calculationIndicator;
	/** The status bar and the bottom banner above it */
	JPanel lowerPane;
	/**
	 * Shown in the centre of lowerPane, above the status bar; at most one is present at a time.
	 */
	JComponent bottomBanner;
	/** The editor set by setCurrentEditor */
	IEditor currentEditor;
	/**
	 * The model browser as a find context; select and getCurrentFindContext recognise it by
	 * identity.
	 */
	private final com.dornelix.general.core.iapi.find.IFindContext browserFindContext = new ModelFrameFinder.BrowserFindContext(this);
	CalculatorPanel calculatorPanel;
	JLabel statusLabel;
	JLabel selectionLabel;
	/**
	 * When null, updateStatusBar shows the session role's name instead; setStatusBarText sets it
	 * together with statusToolTip.
	 */
	protected String statusText = null;
	protected String statusToolTip = null;
	JPanel statusBar;
	private IActionContextChild currentContext;
	/**
	 * While true, isContextDisabled reports the context as disabled, which empties
	 * getAllInterfaces.
	 */
	private boolean showingSemiModalDialog = false;
	/**
	 * Parent property object shared by both root windows, so the theme and window area painter set
	 * in createRootWindow apply to both.
	 */
	RootWindowProperties properties = new RootWindowProperties();
	/**
	 * Outer docking root: it holds editorRootWindowView plus the tool views split around it, and
	 * its write output is the saved layout.
	 */
	RootWindow rootWindow;
	/**
	 * Inner docking root holding one tab per document view; fullscreen moves it into a borderless
	 * frame for a while.
	 */
	RootWindow editorRootWindow;
	/**
	 * Wraps editorRootWindow as a single view inside rootWindow; createRootWindow turns off all
	 * its window operations so the editor area itself cannot be closed, dragged or undocked.
	 */
	View editorRootWindowView;
	JPanel contentPane;
	JPanel toolBarPane;
	protected JPanel upperPane;
	private ToolBar standardToolBar;
	private ToolBar formatToolBar;

	/**
	 * Created only at the end of initUI, so it is null before that.
	 */
	private ViewSynchronizer viewSynchronizer;

	/**
	 * Set by a successful login, or to the default session while the login screen is shown; role
	 * checks, context refreshes and perform run inside its operations.
	 */
	protected XSession session;

	/**
	 * The constructor builds the toolbars and the root windows, but the status bar, the login and
	 * the layout come later from initUI.
	 */
	public ModelFrame()
	{
		setIconImage(Branding.cApplicationIcon);

		// This frame is the registry's action site only while the toolbars are built, and the site
		// is reset to null at the end of the constructor.
		ActionRegistry registry = ActionRegistry.instance();

		registry.setActionSite(this);

		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		createRootWindow();

		upperPane = new JPanel();
		upperPane.setLayout(new BorderLayout(0, 0));

		toolBarPane = new JPanel();
		toolBarPane.setLayout(new BorderLayout(0, 0));
		toolBarPane.setBorder(new SubxLineBorder(0, 0, 1, 0, Color.gray));

		// The viewer application gets a single viewer toolbar and no format toolbar, so
		// formatToolBar stays null, which is why later code checks it.
		if( Application.instance().isViewerApplication() )
		{
			standardToolBar = createToolBar("standard-viewer");
			toolBarPane.add(standardToolBar);
		}
		else
		{
			standardToolBar = createToolBar("standard");
			toolBarPane.add(standardToolBar, BorderLayout.NORTH);

			formatToolBar = createToolBar("format");
			toolBarPane.add(formatToolBar, BorderLayout.SOUTH);
		}

		upperPane.add(toolBarPane, BorderLayout.NORTH);

		// The print preview menu item is also removed on OS X, by setupMenuBarForOSX.
		if( Platform.isOSX() )
			standardToolBar.remove( "ViewPrintPreview" ); //hide the print preview button

		// On every resize both toolbars are laid out again and the toolbar pane is given their
		// summed height: for example 30 and 28 pixel toolbars give a 58 pixel pane, or just the
		// standard toolbar's height in the viewer.
		upperPane.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				standardToolBar.doLayout();

				if( formatToolBar != null )
					formatToolBar.doLayout();

				toolBarPane.doLayout();

				toolBarPane.setSize(upperPane.getWidth(), formatToolBar != null ? formatToolBar.getHeight()
																			+ standardToolBar.getHeight() : standardToolBar
																										.getHeight());
			}
		});

		contentPane.add(upperPane, BorderLayout.NORTH);

		// The status bar is added to the south later by initMenuPanel, so before initUI only the
		// toolbars and the docking area are present.
		contentPane.add(rootWindow, BorderLayout.CENTER);

		setContentPane(contentPane);

		registry.setActionSite(null);
	}

	/**
	 * Builds new outer and inner root windows and assigns them to the fields;
	 * resetToDefaultPerspective calls it again, so it removes the old rootWindow from the content
	 * pane first and adds the new one afterwards.
	 */
	private void createRootWindow()
	{
		// The outer serializer writes a tag per view and reads it back in the same order:
		// "editor-root" stands for the inner root window, whose whole layout is nested in the
		// stream, and any other tag is a tool pane name.
		rootWindow =
			new RootWindow(new ViewSerializer()
			{
				public View readView(ObjectInputStream in)
					throws IOException
				{
					// The tag is followed by that view's own state, so a reader must consume
					// exactly what writeView wrote after the same tag, or every later view in the
					// stream would be misread.
					String tag = in.readUTF();

					if( "editor-root".equals(tag) )
					{
						editorRootWindow.read(in);
						return editorRootWindowView;
					}
					else
					{
						// The tag is the content pane name set in getToolPaneView, so the tool
						// view is found or created by that name, with a placeholder view for an
						// unknown name.
						ToolView view = getToolPaneView(tag, true);
						if( view.getComponent() instanceof IHasUIState )
							((IHasUIState)view.getComponent()).readState(in);
						return view;
					}
				}

				public void writeView(View view, ObjectOutputStream out)
					throws IOException
				{
					// A view is identified as the editor area by its component being
					// editorRootWindow; every other view is written under its component's name.
					if( view.getComponent() == editorRootWindow )
					{
						out.writeUTF("editor-root");
						((RootWindow)view.getComponent()).write(out, false);
					}
					else
					{
						out.writeUTF(view.getComponent().getName());
						if( view.getComponent() instanceof IHasUIState )
							((IHasUIState)view.getComponent()).writeState(out);
					}
				}
			});

		// Inner root window, with a document view serializer, whose top-level ancestor lookup has
		// a fallback while a layout is being read.
		editorRootWindow =
			new RootWindow(new DocumentViewSerializer())
			{
				boolean isReading = false;

				// While a layout is being read, the inner root window can be outside any window,
				// so super returns null; during that time this frame is reported as its top-level
				// ancestor instead.
				public Container getTopLevelAncestor()
				{
					Container c = super.getTopLevelAncestor();
					if( c == null && isReading )
						c = ModelFrame.this;
					return c;
				}

				// The flag is reset in a finally block, so a read that throws does not leave the
				// fallback turned on.
				public void read(ObjectInputStream in, boolean readProperties)
					throws IOException
				{
					isReading = true;
					try
					{
						super.read(in, readProperties);
					}
					finally
					{
						isReading = false;
					}
				}
			};

		// Adding the shared properties as a super object means later changes to properties, such
		// as the theme, reach this root window.
		rootWindow.getRootWindowProperties().addSuperObject(properties);

		// Tabs of the outer root window show no close, minimize, maximize, restore or undock
		// buttons; the window's own dock button still gets a tooltip below.
		TabWindowProperties rootTabWindowProperties = rootWindow.getRootWindowProperties().getTabWindowProperties();
		rootTabWindowProperties.getCloseButtonProperties().setVisible(false);
		rootTabWindowProperties.getMinimizeButtonProperties().setVisible(false);
		rootTabWindowProperties.getMaximizeButtonProperties().setVisible(false);
		rootTabWindowProperties.getRestoreButtonProperties().setVisible(false);
		rootTabWindowProperties.getUndockButtonProperties().setVisible(false);

		rootWindow
			.getRootWindowProperties().getTabWindowProperties().getDockButtonProperties()
			.setToolTipText(Messages.getString("ModelFrame_AttachButtonToolTip"));

		rootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getUndockButtonProperties().setToolTipText(Messages.getString("ModelFrame_DetachButtonToolTip"));

		rootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getDockButtonProperties().setToolTipText(Messages.getString("ModelFrame_AttachButtonToolTip"));

		rootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getCloseButtonProperties().setToolTipText(Messages.getString("ModelFrame_CloseButtonToolTip"));

		editorRootWindow.getRootWindowProperties().addSuperObject(properties);

		// Highlighted tabs use the bold form of the label font, while normal and disabled tabs use
		// the label font with its size raised by 0.01.
		Font regular = new JLabel().getFont();
		Font hilit = regular.deriveFont(Font.BOLD);
		regular = regular.deriveFont((regular.getSize2D() + 0.01f));

		rootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getNormalProperties().getComponentProperties().setFont(regular);
		rootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getHighlightedProperties().getComponentProperties().setFont(hilit);
		rootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getDisabledProperties().getComponentProperties().setFont(regular);
		rootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabbedPanelProperties()
			.getTabAreaComponentsProperties().getShapedPanelProperties().setOpaque(false);

		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getNormalProperties().getComponentProperties().setFont(regular);
		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getHighlightedProperties().getComponentProperties().setFont(hilit);
		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabProperties().getTitledTabProperties()
			.getDisabledProperties().getComponentProperties().setFont(regular);
		// The inner root window gets no border and zero insets, so the editor area fills its view
		// in the outer window.
		editorRootWindow.getRootWindowProperties().getWindowAreaProperties().setBorder(null);
		editorRootWindow.getRootWindowProperties().getWindowAreaProperties().setInsets(new Insets(0, 0, 0, 0));
		editorRootWindow.getRootWindowProperties().getComponentProperties().setInsets(new Insets(0, 0, 0, 0));
		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getTabbedPanelProperties()
			.getTabAreaComponentsProperties().getShapedPanelProperties().setOpaque(false);

		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getUndockButtonProperties()
			.setToolTipText(Messages.getString("ModelFrame_DetachButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getDockButtonProperties()
			.setToolTipText(Messages.getString("ModelFrame_AttachButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getCloseButtonProperties()
			.setToolTipText(Messages.getString("ModelFrame_CloseButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getTabWindowProperties().getMaximizeButtonProperties()
			.setToolTipText(Messages.getString("ModelFrame_MaximizeButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getUndockButtonProperties().setToolTipText(Messages.getString("ModelFrame_DetachButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getDockButtonProperties().setToolTipText(Messages.getString("ModelFrame_AttachButtonToolTip"));

		editorRootWindow
			.getRootWindowProperties().getDockingWindowProperties().getTabProperties().getNormalButtonProperties()
			.getCloseButtonProperties().setToolTipText(Messages.getString("ModelFrame_CloseButtonToolTip"));

		{
			// The gradient theme is added beneath the shared properties, and the window area is
			// then painted a solid light gray.
			properties.addSuperObject(new ShapedGradientDockingTheme().getRootWindowProperties());
			properties
				.getWindowAreaShapedPanelProperties().setComponentPainter(
					new SolidColorComponentPainter(new FixedColorProvider(Color.lightGray)));
		}

		// The wrapper view's title "Views" is not shown, because the title bar is hidden and
		// always-show-title is off.
		editorRootWindowView = new View("Views", null, editorRootWindow);
		editorRootWindowView.getWindowProperties().setCloseEnabled(false);
		editorRootWindowView.getWindowProperties().setDockEnabled(false);
		editorRootWindowView.getWindowProperties().setDragEnabled(false);
		editorRootWindowView.getWindowProperties().setMaximizeEnabled(false);
		editorRootWindowView.getWindowProperties().setMinimizeEnabled(false);
		editorRootWindowView.getWindowProperties().setRestoreEnabled(false);
		editorRootWindowView.getWindowProperties().setUndockEnabled(false);
		editorRootWindowView.getWindowProperties().setUndockOnDropEnabled(false);
		editorRootWindowView.getViewProperties().setAlwaysShowTitle(false);

		editorRootWindowView.getViewProperties().getViewTitleBarProperties().setVisible(false);

		// Both root windows report focus and closing through FocusListener, and drags over the
		// editor area go to the nested drop targets through DropTarget.
		editorRootWindow.addListener(new FocusListener());
		SubxDragSupport.setupDropTarget(editorRootWindow, new DropTarget());

		// The outer root starts with only the editor area; tool views are split beside it later by
		// addToolView and by the standard perspective code.
		rootWindow.setWindow(editorRootWindowView);
		rootWindow.addListener(new FocusListener());
	}

	/**
	 * The document is always treated as a QInternalModelDocument; the cast fails for any other
	 * document type.
	 */
	public QInternalModelDocument getDocument()
	{
		return (QInternalModelDocument)super.getDocument();
	}

	/**
	 * Writes each document view tab as its view's UUID followed by the tab's state, or "__null__"
	 * for anything that is not a wired SytalinView. On read, "__null__" and unknown UUIDs become
	 * empty panel views, which are listed in the current ReadSession so readTabLayout removes them
	 * after the read.
	 */
	private final class DocumentViewSerializer
		implements ViewSerializer
	{
		public View readView(ObjectInputStream in)
			throws IOException
		{
			// A placeholder written for an unwired or foreign view carries no state, so nothing
			// more is read for it.
			String string = in.readUTF();
			if( string.equals("__null__") )
			{
				View view = new View(string, null, new JPanel());
				if( currentSession != null )
					currentSession.viewsToDestroy.add(view);
				return view;
			}

			// A UUID that no longer names a view gives null here, and findUIForView returns null
			// for it, which leads to the placeholder below.
			QDocumentView model = getModelDocument().getViewWithUUID(string);
			TabView ui = findUIForView(model, true);
			if( ui == null )
			{
				// no UI for this view; use a placeholder that is destroyed after reading
				View view = new View(string, null, new JPanel());
				if( currentSession != null )
					currentSession.viewsToDestroy.add(view);
				return view;
			}

			// The tab's state follows its UUID in the stream, in the order writeView wrote them.
			ui.readState(in);
			return (View)ui.getComponent_2();
		}

		/**
		 * Writes each document view tab in the format that readView reads back.
		 */
		public void writeView(View view, ObjectOutputStream out)
			throws IOException
		{
			if( !(view instanceof SytalinView) )
			{
				// not a document view; write a placeholder
				out.writeUTF("__null__");
			}
			else
			{
				SytalinView qview = (SytalinView)view;
				// A SytalinView whose TabView is not wired to any document view is written as a
				// placeholder, since it has no UUID to record.
				if( qview.getModelFrameView().getView().getDocumentView() == null )
				{
					// the view is unwired
					out.writeUTF("__null__");
				}
				else
				{
					out.writeUTF(qview.getModelFrameView().getView().getDocumentView().getUUID());
					qview.getModelFrameView().writeState(out);
				}
			}
		}
	}

	/**
	 * Event listener for the model document
	 */
	protected class ModelDocumentListener
		extends DocumentFrame.DocumentListener
		implements QModelDocument.Listener
	{
		/**
		 * Listener for document events; document saves, view additions and removals, and property
		 * changes are turned into work on this frame.
		 */
		protected ModelDocumentListener()
		{
			super();
		}

		/**
		 * Runs just before the document is saved, so the layout stored with it is current.
		 */
		public void documentWillSave(XDocument model)
		{
			super.documentWillSave(model);

			// The same bytes serve as the modeler layout when a modeler is at work, so the
			// modeler's arrangement survives saving.
			try
			{
				byte[] bytes = writeTabLayout();
				document.set(cRootLayoutProperty, bytes);
				if( session.getRole() == getModelDocument().getModelerRole() )
					document.set(cModelerLayoutProperty, bytes);
			}
			catch( Exception e )
			{
				// After a failure the stored layout is cleared rather than left stale; the user is
				// then asked whether to continue, and Cancel throws OperationCanceledException
				// from the dialog's runnable.
				document.set(cRootLayoutProperty, null);

				SoftException.raise(sLoggerName, "While writing out infonode layout", e);

				UIUtilities.invokeInEventDispatchThread(new Runnable()
				{

					public void run()
					{
						int result =
							JOptionPane.showConfirmDialog(ModelFrame.this, Messages
								.getString("ModelFrame_SaveLayoutErrorMsg"), Messages
								.getString("ModelFrame_SaveLayoutErrorTitle"), JOptionPane.OK_CANCEL_OPTION);

						if( result == JOptionPane.CANCEL_OPTION )
							throw new OperationCanceledException("Canceled by user");
					}
				});
			}
		}

		/**
		 * The posted change's redo shows the new view's tab and its undo closes it, so undoing the
		 * addition closes the tab again.
		 */
		public void documentViewDidAdd(QModelDocument source, final QDocumentView view)
		{
			new Change()
			{
				public void redo()
				{
					showViewUI(view);
				}

				public void undo()
				{
					closeViewUI(view);
				}
			}.post();

			// For ordinary views the focus goes back to the model browser tree afterwards;
			// invokeLater runs this after the events already queued, such as the tab being shown.
			if( !(view instanceof QSelfManagedView) && isModelBrowserOpen() )
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						getModelBrowser().getBrowserTree().requestFocus();
					}
				});
			}
		}

		/**
		 * Paired with documentViewWillRemove: redo closes the tab here and undo there shows it
		 * again, so undoing a removal brings the tab back.
		 */
		public void documentViewDidRemove(QModelDocument source, final QDocumentView view)
		{
			new StubChange()
			{
				public void redo()
				{
					closeViewUI(view);
				}
			}.post();
		}

		public void documentViewDidMove(QModelDocument source, QDocumentView view)
		{
		}

		/**
		 * Posts a change with only an undo, which shows the removed view's tab again when the
		 * removal is undone.
		 */
		public void documentViewWillRemove(QModelDocument source, final QDocumentView view)
		{
			new StubChange()
			{
				public void undo()
				{
					showViewUI(view);
				}
			}.post();
		}

		public void modelBrowserChangedVisibility(QModelDocument source)
		{
		}

		/**
		 * Only a change of the suppressCollapsedNotification property matters here; it repaints
		 * the whole frame through a posted NotifyChange.
		 */
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(
			T object,
			XProperty<? super T, V> property,
			V oldValue,
			V newValue)
		{
			if( property == QInternalModelDocument.suppressCollapsedNotification )
			{
				new NotifyChange()
				{
					protected void change()
					{
						ModelFrame.this.repaint();
					}
				}.post();
			}
		}

		/**
		 * Runs on the event dispatch thread, creating the tab if needed; a view type with no
		 * registered UI gets an error alert instead of a tab.
		 */
		private void showViewUI(final QDocumentView view)
		{
			UIUtilities.invokeInEventDispatchThread(new Runnable()
			{
				public void run()
				{
					// Only a tab that actually became visible is brought to the front, since
					// setVisible can leave it hidden.
					TabView frame = findUIForView(view, true);
					if( frame != null )
					{
						frame.setVisible(true);
						if( frame.isVisible() )
							frame.moveToFront();
					}
					else
					{
						alert(Messages.getString("ModelFrame_MissingUIMsg"), getApplication().getApplicationShortName(),
							IUserDelegate.sErrorMessage);
					}
				}
			});
		}

		/**
		 * When the closing view is the current context, the context is cleared first, so it never
		 * points at a tab that is about to be unwired.
		 */
		private void closeViewUI(final QDocumentView view)
		{
			TabView frameView = findUIForView(view, false);
			if( frameView == getCurrentView() )
			{
				setCurrentContext(null);
			}
			closeUIForView(view);
		}

		public void roleAdded(QModelDocument source, XRole role)
		{
		}

		public void roleRemoved(QModelDocument source, XRole role)
		{
		}
	}

	/**
	 * Returns this frame itself, typed as ModelFrame.
	 */
	public ModelFrame getDocumentFrame()
	{
		return this;
	}

	/**
	 * The item constraint menu entry is removed when item constraints are switched off.
	 */
	protected void processMenuChanges()
	{
		if( !QInputCellConstraint.cIncludeItemConstraint )
			MenuManager.instance().removeMenuConfiguration("Category/ItemConstraint");
	}

	/**
	 * FrameCreator does the work on the event dispatch thread; the result is whatever it stored in
	 * frame, which stays null when no UI is registered for the view.
	 */
	protected TabView createUIForView(QDocumentView view)
	{
		FrameCreator creator = new FrameCreator(view);
		UIUtilities.invokeInEventDispatchThread(creator);
		return creator.frame;
	}

	/**
	 * The first tab creates a TabWindow as the inner root's window; later tabs join the tab window
	 * that findTabWindow reaches.
	 */
	public void addTab(TabView frame)
	{
		View view = (View)frame.getComponent_2();
		if( editorRootWindow.getWindow() == null )
		{
			editorRootWindow.setWindow(new TabWindow(new DockingWindow[] {view}));
		}
		else
		{
			findTabWindow(editorRootWindow).addTab(view);
		}
	}

	/**
	 * Follows the root's window and the left side of each split down to a tab window: for
	 * split(split(A, B), C) this gives A. Any other window type throws.
	 */
	private TabWindow findTabWindow(DockingWindow window)
	{
		if( window instanceof RootWindow )
			return findTabWindow(((RootWindow)window).getWindow());
		else if( window instanceof SplitWindow )
			return findTabWindow(((SplitWindow)window).getLeftWindow());
		else if( window instanceof TabWindow )
			return (TabWindow)window;
		else
			throw new RuntimeException("Unexpected window: " + window.getClass());
	}

	/**
	 * Creates a document view's tab and registers it in frames, for use on the event dispatch
	 * thread.
	 */
	private class FrameCreator
		implements Runnable
	{
		QDocumentView view;
		TabView frame;

		FrameCreator(QDocumentView view)
		{
			this.view = view;
		}

		/**
		 * Order matters: the TabView exists before the UI is initialized with it, the UI is wired
		 * to the view before its component becomes the tab contents, and only then is the pair
		 * recorded in frames.
		 */
		public void run()
		{
			// When the registry has no UI for this view, frame stays null and nothing is recorded.
			IViewUI viewComp = IViewUI.cRegistry.createUI(view);
			if( viewComp != null )
			{
				frame = new TabView(ModelFrame.this, viewComp);
				viewComp.initialize(frame);
				viewComp.wire(view);
				frame.setContents(viewComp.getComponent_2());
				frames.put(view, frame);
			}
		}
	}

	/**
	 * The editor set as current (e.g. the format painter while it is on) wins over the editor
	 * holding the focus.
	 */
	public IEditor getCurrentEditor()
	{
		// Otherwise the lookup walks up from the focus owner to the first ancestor that is an
		// IEditor; a text field inside an IEditor panel, for example, gives that panel.
		if( currentEditor != null )
			return currentEditor;
		Component c = getFocusOwner();
		while( c != null && !(c instanceof IEditor) )
			c = c.getParent();
		if( c instanceof IEditor )
			return (IEditor)c;
		return null;
	}

	// override
	public void setVisible(boolean flag)
	{
		// Before the frame is hidden, the edit in progress is ended and its text kept: the current
		// editor stops, or else the formula edit does.
		if( !flag )
		{
			IEditor editor = getCurrentEditor();
			if( editor != null )
				editor.stopEditing();
			else
				endFormulaEdit(false);
		}
		super.setVisible(flag);

		// After showing, focus goes to the SytalinView that contains the centre point of the
		// editor area, if there is one.
		if( flag )
		{
			// focus the view at the center of the editor area
			Rectangle bounds = editorRootWindow.getBounds();
			Component c =
				editorRootWindow.findComponentAt((int)bounds.getCenterX(), (int)bounds.getCenterY());

			if( c != null )
			{
				SytalinView view =
					(SytalinView)SwingUtilities.getAncestorOfClass(SytalinView.class, c);

				if( view != null )
					view.requestFocus();
			}
		}
	}

	/**
	 * Null when no document is attached yet.
	 */
	public QInternalModel getModel()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument == null )
			return null;
		return modelDocument.getModel();
	}

	public QInternalModelDocument getModelDocument()
	{
		return getDocument();
	}

	// override
	public java.awt.Dimension defaultContentSize()
	{
		// The model browser's default width plus 706 pixels, by 504 pixels.
		return new Dimension(DefaultSizes.cDefaultModelBrowserWidth + 706, 504);
	}

	//override
	public Application getApplication()
	{
		return (Application)application;
	}

	//override
	protected void setDocument(XDocument document)
	{
		// The calculation listener and this frame as advisor move from the old document to the new
		// one, so the old document no longer calls back into this frame.
		if( getDocument() != null )
		{
			QModelDocument modelDocument = getDocument();
			modelDocument.getModel().removeListener(modelListener);
			modelDocument.setAdvisor(null);
		}

		super.setDocument(document);

		if( getDocument() != null )
		{
			QModelDocument modelDocument = getDocument();
			modelDocument.getModel().addListener(modelListener);
			modelDocument.setAdvisor(this);
		}
	}

	/**
	 * Built lazily by createUserDelegate; alert uses this field directly.
	 */
	private IUserDelegate delegate;

	// override
	public IUserDelegate createUserDelegate()
	{
		// One delegate per frame, created on first use and reused afterwards.
		if( delegate == null )
			delegate = new SytalinUIUserDelegate(this);
		return delegate;
	}

	/**
	* Unwires all view UIs once the document model has closed.
	*/
	protected void documentModelDidClose()
	{
		// Every registered tab is unwired with true once the model has closed, and the calculation
		// indicator is switched off.
		super.documentModelDidClose();
		for( TabView tv : frames.values() )
			if( tv != null )
				tv.getView().unwire(true);
		if( calculationIndicator != null )
			calculationIndicator.off();
	}

	public boolean canInsertTable()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument != null && modelDocument.canInsertTable() )
			return true;
		return false;
	}

	/**
	 * Inserts a table next to the browser's lead selected node, or after the root's last child
	 * when nothing is selected.
	 */
	public void insertTable()
	{
		QModelDocumentNode node = null;
		ModelBrowser modelBrowser = getModelBrowser();
		if( modelBrowser != null )
			node = modelBrowser.getBrowserSelection().getLeadSelectedNode();
		// With no model browser or no selection, the root's last child is the reference node.
		if( node == null )
		{
			QModelDocumentNode root = getModelDocument().getRoot();
			node = root.getChildAt(root.getChildCount() - 1);
		}

		// A folder node receives the table as its last child; any other node gets it right after
		// itself. For example, a node at index 2 gives index 3, and a folder with 5 children gives
		// index 5.
		QModelDocumentNode parent = (node instanceof QFolderNode) ? node : node.getParent();
		int index = (parent == node) ? parent.getChildCount() : (parent.getIndexOfChild(node) + 1);

		QMatrixView view = getModelDocument().doInsertTable(parent, index);

		// Select the newly added node.
		node = getModelDocument().findDocumentViewNode(view);
		// The new table's node is selected in the browser, when there is one.
		if( modelBrowser != null )
			modelBrowser.setSelectedDocumentNode(node);
	}

	public boolean canInsertView()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument != null && modelDocument.canAddDocumentView() )
			return true;
		return false;
	}

	/**
	 * Showing the browser is checked with assertPermission first; hiding it is not checked.
	 */
	public void setModelBrowserOpen(boolean isVisible)
	{
		if( isVisible )
			QModelDocument.cCanOpenBrowser.assertPermission(getModelDocument(), null);

		setToolPaneShowing(isVisible, "model-browser");

		// When the browser is the current context, the context is cleared, which also refreshes
		// the actions; otherwise the actions are only refreshed.
		if( getModelBrowser() == currentContext )
			setCurrentContext(null);
		else
			actionContextChanged();

	}

	/**
	 * False when the browser tool view was never created, because getModelBrowser does not create
	 * it.
	 */
	public boolean isModelBrowserOpen()
	{
		if( getModelBrowser() != null )
			return isToolPaneShowing("model-browser");
		else
			return false;
	}

	/**
	 * Looks up the browser view without creating it, so the result is null until the view has been
	 * made.
	 */
	public ModelBrowser getModelBrowser()
	{
		ToolView view = getToolPaneView("model-browser", false);
		return view != null ? (ModelBrowser)view.getComponent() : null;
	}

	/**
	 * Flashes the indicator when the model is set to manual calculation, needs calculating and is
	 * not calculating now, as a hint that a recalculation is pending.
	 */
	public void activate()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument == null )
		{
			sLogger.log(Level.cWarning, "modelDocument is null in ModelFrame.activate()!");
			return;
		}

		QInternalModel model = modelDocument.getModel();
		if( model == null )
		{
			sLogger.log(Level.cWarning, "modelDocument.getModel() is null in ModelFrame.activate()!");
			return;
		}

		if( !model.isAutoCalculationOn() && model.getNeedsCalculation() && !model.isCalculating() )
			calculationIndicator.throb();
	}

	//override
	protected void cleanupForClose()
	{
		// The calculator lets go of its model before the base cleanup, and the toolbars are
		// disposed after it.
		if( calculatorPanel != null )
			calculatorPanel.setModel(null);

		super.cleanupForClose();

		if( formatToolBar != null )
			formatToolBar.dispose();
		if( standardToolBar != null )
			standardToolBar.dispose();
	}

	/**
	 * Builds the status bar below the docking area; initUI calls it after the layout has been set
	 * up.
	 */
	void initMenuPanel()
	{
		calculationIndicator = new CalculationIndicator(getModel());
		calculatorPanel = new CalculatorPanel(this);

		statusLabel = new JLabel();
		selectionLabel = new JLabel();
		statusLabel.setForeground(sStatusBarForegroundColor);
		selectionLabel.setForeground(sStatusBarForegroundColor);

		// Sets the label texts before the labels are placed in the bar.
		updateStatusBar();

		// The status label takes the spare width, the selection label is fixed at 400 pixels and
		// the calculator gets at least 120 pixels.
		statusBar = new JPanel(new MigLayout("fillx,insets 0"));
		statusBar.setBorder(new SubxLineBorder(1, 0, 0, 0, Color.gray));
		statusBar.add(statusLabel, "gapleft 5, grow, push");
		statusBar.add(selectionLabel, "w 400!");
		statusBar.add(calculatorPanel, "wmin 120");
		// The indicator keeps 5 pixels from the right edge, or 20 on OS X.
		int gap = 5;
		if( Platform.isOSX() )
			gap = 20;
		statusBar.add(calculationIndicator, "gapright " + gap);
		// The bottom banner (e.g. the find bar) goes above the status bar.
		lowerPane = new JPanel(new BorderLayout(0, 0));
		lowerPane.add(statusBar, BorderLayout.SOUTH);
		contentPane.add(lowerPane, BorderLayout.SOUTH);

		// Applies a visibility set before the calculator panel existed.
		setToolbarCalculatorVisible(calculatorVisible);
	}

	/**
	 * Remembers the requested visibility so it can be applied once initMenuPanel creates the
	 * panel.
	 */
	private transient boolean calculatorVisible = true;

	// override
	public void setToolbarCalculatorVisible(boolean visible)
	{
		// A hidden calculator is also detached from the model, and showing it attaches it to this
		// frame again.
		calculatorVisible = visible;
		if( calculatorPanel != null )
		{
			calculatorPanel.setVisible(visible);
			if( visible )
				calculatorPanel.setModel(this);
			else
				calculatorPanel.setModel(null);
		}
	}

	// override
	public boolean isToolbarCalculatorVisible()
	{
		return calculatorVisible;
	}

	public boolean canRecalcEverything()
	{
		return true;
	}

	public void recalcEverything()
	{
		getDocument().recalcAll();
	}

	public boolean canRecalc()
	{
		return true;
	}

	public void recalc()
	{
		getDocument().recalc();
	}

	public boolean isAutoCalculationOn()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument != null && modelDocument.isAutoCalculationOn() )
			return true;
		return false;
	}

	public void setAutoCalculate(boolean on)
	{
		getDocument().setAutoCalculate(on);
	}

	/**
	 * False until initMenuPanel has created the indicator.
	 */
	public boolean isEngineCalculating()
	{
		if( calculationIndicator != null )
			return calculationIndicator.isRunning();
		return false;
	}

	public void showCalculationSettingsDialog()
	{
		CalculationSettingsDialog.showCalculationSettingsDialog(this);
	}

	public boolean canChangeCalculationSettings()
	{
		if( getModel() != null && getModel().canChangeCalculationSettings() )
			return true;
		return false;
	}

	public void showHelpSamplesChooser()
	{
		((Application)application).showHelpSamplesChooser(this);
	}

	private JFileChooser exportChooser = null;

	//override
	public JFileChooser getExportFileChooser()
	{
		// One chooser, starting in the application's document path, is created on first use and
		// then reused.
		if( exportChooser == null )
			exportChooser =
				SubxFileChooser.create(Application.instance().getDocumentApplication().getDocumentPath());
		return exportChooser;
	}

	/**
	 * Lets the user choose which linked files to update, then updates them in an async task.
	 */
	public void updateLinks()
	{
		final QInternalModelDocument modelDocument = getDocument();
		List<String> allFiles = modelDocument.getLinkPaths();
		ListSelectionDialog<String> dialog =
			new ListSelectionDialog<String>(Messages.getString("ModelFrame3"),
				Messages.getString("ModelFrame1"), new SimpleFormat<String>()
				{
					// Shows only the part after the last platform separator, or after the last '/'
					// when there is none: on Windows "C:\m\a.xls" shows "a.xls". A separator at
					// index 0 is kept, so "/a" stays "/a".
					public String format(String object)
					{
						String name = object.toString();
						int index = name.lastIndexOf(File.separatorChar);
						if( index > 0 )
							name = name.substring(index + 1);
						else
						{
							index = name.lastIndexOf('/');
							if( index > 0 )
								name = name.substring(index + 1);
						}
						return name;
					}
				}, false);

		final List<String> files = dialog.run(this, allFiles, allFiles);

		// A null result means the dialog was cancelled and no update is made.
		if( files != null )
		{
			AsyncUtilities.run(this, Messages.getString("ModelFrame22"),
				new AbstractVoidAsyncTask(true)
				{
					protected void execute()
						throws Exception
					{
						modelDocument.updateModelLinks(files);
					}
				});
		}
	}

	public boolean canUpdateLinks()
	{
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument != null && modelDocument.canUpdateLinks() )
			return true;
		return false;
	}

	public ActionRegistry getActionRegistry()
	{
		return ActionRegistry.instance();
	}

	/**
	 * Check if the context is disabled for menu processing and contextchanged calls.
	 */
	// override
	public boolean isContextDisabled()
	{
		// Disabled when the base class says so or while a semi-modal dialog is showing.
		if( !super.isContextDisabled() && !showingSemiModalDialog )
			return false;

		return true;
	}

	//override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> clazz)
	{
		// Only the base class's disabled state blocks lookups here; a semi-modal dialog does not.
		// When the context is disabled the result is null.
		Object result = null;

		if( !super.isContextDisabled() )
		{
			// Lookup order: the current context child, this frame's own adapters, the user
			// delegate, the document, then the application; the first non-null result wins.
			IActionContextChild view = currentContext;

			if( view != null )
				result = view.getInterface(clazz);

			if( result == null )
				result = AdaptableUtilities.defaultGetInterface(this, clazz);

			if( result == null && clazz.isAssignableFrom(IUserDelegate.class) )
				result = createUserDelegate();

			if( result == null && (getModelDocument() != null) )
				result = getModelDocument().getInterface(clazz);

			if( result == null )
			{
				XDocumentApplicationUI app = getApplication();
				if( app != null )
					result = AdaptableUtilities.getInterface(app, clazz);
			}
		}

		return clazz.cast(result);
	}

	/**
	 * Get all interface types supported by our delegates.
	 */
	//override 
	public Set<Class<?>> getAllInterfaces()
	{
		// Collects the interfaces of the same sources that getInterface consults; it is empty
		// while the context is disabled, including while a semi-modal dialog is showing.
		if( !isContextDisabled() )
		{
			Set<Class<?>> set = CollectionUtilities.createHashSet();

			IActionContext view = getCurrentContext();

			if( view != null )
				set.addAll(view.getAllInterfaces());

			set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));

			set.add(IUserDelegate.class);

			if( getModelDocument() != null )
				set.addAll(getModelDocument().getAllInterfaces());

			if( getApplication() != null )
				set.addAll(AdaptableUtilities.getAllInterfaces(getApplication()));

			return set;
		}
		else
			return Collections.<Class<?>> emptySet();
	}

	/**
	 * Add a component to a toolbar
	 * 
	 * @param toolbarName is one of "standard" or "format"
	 * @param component is the component to add to the tool bar
	 * @param index is the index from 0 to total buttons
	 */
	public void addToolbarComponent(String toolbarName, JComponent component, int index)
	{
		// Toolbar names are matched ignoring case; any other name, or "format" in the viewer
		// application, throws.
		ToolBar toolbar = getToolbar(toolbarName);
		if( toolbar != null )
		{
			toolbar.add(component, index);
			toolbar.revalidate();
		}
		else
		{
			throw new RuntimeException("Cannot add components to " + toolbarName + " tool bar");
		}
	}

	/**
	 * Remove component from a toolbar by index
	 * 
	 * @param toolbarName is one of "standard" or "format"
	 * @param index of the component to remove
	 */
	public boolean removeToolbarComponent(String toolbarName, int index)
	{
		// An index out of range gives a RuntimeException from the toolbar, which is reported as
		// false.
		ToolBar toolbar = getToolbar(toolbarName);
		if( toolbar != null )
		{
			try
			{
				toolbar.remove(index);
				toolbar.revalidate();
				return true;
			}
			catch( RuntimeException e )
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Remove component from a toolbar by component name
	 * 
	 * @param toolbarName is one of "standard" or "format"
	 * @param compName of the component to remove
	 */
	public boolean removeToolbarComponent(String toolbarName, String compName)
	{
		// Removes the first component whose name equals compName; false when none matches or when
		// compName is null.
		ToolBar toolbar = getToolbar(toolbarName);
		if( toolbar != null && compName != null )
		{
			try
			{
				Component[] components = toolbar.getComponents();
				Component comp = null;
				for( int ct = 0; (ct < components.length) && (comp == null); ct++ )
					if( compName.equals(components[ct].getName()) )
						comp = components[ct];
				if( comp == null )
					return false;
				toolbar.remove(comp);
				toolbar.revalidate();
				return true;
			}
			catch( RuntimeException e )
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Remove component from a toolbar by reference
	 * 
	 * @param toolbarName is one of "standard" or "format"
	 * @param component is the component to remove
	 */
	public boolean removeToolbarComponent(String toolbarName, JComponent component)
	{
		// False for an unknown toolbar name; otherwise true unless the removal throws.
		ToolBar toolbar = getToolbar(toolbarName);
		if( toolbar != null )
		{
			try
			{
				toolbar.remove(component);
				toolbar.revalidate();
				return true;
			}
			catch( RuntimeException e )
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Null for unknown names and for "format" in the viewer application, which has no format
	 * toolbar.
	 */
	private ToolBar getToolbar(String name)
	{
		if( "standard".equalsIgnoreCase(name) )
			return standardToolBar;
		if( "format".equalsIgnoreCase(name) )
			return formatToolBar;
		return null;
	}

	/**
	 * Add a menu.
	 * 
	 * @param menu is the menu to add, it may be a JMenu or a JMenuItem
	 * @param path is the path to the menu to add the second menu to
	 * @param position is the menu classifier for where the menu will be placed within its parent menu
	 */
	public void addMenu(JMenuItem menu, String path, String position)
	{
		// The menu bar places the menu under the given path at the given position.
		menuBar.addMenuComponent(menu, path, position);
	}

	/**
	 * Removes the menu from the current menu at the given path
	 * 
	 * @param path is the path to the menu item to remove from the menubar
	 * @return true if the menu was found, false otherwise
	 */
	public boolean removeMenu(String path)
	{
		// The component found at the path is removed from its parent; false when nothing is found.
		JComponent component = menuBar.getMenuFromPath(path, true);
		if( component != null )
		{
			component.getParent().remove(component);
			return true;
		}
		return false;
	}

	/**
	 * Removes the given JMenuItem or JMenu
	 * 
	 * @param menu is the menu to remove.
	 * @return true if the menu is found, false otherwise
	 */
	public boolean removeMenu(JMenuItem menu)
	{
		// Top-level menus are compared first; otherwise each one is searched depth-first, and only
		// the first match is removed.
		int end = menuBar.getMenuCount();
		for( int i = 0; i < end; i++ )
		{
			JMenu parent = menuBar.getMenu(i);
			if( parent.equals(menu) )
			{
				menuBar.remove(menu);
				return true;
			}
			else if( removeMenu(parent, menu) )
				return true;
		}
		return false;
	}

	/**
	 * Adds a separator at the specified index for the menu represented by the given path
	 * 
	 * @param path is a path to a JMenu item in the current menu
	 * @param index is the index in the JMenu item that the separator will be added
	 */
	public void addMenuSeparator(String path, int index)
	{
		// Does nothing when the path does not lead to a JMenu.
		JComponent component = menuBar.getMenuFromPath(path);
		if( component instanceof JMenu )
			((JMenu)component).insertSeparator(index);
	}

	/**
	 * Removes a separator at the specified index for the menu represented by the given path
	 * If the component at that index is not a JSeparator then no action is taken.
	 * 
	 * @param path is a path to a JMenu item in the current menu
	 * @param index is the index in the JMenu item of the separator to remove
	 */
	public boolean removeMenuSeparator(String path, int index)
	{
		// The index must point at a separator; any other item there is left in place and false is
		// returned.
		JComponent component = menuBar.getMenuFromPath(path);
		if( (component instanceof JMenu) && ((JMenu)component).getMenuComponent(index) instanceof JSeparator )
		{
			((JMenu)component).remove(index);
			return true;
		}
		return false;
	}

	/**
	 * Removes the menu component at the given path.
	 * 
	 * @param path is a path to a JMenuItem in the current menubar
	 */
	public void removeMenuSeparator(String path)
	{
		// Removes whatever sits at the path, not only separators.
		menuBar.removeMenuFromPath(path);
	}

	/**
	 * Depth-first search of a menu; JMenu is itself a JMenuItem, so submenus are matched and also
	 * searched.
	 */
	protected boolean removeMenu(JMenu parent, JMenuItem menu)
	{
		int end = parent.getMenuComponentCount();
		for( int ct = 0; ct < end; ct++ )
		{
			Component comp = parent.getMenuComponent(ct);

			if( comp instanceof JMenuItem )
			{
				//remove the JMenu
				if( comp.equals(menu) )
				{
					parent.remove(comp);
					return true;
				}
				else if( comp instanceof JMenu )
					if( removeMenu((JMenu)comp, menu) )
						return true;
			}
		}
		return false;
	}

	/*
	 * === Print/Printing Menu Actions ===
	 */

	private PrintableView getCurrentPrintableView()
	{
		// Found through getInterface, so it comes from the current context or one of the later
		// sources, and is null when none supplies it.
		return getInterface(PrintableView.class);
	}

	public boolean canPageSetup()
	{
		if( getCurrentPrintableView() != null && getCurrentPrintableView().canPageSetup() )
			return true;
		return false;
	}

	public boolean canPrint()
	{
		if( getCurrentPrintableView() != null && getCurrentPrintableView().canPrint() )
			return true;
		return false;
	}

	@Override
	public boolean canPrintPreview()
	{
		if( getCurrentPrintableView() != null && getCurrentPrintableView().canPrintPreview() )
			return true;
		return false;
	}

	public void doPageSetup()
	{
		if( canPageSetup() )
			getCurrentPrintableView().doPageSetup();
	}

	/**
	 * Calculation is ensured first with a reason message, so the printout reflects the current
	 * values.
	 */
	public void doPrint()
	{
		if( canPrint() )
		{
			getDocument().ensureCalculated(Messages.getString("ModelFrame25"));
			getCurrentPrintableView().doPrint(false);
		}
	}

	@Override
	public void showPrintPreview()
	{
		if( canPrintPreview() )
		{
			getDocument().ensureCalculated(Messages.getString("ModelFrame25"));
			getCurrentPrintableView().doPrintPreview();
		}
	}

	/*
	 * ====
	 */

	protected String getUntitledDocumentRoot()
	{
		// Root used to name untitled documents.
		return Messages.getString("ModelFrame29");
	}

	//override
	public TabView getCurrentView()
	{
		// Null when the current context is a tool pane or nothing.
		return currentContext instanceof TabView ? (TabView)currentContext : null;
	}

	/**
	 * Builds a modal dialog for editing the target's input constraint and shows it later on the
	 * event thread.
	 */
	public void showInputConstraintDialog(QHasConstrainedValues.Mutable target, QFullProjectionRange projectionRange)
	{
		final SubxDialog dialog = SubxDialog.createDialog(this, Messages.getString("ModelFrame30"), true);
		ConstraintPane pane = new ConstraintPane(dialog, target, projectionRange, this);
		dialog.setContentPane(pane);
		dialog.pack();

		// Showing is deferred with invokeLater, so this method returns before the modal dialog
		// opens; the second pack measures the pane after the events already queued have run.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				dialog.pack();
				dialog.centerToOwner();
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Refreshes the actions so menus and toolbars reflect the changed disabled state.
	 */
	public void setShowingSemiModalDialog(boolean b)
	{
		showingSemiModalDialog = b;
		actionContextChanged();
	}

	public boolean isShowingSemiModalDialog()
	{
		return showingSemiModalDialog;
	}

	/**
	 * The statistics are gathered inside the async task, and the dialog is then built with
	 * invokeLater on the event thread.
	 */
	public void showModelStatistics()
	{
		AsyncUtilities.run(this, Messages.getString("ModelFrame31"), new StatisticsGatherer());
	}

	private class StatisticsGatherer
		extends AbstractVoidAsyncTask
	{
		StatisticsGatherer()
		{
			super(true);
		}

		public void execute()
			throws Exception
		{
			final ModelStatistics stats = getDocument().getModelStatistics();

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					SubxDialog dialog =
						SubxDialog.createDialog(ModelFrame.this, Messages.getString("ModelFrame32"), true);

					ModelStatisticsPane contents = new ModelStatisticsPane(dialog, stats);

					dialog.setContentPane(contents);
					dialog.pack();
					dialog.centerToOwner();
					dialog.setResizable(false);
					dialog.pack();
					dialog.setVisible(true);
				}
			});
		}
	}

	/**
	 * While inWorkerThreadOperation is set, actionContextChanged only flushes the cache and sets
	 * needsContextChanged; endWorkerThreadOperation then fires once, so three context changes
	 * during one operation give one refresh.
	 */
	private boolean inWorkerThreadOperation = false;
	private boolean needsContextChanged = false;

	/**
	 * Defers action context changes and disables tool tips until endWorkerThreadOperation is called.
	 */
	public void beginWorkerThreadOperation()
	{
		// Tool tips stay off until endWorkerThreadOperation.
		inWorkerThreadOperation = true;
		SubxToolTipManager.sharedInstance().setEnabled(false);
	}

	/**
	 * Reverses effect of beginWorkerThreadOperation
	 */
	public void endWorkerThreadOperation()
	{
		// The deferred refresh is fired only when one was requested while the flag was set.
		inWorkerThreadOperation = false;
		SubxToolTipManager.sharedInstance().setEnabled(true);

		if( needsContextChanged )
		{
			actionContextChanged();
			needsContextChanged = false;
		}
	}

	public boolean inWorkerThreadOperation()
	{
		return inWorkerThreadOperation;
	}

	//Overriding
	public void actionContextChanged()
	{
		// Between beginWorkerThreadOperation and endWorkerThreadOperation, the cached context is
		// flushed now and the refresh is deferred.
		if( inWorkerThreadOperation )
		{
			cachingContext.flush();
			needsContextChanged = true;
		}
		else
		{
			super.actionContextChanged();
		}
	}

	/**
	 * The base refresh runs inside an operation of the session, so permission checks during it see
	 * the logged-in role; the status bar is updated afterwards.
	 */
	protected void runContextChanged()
	{
		if( session != null )
			session.performOperation(new VoidOperation()
			{
				public void execute()
				{
					ModelFrame.super.runContextChanged();
				}
			});
		else
			super.runContextChanged();

		updateStatusBar();
	}

	@Override
	public void childContextChanged(IActionContextChild view)
	{
		if( view == currentContext )
			actionContextChanged();
	}

	/**
	 * Guards setCurrentContext against reentry; calls made while the context is changing, for
	 * example from willLoseCurrent or didGainCurrent, are ignored.
	 */
	private transient boolean changingContext = false;

	/**
	 * Set the current context for the frame. This doesn't have anything to do with the
	 * Component focus manager. Rather, this is used to decide what the User acts on.
	 * If this happens to be a hosted view, that will be made the current view.
	 * 
	 * @param childContext
	 * 			new current context for this document host.
	 */
	protected void setCurrentContext(IActionContextChild childContext)
	{
		// The old context is told first, then the field changes, then the new context is told; the
		// browser is informed and the actions refreshed even when the context did not change.
		if( !changingContext )
		{
			changingContext = true;

			Logger.getLogger(sLoggerName).log(Level.cDebug, "Setting current context: {0}",
				childContext);

			try
			{
				if( childContext != currentContext )
				{
					if( currentContext != null )
						currentContext.willLoseCurrent(this);

					currentContext = childContext;

					if( currentContext != null )
						currentContext.didGainCurrent(this);
				}

				if( getModelBrowser() != null )
					getModelBrowser().currentContextChanged(childContext);

				actionContextChanged();
			}
			finally
			{
				changingContext = false;
			}
		}
	}

	protected IActionContextChild getCurrentContext()
	{
		return currentContext;
	}

	/**
	 * Both backups are set while a print preview or full screen mode is active; backupMenuBar is
	 * shared by the two modes.
	 */
	private JMenuBar backupMenuBar;
	private Container backupContentPane;
	private SytalinPrintPreviewPane printPreviewPane;

	/**
	 * Replaces the content pane with the preview and hides the menu bar until
	 * uninstallPrintPreview.
	 */
	public void installPrintPreview(SytalinPrintPreviewPane printPreview)
	{
		printPreviewPane = printPreview;

		backupContentPane = getContentPane();

		// The preview's height adds the content pane's y offset so it also covers the removed menu
		// bar's space: a content pane at y 22 and 600 high gives a 622 pixel preview.
		printPreview.setBounds(0, 0, backupContentPane.getWidth(),
			backupContentPane.getHeight() + backupContentPane.getY());

		printPreview.setPreferredSize(backupContentPane.getSize());

		JRootPane rootPane = getRootPane();
		JLayeredPane layeredPane = rootPane.getLayeredPane();

		backupMenuBar = rootPane.getJMenuBar();

		rootPane.setContentPane(printPreview);
		// The old content pane is kept in the layered pane one layer below the frame content
		// layer, so it stays in the hierarchy behind the preview.
		layeredPane.add(backupContentPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER.intValue() - 1));
		rootPane.setJMenuBar(null);

		if( rootPane instanceof SytalinRootPane )
			((SytalinRootPane)rootPane).setShowMenuPanel(false);

		updateTitle(true);
	}

	/**
	 * Undoes installPrintPreview in reverse order; without both backups nothing happens.
	 */
	public void uninstallPrintPreview()
	{
		if( (backupMenuBar != null) && (backupContentPane != null) )
		{
			updateTitle();

			JRootPane rootPane = getRootPane();
			rootPane.setJMenuBar(backupMenuBar);

			if( rootPane instanceof SytalinRootPane )
				((SytalinRootPane)rootPane).setShowMenuPanel(true);

			JLayeredPane layeredPane = rootPane.getLayeredPane();
			layeredPane.remove(backupContentPane);

			rootPane.setContentPane(backupContentPane);

			// Clearing the fields makes isInPrintPreview return false again.
			backupMenuBar = null;
			backupContentPane = null;
			printPreviewPane = null;
		}
	}

	public boolean isInPrintPreview()
	{
		if( printPreviewPane != null )
			return true;
		return false;
	}

	public void closePrintPreview()
	{
		if( printPreviewPane != null )
			printPreviewPane.closePrintPreview();
	}

	// Override
	public void alert(String message, String title, UserDelegateMessageType type)
	{
		// Assumes createUserDelegate has already set the delegate.
		delegate.alert(message, title, type);
	}

	/**
	 * Each dialog gets a new Finder; after the dialog call returns, endFindSession makes the
	 * selection saved at the start current again. The viewer application only finds, never
	 * replaces.
	 */
	public void showFindReplaceDialog(boolean findOnly)
	{
		// force pending edit to force find to see the edit value
		application.endCurrentEdit();
		Finder finder = new Finder();

		FindReplacePanel.showFindReplaceDialog(this, finder, this, findOnly
																   || getApplication().isViewerApplication());

		finder.endFindSession();
	}

	/**
	 * Searches the starting view, or every view tab and then the model browser, for the find and
	 * replace dialog, and keeps the position of a search across calls.
	 */
	private class Finder
		implements FindableRoot
	{
		protected TabView view;
		protected ISelection selection;
		protected IFindable current;
		protected boolean inReplaceAll = false;
		CompoundAuditRecord auditRecord = null;
		Iterator<TabView> viewIterator;
		/**
		 * A tab opened only so it could be searched; it is hidden again when the search moves on.
		 */
		private TabView wasClosedView; // Set if view was not visible before open.
		private boolean wasClosedModelBrowser; // True if Model browser was not visible before open.

		/**
		 * The starting tab is the current view, or else the tab of the view selected in the
		 * browser, created if needed; its selection is saved for endFindSession.
		 */
		Finder()
		{
			viewIterator = getFrameViews().iterator();
			wasClosedModelBrowser = false;
			view = getCurrentView();

			if( view == null && getModelBrowser() != null )
			{
				QDocumentView viewModel = getModelBrowser().getBrowserSelection().getSelectedDocumentView();
				if( viewModel != null )
					view = findUIForView(viewModel, true);
			}

			if( view != null )
				selection = view.getInterface(ISelection.class);
		}

		public XFindOptions getFindOptions()
		{
			return finderOptions;
		}

		/**
		 * A sorted set of the name, comment and other types plus each tab's own types, with
		 * duplicates merged.
		 */
		public String[] getFindableTypes()
		{
			TreeSet<String> set = new TreeSet<String>();
			set.add(QFindable.cNameType);
			set.add(QFindable.cCommentType);
			set.add(IFindable.cOtherType);

			for( Iterator<TabView> iterator = getFrameViews().iterator(); iterator.hasNext(); )
			{
				IFindable f = iterator.next().getView().getInterface(IFindable.class);
				if( f != null )
				{
					String[] strings = f.getFindableTypes();
					set.addAll(Arrays.asList(strings));
				}
			}

			return set.toArray(new String[set.size()]);
		}

		/**
		 * Finds the next match, moving on to the next tab or the browser as the scope allows, and
		 * returns null when nothing is left.
		 */
		public IFindLocation findNext(
			IFindLocation currentLocation,
			String findString,
			XFindOptions options,
			boolean changeSelection)
		{
			String scope = options.getScope();

			// A null location starts a new search, so the findable reached before is dropped.
			if( currentLocation == null )
			{
				current = null;
			}

			if( current == null )
			{
				// Scopes are compared by identity with the constants, so the options must hold
				// those exact strings. With tabs A and B, matches run out in A, then B is searched
				// from its top, then the browser, then null is returned.
				if( scope == ModelFinderOptions.cAllScope )
				{
					viewIterator = ModelFrame.this.getFrameViews().iterator();
					current = nextFinder(options);
				}
				else if( (view != null) && (scope == ModelFinderOptions.cViewScope) )
				{
					current = view.getView().getInterface(IFindable.class);
				}
			}

			if( current == null )
				return null;

			IFindLocation nextContext = current.findNext(currentLocation, findString, options, changeSelection);

			// Every later findable is searched from its start, with a null location.
			while( current != null && nextContext == null && scope == ModelFinderOptions.cAllScope )
			{
				current = nextFinder(options);

				if( current != null )
					nextContext = current.findNext(null, findString, options, changeSelection);
			}

			// After a miss the next call starts over from the first findable.
			if( nextContext == null )
				current = null;

			return nextContext;
		}

		/**
		 * Before a replace-all, every category of every matrix is marked with FALSE under the
		 * found key; afterwards the mark is set back to null.
		 */
		private void markCategories(boolean clear)
		{
			for( Iterator<? extends QInternalMatrix> iterator =
				getModelDocument().getModel().getMatrices(false).iterator(); iterator.hasNext(); )
				for( Iterator<? extends QInternalCategory> iterator2 =
					iterator.next().getCategories().iterator(); iterator2.hasNext(); )
					if( clear )
						iterator2.next().set(QFindNodeVisitor.cCategoryFoundKey, null);
					else
						iterator2.next().set(QFindNodeVisitor.cCategoryFoundKey, Boolean.FALSE);
		}

		/**
		 * Returns the next findable: the next tab that is or can be made visible, then the model
		 * browser once, then null.
		 */
		private IFindable nextFinder(XFindOptions settings)
		{
			// The tab opened for the previous step is hidden again before moving on.
			if( wasClosedView != null )
			{
				wasClosedView.setVisible(false);
				wasClosedView = null;
			}

			TabView view = null;
			while( view == null && viewIterator.hasNext() )
			{
				view = viewIterator.next();
				if( view.isVisible() || view.canSetVisible(true) )
				{
					if( !view.isVisible() )
					{
						wasClosedView = view;
						view.setVisible(true);
					}

					if( !view.isSelected() )
						view.moveToFront();
				}
				else
					view = null;
			}

			ModelBrowser modelBrowser = getModelBrowser();
			// The browser is offered once, after the last tab; checking current against it stops
			// it from being returned twice, and it is opened only when that is allowed.
			if( view == null && current != modelBrowser && modelBrowser != null &&
				(modelBrowser.isVisible() || QModelDocument.cCanOpenBrowser.checkPermission(
					getModelDocument(), null)) )
			{
				if( !isModelBrowserOpen() && modelBrowser.canShow(ModelFrame.this) )
				{
					setModelBrowserOpen(true);
					wasClosedModelBrowser = true;
				}

				modelBrowser.getInfonodeView().restoreFocus();
				return modelBrowser;
			}

			// A browser opened only for the search is closed again once the search has passed it.
			if( wasClosedModelBrowser )
			{
				setModelBrowserOpen(false);
				wasClosedModelBrowser = false;
			}

			return view != null ? view.getView().getInterface(IFindable.class) : null;
		}

		/**
		 * Delegates to the findable of the last match; returns null when there is none.
		 */
		public IFindLocation replace(
			IFindLocation currentLocation,
			int length,
			String replaceString,
			XFindOptions options,
			boolean changeSelection)
		{
			if( current != null )
				return current.replace(currentLocation, length, replaceString, options, changeSelection);
			else
				return null;
		}

		public boolean canReplace(IFindLocation currentLocation, int length, String replaceString, XFindOptions options)
		{
			if( current != null )
				return current.canReplace(currentLocation, length, replaceString, options);
			else
				return false;
		}

		/**
		 * Puts back the selection saved when the Finder was made; its findables are not involved.
		 */
		public void endFindSession()
		{
			if( selection != null )
				selection.makeCurrent();
			selection = null;
		}

		/**
		 * Only the first call starts a replace-all and returns true; the compound audit record
		 * groups all the replacements, and calculation is stopped until endReplaceAll.
		 */
		public boolean beginReplaceAll()
		{
			if( !inReplaceAll )
			{
				inReplaceAll = true;
				auditRecord = CompoundAuditRecord.beginCompoundRecord(Messages.getString("ModelFrame2"));

				// stop and start calculation around the replace all operation
				getModelDocument().getModel().stopCalculation();
				markCategories(false);
				return true;
			}
			return false;
		}

		/**
		 * The finally block resets the state even when restarting calculation or closing the
		 * record throws.
		 */
		public void endReplaceAll()
		{
			try
			{
				markCategories(true);

				getModelDocument().getModel().startCalculation();
				auditRecord.endRecord();
			}
			finally
			{
				auditRecord = null;
				inReplaceAll = false;
			}
		}

		public String getContextName()
		{
			return "Find Root";
		}
	}

	/**
	 * Find options with two scopes, all views and the current view, and the name and comment
	 * types.
	 */
	public static class ModelFinderOptions
		extends FindOptions
	{
		public static final String cViewScope = Messages.getString("ModelFrame0");

		public ModelFinderOptions()
		{
			allScopes = Arrays.asList(new String[] {cAllScope, cViewScope});
			types = Arrays.asList(new String[] {QFindable.cNameType, QFindable.cCommentType});
		}
	}

	/**
	 * Kept by the frame, so options chosen in one find dialog carry over to the next.
	 */
	private XFindOptions finderOptions = new ModelFinderOptions();

	public boolean canSend()
	{
		return false;
	}

	public void sendTo()
	{
	}

	public boolean isDirty()
	{
		return getModelDocument().isDirty();
	}

	/**
	 * Hides the visible tabs; their views stay registered and wired.
	 */
	public void closeAllViews()
	{
		for( TabView ui : frames.values() )
			if( ui != null && ui.isVisible() )
				ui.setVisible(false);
	}

	public XUndoManager getUndoManager()
	{
		return getModelDocument().getUndoManager();
	}

	public void visibilityChanged(TabView view, boolean flag)
	{
		actionContextChanged();
	}

	@Override
	public void forceContextChanged()
	{
		actionContextChanged();
	}

	/**
	 * Walks the owner chain up to the topmost window: a dialog owned by a dialog owned by this
	 * frame gives this frame. The result is null when the topmost window is any other window.
	 */
	public static ModelFrame getModelFrameFor(Component component)
	{

		if( component instanceof ModelFrame )
		{
			return (ModelFrame)component;
		}
		else if( component != null )
		{
			Window window = SwingUtilities.getWindowAncestor(component);

			// Go up the ancestor chain to get the root frame.
			while( window != null && window.getOwner() != null )
				window = window.getOwner();

			if( window instanceof ModelFrame )
				return (ModelFrame)window;
		}

		return null;
	}

	public boolean isCurrentContext(IActionContextChild child)
	{
		if( child == currentContext )
			return true;

		return false;
	}

	/**
	 * Only non-null tabs wired to a document view are included; unwired tabs in frames are left
	 * out.
	 */
	@SuppressWarnings("unchecked")
	public Collection<TabView> getFrameViews()
	{
		Collection<TabView> valuesCopy = frames.values();
		return CollectionUtilities.filter(valuesCopy, new Filter<TabView>()
		{
			public boolean accept(TabView object)
			{
				if( (object != null) && (object.getView().getDocumentView() != null) )
					return true;
				return false;
			}
		});
	}

	@Override
	public boolean isMaximized()
	{
		// MAXIMIZED_BOTH combines the horizontal and vertical bits, so a frame maximized only
		// horizontally also counts.
		if( (getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0 )
			return true;
		else
			return false;
	}

	/**
	 * Sets or clears both maximize bits and keeps the other state bits, such as iconified.
	 */
	public void setIsMaximized(boolean b)
	{
		if( b )
			setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		else
			setExtendedState(getExtendedState() & ~JFrame.MAXIMIZED_BOTH);
	}

	/**
	 * Children are told before their container, across the whole component tree.
	 */
	private void notifyFullScreen(Component component, boolean flag)
	{
		if( component instanceof Container )
		{
			for( Component child : ((Container)component).getComponents() )
				notifyFullScreen(child, flag);
		}

		if( component instanceof IFullScreenNotify )
			((IFullScreenNotify)component).setFullScreen(flag);
	}

	/**
	 * Borderless, fixed-size, always-on-top window used by fullscreen; it hands out this frame's
	 * session to the components inside it.
	 */
	private class FullScreenFrame
		extends JFrame
		implements ISessionProvider
	{
		public FullScreenFrame()
		{
			super("Sytalin Fullscreen");
			setUndecorated(true);
			setResizable(false);
			setAlwaysOnTop(true);
		}

		public XSession getSession()
		{
			return ModelFrame.this.getSession();
		}
	}
	/**
	 * Moves the editor area into a borderless window covering the screen that holds this frame's
	 * centre; Escape puts it back.
	 */
	public void fullscreen() 
	{
		// Saved because on OS X the menu bar moves into the full screen frame, and a Swing
		// component can have only one parent.
		backupMenuBar = getRootPane().getJMenuBar();
		
		final JFrame frame = new FullScreenFrame();
		frame.setContentPane(editorRootWindow);

		// Undock, close and maximize are off while in full screen, and Escape turns them on again.
		editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setUndockEnabled(false);
		editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setCloseEnabled(false);
		editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setMaximizeEnabled(false);
		
		notifyFullScreen(editorRootWindow, true);
		
		// Escape puts the editor area back into its view, restores the window operations, tells
		// the components, closes the full screen window and reinstalls the menu bar.
		frame.getRootPane().getActionMap().put("Escape", new AbstractAction() { 
			public void actionPerformed(ActionEvent e)
			{
				editorRootWindowView.setComponent(editorRootWindow);
				editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setUndockEnabled(true);
				editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setCloseEnabled(true);
				editorRootWindow.getRootWindowProperties().getDockingWindowProperties().setMaximizeEnabled(true);
				notifyFullScreen(editorRootWindow, false);
				
				frame.dispose();
				if(backupMenuBar != null)
				{
					getRootPane().setJMenuBar(backupMenuBar);
					backupMenuBar = null;
				}
			}
		});
		// Escape is bound in all three input maps, so it works whatever has the focus.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "Escape");
		frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "Escape");
		frame.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "Escape");

		if(Platform.isOSX()) 
		{
			// share the main menu bar with the full screen frame
			frame.getRootPane().setJMenuBar(getRootPane().getJMenuBar());
		}
		
		// The first screen whose bounds contain this frame's centre is used, and the default
		// screen when none does.
		Rectangle bounds = getBounds();
		Point2D p = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());

		GraphicsDevice currentDevice = null;
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for( GraphicsDevice device : devices )
			if( device.getDefaultConfiguration().getBounds().contains(p) )
			{
				currentDevice = device;
				break;
			}

		if( currentDevice == null )
			currentDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		GraphicsConfiguration gc = currentDevice.getDefaultConfiguration();

		Rectangle screenBounds = gc.getBounds();

		// On OS X the screen insets are taken off: a top inset of 22 moves y down by 22 and
		// shrinks the height by 22.
		if( Platform.isOSX() )
		{
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screenBounds.height -= insets.top + insets.bottom;
			screenBounds.y += insets.top;
			screenBounds.width -= insets.left + insets.right;
			screenBounds.x += insets.left;
		}

		frame.setBounds(screenBounds);
		frame.setVisible(true);
	}

	/**
	 * Tool views by name; placeholder views for unknown names are not stored here.
	 */
	private Map<String, ToolView> toolPanes = CollectionUtilities.createHashMap();

	public IToolPane getToolPane(String name, boolean createIfNull)
	{
		ToolView view = getToolPaneView(name, createIfNull);
		return view == null ? null : view.getToolPane();
	}

	/**
	 * Finds the named tool view, or creates and records it through its factory when createIfNull
	 * is set.
	 */
	public ToolView getToolPaneView(String name, boolean createIfNull)
	{
		ToolView view = toolPanes.get(name);
		if( view == null )
		{
			if( createIfNull )
			{
				ToolPaneFactory factory = ToolPaneRegistry.instance().getFactory(name);
				if( factory != null )
				{
					IToolPane pane = factory.create();

					pane.setup(this);
					// The content pane takes the tool's name because the outer serializer writes a
					// view under its component's name and finds it again by that name.
					pane.getContentPane().setName(name);

					view = new ToolView(factory.getLabel(), factory.getIcon(), pane, this, factory.getHint());

					if( pane instanceof IActionContextChild )
					{
						final ToolView parentView = view;
						final IActionContextChild contextChild = (IActionContextChild)pane;
						view.addListener(new DockingWindowAdapter()
						{
							// Losing focus tells the pane it is no longer current; gaining focus
							// refreshes the actions only if the pane is already the current
							// context, since childContextChanged ignores other children.
							public void viewFocusChanged(View previouslyFocusedView, View focusedView)
							{
								if( previouslyFocusedView == parentView )
								{
									contextChild.willLoseCurrent(ModelFrame.this);
								}
								else if( focusedView == parentView )
								{
									childContextChanged(contextChild);
								}
							}

							// Any hidden window that contains this view also counts as the pane
							// losing current.
							public void windowHidden(DockingWindow window)
							{
								if( SwingUtilities.isDescendingFrom(window, parentView) )
									contextChild.willLoseCurrent(ModelFrame.this);
							}
						});
					}

					if( pane instanceof ModelBrowser )
						((ModelBrowser)pane).setParentView(view);

					toolPanes.put(name, view);
				}
				else
				{
					// An unknown name gives a placeholder that can never be shown; during a layout
					// read it is added to the list of views removed afterwards.
					sLogger.log(Level.cSevere, "No factory for tool " + name);
					AbstractToolPane toolPane =
						new AbstractToolPane()
						{
							public boolean canShow(QModelDocumentFrame frame)
							{
								return false;
							}

							public void setup(QModelDocumentFrame frame)
							{
							}
						};
					toolPane.setName(name);
					view = new ToolView("Unknown View", null, toolPane, this, null);
					if( currentSession != null )
						currentSession.viewsToDestroy.add(view);
				}
			}
		}
		return view;
	}

	/**
	 * Places a tool view by its hint, a vertical and a horizontal part joined by a dash, then
	 * floats it when the hint is "undock".
	 */
	private void addToolView(ToolView view)
	{
		DockingWindow window = rootWindow.getWindow();
		if( window != null )
		{
			String hint = view.getHint();
			if( hint == null )
				hint = cDefaultHint;
			// A hint without a dash falls back to the default: "undock" is first placed as
			// "south-west" and then undocked 50 pixels right of and below the frame's corner.
			int dash = hint.indexOf('-');
			if( dash < 0 )
			{
				hint = cDefaultHint;
				dash = hint.indexOf('-');
			}
			String vertical = hint.substring(0, dash);
			String horizontal = hint.substring(dash + 1);

			// With a horizontal split at the root, "west" uses the left side, "east" the right
			// side or a new split at 0.66, and any other value the right side or, when that is
			// itself a horizontal split, its left part.
			if( window instanceof SplitWindow && ((SplitWindow)window).isHorizontal() )
			{
				DockingWindow parent = null;
				if( horizontal.equals("west") )
				{
					parent = ((SplitWindow)window).getLeftWindow();
				}
				else if( horizontal.equals("east") )
				{
					parent = ((SplitWindow)window).getRightWindow();
					if( !(parent instanceof SplitWindow && ((SplitWindow)parent).isHorizontal()) )
					{
						TabWindow tab = new TabWindow(new DockingWindow[] {view});
						parent.split(tab, Direction.RIGHT, 0.66f);
						parent = null;
					}
					else
					{
						parent = ((SplitWindow)parent).getRightWindow();
					}
				}
				else
				{
					parent = ((SplitWindow)window).getRightWindow();
					if( parent instanceof SplitWindow && ((SplitWindow)parent).isHorizontal() )
						parent = ((SplitWindow)parent).getLeftWindow();
				}

				if( parent != null )
				{
					// move down through nested splits to the tab window of the inspector area
					boolean bottom = vertical.equals("south");
					// "south" follows the right children of nested splits down to the bottom tab
					// window, and anything else the left children to the top one; if that is not a
					// tab window, a soft error is raised.
					if( parent instanceof SplitWindow )
					{
						DockingWindow toolSplit =
							bottom ? ((SplitWindow)parent).getRightWindow() : ((SplitWindow)parent)
								.getLeftWindow();
						while( toolSplit instanceof SplitWindow )
						{
							toolSplit =
								bottom ? ((SplitWindow)toolSplit).getRightWindow() : ((SplitWindow)toolSplit)
									.getLeftWindow();
						}
						if( toolSplit instanceof TabWindow )
							((TabWindow)toolSplit).addTab(view);
						else
							SoftException.raise(sLoggerName,
								Printf.format("{0} is where the inspector window should be", toolSplit));
					}
					else
					{
						// A side that is not split is split in half, with the tool view below for
						// "south" or above otherwise.
						TabWindow tab = new TabWindow(new DockingWindow[] {view});
						if( bottom )
							parent.split(tab, Direction.DOWN, 0.5f);
						else
							parent.split(tab, Direction.UP, 0.5f);
					}
				}
			}
			else if( horizontal.equals("east") )
			{
				TabWindow tab = new TabWindow(new DockingWindow[] {view});
				window.split(tab, Direction.RIGHT, 0.66f);
			}
			else
			{
				TabWindow tab = new TabWindow(new DockingWindow[] {view});
				window.split(tab, Direction.LEFT, 0.25f);
			}

			if( view.getHint() != null && view.getHint().equals("undock") )
			{
				view.undock(new java.awt.Point(getX() + 50, getY() + 50));
				view.setSize(view.getPreferredSize());
			}
		}
	}

	/**
	 * Saves the model as a template, in the template folder by default; the frame then edits the
	 * template file, as after Save As.
	 */
	public void saveAsTemplate()
	{
		// The chosen file is passed through verifyExtension with the template filter before it is
		// saved.
		TemplateFileFilter filter = new TemplateFileFilter();
		// The user's template folder, whose templates File > New lists, is made when it is missing.
		File folder = QTemplatePreferences.getPreferences().getUserTemplateLocation();
		folder.mkdirs();
		JFileChooser chooser = SubxFileChooser.create(folder.getAbsolutePath());
		chooser.setFileFilter(filter);
		if( UIUtilities.showFileChooser(chooser, JFileChooser.SAVE_DIALOG, this) == JFileChooser.APPROVE_OPTION )
			saveToFile(Application.instance().verifyExtension(chooser.getSelectedFile(), filter), null);
	}

	/**
	 * An editor that takes the input of the window until it is cleared with null, whatever has
	 * the focus.
	 */
	public void setCurrentEditor(IEditor editor)
	{
		// Refreshes the actions, since they depend on which editor is current.
		currentEditor = editor;
		actionContextChanged();
	}

	/** Ends the edit in progress, keeping what was typed */
	public void stopEditing()
	{
		// Does the same as hiding the frame does: the current editor stops, or else the formula
		// edit ends and keeps its text.
		IEditor editor = getCurrentEditor();
		if( editor != null )
			editor.stopEditing();
		else
			endFormulaEdit(false);
	}

	/**
	 * Tells the listeners of the action context at once that it changed in the given way.
	 */
	public void fireActionContextChanged(IActionContext.ContextChangeType type)
	{
		// Calls the listeners straight away, so it is neither deferred during worker operations
		// nor routed through actionContextChanged.
		for( IActionContext.Listener listener : notifier.getListenerArray(IActionContext.Listener.class) )
			listener.contextChanged(this, type);
	}

	/** The component shown above the status bar, or null */
	public JComponent getBottomBannerComponent()
	{
		return bottomBanner;
	}

	/** Shows the component above the status bar instead of the one there; null removes it */
	public void setBottomBannerComponent(JComponent banner)
	{
		// Must come after initMenuPanel, which creates lowerPane; the previous banner is removed
		// first, so at most one is shown.
		if( bottomBanner != null )
			lowerPane.remove(bottomBanner);
		bottomBanner = banner;
		if( banner != null )
			lowerPane.add(banner, BorderLayout.CENTER);
		lowerPane.revalidate();
		lowerPane.repaint();
	}

	/**
	 * The standard perspective, as resetToDefaultPerspective builds it, with no last perspective.
	 */
	public void restoreDefaultPerspective()
	{
		// Rebuilds the standard layout and sets the recorded last perspective to null.
		resetToDefaultPerspective();
		document.set(cLastPerspectiveProperty, null);
	}

	/** The roots of the find contexts of the model windows */
	public static List<com.sytalin.ui.iapi.find.IHasFindContexts> getAllFindRoots()
	{
		return ModelFrameFinder.getAllFindRoots();
	}

	/** The model browser as a find context: the names of the model document's nodes */
	public com.dornelix.general.core.iapi.find.IFindContext getModelBrowserFindContext()
	{
		return browserFindContext;
	}

	/** The view being worked on as a find context, or null when it is none */
	public com.dornelix.general.core.iapi.find.IFindContext getCurrentFindContext()
	{
		// The browser context wins whenever the browser is the current context; otherwise the
		// current tab's document view is adapted to a find context.
		TabView current = getCurrentView();
		if( getModelBrowser() == currentContext )
			return browserFindContext;
		QDocumentView view = current != null ? current.getView().getDocumentView() : null;
		return AdaptableUtilities.getInterface(view, com.dornelix.general.core.iapi.find.IFindContext.class);
	}

	/** A finder over the current find context or over all of them, as the options say */
	public com.dornelix.general.core.iapi.find.IFinder createFindRoot()
	{
		return ModelFrameFinder.createFinder(this);
	}

	/**
	 * Shows a find location: a node in the model browser, else the view of its context, selecting
	 * the location where the view's UI can (an IFindSelector).
	 */
	public <T> void select(com.dornelix.general.core.iapi.find.IFindLocation<T> location)
	{
		// Locations in the browser context select their node only when the context object is a
		// document node; other locations show and select their view's tab.
		if( location.getView() == browserFindContext )
		{
			if( location.getContextObject() instanceof QModelDocumentNode )
				getModelBrowser().getBrowserTree().selectNode((QModelDocumentNode)location.getContextObject());
			return;
		}
		QDocumentView view = AdaptableUtilities.getInterface(location.getView(), QDocumentView.class);
		TabView tab = view != null ? findUIForView(view, true) : null;
		if( tab != null )
		{
			tab.setVisible(true);
			tab.setSelected(true);
			com.sytalin.ui.iapi.find.IFindSelector selector = AdaptableUtilities.getInterface(tab.getView(), com.sytalin.ui.iapi.find.IFindSelector.class);
			if( selector != null )
				selector.select(location);
		}
	}

	/** @return the tool pane, or null when it was not made */
	public IToolPane setToolPaneShowing(boolean flag, String name)
	{
		// Showing may create the view, places it when it has no parent, and restores it when it is
		// not showing; hiding never creates it.
		ToolView view = getToolPaneView(name, flag);
		if( view != null )
		{
			if( flag )
			{
				if( view.getParent() == null )
					addToolView(view);
				if( !isToolViewShowing(view) )
					view.restore();
			}
			else
			{
				view.close();
			}
		}

		actionContextChanged();
		return view != null ? view.getToolPane() : null;
	}

	public boolean isToolPaneShowing(String name)
	{
		View view = toolPanes.get(name);
		if( view != null )
			return isToolViewShowing(view);
		else
			return false;
	}

	/**
	 * Checks the view and then its window parent.
	 */
	private boolean isToolViewShowing(View view)
	{
		// showing itself or through its window parent
		if( view.isShowing() )
			return true;
		if( view.getWindowParent() != null )
		{
			if( view.getWindowParent().isShowing() )
				return true;
		}
		return false;
	}

	/** Returns true if this document can have its perspective saved.
	 *  (e.g. current perspectives can be either updated or created from current configuration). */
	public boolean canSavePerspective()
	{
		// Permission is checked against the document with a null argument.
		return QModelDocument.cCanSavePerspectives.checkPermission(getDocument(), null);
	}

	/**
	 * Saves a perspective with the given name.
	 * If a perspective with the given name already exists, it is overwritten.
	 * @param name is the name of the perspective
	 * @throws QPermissionException If !canSavePerspective()
	 */
	public void savePerspective(String name)
	{
		// Saves the current layout under the name, replacing a perspective of that name where it
		// stands in the list or appending a new one.
		final QInternalModelDocument modelDocument = getDocument();
		QModelDocument.cCanSavePerspectives.assertPermission(modelDocument, null);
		try
		{
			byte[] layout = writeTabLayout();

			// A mutable copy, because getPerspectives returns an unmodifiable view.
			List<PerspectiveData> list = CollectionUtilities.createArrayList(getPerspectives());

			final PerspectiveData perspective = new PerspectiveData(name, layout);

			// Listeners are told before the list is built and can still act on the perspective
			// object.
			for( QModelDocumentFrame.Listener listener : notifier.getListenerArray(QModelDocumentFrame.Listener.class) )
				listener.willSavePerspective(this, perspective);

			boolean added = false;
			for( int ct = 0; ct < list.size() && !added; ct++ )
			{
				if( list.get(ct).getName().equals(name) )
				{
					list.set(ct, perspective);
					added = true;
				}
			}
			if( !added )
				list.add(perspective);

			// Posted as a value change, so the document counts it as a change to save and it can be undone.
			ValueChange.post(modelDocument.get(cPerspectivesProperty), list, value -> modelDocument.set(cPerspectivesProperty, value));
			
			// The login temporary perspective never becomes the last perspective.
			if( !name.equals(cLoginTmpPerspective) )
				modelDocument.set(cLastPerspectiveProperty, name);

			for( QModelDocumentFrame.Listener listener : notifier.getListenerArray(QModelDocumentFrame.Listener.class) )
				listener.didSavePerspective(this, perspective);

			actionContextChanged();
		}
		catch( IOException e )
		{
			// Checked IO errors from writing the layout are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Restores a saved perspective.
	 * If restoring fails, the standard perspective is restored.
	 *
	 * @param perspectiveName is the name of the perspective
	 * @return true if perspective was found/restored, false otherwise
	 */
	public boolean restorePerspective(final String perspectiveName)
	{
		// The first perspective with the name is restored; when no name matches, nothing changes
		// and false is returned.
		List<PerspectiveData> list = getPerspectives();

		for( PerspectiveData perspective : list )
		{
			if( perspectiveName.equals(perspective.getName()) )
			{
				try
				{
					for( QModelDocumentFrame.Listener listener : notifier.getListenerArray(QModelDocumentFrame.Listener.class) )
						listener.willRestorePerspective(this, perspective);

					readTabLayout(perspective.getData());

					// Tool panes the session may not show are closed after the layout is read,
					// since a stored layout can contain them.
					ensureLockedViewsClosed();

					if( !perspectiveName.equals(cLoginTmpPerspective) )
						document.set(cLastPerspectiveProperty, perspectiveName);
					

					for( QModelDocumentFrame.Listener listener : notifier.getListenerArray(QModelDocumentFrame.Listener.class) )
						listener.didRestorePerspective(this, perspective);

					return true;
				}
				catch( Exception e )
				{
					// On any failure the standard layout is rebuilt, the user is alerted and the
					// error is logged, and false is returned.
					resetToDefaultPerspective();
					alert(Printf.format(Messages.getString("ModelFrame_PerspectiveErrorMsg"), perspectiveName),
						Messages.getString("ModelFrame_PerspectiveErrorTitle"), IUserDelegate.sErrorMessage);

					SoftException.raise(sLoggerName,
						"Unable to restore perspective {0} due to error", perspectiveName, e);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Restores document frame state to initial default (Standard) perspective. 
	 * This does not add the Standard perspective to the document. 
	 */
	public void resetToDefaultPerspective()
	{
		// clean up current state
		if( getModelBrowser() != null )
			getModelBrowser().unwire();
		// Floating windows belong to the old root windows and would stay open beside the new
		// ones, so their views are docked back into the root windows that are dropped below.
		for( RootWindow root : new RootWindow[] { rootWindow, editorRootWindow } )
			for( int i = root.getChildWindowCount() - 1; i >= 0; i-- )
				if( root.getChildWindow(i) instanceof FloatingWindow )
					root.getChildWindow(i).getChildWindow(0).dock();
		// Both maps are emptied so every view UI and tool pane is built again. The model browser
		// view is then created afresh, before createRootWindow replaces both root windows. As in
		// closeViewUI, the context is cleared first when it is a view being unwired.
		for( TabView tv : frames.values() )
			if( tv != null && tv.getView().getDocumentView() != null )
			{
				// Clearing the context first keeps it from pointing at a tab about to be unwired.
				if( tv == getCurrentView() )
					setCurrentContext(null);
				tv.getView().unwire(false);
			}
		// Emptying both maps means every tab and tool pane is built again for the new windows.
		frames.clear();
		toolPanes.clear();

		// restore Standard perspective
		ToolView mbv = initModelBrowser();
		// The old outer root is removed before createRootWindow replaces the field, and the new
		// one goes into the centre of the content pane.
		getContentPane().remove(rootWindow);
		createRootWindow();
		getContentPane().add(rootWindow, BorderLayout.CENTER);
		// The model browser takes the left quarter of the new outer root, and the property
		// inspector is placed by its own hint.
		rootWindow.getWindow().split(mbv, Direction.LEFT, 0.25f);
		setToolPaneShowing(true, "property-inspector");
		QInternalModelDocument modelDocument = getDocument();
		// The document's first view, if it has one, is shown as a tab.
		if( modelDocument.getViews().size() > 0 )
		{
			QDocumentView firstView = modelDocument.getViews().get(0);
			TabView uiForView = findUIForView(firstView, true);
			if( uiForView != null )
			{
				uiForView.setVisible(true);
				// The new view gets no focus event, so it takes the context cleared above.
				if( currentContext == null )
					setCurrentContext(uiForView);
			}
		}
		
		ensureLockedViewsClosed();
	}

	/**
	 * Returns the model browser tool view, creating it if needed.
	 */
	private ToolView initModelBrowser()
	{
		// Creates the model browser view if it does not exist yet.
		return getToolPaneView("model-browser", true);
	}

	/**
	 * Removes a perspective with the given name. No action is taken if the perspective isn't found.
	 */
	public void removePerspective(String name)
	{
		// Only the first perspective with the name is removed; the change with a null new name
		// also clears it as any role's default perspective.
		List<PerspectiveData> list = CollectionUtilities.createArrayList(getPerspectives());

		for( Iterator<PerspectiveData> iterator = list.iterator(); iterator.hasNext(); )
		{
			PerspectiveData perspective = iterator.next();

			if( perspective.getName().equals(name) )
			{
				iterator.remove();
				setPerspectives(list, CollectionUtilities.singletonList(new PerspectiveChange(name, null)));

				break;
			}
		}
	}

	/**
	 * Describes a renamed or removed perspective.
	 */
	public static class PerspectiveChange
	{
		/**
		 * Old name of the perspective; newName is null when the perspective was removed.
		 */
		public final String oldName;
		public final String newName;

		public PerspectiveChange(String oldName, String newName)
		{
			this.oldName = oldName;
			this.newName = newName;
		}
	}

	/**
	 * Updates the list of perspectives in the document.
	 */
	public void setPerspectives(List<PerspectiveData> list, List<PerspectiveChange> changes)
	{
		// The list is posted as a ValueChange so the change can be undone; each change then
		// renames the matching default perspective of every role, so renaming "Sales" to "Q1"
		// makes roles defaulting to "Sales" use "Q1".
		QInternalModelDocument modelDocument = getDocument();
		ValueChange.post(modelDocument.get(cPerspectivesProperty), list, value -> modelDocument.set(cPerspectivesProperty, value));

		for( PerspectiveChange change : changes )
		{
			// update the default perspectives for all roles.
			for( XRole role : getDocument().getRoles() )
			{
				if( change.oldName.equals(role.get(QInternalModelDocument.cRoleDefaultPerspectiveName)) )
					role.set(QInternalModelDocument.cRoleDefaultPerspectiveName, change.newName);
			}
		}
	}

	/**
	 * Returns the list of perspectives in the document.
	 */
	public List<PerspectiveData> getPerspectives()
	{
		// An unmodifiable view of the stored list, or an empty list when there is no document or
		// no list; callers copy it before changing it.
		QInternalModelDocument modelDocument = getDocument();
		if( modelDocument != null )
		{
			List<PerspectiveData> list = modelDocument.get(cPerspectivesProperty);
			if( list != null )
				return Collections.unmodifiableList(list);
		}
		return Collections.emptyList();
	}

	//Gets the current session
	public XSession getSession()
	{
		// Null until the first login attempt in initUI.
		return session;
	}

	/**
	 * Within the current session, updates the model browser tree visibility and closes the tool panes
	 * that the session is not allowed to show.
	 */
	protected void ensureLockedViewsClosed()
	{
		// Does nothing without a session; otherwise it runs inside a session operation, so the
		// permission checks see the session's role.
		if( session != null )
		{
			session.performOperation(new VoidOperation()
			{
				public void execute()
				{
					ModelBrowser modelBrowser = getModelBrowser();

					if( modelBrowser != null )
						modelBrowser.ensureTreeVibilityForSession();

					// ensures the views are closed depending on the current session's capabilities
					if( !QModelDocument.cCanOpenBrowser.checkPermission(getModelDocument(), null) )
					{
						// Without browser permission every tool pane is closed; otherwise only
						// those whose canShowTool is false. Hiding never creates a pane.
						setToolPaneShowing(false, "model-browser");
						for( String key : toolPanes.keySet() )
							setToolPaneShowing(false, key);
					}
					else
					{
						for( String key : toolPanes.keySet() )
						{
							if( !toolPanes.get(key).canShowTool() )
								setToolPaneShowing(false, key);
						}
					}

				}
			});
		}
	}

	/**
	 * Forwards drags to the nested drop target under the pointer, using coordinates converted to
	 * the editor area. When the target under the pointer changes, the old one gets dragExit and
	 * the new one gets dragEnter; while it stays, it gets dragOver and its drop result is returned.
	 * With no target under the pointer None is returned.
	 */
	private class DropTarget
		implements IDropTarget
	{
		/**
		 * The nested target under the pointer at the last event, or null; drop and dragExit reset
		 * it.
		 */
		IDropTarget lastTarget;

		public DropAction dragEnter(final Transferable transferable, Component component, Point location, DropAction action)
		{
			// The converted point is used only to find the target; the target itself gets the
			// original component and location.
			Point p = SubxSwingUtilities.convertPoint(component, location, editorRootWindow);
			IDropTarget target = SubxDragSupport.findDropTarget(editorRootWindow, p);

			if( lastTarget != target )
			{
				if( lastTarget != null )
					lastTarget.dragExit(component);
				lastTarget = target;
				if( lastTarget != null )
					return lastTarget.dragEnter(transferable, component, location, action);
			}

			return DropAction.None;
		}

		public void dragExit(Component component)
		{
			if( lastTarget != null )
				lastTarget.dragExit(component);
			lastTarget = null;
		}

		public DropAction dragOver(final Transferable transferable, Component component, Point location, DropAction action)
		{
			Point p = SubxSwingUtilities.convertPoint(component, location, editorRootWindow);
			IDropTarget target = SubxDragSupport.findDropTarget(editorRootWindow, p);

			if( lastTarget != target )
			{
				if( lastTarget != null )
					lastTarget.dragExit(component);
				lastTarget = target;
				if( lastTarget != null )
					return lastTarget.dragEnter(transferable, component, location, action);
			}
			else if( lastTarget != null )
				return lastTarget.dragOver(transferable, component, location, action);

			return DropAction.None;
		}

		public boolean drop(Transferable transferable, Component component, Point location, DropAction action)
		{
			boolean result = false;
			if( lastTarget != null )
			{
				result = lastTarget.drop(transferable, component, location, action);
			}
			lastTarget = null;
			return result;
		}

		public boolean dropActionChanged(Transferable transferable, Component component, Point location, DropAction action)
		{
			return false;
		}
	}

	/**
	 * Every named operation runs inside an operation of the session, so it sees the logged-in
	 * role.
	 */
	@Override
	public <T> T perform(final String name, final IOperation<T> operation)
	{
		return session
		.performOperation(new IOperation<T>()
		{
			public T perform()
			{
				return ModelFrame.super.perform(name, operation);
			}
		});
	}
	
	public void setBannerComponent(JComponent banner)
	{
		// Index 0 of the upper pane is the toolbar pane, so index 1 is the banner, which is
		// replaced.
		if (upperPane.getComponentCount() > 1)
			upperPane.remove(1);
		if (banner != null)
			upperPane.add(banner, BorderLayout.SOUTH);
		upperPane.revalidate();
		upperPane.repaint();
	}

	public JComponent getBannerComponent()
	{
		// Index 1 of the upper pane, when present, is the banner placed by setBannerComponent.
		return upperPane.getComponentCount() > 1 ? (JComponent)upperPane.getComponent(1) : null;
	}

	public void setTemporaryBackgroundColor(Color color)
	{
		// Null removes the override, so the window area falls back to the inherited color, the
		// light gray from createRootWindow.
		ComponentProperties area = editorRootWindow.getRootWindowProperties().getWindowAreaProperties();
		if( color != null )
			area.setBackgroundColor(color);
		else
			ComponentProperties.BACKGROUND_COLOR.removeValue(area.getMap());
	}

	/**
	 * A null text makes the status label show the role name again.
	 */
	public void setStatusBarText(String text, String tooltip)
	{
		statusText = text;
		statusToolTip = tooltip;
		updateStatusBar();
	}

	/**
	 * A java.util.Timer fires after the given seconds, and the text is then cleared on the event
	 * thread; 4 seconds gives a 4000 ms delay. It clears whatever text is showing at that time,
	 * and cancelling the timer ends its thread.
	 */
	public void setStatusBarText(String text, String tooltip, int seconds)
	{
		setStatusBarText(text, tooltip);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setStatusBarText(null, null);
					}
				});
				timer.cancel();
			}
		}, seconds * 1000);
	}
	
	/**
	 * The first update that finds a selection leaves the selection label as it is; later updates
	 * set it to the selection's description, or to empty.
	 */
	private transient boolean firstTime = true;
	/**
	 * Does nothing until initMenuPanel has built the status bar and a document is attached; with
	 * no status text the label shows the session role's name, or nothing without a session.
	 */
	protected void updateStatusBar()
	{
		if( statusBar != null && document != null )
		{
			if ( statusText == null)
				statusLabel.setText(session == null ? "" : session.getRole().getName());
			else
				statusLabel.setText(statusText);
			statusLabel.setToolTipText( statusToolTip == null
									  ? Messages.getString("ModelFrame_RoleTooltip") : statusToolTip);
			
			ISelection currentSelection = getInterface(ISelection.class); 
			if( currentSelection != null && firstTime)
				firstTime = false;
			else
				selectionLabel.setText(currentSelection != null && currentSelection.getDescription() != null
					? currentSelection.getDescription() : "");
			
		}
	}
	
	/**
	 * Asks the user whether a recalculation should proceed. Automated test runs always proceed.
	 * 
	 * @param reason is a string that contains a potential cause for why the recalculation was called.
	 * @return true to allow the recalculation to proceed, false to abort it
	 */
	public boolean shouldEnsureCalculated(QModelDocument sender, final String reason)
	{
		// Automated test runs always proceed; otherwise only a Yes to the confirmation, which
		// shows the reason, allows the recalculation.
		if( !SystemPropertyUtilities.isAutomatedTestRun() )
		{
			if( createUserDelegate().confirm(Messages.getString("ModelFrame_ConfirmRecalcMessage"), reason, false) == ReturnState.State.Yes )
				return true;
		}
		else
			return true;

		return false;
	}

	public ViewSynchronizer getViewSynchronizer()
	{
		return viewSynchronizer;
	}

	/**
	 * A string of the form view::rest, with "::" found outside quotes, selects rest in that view's
	 * tab, created if needed; without "::" the model browser resolves it. "Sheet1::A1" gives view
	 * Sheet1 and A1.
	 */
	public IAdaptable getSelection(String selectionString)
	{
		IAdaptable result = null;

		TabView tab = null;

		if( selectionString != null )
		{
			int index = NameQuoter.unquotedIndexOf(selectionString, "::");
			if( index >= 0 )
			{
				String viewName = NameQuoter.dequote(selectionString.substring(0, index));
				String rest = selectionString.substring(index + 2);

				QDocumentView view = getDocument().getViewNamed(viewName);
				if( view != null )
				{
					tab = findUIForView(view, true);
					if( tab != null )
					{
						result = tab.getView().getSelection(rest);
					}
				}
			}
			else
			{
				result = getModelBrowser().getSelection(selectionString);
			}
		}
		return result;
	}


	protected ProblemManager problemManager;
	public ProblemManager getProblemManager()
	{
		return problemManager;
	}

	@Override
	public void initUI(XDocumentApplicationUI application, XDocument document)
	{
		// Restores the saved layout or builds the standard one, then shows the toolbars, builds
		// the status bar, logs in and creates the view synchronizer.
		super.initUI(application, document);

		problemManager = new ProblemManager(this);
		// Restore layout

		if (getApplication().isViewerApplication())
			setupViewerApplication();
		
		byte[] editorLayoutData = document.get(cRootLayoutProperty);
		if(editorLayoutData != null)
		{
			boolean readSuccess = false;
			try
			{
				// A layout that cannot be read falls back to the standard perspective, and the
				// open continues in both cases.
				readTabLayout(editorLayoutData);
				ensureLockedViewsClosed();
					
				readSuccess = true;
			}
			catch( Exception e )
			{
				SoftException.raise(sLoggerName, "Error reading layout", e);
				resetToDefaultPerspective();
				readSuccess = true;
			}
			if( readSuccess )
			{
				standardToolBar.setVisible(isModelToolbarVisible());
				if( formatToolBar != null )
					formatToolBar.setVisible(isFormatToolbarVisible());
				initMenuPanel();
				processMenuChanges();
				// The viewer application logs in as the document's viewer role and the modeler
				// application as its modeler role; without that role the open is cancelled.
				XRole role = null;
				if(getApplication().isViewerApplication())
					role = getDocument().getViewerRole();
				else
					role = getDocument().getModelerRole();
				if (role == null)
				{
					SubxOptionPane.showWrappedMessageDialog(Application.instance().getActiveDocument(),
							Messages.getString("ModelFrame_NoViewerMsg"), 
							Messages.getString("ModelFrame_NoViewerTitle"),
							 JOptionPane.ERROR_MESSAGE);
					throw new OperationCanceledException("Could not view model");
				}
				// First tries the role with no password; when that gives no session, the default
				// session is used while the login screen asks, and the current layout is saved so
				// it can be restored after login.
				doLogin(role, null);
				if (session == null)
				{
					session = CurrentSession.cDefaultSession;
					showLoginScreen(readSuccess, role);
				}
				viewSynchronizer = new ViewSynchronizer(this);
				actionContextChanged();
				return;
			}
		}
		else
		{
			// With no saved layout: model browser on the left quarter, property inspector placed
			// by its hint, and the first view's tab shown.
			ToolView mbv = initModelBrowser();

			rootWindow.getWindow().split(mbv, Direction.LEFT, 0.25f);

			setToolPaneShowing(true, "property-inspector");

			List<QDocumentView> views = getModelDocument().getViews();
			if( views.size() > 0 )
			{
				QDocumentView firstView = views.get(0);
				TabView uiForView = findUIForView(firstView, true);
				if( uiForView != null )
					uiForView.setVisible(true);
			}
		}
		standardToolBar.setVisible(isModelToolbarVisible());
		if( formatToolBar != null )
			formatToolBar.setVisible(isFormatToolbarVisible());
		initMenuPanel();
		processMenuChanges();
		XRole role = null;
		if(getApplication().isViewerApplication())
			role = getDocument().getViewerRole();
		else
			role = getDocument().getModelerRole();
		if (role == null)
		{
			SubxOptionPane.showWrappedMessageDialog(Application.instance().getActiveDocument(),
					Messages.getString("ModelFrame_NoViewerMsg"), 
					Messages.getString("ModelFrame_NoViewerTitle"),
					 JOptionPane.ERROR_MESSAGE);
			throw new OperationCanceledException("Could not view model");
		}
		doLogin(role, null);
		if (session == null)
		{
			session = CurrentSession.cDefaultSession;
			// No saved layout was read, so the login screen does not save one to restore.
			showLoginScreen(false, role);
		}
		viewSynchronizer = new ViewSynchronizer(this);
		actionContextChanged();
	}

	/**
	 * The viewer application has no undo.
	 */
	private void setupViewerApplication()
	{
		getModelDocument().getUndoManager().setEnabled(false);	
	}


	/**
	 * Exists only while readTabLayout runs; serializers put placeholder views here so they are
	 * removed once the read is done.
	 */
	private class ReadSession
	{
		public List<View> viewsToDestroy = CollectionUtilities.createArrayList();
	}

	transient ReadSession currentSession = null;
	private LoginPane loginPane;

	/**
	 * Reads are not nested; the placeholders collected while reading are closed and removed from
	 * both root windows, and the session is cleared in a finally block.
	 */
	private void readTabLayout(byte[] editorLayoutData)
		throws IOException
	{
		assert currentSession == null;
		currentSession = new ReadSession();

		try
		{
			rootWindow.read(new ObjectInputStream(new ByteArrayInputStream(editorLayoutData)));
			for( View view : currentSession.viewsToDestroy )
			{
				view.close();
				editorRootWindow.removeView(view);
				rootWindow.removeView(view);
			}
		}
		finally
		{
			currentSession = null;
		}
	}

	/**
	 * The stream is closed before the bytes are taken, so the object stream's buffered data is
	 * flushed into them; root window properties are not written.
	 */
	private byte[] writeTabLayout()
		throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		rootWindow.write(oos, false);
		oos.close();
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * Owned windows that were visible when the login screen appeared with restore set; they are
	 * shown again after login.
	 */
	private transient List<Window> closedWindows = CollectionUtilities.createArrayList();
	
	/**
	 * Covers the frame with the login pane on the modal layer and hides the menu bar; the session
	 * must already be set.
	 */
	public void showLoginScreen(boolean restore, XRole initialRole)
	{
		loginPane = new LoginPane(this, initialRole);
		loginPane.setBounds(0, 0, getWidth(), getHeight());
		getRootPane().getLayeredPane().add(loginPane, JLayeredPane.MODAL_LAYER);
		getRootPane().getJMenuBar().setVisible(false);
		TransactionManager.instance().performInsecurelyOutsideTransaction(
				new VoidOperation()
				{
					public void execute()
					{
						// With restore set, the current layout is saved as the login temporary
						// perspective so dismissLogin can fall back to it.
						if( restore )
							savePerspective(cLoginTmpPerspective);
					}
				});

		// Save off the current perspective as the modeler perspective if a modeler is at work
		if( session.getRole() == getModelDocument().getModelerRole() )
		{
			try
			{
				byte[] perspective = writeTabLayout();
				getModelDocument().set(cModelerLayoutProperty, perspective);
			}
			catch( IOException e )
			{
				throw new RuntimeException(e);
			}
		}

		// All owned windows are hidden, and only those visible before are remembered, and only
		// when restoring.
		closedWindows.clear();
		for( Window window : getOwnedWindows() )
		{
			if( restore && window.isVisible() )
				closedWindows.add(window);
			window.setVisible(false);
		}
		// The pane is initialized after the events already queued, once it is in the layered pane.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if( loginPane != null )
					loginPane.initialize();
			}
		});
	}

	protected void cancelLogin()
	{
		// cancel closes the model unless a real session is logged in
		if( session == null || session == CurrentSession.cDefaultSession )
			closeDocument(true, null);
		else
			dismissLogin(null);
	}

	/**
	 * Removes the login pane, then applies the new session's perspective and permissions inside an
	 * operation of that session.
	 */
	private void dismissLogin(final String newPerspective)
	{
		if( loginPane != null )
		{
			// dismantle the login screen
			getRootPane().getLayeredPane().remove(loginPane);
			loginPane = null;
		}

		TransactionManager.instance().performOutsideTransaction(new VoidOperation()
		{
			public void execute()
			{
				// the role dependent updates run within an operation of the new session
				session.performOperation(new VoidOperation()
				{
					public void execute()
					{
						// The perspective chain is: the role's default perspective, then the
						// modeler layout for a modeler, whose errors are ignored, then the login
						// temporary perspective, then the standard layout. A null perspective name
						// leaves the layout as it is.
						getRootPane().getJMenuBar().setVisible(true);

						// If we logged in then switch to the perspective
						if( (newPerspective != null) && !restorePerspective(newPerspective) )
						{
							boolean restored = false;

							if( session.getRole() == getModelDocument().getModelerRole() )
							{
								byte[] bytes = getModelDocument().get(cModelerLayoutProperty);
								if( bytes != null )
								{
									try
									{
										readTabLayout(bytes);
										restored = true;
									}
									catch( Throwable e )
									{
									}
								}
							}

							if( !restored && !restorePerspective(cLoginTmpPerspective) )
							{
								resetToDefaultPerspective();
							}
						}
						// Owned windows hidden by the login screen are shown again.
						for( Window window : closedWindows )
							window.setVisible(true);
						closedWindows.clear();
				
						ensureLockedViewsClosed();
				
						for( QModelDocumentFrame.Listener listener : notifier.getListenerArray(QModelDocumentFrame.Listener.class) )
							listener.roleChanged(ModelFrame.this);
						
						// remove the login temp perspective
						removePerspective(cLoginTmpPerspective);
					}
				});
			}
		});
		repaint();
	}

	/**
	 * A null session from the role means the login failed and nothing about the frame changes.
	 */
	public XSession login(XRole role, String password)
	{
		XSession session = role.login(password);
		if( session != null )
		{
			this.session = session;
			
			updateStatusBar();
			// The current view refreshes its own actions when there is one; otherwise the frame
			// refreshes its own.
			if( getCurrentView() != null )
				getCurrentView().actionContextChanged();
			else
				actionContextChanged();
	
			// notify the document of the role change
			if( getDocument() != null )
				getDocument().updateForRoleChange();
	
			dismissLogin(role.get(QInternalModelDocument.cRoleDefaultPerspectiveName));
		}
		return session;
	}

	/**
	 * A failure is reported only when a password was given; the no-password attempt from initUI
	 * fails silently and leads to the login screen.
	 */
	protected void doLogin(XRole role, String password)
	{
		XSession session = login(role, password);
		if( session == null && password != null )
		{
			if( loginPane != null )
				loginPane.setMessage(Messages.getString("ModelFrame_InvalidPasswordMsg"));
			alert(Messages.getString("ModelFrame_InvalidPasswordMsg"), Messages
				.getString("ModelFrame_FailedLoginTitle"), UserDelegateMessageType.Warning);
		}
	}
	
	public void doLayout()
	{
		super.doLayout();
		// Keeps the login pane the size of the root pane.
		if( loginPane!= null )
		{
			loginPane.setBounds(0, 0, getRootPane().getWidth(), getRootPane().getHeight());
			loginPane.doLayout();
		}
	}
	
	private class FocusListener
		extends DockingWindowAdapter
	{
		//override

		public void viewFocusChanged(View previouslyFocusedView, View focusedView)
		{
			// Focus on a document view tab makes its TabView the current context; tool panes use
			// their own listeners from getToolPaneView.
			if( focusedView instanceof SytalinView && getModelDocument() != null )
				setCurrentContext(((SytalinView)focusedView).getModelFrameView());
		}

		//override
		public void windowClosing(DockingWindow window)
			throws OperationAbortedException
		{
			// Throwing OperationAbortedException vetoes the close. Only the first SytalinView
			// found depth-first in the closing window is checked for hide/show permission.
			if( getModelDocument() != null )
			{
				SytalinView view = findSytalinView(window);
				if( view != null && !QDocumentView.cCanHideShowView.checkPermission(view.getModelFrameView().getView().getDocumentView(), null) )
					throw new OperationAbortedException("View closings locked");
			}
		}

		private SytalinView findSytalinView(DockingWindow window)
		{
			if( window instanceof SytalinView )
				return (SytalinView)window;

			SytalinView view = null;

			for( int i = 0; i < window.getChildWindowCount() && view == null; i++ )
				view = findSytalinView(window.getChildWindow(i));

			return view;
		}

		//override
		public void windowClosed(DockingWindow window)
		{
			// Any closed docking window refreshes the actions once a document is attached.
			if( getModelDocument() != null )
				actionContextChanged();
		}
	}

	public SubxMenuBar createMenuBar()
	{
		// On OS X the bar is trimmed of items the system menu provides.
		SubxMenuBar bar = super.createMenuBar();
		if( Platform.isOSX() )
			setupMenuBarForOSX(bar, getApplication());
		return bar;
	}

	/**
	 * Clears the menu selection whenever an OS X menu is selected.
	 */
	private static class OSXMenuListener
		implements MenuListener
	{
		public void menuCanceled(MenuEvent e)
		{
		}

		public void menuDeselected(MenuEvent e)
		{
		}

		public void menuSelected(MenuEvent e)
		{
			MenuSelectionManager.defaultManager().clearSelectedPath();
		}

	}

	protected static void setupMenuBarForOSX(SubxMenuBar bar, XDocumentApplicationUI application)
	{
		// Kill off the menu items we don't need in OS X
		if( application != null )
		{
			// Exit is removed first, so the File menu's last component is then the separator taken
			// out next.
			String root =
				((XInternalDocumentApplicationUI)application).getDocumentMenuBarContextName();
			bar.removeMenuFromPath(root + "/File/Exit");
			JMenu menu = (JMenu)bar.getMenuFromPath(root + "/File");
			menu.remove(menu.getMenuComponentCount() - 1); //remove separator
			bar.removeMenuFromPath(root + "/File/Print Preview");
			bar.removeMenuFromPath(root + "/Tools/Options...");
			bar.removeMenuFromPath(root + "/Help/About Sytalin");

			OSXMenuListener l = new OSXMenuListener();
			for( int ct = 0; ct < bar.getMenuCount(); ct++ )
				bar.getMenu(ct).addMenuListener(l);
		}
	}

	/**
	 * On OS X the choice is also stored in the user preferences, which isModelToolbarVisible reads
	 * there.
	 */
	public void setModelToolbarVisible(boolean value)
	{
		if( Platform.isOSX() )
			SubxPreferences.instance().getUserPreferences().putBoolean(sModelToolbarVisibility, value);

		standardToolBar.setVisible(value);
	}

	/**
	 * Does nothing in the viewer application, which has no format toolbar.
	 */
	public void setFormatToolbarVisible(boolean value)
	{
		if( formatToolBar != null )
		{
			if( Platform.isOSX() )
				SubxPreferences.instance().getUserPreferences().putBoolean(sFormatToolbarVisibility, value);

			formatToolBar.setVisible(value);
		}
	}

	public boolean isModelToolbarVisible()
	{
		// On OS X the stored preference decides, defaulting to true; elsewhere the toolbar itself
		// does.
		if( Platform.isOSX() )
			return SubxPreferences.instance().getUserPreferences().getBoolean(sModelToolbarVisibility,
				true);

		return standardToolBar.isVisible();
	}

	public boolean isFormatToolbarVisible()
	{
		// On OS X the stored preference decides, defaulting to true; elsewhere false when there is
		// no format toolbar.
		if( Platform.isOSX() )
			return SubxPreferences.instance().getUserPreferences()
				.getBoolean(sFormatToolbarVisibility, true);

		return formatToolBar != null ? formatToolBar.isVisible() : false;
	}

	//override
	protected JRootPane createRootPane()
	{
		// installPrintPreview hides the menu panel of this root pane type.
		return new SytalinRootPane();
	}

	//override
	public void updateTitle()
	{
		// The frame's component name follows the document name, set later on the event thread.
		super.updateTitle();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if( document != null )
					ModelFrame.this.setName(document.getName());
			}
		});
	}

	/** Returns a singleton UI instance for the view (if any).
	 *  @param view The model for which to return the UI
	 *  @param force Create the UI if it doesn't exist yet.
	 */
	public TabView findUIForView(QDocumentView view, boolean force)
	{
		// A registered tab that was unwired, for example by closeUIForView or
		// documentModelDidClose, is wired to the view again before it is returned.
		if( view != null )
		{
			final TabView frame = frames.get(view);
			if( frame != null )
			{
				if( frame.getView().getDocumentView() == null )
					frame.getView().wire(view);
				return frame;
			}
			else if( force )
				return createUIForView(view);
		}
		return null;
	}

	/**
	 * The tab is closed and unwired on the event thread but stays in frames, so findUIForView can
	 * wire it again later.
	 */
	private void closeUIForView(QDocumentView view)
	{
		final TabView frame = findUIForView(view, false);
		if( frame != null )
		{
			UIUtilities.invokeInEventDispatchThread(new Runnable()
			{
				public void run()
				{
					((View)frame.getComponent_2()).close();
					frame.getView().unwire(false);
				}
			});
		}
	}

	/**
	 * Null marks that no formula edit is in progress.
	 */
	public void setInFormulaEdit(FormulaTextEditor editor)
	{
		currentFormulaEdit = editor;
	}
	
	protected FormulaTextEditor currentFormulaEdit;
	
	public boolean isInFormulaEdit()
	{
		if( currentFormulaEdit != null )
			return true;

		return false;
	}
	
	/**
	 * Cancelling discards the typed formula, and otherwise it is kept; the field itself is not
	 * cleared here.
	 */
	public void endFormulaEdit(boolean cancel)
	{
		if( currentFormulaEdit != null )
		{
			if( cancel )
				currentFormulaEdit.cancelEditing();
			else
				currentFormulaEdit.stopEditing();
		}
	}
	
	/**
	 * Autosave is skipped while a progress panel runs or while a browser drag is in progress; a
	 * start message is shown when it goes ahead.
	 */
	@Override
	protected boolean willAutoSave()
	{
		if( super.willAutoSave() 
			&& !ProgressPanel.findProgressPanel(this).isRunning()
			&& ( getModelBrowser() == null || !getModelBrowser().getBrowserTree().isDragging()) )
		{
			setStatusBarText(Messages.getString("ModelFrame_AutoSaveStatusStarted"), null);
			return true;
		}
		return false;
	}
	
	@Override
	protected void didAutoSave(boolean success)
	{
		// The result message stays for 4 seconds, with a tooltip only when the save was aborted.
		super.didAutoSave(success);
		setStatusBarText(success 
					? Messages.getString("ModelFrame_AutoSaveStatusComplete")
					: Messages.getString("ModelFrame_AutoSaveStatusAborted"), 
				success 
					? null
					: Messages.getString("ModelFrame_AutoSaveStatusTooltipAborted"), 4);
	}
	
	@Override
	public void setAutoSaveSettings(boolean useAutoSave, int autoSaveMinutes)
	{
		super.setAutoSaveSettings(useAutoSave, autoSaveMinutes);
	}
}
