package com.sytalin.scripting.core.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Script manager of one model document. It also acts as a name legalizer, which CanvasButtonModel
 * passes to nextLegalName to get an acceptable action name.
 */
public interface QScriptManager extends INotifier, StringUtilities.NameLegalizer
{
    /**
     * This is the same factory object as QInternalScriptManager.cFactory.
     */
    Factory cFactory = QInternalScriptManager.cFactory;

    /**
     * Permission named "CanManageScripts", declared on QScriptManager and carrying no value
     * (Void).
     */
    XPermission<QScriptManager,Void> cCanManageScripts = XPermission.cFactory.create(QScriptManager.class, Void.class, "CanManageScripts");

    boolean canManageScripts();

    /**
     * Get the list of all script libraries for this document.
     * @return all script libraries for this document.
     */
    List<? extends QScriptLibrary> getAllLibraries();

    /**
     * Returns the list of menu-visible actions of the
     * scripts in this manager.
     * 
     * @return list of actions.
     */
    List<? extends QScriptedAction> getMenuVisibleActions();

    /**
     * Creates a new QScriptLibrary and registers it for the document.
     * 
     * @return the newly created and registered script library
     */
    QScriptLibrary createAndRegisterNewLibrary();

    /**
     * Same as createAndRegisterNewLibrary(), but places the new library at the given index.
     */
    QScriptLibrary createAndRegisterNewLibrary(int index);

    boolean unregisterLibrary(QScriptLibrary library);

    /**
     * Returns the QScriptLibrary to which a given script (action or function set) is assigned, if any
     * 
     * @param script  the QScript to look up
     * @return        the library which contains that QScript
     */
    QScriptLibrary getLibraryForScript(QScript script);

    /**
     * Moves the given script to index in the specified library.
     *
     * @param script
     *            script to move
     * @param library
     *            library to move the script to
     * @param index
     *            the index where the script will be inserted
     */
    void moveScript(QScript script, QScriptLibrary library, int index);

    /**
     * Moves the given library to index in this manager.
     *
     * @param library
     *            library to move
     * @param index
     *            the index where the library will be inserted
     */
    void moveLibrary(QScriptLibrary library, int index);

    /**
     * 
     * @param function  the function for which a function set is sought
     * @return          the function set containing the function, if any.
     */
    QScriptedFunctionSet getFunctionSetForFunction(QFunction function);
    
    /**
     * Exports a script library to a file.
     * 
     * @param library the library to export
     * @param exportFile the file to save the library to
     * @throws IOException if an I/O error occurs.
     */
    void exportLibraryToFile(QScriptLibrary library, File exportFile) throws IOException;

    /**
     * Stream form of exportLibraryToFile.
     */
    void exportLibrary(QScriptLibrary library, OutputStream out) throws IOException;

    /**
     * Imports a library from the specified file. The newly imported library is returned.
     * 
     * @param importFile the file to import the library from
     * @return the newly created library
     * @throws IOException if an I/O error occurs.
     */
    QScriptLibrary importLibraryFromFile(File importFile) throws IOException;

    /**
     * Stream form of importLibraryFromFile; it returns the newly created library.
     */
    QScriptLibrary importLibrary(InputStream in) throws IOException;

    /**
     * Links the library to the URL and exports it there.
     */
    void linkLibraryToURL(QScriptLibrary library, String url) throws URLLinkException;

    /**
     * Writes the library to its linked URL: a file for file: URLs, an HTTP PUT for web ones.
     */
    void exportLibraryToLinkedURL(QScriptLibrary library) throws URLLinkException;

    /**
     * Brings a linked library in step with the library at its URL: scripts of the same name and
     * kind take the text found there, new ones are added and missing ones removed.
     *
     * @return whether the library changed
     */
    boolean updateLibraryFromLinkedURL(QScriptLibrary library) throws URLLinkException;

    /**
     * Maps a model document to its script manager.
     */
    interface Factory
    {
        QScriptManager get(QModelDocument doc);
    }

    /**
     * Listener API for Script Managers, covering library registration and moves as well as script changes
     * within the libraries.
     */
    interface Listener extends IListener
    {
        /**
         * Registration events come as will/did pairs with the library's index.
         */
        void scriptLibraryWillRegister(QScriptManager sender, QScriptLibrary library, int index);

        void scriptLibraryWillUnregister(QScriptManager sender, QScriptLibrary library, int index);

        void scriptLibraryDidRegister(QScriptManager sender, QScriptLibrary library, int index);

        void scriptLibraryDidUnregister(QScriptManager sender, QScriptLibrary library, int index);

        /**
         * Move events carry both the index the library leaves and the index it goes to.
         */
        void scriptLibraryWillMove(QScriptManager sender, QScriptLibrary library, int fromIndex, int toIndex);

        void scriptLibraryDidMove(QScriptManager sender, QScriptLibrary library, int fromIndex, int toIndex);

        /**
         * Script events mirror QScriptLibrary.Listener, with the containing library added as an
         * argument.
         */
        void scriptWillAdd(QScriptManager sender, QScriptLibrary library, QScript script, int index);

        void scriptDidAdd(QScriptManager sender, QScriptLibrary library, QScript script, int index);

        void scriptWillRemove(QScriptManager sender, QScriptLibrary library, QScript script, int index);

        void scriptDidRemove(QScriptManager sender, QScriptLibrary library, QScript script, int index);

        void scriptValueChanged(QScriptManager sender, QScriptLibrary library, QScript script);

        void scriptNameChanged(QScriptManager sender, QScriptLibrary library, QScript script);

        /**
         * No library argument is given; listeners read the current visible actions again from the
         * sender.
         */
        void menuVisibilityUpdated(QScriptManager sender);
    }

    /**
     * Empty defaults for every event, so a listener overrides only what it handles.
     */
    class ListenerAdapter implements Listener
    {
        @Override
        public void scriptLibraryWillRegister(QScriptManager sender, QScriptLibrary library, int index)
        {
        }

        @Override
        public void scriptLibraryWillUnregister(QScriptManager sender, QScriptLibrary library, int index)
        {
        }

        @Override
        public void scriptLibraryDidRegister(QScriptManager sender, QScriptLibrary library, int index)
        {
        }

        @Override
        public void scriptLibraryDidUnregister(QScriptManager sender, QScriptLibrary library, int index)
        {
        }

        @Override
        public void scriptLibraryWillMove(QScriptManager sender, QScriptLibrary library, int fromIndex, int toIndex)
        {
        }

        @Override
        public void scriptLibraryDidMove(QScriptManager sender, QScriptLibrary library, int fromIndex, int toIndex)
        {
        }

        @Override
        public void scriptWillAdd(QScriptManager sender, QScriptLibrary library, QScript script, int index)
        {
        }

        @Override
        public void scriptDidAdd(QScriptManager sender, QScriptLibrary library, QScript script, int index)
        {
        }

        @Override
        public void scriptWillRemove(QScriptManager sender, QScriptLibrary library, QScript script, int index)
        {
        }

        @Override
        public void scriptDidRemove(QScriptManager sender, QScriptLibrary library, QScript script, int index)
        {
        }

        @Override
        public void scriptValueChanged(QScriptManager sender, QScriptLibrary library, QScript script)
        {
        }

        @Override
        public void scriptNameChanged(QScriptManager sender, QScriptLibrary library, QScript script)
        {
        }

        @Override
        public void menuVisibilityUpdated(QScriptManager sender)
        {
        }
    }
}
