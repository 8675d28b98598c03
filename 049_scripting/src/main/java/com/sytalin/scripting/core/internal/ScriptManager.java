/*
 * Keeps, for one model document, the ordered list of script libraries and everything that hangs
 * off their scripts: functions registered in the model's local function registry, one view per
 * script, the referents that point at each script, and a ten-slot accelerator table. All this
 * state lives in document and model properties, and the manager stores itself in one of them, so
 * get returns the same instance for a document after the first call. Library edits come back
 * through libraryListener, which enforces name rules and wraps each function-set change between an
 * inverted and a plain RegistrationChange, whose back and forward steps call unregisterFunctions
 * and registerFunctions. Libraries can also be exported to and imported from XML, directly or
 * through a linked URL.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.sytalin.scripting.core.api.URLLinkException;
import com.sytalin.scripting.core.iapi.AbstractScript;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.core.iapi.QScriptView;
import com.dornelix.general.core.api.change.ForwardBackChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.util.ThreadSpecificOutput;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.scripting.core.api.XGroovyFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptManager extends AbstractNotifier implements QInternalScriptManager {

    /**
     * Returns the manager cached in the document's runtime property, or builds one; the
     * constructor stores itself in that property, so later calls reuse it.
     */
    public static ScriptManager get(QModelDocument document) {
        ScriptManager manager = document.get(cManagerRuntimeProperty);
        if (manager == null)
            manager = new ScriptManager(document);
        return manager;
    }

    /**
     * Kept as the internal document type because views are added to and removed from it directly.
     */
    private final QInternalModelDocument document;

    /**
     * Long names of every function put in the local registry by registerFunctions;
     * unregisterFunctions walks this list and then clears it.
     */
    private final List<String> registeredFunctionNames = CollectionUtilities.createArrayList();

    /**
     * The manager is stored in the document before anything else, so get returns this instance
     * from here on.
     */
    @SuppressWarnings("unused")
    private ScriptManager(QModelDocument document) {
        // Reading the shared instance makes sure the Groovy factory is initialized.
        XGroovyFactory groovyFactory = XGroovyFactory.cInstance;

        this.document = (QInternalModelDocument) document;
        document.set(cManagerRuntimeProperty, this);

        // A model with no library list gets an empty ChangeList stored in its place.
        List<ScriptLibrary> libs = document.getModel().get(cScriptLibrariesProperty);
        if (libs == null) {
            libs = ChangeList.create();
            document.getModel().set(cScriptLibrariesProperty, libs);
        }

        // Convert files prior to libraries
        List<ScriptedFunctionSet> functionSets = document.getModel().get(cScriptedFunctionSetsProperty);
        // The legacy action and function-set lists are read and then set to null, so a later
        // construction finds nothing and the migration runs only once per model.
        List<ScriptedAction> actions = document.getModel().get(cScriptedActionsProperty);
        document.getModel().set(cScriptedActionsProperty, null);
        document.getModel().set(cScriptedFunctionSetsProperty, null);

        // The name is the first one isLegalName accepts, so it matches no existing library name.
        ScriptLibrary defaultLibrary = new ScriptLibrary(StringUtilities.firstLegalName(QScriptLibrary.cDefaultNameRoot, this));

        if (functionSets != null)
            for (ScriptedFunctionSet fnSet : functionSets)
                defaultLibrary.addScript(fnSet);

        if (actions != null)
            for (ScriptedAction action : actions)
                defaultLibrary.addScript(action);

        // The default library is kept only if the model had no libraries or the migration filled
        // it. For example, a model with two libraries and no legacy lists leaves it empty, and it
        // is discarded.
        if (libs.isEmpty() || !defaultLibrary.getScripts().isEmpty()) {
            libs.add(defaultLibrary);
        }

        // Libraries already in the model get libraryListener attached, and each of their scripts
        // gets a view in viewMap now. Those views are not added to the document here.
        for (ScriptLibrary library : libraries()) {
            library.addListener(libraryListener);
            for (QScript script : library.getScripts()) {
                getViewForScript(script);
            }
        }

        // Puts every function of every function set in every library into the local registry and
        // records their names.
        registerFunctions();
        // The accelerator table always has ten slots, indexed by key number, with null for a free
        // slot.
        List<ScriptedAction> acceleratorMap = document.get(cAcceleratorMapProperty);
        if (acceleratorMap == null) {
            ChangeList<ScriptedAction> shortcuts = ChangeList.create(10);
            for (int i = 0; i < 10; i++)
                shortcuts.add(null);
            document.set(cAcceleratorMapProperty, shortcuts);
        } else {
            // A list that is not a ChangeList is copied into one, padded with nulls to ten slots
            // and stored back.
            if (!(acceleratorMap instanceof ChangeList)) {
                ChangeList<ScriptedAction> shortcuts = ChangeList.<ScriptedAction> createCopy(acceleratorMap);
                // A list read from a file holds only the slots that had an action.
                while (shortcuts.size() < 10)
                    shortcuts.add(null);
                document.set(cAcceleratorMapProperty, shortcuts);
            }
        }
    }

    /**
     * A copy, so callers can iterate while libraries are registered or removed.
     */
    public List<ScriptLibrary> getAllLibraries() {
        return CollectionUtilities.createArrayList(libraries());
    }

    /**
     * If the property is missing, a plain ArrayList is created and stored.
     */
    protected List<ScriptLibrary> libraries() {
        List<ScriptLibrary> libs = document.getModel().get(cScriptLibrariesProperty);
        if (libs == null)
            document.getModel().set(cScriptLibrariesProperty, libs = CollectionUtilities.createArrayList());

        return libs;
    }

    public void registerLibrary(QScriptLibrary library) {
        // Appends the library after the existing ones.
        registerLibrary(library, libraries().size());
    }

    /**
     * If the library is already registered, this becomes a move to pos. Otherwise pos must lie in
     * 0..size, or the add throws IndexOutOfBoundsException.
     */
    public void registerLibrary(QScriptLibrary library, int pos) {
        int oldPos = libraries().indexOf(library);
        if (oldPos != -1) {
            // The move removes first and inserts second, so pos counts in the shortened list. With
            // [A, B, C], registering A at 2 gives [B, C] and then [B, C, A].
            moveLibrary(oldPos, pos);
            return;
        }

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryWillRegister(this, library, pos);

        // Library insertion and listener attachment are posted between the two registration
        // changes, so the new library's function sets are in the registry afterwards.
        new RegistrationChange(true).post();
        libraries().add(pos, (ScriptLibrary) library);

        new ListenerChange(library, libraryListener, true).post();

        new RegistrationChange(false).post();

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryDidRegister(this, library, pos);

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.menuVisibilityUpdated(this);
    }

    /**
     * Returns false if the library is not registered. Otherwise every script loses its document
     * view and its referents are told it was deleted. The scripts stay in the library object.
     */
    public boolean unregisterLibrary(QScriptLibrary library) {

        List<ScriptLibrary> libs = document.getModel().get(cScriptLibrariesProperty);
        if (libs == null)
            return false;

        int pos = libs.indexOf(library);
        if (pos == -1)
            return false;

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryWillUnregister(this, library, pos);

        new RegistrationChange(true).post();
        for (QScript script : library.getScripts()) {
            if (viewMap.containsKey(script)) {
                document.removeDocumentView(getViewForScript(script));
                viewMap.remove(script);
            }

            Set<IScriptReferent> referents = getReferents(script);

            for (IScriptReferent referent : referents)
                referent.scriptDeleted();

            // Drops the whole referent set for the script, including referents that did not remove
            // themselves.
            referenceMap.remove(script);
        }
        libs.remove(library);

        new ListenerChange(library, libraryListener, false).post();

        new RegistrationChange(false).post();

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryDidUnregister(this, library, pos);

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.menuVisibilityUpdated(this);

        return true;
    }

    /**
     * Will-listeners receive the library found at oldpos before the move, and did-listeners
     * receive the one now at pos.
     */
    public void moveLibrary(int oldpos, int pos) {
        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryWillMove(this, libraries().get(oldpos), oldpos, pos);

        libraries().add(pos, libraries().remove(oldpos));

        for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
            listener.scriptLibraryDidMove(this, libraries().get(pos), oldpos, pos);
    }

    /**
     * Concatenates each library's menu-visible actions in library order.
     */
    public List<ScriptedAction> getMenuVisibleActions() {
        List<ScriptedAction> result = CollectionUtilities.createArrayList();
        for (ScriptLibrary library : libraries())
            result.addAll(library.getMenuVisibleActions());
        return result;
    }

    private List<ScriptedFunctionSet> getAllFunctionSets() {
        List<ScriptedFunctionSet> result = CollectionUtilities.createArrayList();
        for (ScriptLibrary library : libraries())
            result.addAll(library.getAllFunctionSets());
        return result;
    }

    /**
     * Its forward step re-registers every function-set function and its back step unregisters
     * them. It is always posted in pairs around a change to the function sets.
     */
    private class RegistrationChange extends ForwardBackChange {
        protected RegistrationChange(boolean invert) {
            super(invert);
        }

        protected void forward() {
            registerFunctions();
        }

        protected void back() {
            unregisterFunctions();
        }
    }

    private void unregisterFunctions() {
        for (String longName : registeredFunctionNames)
            document.getModel().getLocalFunctionRegistry().unregisterFunction(longName);

        registeredFunctionNames.clear();
    }

    /**
     * Each function is registered under its set's name, and only the function's own name is
     * recorded for the later unregister.
     */
    private void registerFunctions() {
        List<ScriptedFunctionSet> fnSets = getAllFunctionSets();
        if (fnSets != null)
            for (ScriptedFunctionSet set : fnSets)
                for (QFunction fn : set.getFunctions()) {
                    document.getModel().getLocalFunctionRegistry().registerFunction(set.getName(), fn);

                    registeredFunctionNames.add(fn.getName());
                }
    }
    /**
     * Names the new library with the first legal name built from the default root and appends it.
     */
    public QScriptLibrary createAndRegisterNewLibrary() {
        String name = StringUtilities.firstLegalName(QScriptLibrary.cDefaultNameRoot, this);
        ScriptLibrary lib = new ScriptLibrary(name);
        registerLibrary(lib);
        return lib;
    }

    /**
     * Like the variant above, but inserts at position, which must lie in 0..size.
     */
    public QScriptLibrary createAndRegisterNewLibrary(int position) {
        String name = StringUtilities.firstLegalName(QScriptLibrary.cDefaultNameRoot, this);
        ScriptLibrary lib = new ScriptLibrary(name);
        registerLibrary(lib, position);
        return lib;
    }

    /**
     * Rejects null or blank names, any name exactly equal (case-sensitive) to an existing
     * library's name, and any name that some library's own isLegalName rejects. Scripts are
     * checked against this too, so a script cannot share a library's name.
     */
    public boolean isLegalName(String name) {
        if (name == null || name.trim().length() == 0)
            return false;

        for (ScriptLibrary lib : getAllLibraries())
            if (lib.getName().equals(name) || !lib.isLegalName(name))
                return false;

        return true;
    }

    /**
     * Returns the first registered library whose script list contains the script, or null.
     */
    public QScriptLibrary getLibraryForScript(QScript script) {
        for (ScriptLibrary library : libraries())
            if (library.getScripts().contains(script))
                return library;
        return null;
    }

    /**
     * Returns the first function set whose functions contain fn, or null.
     */
    public QScriptedFunctionSet getFunctionSetForFunction(QFunction fn) {
        for (QScriptedFunctionSet set : getAllFunctionSets())
            if (set.getFunctions().contains(fn))
                return set;
        return null;
    }

    /**
     * One view per script, created on first request. Entries are removed when a script or its
     * library is removed.
     */
    transient private ChangeMap<QScript, QScriptView> viewMap = ChangeMap.create();

    public QScriptView getViewForScript(QScript script) {
        QScriptView view = viewMap.get(script);
        if (view == null) {
            // The factory's view is cast to ScriptView so that it can be given the document. It is
            // only added to the document in scriptDidAdd.
            view = QScriptView.cFactory.create(script);
            ((ScriptView) view).setModelDocument(document);
            viewMap.put(script, view);
        }
        return view;
    }

    /**
     * True only while moveScript runs. scriptDidRemove reads it so that a moved script is not
     * reported to its referents as deleted.
     */
    private transient boolean moving = false;

    /**
     * The script must be in a registered library. The finally block resets moving even if the add
     * throws.
     */
    public void moveScript(QScript script, QScriptLibrary target, int index) {
        moving = true;
        try {
            getLibraryForScript(script).removeScript(script);
            target.addScript(script, index);
        } finally {
            moving = false;
        }
    }

    public void moveLibrary(QScriptLibrary library, int index) {
        // Delegates to registerLibrary, which moves a registered library and inserts an
        // unregistered one.
        this.registerLibrary(library, index);
    }

    public QModelDocument getModelDocument() {
        return document;
    }

    public boolean canManageScripts() {
        return QScriptManager.cCanManageScripts.checkPermission(this, null);
    }

    /**
     * XML wrapper that pairs a format version with one library. The empty constructor is for the
     * reflection-based reader.
     */
    private static class ImportExport extends AbstractReflectionXMLable {

        private int version;
        private ScriptLibrary library;

        public ImportExport() {

        }

        public ImportExport(int version, QScriptLibrary library) {
            this.version = version;
            this.library = (ScriptLibrary) library;
        }

        public int getVersion() {
            return version;
        }

        public QScriptLibrary getLibrary() {
            return library;
        }
    }

    private static final XMLTag cImportExportTag = XMLObjectTag.createObjectTag("export", ImportExport.class);

    /**
     * Written into every export. importLibrary reads it back but never checks it.
     */
    private final static int version = 100;

    public void exportLibraryToFile(QScriptLibrary library, File file) throws IOException {
        // The file stream is closed by exportLibrary.
        exportLibrary(library, new FileOutputStream(file));
    }

    public void exportLibrary(QScriptLibrary library, OutputStream os) throws IOException {
        ImportExport ie = new ImportExport(version, library);

        // The writer uses the platform default charset, as does the reader in importLibrary.
        // Closing it also closes os.
        Writer writer = new OutputStreamWriter(os);
        try {
            XMLFileWriter.writeFile(ie, writer, cImportExportTag);
        } finally {
            writer.close();
        }
    }

    /**
     * The returned library is not registered. The caller decides whether to add it, and closing
     * the reader closes is.
     */
    public QScriptLibrary importLibrary(InputStream is) throws IOException {
        ImportExport ie;

        Reader reader = new InputStreamReader(is);

        try {
            ie = XMLFileReader.readFile(ImportExport.class, reader);
        } finally {
            reader.close();
        }
        return ie.getLibrary();
    }

    public QScriptLibrary importLibraryFromFile(File file) throws IOException {
        return importLibrary(new FileInputStream(file));
    }

    /**
     * Stores the URL on the library and writes the library there at once. Any failure is reported
     * as a URLLinkException.
     */
    public void linkLibraryToURL(QScriptLibrary library, String url) throws URLLinkException {
        ((ScriptLibrary) library).setLinkedURL(url);
        exportLibraryToLinkedURL(library);
    }

    /**
     * file URLs are written through File. Other URLs get an output connection, with PUT for HTTP,
     * and a response code of 300 or more is turned into an IOException carrying the response
     * message.
     */
    public void exportLibraryToLinkedURL(QScriptLibrary library) throws URLLinkException {
        try {
            URL url = new URL(library.getLinkedURL());
            if ("file".equals(url.getProtocol())) {
                exportLibraryToFile(library, new File(url.toURI()));
                return;
            }
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("PUT"); //$NON-NLS-1$
            }
            exportLibrary(library, connection.getOutputStream());
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 300) {
                throw new IOException(((HttpURLConnection) connection).getResponseMessage());
            }
        } catch (IOException e) {
            throw new URLLinkException(library, e);
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new URLLinkException(library, new MalformedURLException(library.getLinkedURL()));
        }
    }

    /**
     * Syncs the library with the linked copy. Local scripts with no remote script of the same
     * class and name are removed. Each remote script is then matched by class and name: an
     * unmatched one is added as a clone at the remote's index, and a matched one has its script
     * text replaced if it differs. Returns whether anything changed.
     */
    public boolean updateLibraryFromLinkedURL(QScriptLibrary library) throws URLLinkException {
        QScriptLibrary source;
        try {
            source = importLibrary(new URL(library.getLinkedURL()).openStream());
        } catch (IOException e) {
            throw new URLLinkException(library, e);
        }
        boolean changed = false;
        for (QScript script : library.getScripts()) {
            if (findLike(source, script) == null) {
                library.removeScript(script);
                changed = true;
            }
        }
        // For example, local [a, b] with remote [b, c]: a is removed, b at index 0 is compared,
        // and a clone of c is inserted at index 1, giving [b, c]. Existing scripts are not
        // reordered.
        int index = 0;
        for (QScript remote : source.getScripts()) {
            QScript local = findLike(library, remote);
            if (local == null) {
                library.addScript(((AbstractScript) remote).clone(), index);
                changed = true;
            } else if (!ObjectUtilities.equals(local.getScript(), remote.getScript())) {
                local.setScript(remote.getScript());
                changed = true;
            }
            index++;
        }
        return changed;
    }

    /**
     * The script of library with the name and kind of script, or null.
     */
    private static QScript findLike(QScriptLibrary library, QScript script) {
        for (QScript candidate : library.getScripts()) {
            // Classes must match exactly, so a subclass instance never counts as the same kind.
            if (candidate.getClass() == script.getClass() && candidate.getName().equals(script.getName())) {
                return candidate;
            }
        }
        return null;
    }

    public boolean isInExpertEditorMode() {
        Boolean val = document.get(cExpertEditModeProperty);
        // An unset property means expert mode is off.
        return val == null ? false : val;
    }

    public void setInExpertEditorMode(boolean expert) {
        cExpertEditModeProperty.set(document, expert);
        for (QInternalScriptManager.Listener listener : getListenerArray(QInternalScriptManager.Listener.class))
            listener.editModeChanged(this, expert);
    }

    public boolean isShowHelp() {
        Boolean val = document.get(cShowHelpProperty);
        // An unset property means help is shown.
        return val == null ? true : val;
    }

    public void setShowHelp(boolean flag) {
        cShowHelpProperty.set(document, flag);
        for (QInternalScriptManager.Listener listener : getListenerArray(QInternalScriptManager.Listener.class))
            listener.showHelpChanged(this, flag);
    }

    public String getLatestScriptOutput() {
        return document.get(cLatestScriptOutputProperty);
    }

    public void setLatestScriptOutput(String output) {
        cLatestScriptOutputProperty.set(document, output);
        for (QInternalScriptManager.Listener listener : getListenerArray(QInternalScriptManager.Listener.class))
            listener.scriptOutputChanged(this, output);
    }

    /**
     * Flushes the real streams and then runs op with this thread's output and error sent to an
     * in-memory buffer. Whether op returns or throws, the buffer text, prefixed by stamp, becomes
     * the latest script output.
     */
    public <T> T captureOutput(String stamp, IOperation<T> op) {
        // Be sure that all prior IO is flushed before we swap streams.
        System.out.flush();
        System.err.flush();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream newStream = new PrintStream(bos, true);
        T res = null;
        try {
            res = ThreadSpecificOutput.perform(op, newStream, newStream);

        } catch (RuntimeException e) {
            // The root cause's stack trace goes into the captured output, but the original
            // exception is the one rethrown.
            Throwable ex = ExceptionUtilities.getRootCause(e);
            ex.printStackTrace(newStream);
            throw e;
        } finally {
            setLatestScriptOutput(stamp + bos.toString());
        }
        return res;
    }

    /**
     * Keeps referenceMap keyed by each referent's current script: a referent whose script changes
     * is moved between sets, and a removed referent stops being tracked.
     */
    private final IScriptReferent.Listener referenceListener = new IScriptReferent.Listener() {
        public void scriptChanged(IScriptReferent sender, QScript oldScript, QScript newScript) {
            removeFromRefMap(oldScript, sender);
            addToRefMap(newScript, sender);
        }

        public void referentRemoved(IScriptReferent sender) {
            sender.removeListener(this);
            removeFromRefMap(sender.getScript(), sender);
        }
    };

    private void addToRefMap(QScript script, IScriptReferent referent) {
        Set<IScriptReferent> set = referenceMap.get(script);
        if (set == null)
            referenceMap.put(script, set = CollectionUtilities.createHashSet());
        set.add(referent);
    }

    /**
     * Expects the referent to be present under script. Sets that become empty are removed, so the
     * map never holds empty sets.
     */
    private void removeFromRefMap(QScript script, IScriptReferent referent) {
        Set<IScriptReferent> set = referenceMap.get(script);
        set.remove(referent);
        if (set.isEmpty())
            referenceMap.remove(script);
    }

    /**
     * The referent is filed under its current script, and the listener keeps that entry up to date
     * afterwards.
     */
    public void registerScriptReferent(IScriptReferent referent) {
        addToRefMap(referent.getScript(), referent);
        referent.addListener(referenceListener);
    }

    /**
     * Returns a copy so that callers can notify referents, which may change the map, while
     * iterating. A script with no referents gives an empty set.
     */
    public Set<IScriptReferent> getReferents(QScript script) {
        Set<IScriptReferent> set = referenceMap.get(script);
        if (set == null)
            return Collections.emptySet();
        return CollectionUtilities.createHashSet(set);
    }

    /**
     * Maps each script to the referents pointing at it, and is filled only through
     * registerScriptReferent.
     */
    private final transient Map<QScript, Set<IScriptReferent>> referenceMap = ChangeMap.create();

    protected List<ScriptedAction> getAcceleratorList() {
        return document.get(cAcceleratorMapProperty);
    }

    /**
     * k must lie within the table (0 to 9 once the constructor has run), or get throws
     * IndexOutOfBoundsException.
     */
    public ScriptedAction getActionForAccelerator(int k) {
        return getAcceleratorList().get(k);
    }

    /**
     * Matches by identity and returns the lowest slot that holds the action, or -1.
     */
    public int getAcceleratorForAction(QScriptedAction action) {
        List<ScriptedAction> shortcuts = getAcceleratorList();
        for (int i = 0; i < shortcuts.size(); i++) {
            ScriptedAction existing = shortcuts.get(i);
            if (existing == action) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null frees a slot. Other slots holding the same action are left as they are.
     */
    public void setActionForAccelerator(int k, QScriptedAction action) {
        getAcceleratorList().set(k, (ScriptedAction) action);
        for (QInternalScriptManager.Listener it : getListenerArray(QInternalScriptManager.Listener.class))
            it.acceleratorsChanged(this);
    }

    private final QScriptLibrary.Listener libraryListener = new QScriptLibrary.ListenerAdapter() {
        // A script whose name clashes with a library name, or that some library rejects, makes
        // this throw before any of the manager's listeners hear of the add.
        public void scriptWillAdd(QScriptLibrary library, QScript script, int pos) {
            if (!isLegalName(script.getName()))
                throw new PermissionException(Printf.format(Messages.getString("ScriptManager_NameCollisionException"), script));

            if (script instanceof QScriptedFunctionSet)
                new RegistrationChange(true).post();

            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptWillAdd(ScriptManager.this, library, script, pos);
        };

        // Functions are registered again, so a new function set's functions go into the registry,
        // and then the script's view joins the document.
        public void scriptDidAdd(QScriptLibrary library, QScript script, int pos) {
            if (script instanceof QScriptedFunctionSet)
                new RegistrationChange(false).post();

            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptDidAdd(ScriptManager.this, library, script, pos);

            document.addDocumentView(getViewForScript(script));
        }

        // Before removal, the view leaves the document, function sets are unregistered, and any
        // accelerator slot holding the action is freed.
        public void scriptWillRemove(QScriptLibrary library, QScript script, int pos) {
            if (viewMap.containsKey(script)) {
                document.removeDocumentView(getViewForScript(script));
                viewMap.remove(script);
            }

            if (script instanceof QScriptedFunctionSet)
                new RegistrationChange(true).post();

            if (script instanceof QScriptedAction) {
                QScriptedAction action = (QScriptedAction) script;
                int soft = getAcceleratorForAction(action);
                if (soft != -1)
                    setActionForAccelerator(soft, null);
            }
            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptWillRemove(ScriptManager.this, library, script, pos);
        };

        // Registration of the remaining function sets is restored. Referents are told of the
        // deletion and forgotten unless the script is only moving between libraries.
        public void scriptDidRemove(QScriptLibrary library, QScript script, int pos) {
            if (script instanceof QScriptedFunctionSet)
                new RegistrationChange(false).post();

            Set<IScriptReferent> referents = getReferents(script);
            if (!moving) {
                for (IScriptReferent referent : referents)
                    referent.scriptDeleted();
                referenceMap.remove(script);
            }
            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptDidRemove(ScriptManager.this, library, script, pos);
        }

        // The new script name is checked against every library except the one that owns the
        // script.
        public void scriptNameChanged(QScriptLibrary library, QScript script) {
            for (ScriptLibrary lib : getAllLibraries())
                if (lib != library && (lib.getName().equals(script.getName()) || !lib.isLegalName(script.getName())))
                    throw new PermissionException(Printf.format(Messages.getString("ScriptManager_NameCollisionException"), script));

            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptNameChanged(ScriptManager.this, library, script);

        }

        // An edited function set is unregistered and registered again, so the registry reflects
        // its new functions.
        public void scriptValueChanged(QScriptLibrary library, QScript script) {
            if (script instanceof QScriptedFunctionSet) {
                new RegistrationChange(true).post();
                new RegistrationChange(false).post();
            }

            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.scriptValueChanged(ScriptManager.this, library, script);
        }

        // Passes a library's menu change on as a manager-wide one.
        public void menuVisibilityUpdated(QScriptLibrary library) {
            for (QScriptManager.Listener listener : getListenerArray(QScriptManager.Listener.class))
                listener.menuVisibilityUpdated(ScriptManager.this);
        }

        // A library rename must not match another library's name and must pass every library's
        // isLegalName, including that of the library being renamed.
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T source, XProperty<? super T, V> property, V oldVal, V newVal) {
            if (property == IHasName.name)
                for (ScriptLibrary lib : getAllLibraries())
                    if ((lib != source && lib.getName().equals(newVal)) || !lib.isLegalName(IHasName.name.cast(newVal)))
                        throw new PermissionException(Printf.format(Messages.getString("ScriptManager_NameCollisionException"), newVal));
        };
    };

    /**
     * Runtime slot where get finds the manager for a document.
     */
    private static final XAnonymousProperty<ScriptManager> cManagerRuntimeProperty = XAnonymousProperty.cFactory.get(
            "com.sytalin.scripting.FunctionManager", ScriptManager.class, false, false);
    /**
     * Model property holding the ordered library list that libraries() reads.
     */
    private static final XAnonymousProperty<List<ScriptLibrary>> cScriptLibrariesProperty = XAnonymousProperty.cFactory.get(
            "com.sytalin.scripting.core.ScriptLibraries", CollectionUtilities.getClassForList(ScriptLibrary.class));

    private static final XAnonymousProperty<Boolean> cShowHelpProperty = XAnonymousProperty.cFactory.get("com.sytalin.scripting.core.ShowHelp",
            Boolean.class);

    private static final XAnonymousProperty<Boolean> cExpertEditModeProperty = XAnonymousProperty.cFactory.get("com.sytalin.scripting.core.ExpertMode",
            Boolean.class);

    private static final XAnonymousProperty<String> cLatestScriptOutputProperty = XAnonymousProperty.cFactory.get("com.sytalin.scripting.core.Output",
            String.class, false, false);

    /**
     * Document property holding the ten-slot accelerator table.
     */
    private static final XAnonymousProperty<List<ScriptedAction>> cAcceleratorMapProperty = XAnonymousProperty.cFactory.get(
            "com.sytalin.scripting.core.AcceleratorMap", CollectionUtilities.getClassForList(ScriptedAction.class));

    /*
     * A legacy property which stores function sets.
     */
    @Deprecated
    private static final XAnonymousProperty<List<ScriptedFunctionSet>> cScriptedFunctionSetsProperty = XAnonymousProperty.cFactory.get(
            "com.sytalin.scripting.core.FunctionSets", CollectionUtilities.getClassForList(ScriptedFunctionSet.class));

    /*
     * A legacy property which stores actions.
     */
    @Deprecated
    private static final XAnonymousProperty<List<ScriptedAction>> cScriptedActionsProperty = XAnonymousProperty.cFactory.get(
            "com.sytalin.scripting.core.Actions", CollectionUtilities.getClassForList(ScriptedAction.class));

}
