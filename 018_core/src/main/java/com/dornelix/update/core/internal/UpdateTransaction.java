/*
 * Applies a list of module updates in two phases: every needed file is first downloaded to a
 * temporary file, then copied into the directory that holds the module's jar.
 * performAllOrNoUpdates first calls assertCanPerformAllUpdates, so that a directory which cannot
 * be resolved or written stops the run before anything is fetched. A map from source URL to
 * temporary file is filled during downloading and is the only thing the install step reads;
 * afterwards every file in it is deleted. Jar class paths are followed recursively only for jars
 * whose manifest has a Subx-Id attribute, and entries that resolve outside the installation
 * directory are skipped.
 */
package com.dornelix.update.core.internal;

import com.google.common.collect.Maps;
import com.dornelix.framework.Log;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.update.core.api.UpdateException;
import com.dornelix.update.core.api.UpdateSiteUtilities;
import com.dornelix.update.core.api.XFileUpdate;
import com.dornelix.update.core.api.XUpdate;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

public class UpdateTransaction {

    private final static Log log = Log.of(UpdateTransaction.class);

    /**
     * Read once, when the class loads, through a privileged action; when the property is set, its
     * value replaces the installation directory in both the download loop and the install loop.
     */
    private static final String sDebugInstallation = AccessController.doPrivileged(Priv.getSystemProperty("com.dornelix.update.Installation"));

    /**
     * Strips the "jar:file:" prefix and everything from the last '!' on, or just the "file:"
     * prefix, then decodes the rest as UTF-8 and returns its parent directory. For example,
     * jar:file:/opt/app/lib/a%20b.jar!/x gives /opt/app/lib. Any other scheme gives null.
     */
    private static File getParentDirectory(URL url) {
        String urlString = url.toString();
        String uri = null;

        if (urlString.startsWith("jar:file:")) {
            int start = "jar:file:".length();
            int end = urlString.lastIndexOf('!');
            uri = urlString.substring(start, end);
        } else if (urlString.startsWith("file:")) {
            int start = "file:".length();
            uri = urlString.substring(start);
        }

        if (uri != null) {
            try {
                return new File(URLDecoder.decode(uri, "UTF-8")).getParentFile();
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace(); // Should never happen since we're using UTF-8.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Fails on the first update whose directory is null or cannot be written, with a message
     * naming that update.
     */
    public static void assertCanPerformAllUpdates(List<? extends XUpdate> updates) throws UpdateException {
        for (XUpdate update : updates) {
            File dir = getParentDirectory(update.getModule().getURL());
            if (dir == null) {
                throw new UpdateException(MessageFormat.format(Messages.getString("UpdateTransaction_NullParentError"),
                    update.getLabel()));
            }

            if(!dir.canWrite()) {
                throw new UpdateException(MessageFormat.format(Messages.getString("UpdateTransaction_CannotWriteError"),
                    dir.getAbsolutePath(), update.getLabel()));
            }

            // Probes writability by creating a file named "test"; createNewFile returns false if
            // the file already exists, and in that case the file is left alone.
            File newFile = new File(dir, "test");
            try {
                // Only remove the probe file if this check created it.
                if (newFile.createNewFile()) {
                    newFile.delete();
                }
            } catch(IOException ioe) {
                throw new UpdateException(MessageFormat.format(Messages.getString("UpdateTransaction_CannotWriteError"),
                    dir.getAbsolutePath(), update.getLabel()));
            }
        }
    }

    /**
     * Runs the check, then the download phase, then the install phase; the check runs outside the
     * try, so its UpdateException reaches the caller directly.
     */
    public static void performAllOrNoUpdates(List<? extends XUpdate> updates) throws UpdateException {
        assertCanPerformAllUpdates(updates);

        // Shared by all updates and both phases: the recursive download consults it to avoid
        // fetching a class-path entry twice, and the install methods use it to find each
        // downloaded file.
        Map<URL, File> cache = Maps.newHashMap();
        try {
            TaskProgress.beginTask(Messages.getString("UpdateTransaction_DownloadingMsg"));
            try {
                for (XUpdate update : updates) {
                    File parentDirectory = getParentDirectory(update.getModule().getURL());

                    // For testing: the Installation property overrides the installation directory.
                    if (sDebugInstallation != null) {
                        parentDirectory = new File(sDebugInstallation);
                    }

                    // Holds only the last path segment of each entry in the module's current
                    // Class-Path, so "lib/foo.jar" is stored as "foo.jar"; recursivelyDownload
                    // skips any URL whose file name is in this set.
                    Set<String> installedFiles = new HashSet<String>();
                    // Find the Class-Path fields and collect the names of any other files that will be updated/installed.
                    String classpath = update.getModule().getAttribute("Class-Path");
                    if (classpath != null && classpath.length() > 0) {
                        for (String entry : StringUtilities.parse(classpath, ' ')) {
                            int idx = entry.lastIndexOf('/');
                            if (idx >= 0) {
                                installedFiles.add(entry.substring(idx + 1));
                            } else {
                                installedFiles.add(entry);
                            }
                        }
                    }

                    recursivelyDownload(parentDirectory, update.getUpdateLocation(), cache, installedFiles);
                    downloadAdditionalFiles(parentDirectory, update.getUpdateLocation(), update.getAdditionalFiles(), cache);
                }
            } finally {
                TaskProgress.endTask();
            }

            // The total is the number of downloaded files, because each file copied or unpacked
            // during installation adds one increment.
            TaskProgress.beginTask(Messages.getString("UpdateTransaction_InstallingMsg"), cache.size());
            try {
                for (XUpdate update : updates) {
                    File parentDirectory = getParentDirectory(update.getModule().getURL());

                    // For testing: the Installation property overrides the installation directory.
                    if (sDebugInstallation != null) {
                        parentDirectory = new File(sDebugInstallation);
                    }
                    recursivelyInstall(parentDirectory, update.getUpdateLocation(), cache);
                    installAdditionalFiles(parentDirectory, update.getUpdateLocation(), update.getAdditionalFiles(), cache);
                }
            } finally {
                TaskProgress.endTask();
            }
        } catch (IOException ioe) {
            // Wraps any I/O failure from either phase in a single UpdateException.
            throw new UpdateException(Messages.getString("UpdateTransaction_ExceptionMsg"), ioe);
        } finally {
            // Clean up any temporary files we created during the download.
            for (File file : cache.values()) {
                // Runs on success and on failure, so no temporary download survives this call.
                FileUtils.delete(file);
            }
        }
    }

    /**
     * Downloads url into a temporary file, records it in the cache, and then walks the Class-Path
     * of its manifest. Entries that fall outside existingDirectory, already exist on disk or are
     * already cached are logged and skipped. Other entries are downloaded in turn, with the parent
     * of the entry's target as the new base. For example, entry "ext/b.jar" of .../a.jar becomes
     * .../ext/b.jar with base existingDirectory/ext.
     */
    private static void recursivelyDownload(File existingDirectory, URL url, Map<URL, File> cache, Set<String> installedFiles) throws IOException {
        String fileName = getFileName(url);
        // Files named in the module's own Class-Path are skipped; a file is identified by its name only.

        if (!installedFiles.contains(fileName)) {
            File file = File.createTempFile("update", "tmp");
            // Makes the JVM remove the file at exit as well, in case the cleanup in
            // performAllOrNoUpdates is never reached.
            file.deleteOnExit();
            log.debug("Downloading {0}", url);
            TaskProgress.beginTask(fileName);
            try {
                FileUtils.copy(url, file);
                // The entry is added only after the copy returns, so the install step never finds
                // a partly copied file.
                cache.put(url, file);
            } finally {
                TaskProgress.endTask();
            }

            Manifest manifest = UpdateSiteUtilities.readManifest(file);
            // Only follow the class path of our own jars (those with a Subx-Id).
            if (manifest.getMainAttributes().getValue("Subx-Id") != null) {
                // Find the Class-Path fields and recursively navigate into them
                String classpath = manifest.getMainAttributes().getValue("Class-Path");
                if (classpath != null && classpath.length() > 0) {
                    for (String entry : StringUtilities.parse(classpath, ' ')) {
                        // Stops entries such as "../other.jar" from reaching outside the
                        // installation directory.
                        if (!isWithin(existingDirectory, new File(existingDirectory, entry))) {
                            log.debug("Skipping (outside installation) {0}", entry);
                            continue;
                        }
                        if (!new File(existingDirectory, entry).exists()) {
                            // Resolved against the parent jar's URL; recursivelyInstall resolves
                            // entries the same way, so its lookup keys match the ones stored here.
                            URL entryURL = new URL(url, entry);
                            if (!cache.containsKey(entryURL)) {
                                recursivelyDownload(new File(existingDirectory, entry).getParentFile(), entryURL, cache, installedFiles);
                            } else {
                                log.debug("Skipping (already downloaded) {0}", new URL(url, entry));
                            }
                        } else {
                            log.debug("Skipping (exists in installation) {0}", new URL(url, entry));
                        }
                    }
                }
            }

        }
    }

    /**
     * Downloads each additional file, resolved against the update location, with no check for an
     * existing copy on disk or in the cache.
     */
    private static void downloadAdditionalFiles(File parentDirectory, URL updateLocation, List<? extends XFileUpdate> fileUpdates,
                                                Map<URL, File> cache) throws IOException {
        for (XFileUpdate update : fileUpdates) {
            File file = File.createTempFile("update", "tmp");
            file.deleteOnExit();
            URL url = new URL(updateLocation, update.getRelativePath());
            log.debug("Downloading {0}", url);
            TaskProgress.beginTask(getFileName(url));
            try {
                FileUtils.copy(url, file);
                cache.put(url, file);
            } finally {
                TaskProgress.endTask();
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The base is given a
     * trailing separator so that /opt/app2/x does not count as within /opt/app.
     */
    private static boolean isWithin(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private static String getFileName(URL url) {
        String urlString = url.toString();
        int idx = urlString.lastIndexOf('/');
        return urlString.substring(idx + 1);
    }

    /**
     * Copies the downloaded file for url into destinationDirectory and follows its class path in
     * the same way as recursivelyDownload. A URL that is not in the cache was skipped while
     * downloading and is ignored here.
     */
    private static void recursivelyInstall(File destinationDirectory, URL url, Map<URL, File> downloadedFiles) throws IOException {
        File file = downloadedFiles.get(url);

        // Check if this JAR file was downloaded.  If not, then we'll silently ignore it for now.
        if (file != null) {
            File destinationFile = new File(destinationDirectory, getFileName(url));

            // A file that already exists at the destination is never replaced, and its class path
            // is not walked.
            if (!destinationFile.exists()) {
                destinationFile.getParentFile().mkdirs();
                log.debug("Installing {0}", destinationFile);
                // Advances the progress before the copy, so the progress bar shows the file being
                // installed.
                TaskProgress.increment();
                TaskProgress.update(destinationFile.getName());
                FileUtils.copy(file, destinationFile);

                Manifest manifest = UpdateSiteUtilities.readManifest(file);
                // Only follow the class path of our own jars (those with a Subx-Id).
                if (manifest.getMainAttributes().getValue("Subx-Id") != null) {
                    // Find the Class-Path fields and recursively navigate into them
                    String classpath = manifest.getMainAttributes().getValue("Class-Path");
                    if (classpath != null && classpath.length() > 0) {
                        for (String entry : StringUtilities.parse(classpath, ' ')) {
                            File entryFile = new File(destinationDirectory, entry);
                            if (!isWithin(destinationDirectory, entryFile)) {
                                log.debug("Skipping (outside installation) {0}", entry);
                                continue;
                            }
                            // The entry's parent directory becomes the new destination, which
                            // keeps nested relative entries in the same layout they had while
                            // downloading.
                            recursivelyInstall(entryFile.getParentFile(), new URL(url, entry), downloadedFiles);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves each additional file exactly as downloadAdditionalFiles did, so the cache lookup
     * finds it. Unlike recursivelyInstall, it does not check whether the destination already
     * exists.
     */
    private static void installAdditionalFiles(File destinationDirectory, URL updateLocation, List<? extends XFileUpdate> fileUpdates,
                                               Map<URL, File> cache) throws IOException {
        for (XFileUpdate update : fileUpdates) {
            URL url = new URL(updateLocation, update.getRelativePath());
            File file = cache.get(url);

            if (file != null) {
                TaskProgress.increment();
                TaskProgress.update(file.getName());

                if (update.isUnpack()) {
                    log.debug("Unpacking {0} into {1}", update.getRelativePath(), destinationDirectory);
                    // An unpack entry is extracted into the directory rather than copied under its
                    // own name.
                    FileUtils.unzip(file, destinationDirectory);
                } else {
                    File destinationFile = new File(destinationDirectory, getFileName(url));
                    log.debug("Installing {0}", destinationFile);
                    destinationFile.getParentFile().mkdirs();
                    FileUtils.copy(file, destinationFile);
                }
            }
        }
    }
}
