/*
 * Base Swing window that shows one XDocument and is the action context for its menus and toolbars.
 * initUI must run first: it stores the application, attaches the document's listeners and
 * delegate, restores the saved window bounds, and sets up the menu bar, file, title and auto-save
 * timer. From then on, document and undo-manager callbacks keep the title, file and selection in
 * step, and close, save and save-as choices reach the caller through IAsyncCallback results. The
 * document field is swapped under contextLock, and runContextChanged notifies listeners under the
 * same lock. When the document closes, the application is nulled, which disables the context.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.iapi.DocumentModel;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.actions.Images;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.actions.ActionSite;
import com.dornelix.general.ui.iapi.actions.XCachingActionContext;
import com.dornelix.general.ui.iapi.config.ManagedMenuBar;
import com.dornelix.general.ui.iapi.config.ManagedToolBar;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.FileLockLostPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.swing.SubxFrame;
import com.dornelix.general.ui.iapi.swing.SubxMenuBar;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * The frame is its own action site: getInterface and getAllInterfaces answer for the frame and for
 * its application, and cachingContext wraps this frame for the menus and toolbars.
 */
public abstract class DocumentFrame extends SubxFrame implements ActionSite, XDocumentFrame {
    /**
     * Key under which the window bounds are kept in the document. DocumentListener writes it just
     * before each save, and initUI reads it back, so a reopened document returns to its old window
     * position.
     */
    private static final XAnonymousProperty<Rectangle> cDocumentBoundsProperty = 
        XAnonymousProperty.cFactory.get("document-bounds", Rectangle.class, true,false);
    
    /**
     * Null until initUI and set back to null in documentModelDidClose; isContextDisabled and
     * updateTitle both depend on that null.
     */
    protected DocumentUIApplication application;
    /**
     * Written only inside setDocument under contextLock, so runContextChanged never sees it change
     * partway through a notification.
     */
    protected XDocument document;
    protected SubxMenuBar menuBar;
    /**
     * Kept apart from the document's own file so setFile can skip repeated title and recent-files
     * updates when the file has not changed.
     */
    protected File file;
    /**
     * Holds the listeners added through addListener; runContextChanged notifies those that are
     * IActionContext.Listener.
     */
    protected IndirectNotifier notifier = new IndirectNotifier();

    /**
     * Menus and toolbars query the frame through this wrapper. It is flushed in initUI, before
     * each transaction commits and on close, so nothing it holds carries over across those points.
     */
    protected XCachingActionContext cachingContext = XCachingActionContext.cFactory.create(this);
    protected final Object contextLock = new Object();
    /**
     * Null whenever auto-save is off; only setAutoSaveSettings creates, stops or clears it.
     */
    private transient Timer autoSaveTimer;

    public DocumentFrame() {
        // The window's close button does not dispose the frame; closing is left to the
        // application, which initUI registers as this frame's window listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * Order matters here. application is set before setDocument and setFile because updateTitle
     * and updateRecentFilesList read it, and actionContextChanged comes last so listeners see the
     * finished frame. uiApplication must be a DocumentUIApplication or the cast fails.
     */
    public void initUI(XDocumentApplicationUI uiApplication, XDocument document) {
        this.application = (DocumentUIApplication) uiApplication;
        cachingContext.flush();
        
    	addWindowListener(application);
        setDocument(document);
        // A document saved from this kind of frame carries its last bounds; a new or never-saved
        // one gets the next position the application hands out.
        Rectangle bounds = document.get(cDocumentBoundsProperty);
        if (bounds == null) {
        	bounds = application.nextNewDocumentBounds();
        }
        setBounds(bounds);
        application.getRecentFiles();
        
        this.menuBar = createMenuBar();
        if (this.menuBar != null) {
            setJMenuBar(menuBar);
        }
        // Untitled documents leave file null, which later makes save fall through to saveAs.
        if (document.getFile() != null) {
        	setFile(document.getFile());
        }
        checkAutoSavePreference();

        actionContextChanged();
    }

    public XDocumentApplicationUI getApplication() {
        return application;
    }

    protected boolean inBatchChange = false;

    /**
     * Created in an instance initializer, so it already exists when setDocument registers it. Each
     * transaction gets two insignificant stub changes. One is posted at the start, and its undo
     * restores the selection from when the transaction began. The other is posted just before
     * commit, and its redo restores the selection at commit time. Undo therefore ends at the old
     * selection, and redo ends at the new one.
     */
    protected XUndoManager.Listener undoManagerListener;
    {
        undoManagerListener = new XUndoManager.ListenerAdapter() {
            @Override
            public void undoManagerDidBeginTransaction(XUndoManager sender, ITransaction transaction) {
                // The selection is captured now, before the transaction's changes alter it.
                final ISelection selection = getActionContext().getInterface(ISelection.class);
                if (selection != null) {
                    StubChange stub = new StubChange() {
                        @Override
                        public boolean isSignificant() {
                            return false;
                        }
    
                        @Override
                        public void undo() {
                            // Restore the selection that was current when the transaction began:
                            selection.makeCurrent();                        
                        }
                    };
                    // It is posted first in the transaction, so when the transaction is undone in
                    // reverse order, this selection restore comes last.
                    stub.post();
                }                
            }
            
            @Override
            public void undoManagerWillCommitTransaction(XUndoManager sender, ITransaction transaction) {
                // Flushed before the commit, so context queries that follow the transaction are
                // worked out afresh.
                cachingContext.flush();

                final ISelection selection = getActionContext().getInterface(ISelection.class);
                if (selection != null) {
                    StubChange stub = new StubChange() {
                        @Override
                        public boolean isSignificant() {
                            return false;
                        }

                        @Override
                        public void firstDo() {
                        }

                        @Override
                        public void redo() {
                            // Restore the selection that was current when the transaction was committed:
                            selection.makeCurrent();                        
                        }
                    };
                    stub.post();
                }
            }
        };
    }
    
    protected XDocument.Listener documentListener;

    /**
     * Factory that subclasses can override. setDocument calls it once for each document attached,
     * so every document gets its own listener instance.
     */
    protected XDocument.Listener createDocumentListener() {
        return new DocumentListener();
    }

    protected class DocumentListener extends XDocument.ListenerAdapter {
        @Override
        public void documentWillSave(XDocument model) {
        	// The bounds are stored before the write, so the saved file records where this window
        	// is.
        	document.set(cDocumentBoundsProperty, getBounds());
        }
        @Override
        public void documentDidClose(XDocument model) {
            documentModelDidClose();
        }
        @Override
        public void documentNameChanged(XDocument model) {
            // setFile and updateTitle are deferred to an insignificant after-change instead of
            // running inside the rename notification.
            new InsignificantAfterChange() {
                @Override
                public void after() {
                    setFile(document.getFile());
                    updateTitle();                
                }
            }.post();
        }
        @Override
        public void documentDirtyStateDidChange(XDocument model) {
            updateTitle();
        }
        @Override
        public void documentWillClose(XDocument model) {
            documentModelWillClose();
        }
    }

    /**
     * The menu bar is built from the application's context name and bound to cachingContext.
     * initUI installs it only when it is not null, so a subclass can return null to show no menu
     * bar.
     */
    public SubxMenuBar createMenuBar() {
        return new ManagedMenuBar(application.getDocumentMenuBarContextName(), cachingContext);
    }
    
    protected ToolBar createToolBar(String name) {
        return new ManagedToolBar(name, cachingContext);
    }

    protected boolean isClosing = false;
    
    public void closeDocument(IAsyncCallback<Boolean> callback) {
		this.closeDocument(false, callback);
    }

    /**
     * Picks the dialog style for the platform. While a progress panel is running, the close is
     * handed to ProgressPanel.invokeLater instead of running in the middle of that task.
     */
    public void closeDocument(boolean force, IAsyncCallback<Boolean> callback) {       

        Runnable runner;
        if (Platform.isOSX()) {
            runner = getCloseDocumentRunnableOSX(force, callback);
        } else {
            runner = getCloseDocumentRunnable(force, callback);
        }
        if (ProgressPanel.findProgressPanel(this).isRunning()) {
            ProgressPanel.invokeLater(this, runner);
        } else {
            //If no progress panel is running, close right away.
            runner.run();
        }
	}

    /**
     * Callback results are true when the document closed or no document was attached, and false
     * when the user cancels. On the Yes path the callback gets the save result, and the document
     * closes only if saving succeeded. For example, the user picks Yes, the save reports false,
     * and the document stays open while the callback gets false.
     */
    private Runnable getCloseDocumentRunnable(final boolean force, final IAsyncCallback<Boolean> callback) {
        return new Runnable() {
            public void run() {
                if (document == null) {
                    if (callback != null) {
                        callback.success(true);
                    }
                    return;
                }
                if (!force && document.isDirty()) {
                    int result;
                    // Automated test runs take the No branch, so no modal dialog blocks the run
                    // and unsaved changes are discarded.
                    if (SystemPropertyUtilities.isAutomatedTestRun()) {
                        result = JOptionPane.NO_OPTION;
                    } else {
                        result = JOptionPane.showConfirmDialog(DocumentFrame.this,
                            Printf.format(Messages.getString("DocumentFrame_SaveOnCloseMessage"), getName()), 
                            application.getApplicationShortName(), JOptionPane.YES_NO_CANCEL_OPTION);
                    }
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            save(new AbstractAsyncCallback<Boolean>() {
                                @Override
                                public void success(Boolean value) {
                                    if (value) {
                                        document.closeDocument();
                                    }
                                    if (callback != null) {
                                        callback.success(value);
                                    }
                                }
                            });
                            break;
                        case JOptionPane.NO_OPTION:
                            document.closeDocument();
                            if (callback != null) {
                                callback.success(true);
                            }
                            break;
                        // Covers Cancel and also dismissing the dialog without a choice, which
                        // returns neither YES_OPTION nor NO_OPTION.
                        default:
                            if (callback != null) {
                                callback.success(false);
                            }
                            break;
                    }
                } else {
                    document.closeDocument();
                    if (callback != null) {
                        callback.success(true);
                    }
                }
            }
        };
    }

    /**
     * Same callback contract as getCloseDocumentRunnable, but with a custom dialog. The dialog is
     * modal, so setVisible blocks until a button disposes it, and its two flags are read
     * afterwards. If neither flag is set, the user cancelled or closed the dialog.
     */
    private Runnable getCloseDocumentRunnableOSX(final boolean force, final IAsyncCallback<Boolean> callback) {
        return new Runnable() {
            public void run() {
                if (document == null) {
                    if (callback != null) {
                        callback.success(true);
                    }
                    return;
                }
                if (!force && document.isDirty()) {
                    SaveOnCloseDialogOSX dialog = new SaveOnCloseDialogOSX(DocumentFrame.this, getName());
                    dialog.setVisible(true);
                    
                    if (dialog.save) {
                        save(new AbstractAsyncCallback<Boolean>() {
                            @Override
                            public void success(Boolean value) {
                                if (value) {
                                    document.closeDocument();
                                }

                                if (callback != null) {
                                    callback.success(value);
                                }
                            }
                        });
                    } else if (dialog.noSave) {
                        document.closeDocument();
                        if (callback != null) {
                            callback.success(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.success(false);
                        }
                    }
                } else {
                    document.closeDocument();
                    if (callback != null) {
                        callback.success(true);
                    }
                }
            }
        };
    }
    
    /**
     * Modal three-way choice: save and noSave record which button was pressed; if both stay false,
     * the user cancelled.
     */
    private class SaveOnCloseDialogOSX extends SubxDialog {
        boolean save = false;
        boolean noSave = false;
        
        SaveOnCloseDialogOSX(JFrame frame, String documentName) {
            super(frame, application.getApplicationShortName(), true);
            
            JPanel panel = new JPanel();
            // Grid layout: the icon spans one column and two rows beside two text lines that span
            // four columns. In the button row, an empty label fills the icon column so the buttons
            // line up under the text.
            MigLayout layout = new MigLayout(
                    "insets dialog, gapy 6");
            panel.setLayout(layout);

            Icon icon = Images.instance().getIcon("OSXDocIcon.png");
            JLabel label = new JLabel(icon);
            panel.add(label, "span 1 2");
            label = new JLabel(Messages.getString("DocumentFrame_SaveOnCloseMessageOSX"));
            panel.add(label, "span 4, wrap");
            label = new JLabel(Printf.format(Messages.getString("DocumentFrame_SaveOnCloseLine2"), documentName));
            panel.add(label, "span 4, wrap 20");
            Button<Void> saveButton = new Button<Void>(new AbstractWidgetAction<Void>(Messages.getString("DocumentFrame_SaveOptionOSX")) {
                @Override
                protected void performAction(IWidget<Void> widget) {
                    save = true;
                    dispose();
                }
            });
            // Save is the default button, so Enter chooses saving.
            getRootPane().setDefaultButton(saveButton);
            Button<Void> noSaveButton = new Button<Void>(new AbstractWidgetAction<Void>(Messages.getString("DocumentFrame_DontSaveOptionOSX")) {
                @Override
                protected void performAction(IWidget<Void> widget) {
                    noSave = true;
                    dispose();
                }
            });
            Button<Void> cancelButton = new Button<Void>(new AbstractWidgetAction<Void>(Messages.getString("DocumentFrame_CancelOption")) {
                @Override
                protected void performAction(IWidget<Void> widget) {
                    dispose();
                }
            });
            panel.add(new JLabel());
            panel.add(noSaveButton, "gapright 35");
            panel.add(cancelButton, "w 80!, align right");
            panel.add(saveButton, "w 80!, align center");
            
            setContentPane(panel);
            pack();
            centerToOwner();
            setResizable(false);
        }
    }
    
    protected void documentModelWillClose() {
    	// Turning auto-save off before hiding stops the timer and, if one was running, removes the
    	// document's auto-save file, so no timer fires against a closing document.
    	setAutoSaveSettings(false, 0);
        setVisible(false);
    }

    /**
     * The application check makes this run at most once, because application is nulled inside. The
     * application is told first while the frame still holds its document, then the document is
     * detached, then context queries are disabled and flushed before disposal.
     */
    protected void documentModelDidClose() {
        if (application != null) {
            application.documentDidClose(this);
            cleanupForClose();
            application = null;
            cachingContext.flush();
            dispose();
        }
    }
    
    protected void cleanupForClose() {
        setDocument(null);
    }

	public void saveAs(IAsyncCallback<Boolean> callback) {
	    // The cast passes a null varargs array rather than an array holding one null element.
	    saveAs(callback, (PropertyChangeListener[])null);
	}
    
    /**
     * Shows the save-as chooser, requires a DocumentModel document, and reports false when the
     * chooser is cancelled. A target is refused when it is another file whose lock is not
     * writable, or the current file when the document's own lock is not writable. A refused target
     * brings a warning and reopens the chooser, so the loop ends only with an accepted file or a
     * cancel.
     */
    public void saveAs(IAsyncCallback<Boolean> callback, PropertyChangeListener ... fileChooserListeners) {
        File file = getFile();
        File newFile = application.runSaveAsDialog(this, file, fileChooserListeners);
        FileLock fileLock = ((DocumentModel) document).getFileLock();
        if (newFile != null) {
        	FileLock tempLock = FileLock.obtainFileLock(newFile);
            if ((!newFile.equals(getFile()) && !tempLock.isWritable())
            		|| (newFile.equals(file) && fileLock != null && !fileLock.isWritable())) {
                String message = Printf.format(Messages.getString("DocumentFrame3"), newFile.getName());
                JOptionPane.showMessageDialog(this, message, Messages.getString("DocumentFrame5"), JOptionPane.WARNING_MESSAGE);
                saveAs(callback);
            } else {
                saveToFile(newFile, callback);
            }
        } else if (callback != null) {
            callback.success(false);
        }        
    }
    
    /**
     * The write runs as a background task under a progress title. If the document is null or no
     * longer alive, nothing is written but the callback still gets true. Failures go to the
     * callback when there is one, otherwise to the task's default handling.
     */
    protected void saveToFile(final File newFile, final IAsyncCallback<Boolean> callback) {

        AsyncUtilities.run(this, Messages.getString("DocumentFrame1"), new AbstractVoidAsyncTask(true) {

            public void execute() throws Exception {
                if (document != null && document.isAlive()) {
                	document.saveToFile(newFile);
                }
            }

            @Override
            public void success() {
                if (callback != null) {
                    callback.success(true);
                }
            }
            
            @Override
            public void exception(Exception t) throws Exception {
                if (callback != null) {
                    callback.exception(t);
                } else {
                    super.exception(t);
                }
            }
        });
    }

    public boolean canSave() {
        if (document != null && document.canSave()) {
            return true;
        }
        return false;
    }
    
    /**
     * Whether closing should first ask to save: the document has unsaved changes.
     */
    public boolean shouldSaveOnClose() {
        return document != null && document.isDirty();
    }

    /**
     * Files with no name yet, or with the application's backup extension, always go through
     * saveAs. When the document cannot be saved and its lock was lost, the user picks Cancel
     * (false), Yes (save as) or another option. That last choice tries to take the lock back and
     * saves to the lock's model file on success; on failure it shows a message and falls back to
     * saveAs. Any other unsaveable case also goes to saveAs.
     */
    public void save(IAsyncCallback<Boolean> callback) {
        File file = getFile();

        if (file == null || file.getName().endsWith(application.backupFileExtension())) {
            saveAs(callback);
        } else if (!canSave()) {
        	FileLock fileLock = ((DocumentModel) document).getFileLock();
        	if (fileLock.lostOwnership()) {
        		SubxDialog dialog = new SubxDialog(this, Messages.getString("DocumentFrame_FileLocked"), true);
        		DialogContentPane pane = new FileLockLostPane(dialog, fileLock);
        		DialogState state = SubxOptionPane.showDialog(dialog, pane, JOptionPane.YES_OPTION);
        		
        		if (state.result == ReturnState.State.Cancel) {
					if (callback != null) {
						callback.success(false);
					}
        		} else {
        	        int option = (Integer)state.value;
        			if (option == JOptionPane.YES_OPTION) {
        				// The user wants to save as.
        				saveAs(callback);
        			} else {
        				boolean grabLockSucceeded = false;
        				grabLockSucceeded = document.releaseLock(true);
						if (grabLockSucceeded) {
        					saveToFile(fileLock.modelFile, callback);
						}
	        			if (!grabLockSucceeded) {
	        			    JOptionPane.showMessageDialog(application.getLastActiveDocument().getFrame(), Messages.getString("DocumentFrame6"));
	        				saveAs(callback);
	        			}        				
        			}
        		}
        	} else {
        		saveAs(callback);
        	}
        } else {
            saveToFile(file, callback);
        }
    }

    public String getDocumentPath() {
        // Requires a document that has a file; untitled documents have none.
        return document.getFile().getAbsolutePath();
    }

    /**
     * Compared with null-aware equality, so a repeated or unchanged file does nothing. Only a
     * non-null file is added to the recent-files list.
     */
    protected void setFile(File newFile) {
        if (!ObjectUtilities.equals(file, newFile)) {
            file = newFile;
            updateTitle();
            if (newFile != null) {
                application.updateRecentFilesList(newFile);
            }
        }
    }
    
	public File getFile() {
		return file;
	}

	protected void updateTitle() {
        updateTitle(false);
    }
    
    /**
     * Builds "name - suffix", with "*" in front when the document is dirty. On OSX the dirty state
     * goes to the root pane's windowModified property instead. For example, a dirty document named
     * Report on another platform gets "*Report - " followed by the application name. In preview
     * mode a preview label replaces the read-only label and application name. With no document, or
     * after close when application is null, the title is left as it is.
     */
    protected void updateTitle(boolean preview) {
        if (document == null) {
            return;
        }
        final StringBuffer buffer = new StringBuffer();
        if (Platform.isOSX()) {
            getRootPane().putClientProperty("windowModified", document.isDirty());
        } else if (document.isDirty()) {
        	buffer.append("*");
        }

		buffer.append(document.getName());
		buffer.append(" - ");

        if (preview) {
            buffer.append(Messages.getString("DocumentFrame9"));
        } else {
            if (document.isReadOnly()) {
                buffer.append(Messages.getString("DocumentFrame10"));
            }
            if (application == null) {
                return;
            }
            buffer.append(application.applicationName());
        }

        // The title is set through invokeLater, so updateTitle can be called from outside the
        // event thread; the buffer is final so the Runnable can capture it.
        SwingUtilities.invokeLater(new Runnable(){ public void run() { setTitle(buffer.toString()); }});
    }

    public void setUpRecoveredDocument() {
        // The title is refreshed afterwards because recovery can change the dirty state or name it
        // shows.
        document.setUpRecoveredDocument();
        updateTitle();
    }

    public abstract Dimension defaultContentSize(); 

    public abstract void activate();
    
    public IActionContext getActionContext() {
        return cachingContext;
    }
    
    public String getDocumentName() {
        return document != null ? document.getName() : "";
    }

    //Moves the frame back onto the screen if it lies entirely off it.
    public void ensureOnScreen() {
        // Only a window entirely off the screen is moved. One larger than the screen in either
        // dimension takes the screen bounds; otherwise it is centred from width and height. For
        // example, a 1920x1080 screen and an 800x600 window at x=3000 give x=560, y=240.
        Rectangle rect = this.getBounds();
        Rectangle screenBounds = UIUtilities.getScreenBounds();
        //Make sure the window is not entirely off the screen
        if (!screenBounds.intersects(rect)) {
        	if ((screenBounds.width < rect.width) || (screenBounds.height < rect.height)) {
        		rect = screenBounds;
        	}
        	else {
	            rect.x = (screenBounds.width - rect.width)/2;
	            rect.y = (screenBounds.height - rect.height)/2;
        	}
            this.setBounds(rect);
        }
    }
    
    @Override
    public void show() {
        ensureOnScreen();
        super.show();
    }

    /**
     * Detaches the old document's delegate and listeners before swapping, then attaches a fresh
     * listener and delegate to the new one. Passing null only detaches. Any document given must be
     * a DocumentModel for the delegate casts to succeed.
     */
    protected void setDocument(XDocument document) {
        if (this.document != null) {
            ((DocumentModel)this.document).setDelegate(null);
            this.document.removeListener(documentListener);
            this.document.getUndoManager().removeListener(undoManagerListener);
        }
        synchronized (contextLock) {
            this.document = document;
        }

        if (this.document != null) {
            updateTitle();
            this.documentListener = createDocumentListener();
            ((DocumentModel)this.document).setDelegate(createUserDelegate());
            this.document.addListener(documentListener);
            this.document.getUndoManager().addListener(undoManagerListener);
        }
    }

    public XDocument getDocument() {
        return document;
    }

    public IUserDelegate createUserDelegate() {
        return new UIUserDelegate(this);
    }

    protected boolean contextChangedPosted = false;

    /**
     * Schedules a notification of the action context listeners;
     * repeated calls before it runs are coalesced.
     */
    public void actionContextChanged() {
        // Coalesces notifications: while one runner is pending, further calls do nothing. For
        // example, three calls during one event produce a single listener pass. Nothing is posted
        // for a missing or dead document.
        if (!contextChangedPosted && document != null && document.isAlive()) {
            contextChangedPosted = true;
            SwingUtilities.invokeLater(new ContextChangeRunner());
        }
    }
    
    /**
     * The flag is cleared before notifying, so a listener that changes the context again causes a
     * new pass. Holding contextLock keeps setDocument from swapping the document during the loop.
     */
    protected void runContextChanged() {
        contextChangedPosted = false;
        synchronized (contextLock) {
            if (document != null && document.isAlive()) {
                for (IActionContext.Listener listener : notifier.getListenerArray(IActionContext.Listener.class)) {
                    listener.contextChanged(this);                                            
                }
            }
        }        
    }

    private class ContextChangeRunner extends InvokeLaterRunner {
        ContextChangeRunner() {
            super(DocumentFrame.this);
        }
        
        @Override
        public void doRun() {
            runContextChanged();
        }
    }
    
    public boolean addListener(IListener listener) {
        return notifier.addListener(listener);
    }

    public boolean removeListener(IListener listener) {
        return notifier.removeListener(listener);
    }
    
    /**
     * Requires a document; it reads its file again, forgetting the changes and their undo. The
     * views of this frame show what the document held before, so a new frame shows it in place of
     * this one.
     */
    public void doRevert() {
        document.revert();
        application.replaceUIForDocument(this);
    }
    
    public void doUndo() {
        // The action context is refreshed afterwards so the enabled state of undo, redo and
        // related actions matches the new history.
        document.doUndo();
        actionContextChanged();
    }

    public boolean canUndo() {
        if (document != null && document.canUndo()) {
            return true;
        }
        return false;
    }
    
    public void doRedo() {
        document.doRedo();
        actionContextChanged();
    }
    
    public boolean canRedo() {
        if (document != null && document.canRedo()) {
            return true;
        }
        return false;
    }
    
    public boolean canClearUndoStack() {
        if (document != null && document.canClearUndoStack()) {
            return true;
        }
        return false;
    }
    
    public void clearUndoStack() {
        // Guarded by canClearUndoStack, so the call does nothing without a document or when
        // clearing is not allowed.
        if (canClearUndoStack()) {
            document.doClearUndoStack();
            actionContextChanged();
        }
    }

    /**
     * Both this and beginLongTransaction go straight to the document's undo manager and require a
     * document.
     */
    public <T> T perform(String name, IOperation<T> operation) {
        return document.getUndoManager().perform(name, operation);
    }

    public ITransaction beginLongTransaction(String name) {
        return document.getUndoManager().beginLongTransaction(name);
    }

    /**
     * The frame is checked before the application, so a type that both can supply resolves to the
     * frame. Once the context is disabled, every query returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz) {
        if (!isContextDisabled()) {
            if (clazz.isAssignableFrom(this.getClass())) {
                return clazz.cast(this);
            } else if (clazz.isAssignableFrom(application.getClass())) {
                return clazz.cast(application);
            }
        }
        return null;
    }

    /**
     * Returns the concrete classes of the frame and its application, or an empty set once the
     * application has been cleared.
     */
    public Set<Class<?>> getAllInterfaces() {
        if (!isContextDisabled()) {
            Set<Class<?>> set = CollectionUtilities.createHashSet();
            set.add(getClass());
            set.add(application.getClass());
            return set;
        } else {
            return Collections.emptySet();
        }
    }

    public boolean isContextDisabled() {
        if (application == null) {
            return true;
        }
        return false;
    }

	public JFrame getFrame() {
		return this;
	}

	public void orderFront() {
		toFront();
	}
	
	private class TimerListener implements ActionListener  {
		/**
		 * A Swing Timer fires on the event thread, so the auto-save starts there.
		 */
		public void actionPerformed(ActionEvent e) {
			doAutoSave();
		}
	}
	
	/**
	 * Skips when willAutoSave says no, otherwise runs document.doAutoSave as a cancelable
	 * background task. A cancellation just reports false. Any other failure shows an error and
	 * turns auto-save off. didAutoSave is called on both the success and the failure path.
	 */
	private void doAutoSave() {
		if (!willAutoSave()) {
			return;
		}
		AsyncUtilities.run(
				this, Messages.getString("DocumentFrame_AutoSaveProgressTitle"), new AbstractAsyncTask<Boolean>() {
					public Boolean run() throws Exception {
						return document.doAutoSave();
					}

					public boolean isCancelable() {
						return true;
					}
					
					@Override
					public void success(Boolean success) {
						didAutoSave(success);
					}
					
					public void exception(Exception t) throws Exception {
		                Throwable root = ExceptionUtilities.getCause(t);
		                if (!(root instanceof OperationCanceledException)) {
		        			JOptionPane.showMessageDialog(
		        					DocumentFrame.this,
		        					Printf.format(Messages.getString("DocumentFrame_AutoSaveProblemMsg"), t.getMessage()), 
		        					Printf.format(Messages.getString("DocumentFrame_AutoSaveProblemTitle"), application.getApplicationShortName()),
		        					JOptionPane.ERROR_MESSAGE);
		        			setAutoSaveSettings(false, 0);
		                }
		                didAutoSave(false);
					}
		}, 4000);
	}
	
	/**
	 * Hook for subclasses; the default asks the document and so requires one.
	 */
	protected boolean willAutoSave() {
		return document.canAutoSave();
	}
	
	/**
	 * Empty hook for subclasses, called with the auto-save result.
	 */
	protected void didAutoSave(boolean success) {
	}
	
	private void checkAutoSavePreference() {
		Preferences prefs = application.getDocumentApplication().getUserPreferences();
		// Preference defaults: auto-save off, and 5 minutes between saves.
		boolean useAutoSave = prefs.getBoolean("AutoSave", false);
		int autoSaveMinutes = prefs.getInt("AutoSaveTimer", 5);
		setAutoSaveSettings(useAutoSave, autoSaveMinutes);
	}
	
	/**
	 * Minutes become milliseconds, so 5 gives 300000. An existing timer is stopped, given new
	 * delays and restarted, so the next save comes a full interval from now. Turning auto-save off
	 * removes the auto-save file only when a timer was running, and the minutes value is then
	 * ignored, as with the zero passed on close.
	 */
	public void setAutoSaveSettings(boolean useAutoSave, int autoSaveMinutes) {
		if (useAutoSave) {
			if (autoSaveTimer != null) {
				autoSaveTimer.stop();
				autoSaveTimer.setDelay(autoSaveMinutes * 60 * 1000);
				autoSaveTimer.setInitialDelay(autoSaveMinutes * 60 * 1000);
				autoSaveTimer.restart();
			}
			else {
				autoSaveTimer = new Timer(autoSaveMinutes * 60 * 1000, new TimerListener());
				autoSaveTimer.start();
			}
		} else {
			if (autoSaveTimer != null) {
				autoSaveTimer.stop();
				autoSaveTimer = null;
				document.removeAutoSaveFile();
			}
		}
	}
}
