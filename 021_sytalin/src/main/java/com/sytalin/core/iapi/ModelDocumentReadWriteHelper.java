/*
 * Loads and stores model documents either as XML folders or as H2 database files. A read creates a
 * fresh internal document from the application factory and lets a format-specific operation fill
 * it through a ModelDocumentReader. It then records the source file, all inside CurrentSession
 * outside any transaction. A write hands the document a supplier that builds a folder or database
 * writer. Database access requires a file name ending in ".mv.db"; any other name raises a handled
 * error.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.xdb.DatabaseReaderWriter;
import com.sytalin.core.iapi.xdb.DatabaseWrapper;
import com.sytalin.core.iapi.xdb.XMLdbReader;
import com.sytalin.core.iapi.xdb.XMLdbWriter;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.ModelDocumentReader;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.operation.ExceptionThrowingOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLFolderReader;
import com.dornelix.general.core.iapi.xml.XMLFolderWriter;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;

/** @cmember Handles model document read and writes. */
public class ModelDocumentReadWriteHelper {
	private interface FileReader {
		public void read(ModelDocumentReader reader) throws IOException;
	}
	/**
	 * The IOException cannot escape performInsecurelyOutsideTransaction directly, so the operation
	 * keeps it and it is rethrown after the call returns.
	 */
	public static <D extends QModelDocument> D read(File file, FileReader readerOp) throws IOException{
		ExceptionThrowingOperation<D,IOException> op = new ExceptionThrowingOperation<D,IOException>() {
			@Override
			protected D performWithException() throws IOException {
				QInternalModelDocument doc = (QInternalModelDocument) (QInternalModelDocumentApplication.cFactory.getInstance()).createDocumentModel(false);
				readerOp.read(new ModelDocumentReader(doc));
				// The file is set only after the reader finished, so a failed read leaves no file
				// recorded on the discarded document.
				doc.setFile(file);
				return ObjectUtilities.cast(doc);
			}
		};
		D doc = CurrentSession.performInsecurelyOutsideTransaction(op);
		// Without this check a failed read would return a partly filled document instead of
		// throwing.
		if (op.getException() != null) {
			throw op.getException();
		}
		return doc;
	}
	public static <D extends QModelDocument> D readUsingFolderReader(File file) throws IOException{
		return read(file, (reader)-> XMLFolderReader.readFile(file, reader));
	}
	public static void writeUsingFolderWriter(File file, QInternalModelDocument doc){
		((ModelDocument)doc).write(()->new XMLFolderWriter(file));
	}
	private static DatabaseReaderWriter initDatabase(File file, boolean write) {
		DatabaseReaderWriter result;
		if (file.getName().endsWith(".mv.db")) { //$NON-NLS-1$
			try {

				String path = file.getAbsolutePath();
				// strip the ".mv.db" suffix from the file path
				String url = "jdbc:h2:file:" + path.substring(0,path.length()-6); //$NON-NLS-1
				DatabaseWrapper database = new  DatabaseWrapper(url);
				result= new DatabaseReaderWriter(database,write);
			} catch (SQLException e) {
				throw new SubxHandledException(MessageFormat.format(com.sytalin.core.iapi.xdb.Messages.getString("ModelDocumentDBPersistence.FailedToLoadMsg"), file.getAbsolutePath())); //$NON-NLS-1
			}
		} else {

			// Files without the ".mv.db" suffix have no database driver here, so they are
			// rejected.
			throw new SubxHandledException(MessageFormat.format(com.sytalin.core.iapi.xdb.Messages.getString("ModelDocumentDBPersistence.NoDriverMsg"), file.getAbsolutePath())); //$NON-NLS-1
		}
		return result;

	}
	public static QModelDocument readUsingDatabaseReader(File file) throws IOException{
		// The database is opened in read mode before reading starts, and its root object is read
		// into the new document.
		XMLdbReader reader= new XMLdbReader(initDatabase(file, false));
		return read(file, (modelReader)->reader.readRootObject(modelReader));

	}
	/**
	 * The writer and its database connection are built only when the document asks the supplier
	 * for them, opened in write mode.
	 */
	public static void writeUsingDatabaseWriter(File file, QModelDocument doc){
		((ModelDocument)doc).write(()->new XMLdbWriter(initDatabase(file, true))); 
	}
}
