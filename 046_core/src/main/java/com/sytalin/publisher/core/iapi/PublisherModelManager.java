/*
 * Manages publisher models kept on a remote server: taking and releasing the server lock,
 * downloading a model into a document, uploading checkpoints and check-ins, and keeping a per-user
 * on-disk cache of checked-out models. Server calls go through an IPublisherHelper, with URLs
 * built from the entity's base URL or the configured default. Checked-out state lives on each
 * document in CHECKED_OUT_PROPERTY and LOCKED_PROPERTY. setupDocument sets both and attaches a
 * listener that lifts the entity off the document during ordinary saves and hands closing to a
 * registered handler. A thread-local flag marks cache writes so the listener leaves them alone,
 * and getModelManager returns the one shared instance.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.publisher.core.api.QPublisherManager;
import com.sytalin.publisher.core.api.UserInfo;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class PublisherModelManager implements QPublisherManager {
	private static final Logger logger = StaticLoggerFactory
			.getLogger(PublisherModelManager.class);
	/**
	 * Separates the model name from the numeric id in a cache id, as in "Sales__42". Parsing uses
	 * lastIndexOf, so a name that itself contains "__" still splits at the final delimiter.
	 */
	private static final String CACHE_ID_DELIM = "__";
	/**
	 * Parent path of the user configuration nodes used as the model cache; each cached model is
	 * one child node named by its cache id.
	 */
	private static final String sCachePath = "com.sytalin.publisher/cache";

	// the entity info of a publisher model checked out from the server
	public static final XAnonymousProperty<EntityInfo> CHECKED_OUT_PROPERTY = XAnonymousProperty.cFactory.get("checked-out",
			EntityInfo.class);
	// whether we have obtained an exclusive model lock from the server for this document
	public static final XAnonymousProperty<Boolean> LOCKED_PROPERTY = XAnonymousProperty.cFactory.get("own-lock",
			Boolean.class, false, false);


	/**
	 * Built with an HttpPublisherHelper; setPublisherHelper can later replace the helper on this
	 * same instance.
	 */
	private static final PublisherModelManager manager = new PublisherModelManager(new HttpPublisherHelper());

	/**
	 * Called when a checked-out document is about to close; it may throw
	 * OperationCanceledException.
	 */
	public interface IModelCloseHandler {
        void handleDocumentWillClose(PublisherModelManager modelManager, QModelDocument model) throws OperationCanceledException;
    }

	/**
	 * Holds at most one handler: registering a second replaces the first.
	 */
	protected IModelCloseHandler handler;
	protected IPublisherHelper publisherHelper;

	/**
	 * Set to TRUE only while saveToLocalCache writes and removed in its finally block; while it is
	 * set, the listener's save hooks do nothing.
	 */
	ThreadLocal<Boolean> savingLocally = new ThreadLocal<Boolean>();
	
	public static PublisherModelManager getModelManager() {
		return manager;
	}
	
	/**
	 * Added to a document by setupDocument, so only documents that passed through it get these
	 * save and close hooks.
	 */
	private final QModelDocument.Listener modelListener = new QModelDocument.ListenerAdapter() {
		// Carries the entity from documentWillSave to documentDidSave, which is only correct when
		// both run on the same thread.
		final ThreadLocal<EntityInfo> entityInfo = new ThreadLocal<EntityInfo>();

		@Override
		public void documentWillClose(XDocument model) {
			// Documents that were never checked out close without any action here.
			if (model.get(CHECKED_OUT_PROPERTY) != null) {
				if (handler != null) {
					handler.handleDocumentWillClose(PublisherModelManager.this, (QModelDocument)model);
				} else {
					// With no handler registered, only the local marker is cleared; no unlock is
					// sent to the server.
					model.set(CHECKED_OUT_PROPERTY, null);
				}
			}
		}

		@Override
		public void documentWillSave(XDocument model) {
			// Skipped during a cache write, so the cached copy keeps its checked-out entity, which
			// getFromLocalCache later reads back.
			if (savingLocally.get() == null) {
				EntityInfo ei = model.get(CHECKED_OUT_PROPERTY);
				// The entity is taken off the document for the length of an ordinary save and kept
				// in the thread-local until the save finishes.
				model.set(CHECKED_OUT_PROPERTY, null);

				if (ei != null) {
					entityInfo.set(ei);
				}
			}
		}

		@Override
		public void documentDidSave(XDocument model) {
			if (savingLocally.get() == null) {
				savingLocally.remove();
				EntityInfo ei = entityInfo.get();
				entityInfo.remove();

				// Puts the stashed entity back, so the document is still checked out once the save
				// completes.
				if (ei != null) {
					model.set(CHECKED_OUT_PROPERTY, ei);
				}
			}
		}
	};


	private PublisherModelManager(IPublisherHelper publisher) {
		this.publisherHelper = publisher;
	}

	public void registerCloseHandler(IModelCloseHandler handler) {
		this.handler = handler;
	}

	public void unregisterCloseHandler(IModelCloseHandler handler) {
		// Clears the handler only when the caller passes the one currently registered; a null
		// argument throws NullPointerException because equals is called on it.
		if (handler.equals(this.handler))
			this.handler = null;
	}

	/**
	 * @param helper a way to send messages to the backend server
	 */
	public void setPublisherHelper(IPublisherHelper helper) {
		this.publisherHelper = helper;
	}

	public boolean isCheckedOut(QModelDocument document) {
		return document.get(CHECKED_OUT_PROPERTY) != null;
	}


	/**
	 * Acquires a server lock on the model
	 */
	public boolean lock(EntityInfo entity, IAuthInfoContext authContext) {
		long modelId = entity.getId();
		// An entity without its own base URL falls back to the configured server URL.
		String baseUrl = entity.getBaseUrl() == null ? PublisherUtil.getBaseURL() : entity.getBaseUrl();
		return lock(baseUrl, modelId, authContext);
	}

	private boolean lock(String baseUrl, long modelId, IAuthInfoContext authContext) {
		// For model id 7 the request goes to baseUrl + "/api/publish/lock/7"; unlock uses the same
		// URL.
		String url = baseUrl+"/api/publish/lock/"+modelId;
		return publisherHelper.lockModel(url, modelId, authContext);
	}

	/**
	 * Checks out the model from the server
	 * Returns the model document
	 */
	public QModelDocument checkOut(EntityInfo modelEntity, IAuthInfoContext authContext, boolean readOnly) throws PublishException {
		// Runs outside any current transaction and reports two progress steps: lock, then
		// download.
		return TransactionManager.instance().performOutsideTransaction((IOperation<QModelDocument>) () -> {

			QModelDocument document;
			TaskProgress.beginTask(2);
			try {
				TaskProgress.update(Messages.getString("PublisherModelManager_AcquireLockProgress"));
				// A read-only checkout never asks for the lock, so locked stays false and the
				// failure check below is skipped.
				boolean locked = !readOnly && lock(modelEntity, authContext);
				TaskProgress.increment();
				if (!readOnly && !locked) {
					throw new PublishException(Messages.getString("PublisherModelManager_LockError"));
				}

				try {
					TaskProgress.update(Messages.getString("PublisherModelManager_DownloadModelProgress"));
					// Cancellation is allowed only during the download and document setup.
					ThreadProgressManager.getCurrent().startCanCancel();

					String baseUrl = modelEntity.getBaseUrl() == null ? PublisherUtil.getBaseURL() : modelEntity.getBaseUrl();
					String url = baseUrl + "/api/downloads/" + modelEntity.getId() + "/data";

					// Date conversion and read-only mode are handled inside download;
					// setupDocument then attaches the entity and the lock flag.
					document = download(url, authContext, readOnly);
                    setupDocument(document, modelEntity.getName(), modelEntity, locked);
					ThreadProgressManager.getCurrent().endCanCancel();

					//count this model as an open model in memory
					((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).documentOpened(document);

					if (!readOnly) {
						// Only editable checkouts hold a lock, so only they are watched for loss
						// of liveness.
						ModelLivenessChecker.getInstance().startChecking(modelEntity, document);
					}
				} catch (Exception e) {
					ThreadProgressManager.getCurrent().suppressCancel();
					// A lock taken above is released when download or setup fails, so a failed
					// checkout does not leave the model locked on the server.
					if (locked) {
						unlock(modelEntity, authContext);
					}
					throw e;
				} finally {
					ThreadProgressManager.getCurrent().endCanCancel();
				}
			} finally {
			    TaskProgress.endTask();
			}

			return document;
		});
	}

	/**
	 * Associates a new or downloaded document with the server model entity.
	 * This calls setFile(null)
     */
	private void setupDocument(QModelDocument document, String name, EntityInfo modelEntity, boolean locked) {
        // Property changes run outside the current transaction via CurrentSession.
        CurrentSession.performInsecurelyOutsideTransaction((VoidOperation) () -> {
            if (modelEntity != null) {
                // The entity's role is matched by name against the downloaded model's roles; a
                // null role keeps the document's default role, and an unmatched name throws
                // PublishException.
                String roleString = modelEntity.getRole();
                if (roleString != null) {
                    // we need to map the role from EntitiyInfo with an actual role in the downloaded model.

                    XRole defaultRole = null;
                    for (XRole role : document.getRoles()) {
                        if (role.getName().equals(roleString)) {
                            defaultRole = role;
                            break;
                        }
                    }
                    if (defaultRole == null)
                        throw new PublishException(Messages.getString("PublisherModelManager.NoRoleMsg"));
                    ((QInternalModelDocument) document).setDefaultRole(defaultRole);
                }
                // Detaches the document from any local file, so it is identified by the server
                // entity and the given name.
                document.setFile(null);
                document.setName(name);

                document.set(CHECKED_OUT_PROPERTY, modelEntity);
                document.set(LOCKED_PROPERTY, locked);
                PublisherConfig config = document.get(Publisher.cPublisherProperty);
                // a model uploaded before its configuration was stored carries none
                if (config == null) {
                    config = new PublisherConfig();
                    config.setUrl(modelEntity.getBaseUrl());
                    document.set(Publisher.cPublisherProperty, config);
                }
                // Id, version and tag state are filled only when the configuration has no model id
                // yet; an existing id is left unchanged.
                if (config.getModelId() == null) {
                    //if this model was never associated with the sytalin cloud service, set the updated info
                    config.setModelId(modelEntity.getId());
                    config.setServerVersion(modelEntity.getVersion());
                    config.setLatestIsTagged(modelEntity.isLatestVersionTagged());
                }
            }
        });
		// The listener is added even when modelEntity is null; its hooks then act only if a
		// checked-out entity is set later.
		document.addListener(modelListener);
	}

	public QModelDocument download(String url, IAuthInfoContext authContext, boolean readOnly) throws PublishException {
		// The helper opens the response stream and passes it to this reader, whose result becomes
		// the return value.
		return publisherHelper.getResult(url, authContext, inputStream -> {
		    try {
		        // enable date conversion while reading from a stream if not readonly mode.
                if (!readOnly)
		            DateTimeConfiguration.setConvertOnRead(true);
                return ((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).readFromStream(inputStream, false, readOnly);
            } catch (IOException e) {
                throw new PublishException(Messages.getString("PublisherModelManager_DownloadFailed"), e);
            } finally {
		        DateTimeConfiguration.resetConvertOnRead();
            }
        });
	}

	/**
	 * Converts a local model into a Sytalin cloud model by acquiring a lock
	 * @param document the model document
	 * @param authContext the authentication context to use
     */
	public void switchToQloudModel(QModelDocument document, IAuthInfoContext authContext) {
		Publisher publisher = Publisher.getPublisher(document);
		// The id comes from the document's stored configuration and is unboxed in the lock call,
		// so it must not be null.
		Long modelId = publisher.getConfiguration().getModelId();

		// The lock is taken first and the entity is fetched from the default server only
		// afterwards; on failure PublishException is thrown and the document is not changed.
		if (lock(PublisherUtil.getBaseURL(), modelId, authContext)) {
			//retrieve the entity info now from the server
			EntityInfo info = getModelEntity(modelId, authContext);
			if (info != null) {
				setupDocument(document, info.getName(), info, true);
			} else {
				throw new RuntimeException(Messages.getString("PublisherModelManager.NotFound")); //$NON-NLS-1$
			}
		} else {
			throw new PublishException(Messages.getString("PublisherModelManager.NotAbleToLock"));
		}
	}

	/**
	 * Releases an exclusive server lock for a model
	 */
	private void unlock(EntityInfo entity, IAuthInfoContext authContext) {
		long modelId = entity.getId();
		String baseUrl = entity.getBaseUrl() == null ? PublisherUtil.getBaseURL() : entity.getBaseUrl();
		String url = baseUrl+"/api/publish/lock/"+modelId;
		publisherHelper.unlockModel(url, modelId, authContext);
		// Logged only after the helper call returns normally.
		logger.info("Unlocked model {}", modelId); //$NON-NLS-1$
	}

	/**
	 * Save the model to a publisher model on the sytalin cloud service
	 * Returns the message from the save
	 */
	public String checkPointSave(QModelDocument document, String comment, IAuthInfoContext context) throws PublishException {
		// Uploads while keeping the model checked out and locked, then marks the document clean on
		// success.
		final Publisher publisher = Publisher.getPublisher(document);
		EntityInfo entity = document.get(CHECKED_OUT_PROPERTY);

		TaskProgress.beginTask(Messages.getString("PublisherModelManager_UploadingProgress"));
		try {
			// Verified before any upload, so a lost lock stops the save with nothing sent.
			assertModelLockedOnServer(document, context);
			String msg = saveToQloud(entity, publisher, comment, context);

			document.cleanDirtyState();
			return msg;
		} finally {
			TaskProgress.endTask();
		}
	}

	private String saveToQloud(EntityInfo entity, Publisher publisher, String comment, IAuthInfoContext authContext) throws PublishException {
		// The configuration is updated before publisher.save, so the entity name, id, version,
		// time, comment and template flag are set when it runs.
		PublisherConfig config = publisher.getConfiguration();

		//Save model entity info to config
		config.setModelName(entity.getName());
		config.setModelId(entity.getId());
		config.setServerVersion(entity.getVersion());
		config.setLastUpdated(new Date());
		config.setMessage(comment);
		config.setIsTemplate(entity.isTemplate());

		return publisher.save(authContext, entity);
	}

	/**
	 * Uploads and marks the model as checked in from the server
	 */
	public String checkIn(QModelDocument document, String comment, IAuthInfoContext authContext) throws PublishException {
	
		// Steps run in order: confirm the lock, upload, clear the local checked-out state, delete
		// the cache entry, then unlock. If the upload fails, the document stays checked out and
		// locked.
		assertModelLockedOnServer(document, authContext);

		final EntityInfo entity = document.get(CHECKED_OUT_PROPERTY);
		final Publisher publisher = Publisher.getPublisher(document);

		TaskProgress.beginTask(2);
		try {
			TaskProgress.update(Messages.getString("PublisherModelManager_UploadingProgress"));
			String result = saveToQloud(entity, publisher, comment, authContext);
			TaskProgress.increment();

			TaskProgress.update(Messages.getString("PublisherModelManager_ReleasingLockProgress"));

			CurrentSession.performInsecurelyOutsideTransaction((VoidOperation)() -> {
				document.set(CHECKED_OUT_PROPERTY, null);
				document.set(LOCKED_PROPERTY, false);
			});

			try {
				// If cache removal fails, PublishException is thrown before unlock is reached,
				// while the checked-out properties are already cleared.
				removeCache(getCacheId(entity));
			} catch (Exception e) {
				SoftException.raise(getClass(), e);
				throw new PublishException(Messages.getString("PublisherModelManager.LocalCacheClearFailureMsg")); //$NON-NLS-1$
			}

			unlock(entity, authContext);
			return result;

		} finally {
			TaskProgress.endTask();
		}
	}

	/**
	 * Discard any checked out state
	 */
	public void discardCheckout(QModelDocument document, boolean unlock, IAuthInfoContext authContext) throws PublishException {
		// Does nothing when the document is not checked out.
		EntityInfo info = document.get(CHECKED_OUT_PROPERTY);

		if ( info != null ) {
			if (unlock) {
                // An unlock failure is only logged, so local state and the cache entry are cleared
                // even if the server still holds the lock.
                try {
                    unlock(info, authContext);
                } catch (Exception pe) {
                    logger.warn(pe.getMessage(), pe);
                }
            }

			CurrentSession.performInsecurelyOutsideTransaction((VoidOperation)() -> {
				document.set(CHECKED_OUT_PROPERTY, null);
				document.set(LOCKED_PROPERTY, false);
			});

			removeCache(getCacheId(info));
		}
	}

	protected void removeCache(String cacheId) {
		// A null cache id yields no node, so the call does nothing.
		IConfigurationNode node = getLocalCache(cacheId);
		if ( node != null )
			node.deleteConfiguration();
	}

	public void saveToLocalCache(String cacheId, QInternalModelDocument document ) throws IOException {
		IConfigurationNode node = getLocalCache(cacheId);
		// Set before writing so the listener neither strips nor restores the entity during this
		// write.
		savingLocally.set(Boolean.TRUE);

		try (OutputStream outputStream =(node == null ? null : node.getOutputStream())) {
			// Both a missing node and a node with no output stream end in the same IOException.
			if (outputStream == null) {
				throw new IOException(Messages.getString("PublisherModelManager_WriteModelError")); //$NON-NLS-1$
			}
			document.writeToStream(outputStream, true, true);
		} finally {
			savingLocally.remove();
		}
	}

	public QModelDocument getFromLocalCache(String cacheId) throws IOException {

		// A document already open for the same entity id is returned as is and the cache is not
		// read; an unparsable cache id gives id 0.
		QModelDocument doc = getAlreadyOpenModel(getEntityId(cacheId));
        if (doc != null)
            return doc;

		IConfigurationNode node = getLocalCache(cacheId);

        // A missing node or missing stream throws IOException after the open-document check.
        try (InputStream inputStream = (node == null ? null : node.getInputStream())){
			if (inputStream == null) {
				throw new IOException(Messages.getString("PublisherModelManager_CacheNotFoundError")); //$NON-NLS-1$
			}

			// we are reading from a local cache, so no date conversion is needed
			doc = ((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).readFromStream(inputStream, false);

			EntityInfo info = doc.get(CHECKED_OUT_PROPERTY);
			// The name comes from the cache id, and the document is marked as locked without
			// asking the server.
			setupDocument(doc, getModelNameForCacheId(cacheId), info, true);

			//count this model as an open model in memory
			((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).documentOpened(doc);
			ModelLivenessChecker.getInstance().startChecking(info, doc);
			return doc;
		}
	}

	/*
	 * check if this model has been saved to local cache
	 */
	public boolean isCachedModel(QModelDocument doc) {

		// A document that is not checked out counts as not cached.
		EntityInfo entityInfo = doc.get(CHECKED_OUT_PROPERTY);

		if (entityInfo != null) {
			IConfigurationNode node = getLocalCache(getCacheId(entityInfo));

			// A node is returned for any cache id, so exists decides whether anything was actually
			// written there.
			return (node != null && node.exists());
		}

		return false;
	}

	private QModelDocument getAlreadyOpenModel(long entityId) {

        // Linear scan over every open document; the first whose checked-out entity has this id
        // wins.
        for (QModelDocument doc : ((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).getOpenDocuments()) {
            EntityInfo entityInfo = doc.get(CHECKED_OUT_PROPERTY);
            if (entityInfo != null && entityId == entityInfo.getId()) {
                return doc;
            }
        }
		return null;
	}

	public List<String> getLocallyCachedModels()
	{
		List<String> list = new ArrayList<String>();

		// Each child node name under the cache path is a cache id in the form name__id.
		List<IConfigurationNode> cache = IConfiguration.create().getUserConfigurationNodes(sCachePath);

		for (IConfigurationNode node: cache) {
			list.add(node.getName());
		}

		return list;
	}

	private IConfigurationNode getLocalCache(String cacheId) {
		if ( cacheId == null )
			return null;
		return IConfiguration.create().getUserConfigurationNode(sCachePath, cacheId);
	}

	public static String getCacheId(EntityInfo entity)
	{
		// Name "Sales" with id 42 gives "Sales__42"; getEntityId and getModelNameForCacheId split
		// it back.
		return entity.getName()+CACHE_ID_DELIM+entity.getId();
	}

	protected static long getEntityId(String cacheId) {

		// "Q3__Plan__42" yields 42. A delimiter at index 0, as in "__42", no delimiter, as in
		// "Sales", or a non-numeric tail, as in "Sales__x", all yield 0.
		int index = cacheId.lastIndexOf(CACHE_ID_DELIM);

		if (index > 0) {

			try {
				return Long.parseLong(cacheId.substring(index + CACHE_ID_DELIM.length()));
			}
			catch(NumberFormatException ex) {
				return 0;
			}
		}

		return 0;
	}

	public static String getModelNameForCacheId(String cacheId) {
		// "Sales__42" gives "Sales"; a cache id without the delimiter is returned whole.
		if ( cacheId.contains(CACHE_ID_DELIM))
			return cacheId.substring(0, cacheId.lastIndexOf(CACHE_ID_DELIM));
		else
			return cacheId;
	}



	public EntityInfo getModelEntity(long id, IAuthInfoContext authContext) throws PublishException {
		// Always uses the configured base URL, not an entity-specific one.
		String url = PublisherUtil.getBaseURL()+"/api/downloads/"+id;
		return getModel(url, authContext);
	}

	public EntityInfo getModel(String url, IAuthInfoContext authContext) throws PublishException
	{
		String responseText = publisherHelper.getResultText(url, authContext);

		try {
			JSONObject obj = new JSONObject(responseText);
			// The base URL is taken from the request URL, so the parsed entity records which
			// server it came from.
			return EntityInfo.parse(obj, new UrlParser().extractBaseUrl(url));
		} catch (JSONException e) {
			throw new PublishException("Error parsing response from server", e); //$NON-NLS-1$
		}

	}
	
	/** 
	 * Returns whether the model managed by this document has an exclusive model lock on the server.
	 * This flag is set locally (by checkIn, checkOut, etc.) and is not checked with the server
	 * @param doc the model document
	 * @return whether the exclusive model lock is acquired
	 */
	public boolean isModelLocked(QModelDocument doc) {
		// A property that was never set reads as null and counts as not locked.
		final Boolean result = doc.get(LOCKED_PROPERTY);
		return Boolean.TRUE.equals(result);
	}

	/**
	 * Checks with the server whether we still hold an exclusive lock on this document.
	 *
	 * @param document the model document to check
	 * @param authContext the authentication context to use
	 * @throws ModelAccessException if the lock is not held on the server
	 */
	public void assertModelLockedOnServer(QModelDocument document, IAuthInfoContext authContext) throws PublishException {
		// A document that is not checked out passes without asking the server.
		final EntityInfo myInfo = document.get(CHECKED_OUT_PROPERTY);
		if (myInfo != null) {
			try {
				String baseUrl = PublisherUtil.getBaseURL();
				if (myInfo.getBaseUrl() != null) {
					baseUrl = myInfo.getBaseUrl();
				}
				String url = baseUrl + "/api/downloads/" + myInfo.getId();
				EntityInfo serverInfo = getModel(url, authContext);
				// A null server answer or one that still reports the lock passes; only an explicit
				// unlocked state throws.
				if (serverInfo != null && !serverInfo.isLocked()) {
					throw new ModelAccessException(Messages.getString("PublisherModelManager.LockLost"), ModelAccessException.Reason.LOCK_REVOKED); //$NON-NLS-1$
				}
			} catch (ModelAccessException e) {
				CurrentSession.performInsecurelyOutsideTransaction(() -> {
					//the lock is no longer held on the server, unset locked property
					document.set(LOCKED_PROPERTY, false);
					return null;
				});
				//check if current user is owner
				UserInfo loggedInUser = this.getLoggedInUser();
				// Ownership compares the entity owner with the logged-in user's full name; with no
				// logged-in user it compares against null.
				e.setIsOwner(Objects.equals(myInfo.getOwner(), (loggedInUser != null ? loggedInUser.getFullName() : null)));
				throw e;
			}
		}
	}

	public List<EntityInfo> getModelEntities(String baseUrl, IAuthInfoContext authContext) throws PublishException {
		String url = baseUrl + "/api/downloads/entities";
		return getModels(url, authContext);
	}

	public List<EntityInfo> getModels(String url, IAuthInfoContext authContext) throws PublishException {
		String responseText = publisherHelper.getResultText(url, authContext);

		try {
			JSONArray array = new JSONArray(responseText);
			List<EntityInfo> entities = new ArrayList<EntityInfo>(array.length());
			for ( int ct = 0 ; ct < array.length() ; ct++ ) {
				JSONObject obj = array.getJSONObject(ct);
				EntityInfo e = EntityInfo.parse(obj, new UrlParser().extractBaseUrl(url));
				entities.add(e);
			}
			return entities;
		} catch (JSONException e) {
			// Unlike getModel, a malformed list response surfaces as a RuntimeException instead of
			// a PublishException.
			throw new RuntimeException(e);
		}
	}

    @Override
    public void publisherPreferenceChanged() {
        // A changed publisher preference logs the user out and re-checks OAuth support against the
        // new base URL.
        PublisherLoginManager.getInstance().logout(false);
        checkOAuthFeatureEnabledInBackground();
    }

    private void checkOAuthFeatureEnabledInBackground() {
        // The check runs on a new named thread, so the caller returns before it finishes.
        new Thread(() -> PublisherOAuthUtil.checkOAuthFeatureEnabled(PublisherUtil.getBaseURL()), "OAuth Checker Thread").start();
    }
}
