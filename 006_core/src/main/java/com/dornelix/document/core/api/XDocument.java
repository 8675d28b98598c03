package com.dornelix.document.core.api;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.xml.IXMLable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface XDocument extends INotifier, IXMLable, IHasAnonymousProperties {
	/**
	 * Each Will/Did pair brackets a close, save or autosave. Only documentWillAutoSave declares
	 * OperationCanceledException, so autosave is the one step a listener can veto by throwing.
	 */
	static interface Listener extends IListener {
		void documentNameChanged(XDocument aModel);
		void documentWillClose(XDocument aModel);
		void documentDidClose(XDocument aModel);
		void documentWillSave(XDocument aModel);
		void documentDidSave(XDocument aModel);
		void documentDirtyStateDidChange(XDocument aModel);
		/**
		 * This is the same exception that doAutoSave declares, so a cancel raised here can reach
		 * the caller of doAutoSave.
		 */
		void documentWillAutoSave(XDocument aModel) throws OperationCanceledException;
		void documentDidAutoSave(XDocument aModel, boolean success);
	}
	/**
	 * All methods are empty, so a subclass overrides only the callbacks it needs. This
	 * documentWillAutoSave never throws, so a listener built on the adapter never cancels an
	 * autosave unless it overrides that method.
	 */
	static class ListenerAdapter implements Listener { 
		public void documentNameChanged(XDocument aModel) { }
		public void documentWillClose(XDocument aModel) { }
		public void documentDidClose(XDocument aModel) { }
		public void documentWillSave(XDocument aModel) { }
		public void documentDidSave(XDocument aModel) { }
		public void documentDirtyStateDidChange(XDocument aModel) { }
		public void documentWillAutoSave(XDocument aModel) throws OperationCanceledException {}
		public void documentDidAutoSave(XDocument aModel, boolean success) { }
	}

	/**
	 * The wildcard leaves open which document type the owning application is parameterised with.
	 */
	XDocumentApplication<?> getApplication();
	/**
	 * Methods that need to clone a model use this method to
	 * set the name of the new model
	 */
	void setName(String name);
	/**
	 * XDocumentApplication.findOpenDocument is documented to match open documents against this
	 * name.
	 */
	String getName();
	/**
	 * Get the file associated with this model.  May return null.
	 */
	File getFile();
	/**
	 * Read and XML formatted model from a given file.
	 */
	void readFromFileAsXML(File file) throws FileNotFoundException, IOException;
	/**
	 * Read a model from a given stream.
	 */
	void readFromStream(InputStream stream) throws IOException;
	/** 
	 * Write the model to a given file in XML format.
	 */
	void writeToFileAsXML(File file, boolean compress, boolean encrypt);
	/** 
	 * Write the model to a given stream.
	 */
	void writeToStream(OutputStream aStream, boolean compress, boolean encrypt) throws IOException;

	/**
	 * Return true if this document supports AutoSave and false
	 * if it does not.
	 */
	boolean canAutoSave();
	/**
	 * Save this document to an autosave file.
	 * Returns false if the autosave file was not written.
	 */
	boolean doAutoSave() throws SubxHandledException, OperationCanceledException;
	/**
	 * Remove the auto save file for this document.
	 */
	void removeAutoSaveFile();
	/**
	 * Set up this document to correctly contain
	 * a Document that was read from an autosave file.
	 */
	void setUpRecoveredDocument();
	/**
	 * This method can be called to suspend auto save
	 * during periods of sensitive processing so auto save
	 * does not happen.
	 */
	void suspendAutoSave();
	/**
	 * This method can be called to resume auto save
	 * during periods of sensitive processing. 
	 * This method should have the effect of undoing the
	 * number of times {@link #suspendAutoSave()} has 
	 * been called.
	 */
	void resumeAutoSave();

	/**
	 * Return true if this document is read-only and false if it is not.
	 */
	boolean isReadOnly();
	/**
	 * Release the lock on this document if it has one
	 * If the force parameter is false it tests if the lock is stealable
	 * before unlocking it, otherwise it unlocks it without testing.
	 * Returns true if the lock was successfully released.
	 */
	boolean releaseLock(boolean force);
	
	/**
	 * Revert to the last save version of this document.
	 */
	void revert();
	/** 
	 * Cleanup this document when it is closed.
	 */
	void closeDocument();
	
	boolean isNew();
	void setIsNew(boolean isNew);
	
	void initAsNew(XDocumentApplication<?> anApplication);
	
	/*
	 * Methods that do file-type operations.
	 */
	void setFile(File file);
	/** 
	 * Return true if this document is up to date with the file
	 * on disk and false otherwise.
	 */
	boolean isAlive();
	/* 
	 * Save this document to a new file.
	 */
	void saveToFile(File file);
	
	/**
	 * Undo the last operation that was performed.
	 */
	void doUndo();
	/**
	 * Return true if this model is in a state where "Undo" can be called.
	 */
	boolean canUndo();
	/**
	 * Redo the last Undo operation that was performed.
	 */
	void doRedo();
	/**
	 * Return true if this model is in a state where "Redo" can be called.
	 */
	boolean canRedo();
	/**
	 * Return true if this model is in a state where 
	 * {@link #doClearUndoStack()} can be called.
	 */
	boolean canClearUndoStack();
	/**
	 * Clear the undo stack
	 */
	void doClearUndoStack();

	/** 
	 * Return true if this model is in a state where "Save" can be called.
	 */
	boolean canSave();
	/**
	 * Save this document to its current file.
	 */
	boolean save();
	
	/* Manage the dirty indicator */
	boolean isDirty();
	/**
	 * Stop tracking if this document is dirty or not.
	 */
	void unforceDirty();
	/**
	 * Force this document to be interpretted as dirty.
	 * Calling "unforceDirty" will undo this.
	 */
	void forceDirty();
	/**
	 * The set of all undo objects should be recreated and the
	 * record of if this document is dirty or not should be reset
	 */
	void cleanDirtyState();
	
	XUndoManager getUndoManager();
}
