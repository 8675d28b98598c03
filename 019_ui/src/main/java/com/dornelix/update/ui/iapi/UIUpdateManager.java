/*
 * Runs the Swing flow that checks for, selects and installs application updates, and reports the
 * outcome through an asynchronous callback. When the update manager says it cannot perform
 * updates, it either launches an external updater from the working directory or shows a permission
 * error dialog. Otherwise a progress panel fetches the available updates, a selection panel lets
 * the user pick some, and a second progress panel installs the picked ones. When no parent frame
 * is given, a frame is created here and disposed once the flow ends. The Context supplies the
 * application name, icon and an optional report URL.
 */
package com.dornelix.update.ui.iapi;

import com.google.common.collect.Lists;
import com.dornelix.framework.Framework;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.net.URLUtilities;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.update.core.api.UpdateSiteTestUtilities;
import com.dornelix.update.core.api.XUpdate;
import com.dornelix.update.core.api.XUpdateManager;
import com.dornelix.update.ui.internal.dialogs.PermissionsErrorDialog;
import com.dornelix.update.ui.internal.wizard.SelectFeaturesPanel;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class UIUpdateManager {

	/**
	 * Caller-supplied details used for window titles, icons, the permission dialog and the
	 * optional report request.
	 */
	public static interface Context {
		
		String getApplicationName();
		
		Image getUpdateLogo();
		
		Image getUpdateIcon();

		URL getUpdateReportURL();

	}

	public static enum UpdateStatus {
		NoUpdatesFound, UpdateCanceled, UpdateSucceeded
	}

	/**
	 * Read once, when the class initializes; the value is a file name that is resolved against the
	 * working directory.
	 */
	private static final String cExternalUpdateFile = AccessController.doPrivileged(Priv.getSystemProperty("com.dornelix.update.core.UpdateManager.ExternalUpdaterFile", "update.exe"));

	public static void performUpdates(final JFrame parent, final Context context, final IAsyncCallback<UpdateStatus> callback) {
		performUpdates(Framework.instance(), parent, true, context, callback);
	}

	public static void performUpdates(final Framework framework, final JFrame parent, final boolean tryExternal, final Context context, final IAsyncCallback<UpdateStatus> callback) {
		// Without update permission the in-process flow is skipped entirely, so no progress or
		// selection panel appears.
		if (!XUpdateManager.Factory.create(framework).canPerformUpdates()) {
			final File updateFile = new File(AccessController.doPrivileged(Priv.getSystemProperty("user.dir")), cExternalUpdateFile);
			if (tryExternal && AccessController.doPrivileged(new FileExists(updateFile))) {
				launchExternalUpdate(updateFile, callback);
			} else {
				showPermissionErrorDialog(parent, false, context);
			}
		} else {
			final JFrame frame;

			// A standalone frame gives the progress and selection panels an owner when the caller
			// has no window.
			if (parent == null) {
				frame = new JFrame(Printf.format(Messages.getString("UIUpdateManager_0"), context.getApplicationName()));
				frame.setIconImage(context.getUpdateIcon());

				final Rectangle screenBounds = UIUtilities.getScreenBounds();
				// This places the frame's top-left corner at the screen's center point, so on a
				// 1920x1080 screen at the origin it sits at (960, 540).
				frame.setLocation((int) screenBounds.getCenterX(), (int) screenBounds.getCenterY());
			} else {
				frame = parent;
			}
			// Fetching updates runs as a task under the progress panel, and its result or failure
			// arrives in success or exception below.
			ProgressPanel.run(frame, 300, Messages.getString("UIUpdateManager0"), new AbstractAsyncTask<List<? extends XUpdate>>(true) {
				@Override
				public List<? extends XUpdate> run() throws Exception {
					final URL updateReportURL = context.getUpdateReportURL();
					if (updateReportURL != null) {
						// Contact the report URL; the response and any failure are ignored
						try {
							URLUtilities.getResultAsString(updateReportURL);
						} catch (final IOException e) {
						}
					}
					return XUpdateManager.Factory.create(framework).getAvailableUpdates();
				}

				@Override
				public void success(final List<? extends XUpdate> updates) {
					// Showing the selection panel and starting the install panel are posted to the
					// event dispatch thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// A null or empty list both report NoUpdatesFound.
							if ((updates != null) && (updates.size() > 0)) {
								final List<? extends XUpdate> selected = SelectFeaturesPanel.run(frame, context.getApplicationName(), updates);
								// When the user deselects everything, this counts as a cancel
								// rather than as finding no updates.
								if (selected.size() > 0) {
									ProgressPanel.run(frame, 300, Messages.getString("UIUpdateManager_UpdatingProgressPanelTitle"), new AbstractVoidAsyncTask(true) {
										@Override
										protected void execute() throws Exception {
											// Installs only the updates the user kept selected.
											XUpdateManager.Factory.create(framework).perform(selected);
										}

										@Override
										public void exception(final Exception t) throws Exception {
											// The cause chain is unwrapped so that a user cancel
											// reported as a wrapped exception maps to
											// UpdateCanceled instead of an error.
											if (ExceptionUtilities.getRootCause(t) instanceof IProgressManager.CanceledException) {
												callback.success(UpdateStatus.UpdateCanceled);
											} else {
												callback.exception(t);
											}
										}

										@Override
										public void success() {
											callback.success(UpdateStatus.UpdateSucceeded);
										}

										@Override
										public void done() {
											super.done();
											// The frame is disposed after the install task
											// finishes, whether it succeeded or failed.
											dispose();
										}
									}, true);
								} else {
									callback.success(UpdateStatus.UpdateCanceled);
									dispose();
								}
							} else {
								callback.success(UpdateStatus.NoUpdatesFound);
								dispose();
							}
						}
					});
				}

				protected void dispose() {
					// A parent frame belongs to the caller and stays open; only a frame created
					// here is disposed.
					if (parent == null) {
						frame.dispose();
					}
				}

				@Override
				public void exception(final Exception t) throws Exception {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (ExceptionUtilities.getRootCause(t) instanceof IProgressManager.CanceledException) {
								callback.success(UpdateStatus.UpdateCanceled);
							} else {
								try {
									callback.exception(t);
								} catch (final Exception e) {
									// Runnable.run cannot throw checked exceptions, so a failure
									// from the callback is rethrown unchecked.
									throw new RuntimeException(e);
								}
							}
						}
					});
					dispose();
				}
			}, true);
		}
	}

	private static void launchExternalUpdate(final File updateFile, final IAsyncCallback<UpdateStatus> callback) {
		final List<String> command = Lists.newArrayList();
		// The updater runs through the Windows command interpreter, so it can be a batch file as
		// well as an executable.
		command.add("cmd.exe");
		command.add("/c");
		command.add(updateFile.getAbsolutePath());
		try {
			final Process p = new ProcessBuilder(command).start();
			// This blocks the calling thread until the external updater exits; an exit code of 0
			// counts as success, and any other value, such as 1, counts as a cancel.
			final int code = p.waitFor();
			if (code != 0) {
				callback.success(UpdateStatus.UpdateCanceled);
			} else {
				callback.success(UpdateStatus.UpdateSucceeded);
			}
		} catch (final InterruptedException e) {
			// An interrupt while waiting is reported as a cancel, not as an error.
			callback.success(UpdateStatus.UpdateCanceled);
		} catch (final IOException e) {
			// A failed launch of the external updater is reported to the callback
			try {
				callback.exception(e);
			} catch (final Exception e1) {
				// A checked exception thrown by the callback is wrapped so it can propagate from
				// this method.
				throw new RuntimeException(e1);
			}
		}
	}

	public static void showPermissionErrorDialog(final JFrame frame, final boolean isExiting, final Context context) {
		new PermissionsErrorDialog(frame, isExiting, context).setVisible(true);
	}

	/**
	 * Runs the flow against a test update site and installation with no parent frame, external
	 * updating turned off, and no images or report URL, then prints the resulting status.
	 */
	public static void main(final String[] args) throws Exception {
		final Object lock = new Object();
		// The flow is started on the event dispatch thread, and this call waits until that startup
		// has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					final File fakeUpdateSite = UpdateSiteTestUtilities.getTestUpdateSite();
					final File fakeInstallationSite = UpdateSiteTestUtilities.getTestInstallation(fakeUpdateSite);
					UIUpdateManager.performUpdates(UpdateSiteTestUtilities.getFramework(fakeInstallationSite), null, false, new Context() {
						@Override
						public String getApplicationName() {
							return "Test App";
						}
						@Override
						public Image getUpdateIcon() {
							return null;
						}
						@Override
						public Image getUpdateLogo() {
							return null;
						}
						@Override
						public URL getUpdateReportURL() {
							return null;
						}
					}, new AbstractAsyncCallback<UpdateStatus>() {
						@Override
						public void success(final UpdateStatus value) {
							System.out.println("Status: " + value);
							synchronized (lock) {
								lock.notify();
							}
						}
						@Override
						public void exception(final Exception e) throws Exception {
							e.printStackTrace();
							synchronized (lock) {
								lock.notify();
							}
						}
					});
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		synchronized (lock) {
			// The main thread stays blocked until either callback method calls notify on the lock.
			lock.wait();
		}
	}
}
