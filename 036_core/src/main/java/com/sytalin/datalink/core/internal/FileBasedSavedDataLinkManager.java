/*
 * Keeps an in-memory list of saved data links read from the XML files with the link extension in
 * the preferences folder, and writes or deletes those files as links are stored or removed. A
 * daemon timer checks once a second whether the folder has been deleted, has a newer timestamp or
 * now points elsewhere, and raises a sticky refresh flag. The next getSavedDataLinks call then
 * rereads every file. The synchronized methods share the cached list, and store and remove edit it
 * in place. Files that fail to parse are recorded, reported through SoftException and skipped.
 */
package com.sytalin.datalink.core.internal;

import com.sytalin.datalink.core.api.ISavedDataLinkManager;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.iapi.DataLinkPreferences;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.xml.XMLReader;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FileBasedSavedDataLinkManager implements ISavedDataLinkManager {

    /**
     * Matched against lower-cased file names when listing, and appended to the lower-cased link
     * name when writing.
     */
    public static final String CONFIG_FILE_EXTENSION = ".dlxml"; //$NON-NLS-1$

    /**
     * One tag maps each file's root element to a SavedDataLinkConfiguration, and both reading and
     * writing use it.
     */
    private XMLTag configurationTag = XMLTagFactory.createObjectTag("configuration", SavedDataLinkConfiguration.class, false);

    private List<QSavedDataLink> configurations;

    /**
     * Holds the files that failed to parse; it is cleared whenever a refresh is flagged.
     */
    private Set<File> badConfigs = new HashSet<>();

    private File cachedConfigFolder;
    /**
     * Holds the folder timestamp taken at the last read; a later timestamp flags a refresh.
     */
    private long lastModified = -1;
    private boolean needsRefresh = true;

    /**
     * The daemon flag (true) keeps this checker thread from holding the JVM open.
     */
    private final Timer timer = new Timer(getClass().getSimpleName() + "-configChecker", true);

    public FileBasedSavedDataLinkManager() {
        // The first check runs after 1 s and then every 1 s, until dispose cancels the timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                checkConfigurationsNeedRefresh();
            }
        }, 1000, 1000);
    }

    /**
     * Re-read from preferences on every call and created if absent, so the timer can notice when
     * the preference points to another folder.
     */
    protected File getConfigurationFolder() {
        File retval = new DataLinkPreferences().getSavedDataLinkFolder();
        if (retval.exists() == false) {
            retval.mkdirs();
        }
        return retval;
    }

    @Override
    public synchronized List<QSavedDataLink> getSavedDataLinks() {
        // Loads lazily on the first call and again after a refresh is flagged; callers get the
        // cached list itself.
        if (configurations == null || needsRefresh) {
            configurations = readConfigurations();
        }
        return configurations;
    }

    private synchronized void checkConfigurationsNeedRefresh() {
        // The flag is sticky: once true, it stays true until readConfigurations clears it.
        needsRefresh = needsRefresh || (cachedConfigFolder == null || !cachedConfigFolder.exists()
                || cachedConfigFolder.lastModified() > lastModified
                || !cachedConfigFolder.equals(getConfigurationFolder()));

        if (needsRefresh) {
            // Clearing the set lets the next read record failing files afresh.
            badConfigs.clear();
        }
    }

    /**
     * Builds a new list from scratch. Folder and timestamp are cached before listing, so a change
     * made during the read shows up as a newer time on the next check.
     */
    public List<QSavedDataLink> readConfigurations() {
        List<QSavedDataLink> configs = new ArrayList<>();
        cachedConfigFolder = getConfigurationFolder();
        lastModified = cachedConfigFolder.lastModified();
        File[] configFiles = cachedConfigFolder
                .listFiles(f -> f.getName().toLowerCase().endsWith(CONFIG_FILE_EXTENSION));
        // An empty folder, or a null result from listFiles, yields an empty list with no progress
        // task.
        if (configFiles != null && configFiles.length > 0) {
            TaskProgress.update(Messages.getString("FileBasedSavedDataLinkManager.UpdateMessage")); //$NON-NLS-1$
            TaskProgress.beginTask(configFiles.length);

            for (File configFile : configFiles) {
                // Each file is parsed on its own, so one bad file does not stop the others from
                // loading.
                try (FileReader reader = new FileReader(configFile)) {
                    Object result = XMLReader.readInput(configurationTag, reader);
                    configs.add((SavedDataLinkConfiguration) result);
                } catch (Exception e) {
                    badConfigs.add(configFile);
                    SoftException.raise(getClass(), "While reading DataLink Configurations for file: " + configFile, e);
                }
            }
        }
        // Cleared even when some files failed.
        needsRefresh = false;
        return configs;
    }

    @Override
    public synchronized QSavedDataLink getSavedDataLink(String name) {
        // A null name gives null; otherwise matching ignores case, so "Sales" finds a link stored
        // as "sales".
        if (name == null) {
            return null;
        }
        return getSavedDataLinks().stream()
                .filter(config -> Objects.equals(name.toLowerCase(), config.getName().toLowerCase()))
                .findAny()
                .orElse(null);
    }

    @Override
    public synchronized boolean storeSavedDataLink(QSavedDataLink link, boolean overwrite) {
        // A mutable link is an inner object the reader cannot make again: its plain copy is stored.
        QSavedDataLink config = link instanceof QSavedDataLink.Mutable ? ((QSavedDataLink.Mutable) link).immutableCopy() : link;
        String name = config.getName();
        QSavedDataLink dup = getSavedDataLink(name);
        // A case-insensitive duplicate makes this return false without writing, unless overwrite
        // is set; in that case the old entry leaves the cache and its file is rewritten.
        if (dup != null) {
            if (!overwrite) {
                return false;
            }
            configurations.remove(dup);
        }

        File configurationFolder = getConfigurationFolder();

        if (!configurationFolder.isDirectory()) {
            configurationFolder.mkdirs();
        }

        // The lower-cased name means "Sales" and "sales" share the file "sales.dlxml".
        File fileToWrite = new File(configurationFolder, getFileName(name));

        try (FileWriter writer = new FileWriter(fileToWrite)) {
            XMLWriter.writeOutput(config, writer, configurationTag);
            // The link joins the cache only after the write succeeds.
            configurations.add(config);

        } catch (IOException e) {
            SoftException.raise(getClass(), "Problem writing configuration to " + fileToWrite, e);
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean removeSavedDataLink(String name) {
        // Goes through getSavedDataLink, so the cache is reloaded first if a refresh is pending.
        QSavedDataLink configToRemove = getSavedDataLink(name);
        if (configToRemove != null) {
            configurations.remove(configToRemove);
            File fileToRemove = new File(getConfigurationFolder(), getFileName(name));
            // The result reports whether the file itself was deleted.
            return fileToRemove.delete();
            }
        return false;
    }

    private String getFileName(String name) {
        return name.toLowerCase() + CONFIG_FILE_EXTENSION;
        }

    public synchronized void refreshConfigurations() {
        this.needsRefresh = true;
    }

    @Override
    public void dispose() {
        // Stops the checker thread, so later folder changes no longer flag a refresh.
        timer.cancel();
        }
}
