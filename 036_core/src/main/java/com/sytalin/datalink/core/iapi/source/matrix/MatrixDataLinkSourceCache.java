/*
 * Keeps one shared map from source URLs to loaded model documents in a single process-wide
 * instance. getModelDocument returns the cached document for a URL, or reads it through the
 * caller's DocumentReader. A freshly read document is cached only when a current transaction
 * exists and a listener for it is registered. That listener removes the URL when the transaction
 * completes, so a cached document lasts no longer than the transaction that loaded it.
 */
package com.sytalin.datalink.core.iapi.source.matrix;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.transaction.XTransactionManager;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.AuthenticationException;

import java.util.HashMap;
import java.util.Map;

/**
 * MatrixDataLinkSourceCache is responsible for managing open data link sources for the
 * duration of a transaction.
 */
public class MatrixDataLinkSourceCache 
{
	/**
	 * Keyed by SubxURL, so lookups rely on that class's equals and hashCode.
	 */
	private Map<SubxURL, QModelDocument> urlToOpenSources = new HashMap<SubxURL, QModelDocument>();
	private static final MatrixDataLinkSourceCache sInstance = new MatrixDataLinkSourceCache();
	
	public static MatrixDataLinkSourceCache instance()
	{
		return sInstance;
	}
	/**
	 * Helper object to read a QModelDocument from a URL
	 * 
	 */
	public interface DocumentReader 
	{
		public QModelDocument readDocument ( SubxURL url) throws TwoDimensionalDataSourceException, AuthenticationException;
	}
	
	public QModelDocument getModelDocument(final SubxURL url, DocumentReader documentReader) throws TwoDimensionalDataSourceException, AuthenticationException
	{
		QModelDocument doc = urlToOpenSources.get(url);
		// A cache hit skips the reader entirely, even if the document has changed since it was
		// read.
		if (doc != null)
			return doc;

		doc = documentReader.readDocument(url);
		// When there is no current transaction or the listener is not added, the document is
		// returned uncached, and each call reads it again.
		if (listenForTransactionComplete(url))
			urlToOpenSources.put(url, doc);

		return doc;
	}
	
	private boolean listenForTransactionComplete( final SubxURL url ) 
	{
		final ITransaction currentTransaction = TransactionManager.instance().getCurrentTransaction();
		if ( currentTransaction != null ) 
		{
			// The result of addListener decides whether the caller caches the document.
			return TransactionManager.instance().addListener(new XTransactionManager.ListenerAdapter() 
			{
				public void transactionDidComplete( XTransactionManager sender, ITransaction tx, boolean committed ) 
				{
					// Matches only the transaction that was current when the document was read,
					// and runs whether it committed or rolled back. The listener then removes
					// itself so it fires only once.
					if ( currentTransaction == tx )
					{
						urlToOpenSources.remove(url);
						TransactionManager.instance().removeListener(this);
					}
				}
			} );
		}			
		// No current transaction means no cleanup hook, so the caller must not cache.
		return false;
	}

	/**
	 * Provides mapping from the {@link SubxURL} provided to open the Matrix Source to the
	 * {@link QModelDocument} underlying the source.
	 */
	public Map<SubxURL,QModelDocument> getUrlToDocuments(){
		// Returns the live map, so changes made through it affect the cache directly.
		return urlToOpenSources;
	}
}
