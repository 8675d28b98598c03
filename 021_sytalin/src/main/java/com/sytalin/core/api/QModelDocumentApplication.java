/*
 * Declares the application contract for model documents: looking up the document that owns a
 * model, creating a default document, iterating open documents and reporting the product edition.
 * Callers reach the shared instance through cFactory.
 */
package com.sytalin.core.api;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.engine.api.QModel;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.general.core.api.factory.XSingletonFactory;

import java.util.Iterator;

/**
 * QModelDocumentApplication is a document application which has QModelDocuments as documents.
 */
public interface QModelDocumentApplication extends XDocumentApplication<QModelDocument> {
	/**
	 * Interface fields are implicitly static final; this one reuses the internal interface's
	 * factory object, so both interfaces share one factory.
	 */
	public XSingletonFactory<? extends QModelDocumentApplication> cFactory = QInternalModelDocumentApplication.cFactory;

	public QModelDocument getDocumentForModel(QModel theModel);

	public QModelDocument createDefaultDocument(boolean printErrors);

	public Iterator<? extends QModelDocument> getDocumentIterator();

	public Edition getEdition();

	//--------------------------------------------------------------------------------
	public enum Edition {
		/**
		 * Each label is read from the message bundle once, when the enum class initializes.
		 */
		Academic(Messages.getString("QModelDocumentApplication_Edtion_Academic")), Professional(Messages.getString("QModelDocumentApplication_Edition_Professional")), ProfessionalPlus(Messages.getString("QModelDocumentApplication_Edition_ProPlus")); //$NON-NLS-1$

		private final String label;

		private Edition(String theLabel) {
			label = theLabel;
		}

		@Override
		public String toString() {
			// Displays the localized label; use name() for the constant's identifier.
			return label;
		}
	}
}
