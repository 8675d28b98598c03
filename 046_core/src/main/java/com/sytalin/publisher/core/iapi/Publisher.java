/*
 * Publishes a model document to a publishing server over HTTP and keeps that document's publishing
 * settings. getPublisher hands out one Publisher per document. Each Publisher holds a working copy
 * of PublisherConfig, which rollback loads from a document property and commit writes back as an
 * undoable step. Every public network call first passes assertPermission, then builds a client
 * with createClient. While a request runs, a CancelThread polls the progress manager so that a
 * user cancel aborts it. The authenticated calls loop over credentials from an IAuthInfoContext
 * until success, refusal or the retries run out. checkOrCreateSubscription stores the
 * ServerCapabilities whose upload limit publish and save check, while save and
 * queryServerCapabilities go through PublisherUtil's HTTP client instead.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QLicenseManager;
import com.sytalin.engine.api.QModel;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.net.ProxyInfo;
import com.dornelix.general.core.iapi.net.ProxyService;
import com.dornelix.general.core.iapi.net.XProxyPreferences;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class Publisher {

	/**
	 * Document-level properties created by string key. cPublisherProperty holds the stored
	 * configuration that rollback reads and commit writes.
	 */
	public static XAnonymousProperty<Boolean> cPublishedViewProperty = XAnonymousProperty.cFactory.get(
			"com.sytalin.publisher.Published", Boolean.class, true, false); //$NON-NLS-1$
	public static XAnonymousProperty<Boolean> cOpenViewProperty = XAnonymousProperty.cFactory.get(
			"com.sytalin.publisher.Open", Boolean.class, true, false); //$NON-NLS-1$
	
	public static XAnonymousProperty<PublisherConfig> cPublisherProperty = XAnonymousProperty.cFactory.get(
			"com.sytalin.publisher.PublisherConfig", PublisherConfig.class, true, false);
	
	/**
	 * REST root that is appended to the configured base URL. PublisherConfig also strips it from
	 * URLs read back from XML, so the stored URL stays the bare base.
	 */
	final static String sURLSuffix = "/api/publish";
		
	private static final String cJsonContentType = "application/json";

	/**
	 * Cache of one Publisher per open document. Entries are removed when the document closes.
	 */
	private static Map<QModelDocument, Publisher> publishers = new WeakHashMap<QModelDocument, Publisher>();
	
	private final QModelDocument document;
	
	private PublisherConfig config;
	private ServerCapabilities serverCapabilities;
	
	/**
	 * Creates and caches a Publisher the first time a document is seen. Later calls for the same
	 * document return that instance with its working config and capabilities.
	 */
	public static Publisher getPublisher(QModelDocument aDocument) {		
		Publisher p = publishers.get(aDocument);
		if (p == null) {
			p = new Publisher(aDocument);
			publishers.put(aDocument, p);			
		}
		
		return p;	
	}
	
	public static PublisherPreferences getPublisherPreferences() {
		return PublisherPreferences.resolvePreferences();
	}
	
	public static final XPermission<QModel, Void>cPublishPermission = XPermission.cFactory.create(QModel.class, Void.class, "publish"); //$NON-NLS-1$
	
	private Publisher(final QModelDocument aDocument) {
		
		document = aDocument;
		
		//each publisher can only ever be attached to one model, so clear up if it is closed
		document.addListener(new QModelDocument.ListenerAdapter() {
			@Override
			public void documentWillClose(XDocument aModel) {
				// Dropping the cache entry means a later getPublisher for this document builds a
				// fresh instance that reloads from the document property.
				publishers.remove(aModel);
			}
		});
		
		// Fills the working config right away, so getConfiguration never returns null.
		rollback();
	}	
	
	/**
	 * Two checks in order. The Academic edition is refused outright before the permission is
	 * checked against the document's model.
	 */
	private void assertPermission() {
		
		if (document.getApplication().getEdition() == QModelDocumentApplication.Edition.Academic) {
			throw new PermissionException(Messages.getString("Publisher_StandardWarning"));
		}
		
		cPublishPermission.assertPermission(document.getModel(), null);
		
	}
	
	/**
	 * Removes the stored configuration from the document, then rebuilds the working copy from the
	 * defaults.
	 */
	public void clearConfiguration() {
		assertPermission();
		
		document.set(cPublisherProperty, null);		
		rollback();
	}
	
	public PublisherConfig getConfiguration() {
		return config;
	}
	
	/**
	 * Runs as an undoable operation so the change can be undone. After storing, config is replaced
	 * by a clone, so later edits to the working copy do not change what the document holds until
	 * the next commit.
	 */
	public void commit() {
		assertPermission();
		
		document.getUndoManager().perform(Messages.getString("Publisher_SetConfigUndoName"),  //$NON-NLS-1$
				new VoidOperation() {			
	                public void execute() {
	                	document.set(cPublisherProperty, config);
	                	config = config.clone();
	                }
	            }
		);
		
	}
	
	/**
	 * Throws away unsaved edits. It clones the stored config when one exists; otherwise it starts
	 * a new one aimed at the preferred base URL and named after the document.
	 */
	public void rollback() {
		PublisherConfig config = document.get(cPublisherProperty);
		if (config != null) {
			this.config = config.clone();
		} else {
			this.config = new PublisherConfig();			
			this.config.setUrl(getBaseURL());
			if (this.config.getModelName() == null) {
				String name = document.getName();
				if (name != null) {
					// Strips the first ".model" match, so a document named "plan.model" is
					// published as "plan".
					name = name.replaceFirst("\\.model", "");
				}
				this.config.setModelName(name);
			}
		}
	}
	
	public ServerCapabilities getServerCapabilities() {
		return serverCapabilities;
	}
	
	/**
	 * Limit in kilobytes as sent by the server, or 0 while no capabilities have been fetched.
	 */
	public int getMaxUploadSize() {
		return serverCapabilities == null ? 0 : serverCapabilities.getMaxUploadSize(); 
	}
	
	public static String getBaseURL() {
		return getPublisherPreferences().getPublisherURL();
	}
	
	/**
	 * Builds a commons-httpclient 3 client for the configured URL, including proxy and read
	 * timeout.
	 */
	private HttpClient createClient() {
		
		String urlPath = config.getUrl();
		XProxyPreferences.Protocol protocol = HttpUtilities.getProtocol(urlPath);
		if (protocol == XProxyPreferences.Protocol.HTTPS) {					
			try {
				URL url = new URL(urlPath);
				// URL.getPort gives -1 when the URL has no explicit port, and that value is passed
				// on as is. A malformed URL skips this setup but still gets a client.
				HttpUtilities.initializeSSLProtocolFactory(url.getPort());
			} catch (MalformedURLException e) {
				//OK, whatever - carry on
			}
			
		}
		
		final HttpClient client = new HttpClient();
		// Falls back to HTTP proxy settings when the protocol cannot be told from the URL.
		final ProxyInfo proxy = ProxyService.getProxy(protocol != null ? protocol : XProxyPreferences.Protocol.HTTP);
		if (proxy.isUseProxy())
			client.getHostConfiguration().setProxy(proxy.getHost(), proxy.getPort());
		// The read timeout is 60000 ms, that is 60 seconds without data before a request fails.
		client.getParams().setSoTimeout(60000);
		
		return client;
	}
	
	/**
	 * Uploads the document to POST <base>/api/publish/model. It returns the server's response
	 * text, or null when the auth context gives no credentials. On success it stores the returned
	 * model id and commits.
	 */
	public String publish( final IAuthInfoContext authContext ) throws PublishException {

		assertPermission();
		
		// isComplete only requires a non-null name and URL. An empty name is rejected inside the
		// loop below.
		if (!config.isComplete()) {
			throw new PublishException(Messages.getString("Publisher_ExceptionMsg"));
		}
		
		final String url = config.getUrl() + sURLSuffix;
		final String restAuthUrl = url;
		String methodUrl = url + "/model";
		int maxRetries = 3;
		
		// Starts from credentials remembered for this URL. The context may reuse them, prompt for
		// new ones or return null.
		AuthInfo lastAuthInfo = XAuthInfoManager.cInstance.getAuthInfo(url);		
		
		// retries runs from 0 to maxRetries, allowing up to four attempts. A 401 can continue only
		// while retries is 0, 1 or 2; at 3 it always throws.
		for (int retries=0; retries<maxRetries+1; retries++) {
			
			lastAuthInfo = authContext.getAuthenticationInfo(restAuthUrl, lastAuthInfo);
			
			// Null credentials mean the user cancelled, so publish returns null rather than
			// throwing.
			if (lastAuthInfo==null) {
				return null;
			}

			final HttpClient httpClient = createClient();
			PostMethod post = new PostMethod(methodUrl);

			// Credentials are scoped to the host and port of the REST URL and sent preemptively on
			// the first request.
			httpClient.getState().setCredentials(createAuthScope(restAuthUrl),
					new UsernamePasswordCredentials(lastAuthInfo.getUsername(), lastAuthInfo.getPassword()));
			
			httpClient.getParams().setAuthenticationPreemptive(true);

			String responseText = ""; //$NON-NLS-1$
			
			List<Part> parts = new ArrayList<Part>();

			if (config.getModelName() == null || config.getModelName().length() == 0) {
				throw new PublishException(Messages.getString("Publisher_NameRequiredMsg"));
			}
			
			Long configModelId = config.getModelId();
			// A config without a model id sends the literal text "null" as the id part.
			parts.add(new StringPart("id", configModelId != null ? configModelId.toString() : "null"));
			
			parts.add(new StringPart("name", config.getModelName()));
			if (config.getDescription() != null) {
				parts.add(new StringPart("description", config.getDescription()));
			}
			parts.add(new StringPart("isPublic", Boolean.toString(config.isPublic())));
			// An unsaved document has no file, so its name stands in as the path sent to the
			// server.
			if (document.getFile() == null) {
				parts.add(new StringPart("filePath", document.getName()));				
			} else {
				parts.add(new StringPart("filePath", document.getFile().getAbsolutePath()));				
			}
			if (config.getMessage() != null) {
				parts.add(new StringPart("message", config.getMessage()));
			}
			
			TaskProgress.update(Messages.getString("Publisher_SaveModelTask")); //$NON-NLS-1$			
			File tempFile = null;
			try {
				tempFile = File.createTempFile("publish", ".model");
				document.writeToFileAsXML(tempFile, true, true);
				// The limit is in kilobytes, so a limit of 2048 allows 2097152 bytes. With no
				// capabilities fetched the limit is 0, and any non-empty file is rejected, so
				// checkOrCreateSubscription must run first.
				if (tempFile.length() > getMaxUploadSize()*1024) {
					tempFile.delete();
					throw new PublishException(Printf.format(Messages.getString("Publisher_SizeLimitMsg"), getMaxUploadSize()));
				}
				// The temp file is uploaded under the document's name, not the temp file's name.
				parts.add (new FilePart("fileToUpload", document.getName(), tempFile));
			}
			catch(IOException e) {
				if (tempFile != null) {
					tempFile.delete();
				}
				throw new PublishException(e);
			}

			TaskProgress.increment();
			TaskProgress.update(Messages.getString("Publisher_UploadTask")); //$NON-NLS-1$
			HttpMethodParams params = new HttpMethodParams();
			// The multipart boundary is a fixed string rather than one generated per request.
			params.setParameter(HttpMethodParams.MULTIPART_BOUNDARY, "---------------9223372036854775807");
			MultipartRequestEntity requestEntity = new MultipartRequestEntity( parts.toArray(new Part[0]), params);
			post.setRequestEntity(requestEntity);
			post.setDoAuthentication(true);
			int status = -1;

			// Polling starts before the request and is stopped in finally, so it ends even when
			// execution throws.
			CancelThread cThread = new CancelThread(ThreadProgressManager.getCurrent(), post);
			try {
				try {
					status = httpClient.executeMethod(post);
				} finally {
					cThread.done();
				}
				responseText = post.getResponseBodyAsString();
				// On a 401 the loop may go round again with fresh credentials, but only if the
				// context agrees to retry.
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					String message = Messages.getString("Publisher_AuthFailedMsg"); //$NON-NLS-1$
					if (retries < maxRetries && authContext.shouldRetry(restAuthUrl, message)) {
						continue; 							
					} else {
						throw new PublishException(Messages.getString("Publisher_AuthFailedMsg2")); //$NON-NLS-1$
					}						
				} else if (status != HttpStatus.SC_OK) {
					// Any other non-200 status fails with the server's raw response body as the
					// message.
					throw new PublishException(post.getResponseBodyAsString()); //$NON-NLS-1$
				}
			} catch (HttpException httpe) {
				throw new PublishException(httpe);
			} catch (IOException ioe) {
				throw new PublishException(ioe);				
			} finally {
				post.releaseConnection();
				// The temp file is deleted after every attempt, and the next attempt writes a new
				// one.
				tempFile.delete();
			}

			// look for the id after the last "=" and if there is an id pick it off and store it
			int index = responseText.lastIndexOf("=");
			// The id is the text after the last "=". A response ending "id=42" sets modelId to 42
			// and commits it. Text there that is not a whole number makes Long.parseLong throw
			// NumberFormatException.
			if (index >= 0) {
				long id = Long.parseLong( responseText.substring(index +1));
				config.setModelId(Long.valueOf(id));
				commit();
			}
			
			//success - finished
			return responseText;
		}
		
		throw new PublishException(Messages.getString("Publisher_ExceptionMsg"));
		
	}
	
	/**
	 * Sends the properties as a JSON object in a PUT to <base>/api/publish with no credentials. It
	 * returns true on 200 and throws otherwise, so it never returns false.
	 */
	public boolean createAccount( Map<String, String> properties) {
		
		assertPermission();
		
		final String url = config.getUrl() + sURLSuffix;
		
		JSONObject data = new JSONObject(properties);
		
		final HttpClient httpClient = createClient();
		PutMethod put = new PutMethod(url);
		
		try {
			put.addRequestHeader("Accept", cJsonContentType);
			put.setRequestEntity( new StringRequestEntity(data.toString(), cJsonContentType, null));
			int status = 0;
			CancelThread cThread = new CancelThread( ThreadProgressManager.getCurrent(), put);
			try {
				status = httpClient.executeMethod(put);
			} finally {
				cThread.done();
			}
			if (status == HttpStatus.SC_OK) {
				return true;
			}
			throw new RuntimeException( Printf.format(Messages.getString("Publisher_ConnectErrorMsg"), HttpStatus.getStatusText(status))); //$NON-NLS-1$
		
		} catch (Exception e) {
			// Runtime exceptions, including the status error above, pass through unchanged;
			// checked ones are wrapped.
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Registers or checks this installation's licence with the server. It posts serial, activation
	 * key, edition and activation date, and on 200 stores the returned ServerCapabilities.
	 */
	public void checkOrCreateSubscription(final IAuthInfoContext authContext) {
		
		assertPermission();
		
		QInternalModelDocumentApplication application = (QInternalModelDocumentApplication)document.getApplication();
		QLicenseManager lm = application.getLicenseManager();
		
		String serial = lm.getSerialNumber();
		String activation = lm.getActivationKey();
		
		QModelDocumentApplication.Edition edition = lm.getEdition();
		Date actDate;
		actDate = lm.getActivationDate();
		String extension = lm.getSerialNumberExtension();
		String publisherEdition;
		
		// A three-character serial extension marks a trial, for example "ABC" gives "trialABC"
		// whatever the edition. Otherwise Professional gives "pro" plus the extension and
		// ProfessionalPlus gives "proplus" plus it, so "AB" gives "proAB". Any other edition sends
		// null.
		if (extension != null && extension.length() == 3) {
			publisherEdition = "trial" + extension;			
			
			// A negative activation time, before the 1970 epoch, is replaced by the installation
			// date.
			if (actDate.getTime() < 0) {
				actDate = lm.getInstallationDate(); 
			}
		
		} else if (edition == QModelDocumentApplication.Edition.Professional) {
			publisherEdition = "pro" + (extension != null ? extension : "");
		} else if (edition == QModelDocumentApplication.Edition.ProfessionalPlus) {
			publisherEdition = "proplus" + (extension != null ? extension : "");
		} else {
			publisherEdition = null;
		}
		
		
		final String restAuthUrl = config.getUrl() + sURLSuffix; 
		String url = restAuthUrl + "/subscription";
		
		Map<Object, Object> dataMap = new HashMap<Object, Object>();
		
		dataMap.put("activationkey", activation);
		dataMap.put("serial", serial);
		dataMap.put("edition", publisherEdition);
		// The date is sent as milliseconds since the epoch.
		dataMap.put("activationDate", actDate.getTime());
		
		final JSONObject data = new JSONObject(dataMap);
		
		final HttpClient httpClient = createClient();
		PostMethod post = new PostMethod(url);
		
		post.addRequestHeader("Accept", cJsonContentType);

		try {
			post.setRequestEntity( new StringRequestEntity(data.toString(), cJsonContentType, null));
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
		
		// Uses the shared credential loop, which throws on cancel or failed authentication, so
		// result is used here without a null check.
		Result result = executeMethod(httpClient, post, restAuthUrl, authContext);
		
		if (result.status == HttpStatus.SC_OK) {
			try {
				String json = result.responseText;
				JSONObject object = new JSONObject( json );
				serverCapabilities = new ServerCapabilities(object);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else if (result.status == HttpStatus.SC_FORBIDDEN || result.status == HttpStatus.SC_CONFLICT) { // message is not localized
			throw new RuntimeException(result.responseText);
		} else {
			throw new RuntimeException(Printf.format(Messages.getString("Publisher_ServerErrorPattern"), HttpStatus.getStatusText(result.status), result.responseText));													
		}
		
	}	
	
	/**
	 * The server check the script API makes before publishing: the subscription check, which also
	 * learns the upload limit publish needs.
	 */
	public void checkServer(final IAuthInfoContext authContext) {
		checkOrCreateSubscription(authContext);
	}

	/**
	 * What the server at baseUrl offers the signed-in user, read from /api/publish/capabilities
	 * with the sign-in the server asks for (OAuth, or credentials from the context).
	 *
	 * @param additionalInfo the credentials to try first, or null
	 */
	public static ServerCapabilities queryServerCapabilities(final String baseUrl, final IAuthInfoContext authContext,
			final AuthInfo additionalInfo, final boolean canCancel) throws PublishException {
		// Static, so it works before any document or Publisher exists, against any base URL.
		final String url = baseUrl + sURLSuffix + "/capabilities";
		// try-with-resources closes the client on every path, including after a failed status.
		try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
			final HttpGet get = new HttpGet(url);
			get.addHeader("Accept", cJsonContentType);
			final com.sytalin.publisher.core.iapi.Result result = PublisherUtil.executeMethod(client, get, additionalInfo, authContext, 3, canCancel);
			if (result.getStatus() != HttpStatus.SC_OK) {
				throw new PublishException(Printf.format(Messages.getString("Publisher_ServerErrorPattern"), result.getStatusLine(), result.getResponseText()));
			}
			return new ServerCapabilities(new JSONObject(result.getResponseText()));
		} catch (IOException | JSONException e) {
			throw new PublishException(e);
		}
	}

	/**
	 * Uploads the document as the next version of the checked-out entity: a multipart POST to
	 * /api/publish/model on the entity's server with its id and the configuration's name, message
	 * and template flag, with the sign-in the server asks for (the one that holds the lock).
	 *
	 * @return the server's answer
	 */
	public String save(final IAuthInfoContext authContext, final EntityInfo entity) throws PublishException {
		assertPermission();

		// The entity's own server is used when it has one; otherwise the preferred base URL.
		final String url = (entity.getBaseUrl() != null ? entity.getBaseUrl() : PublisherUtil.getBaseURL()) + sURLSuffix + "/model";
		// Name and message go as UTF-8 text parts, so non-ASCII names reach the server intact.
		final ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		File tempFile = null;
		try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
			TaskProgress.update(Messages.getString("Publisher_SaveModelTask")); //$NON-NLS-1$
			tempFile = File.createTempFile("publish", ".model");
			document.writeToFileAsXML(tempFile, true, true);
			// Unlike publish, the size check is skipped when no capabilities are known. 1024L
			// keeps the product in long arithmetic.
			if (serverCapabilities != null && tempFile.length() > getMaxUploadSize() * 1024L) {
				throw new PublishException(Printf.format(Messages.getString("Publisher_SizeLimitMsg"), getMaxUploadSize()));
			}
			// The id comes from the entity, not the config; the config supplies the name, message
			// and template flag.
			final MultipartEntityBuilder parts = MultipartEntityBuilder.create()
					.addTextBody("id", Long.toString(entity.getId()))
					.addTextBody("name", config.getModelName(), text)
					.addTextBody("template", Boolean.toString(config.isTemplate()));
			if (config.getMessage() != null) {
				parts.addTextBody("message", config.getMessage(), text);
			}
			parts.addBinaryBody("fileToUpload", tempFile, ContentType.APPLICATION_OCTET_STREAM, entity.getName());
			final HttpPost post = new HttpPost(url);
			post.setEntity(parts.build());
			TaskProgress.update(Messages.getString("Publisher_UploadTask")); //$NON-NLS-1$
			final com.sytalin.publisher.core.iapi.Result result = PublisherUtil.executeMethod(client, post, authContext);
			if (result.getStatus() != HttpStatus.SC_OK) {
				throw new PublishException(Printf.format(Messages.getString("Publisher_ServerErrorPattern"), result.getStatusLine(), result.getResponseText()));
			}
			return result.getResponseText();
		} catch (IOException e) {
			throw new PublishException(e);
		} finally {
			// The temp file is deleted on every path, including a size or upload failure.
			if (tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Refreshes the working config from GET <base>/api/publish/model/<id>. It does nothing when no
	 * model id is set, and changes reach the document only on a later commit.
	 */
	public void fetchModelInfo( final IAuthInfoContext authContext ) {
		
		assertPermission();
		
		if (config.getModelId() == null) {
			return;
		}
		
		final String restAuthUrl = config.getUrl() + sURLSuffix; 
		
		StringBuilder b = new StringBuilder( restAuthUrl );
		b.append("/model/"); //$NON-NLS-1$
		b.append(config.getModelId().toString());

		String url = b.toString();

		final HttpClient httpClient = createClient();
		GetMethod get = new GetMethod(url);
		
		get.addRequestHeader("Accept", cJsonContentType);
		
		Result result = executeMethod(httpClient, get, restAuthUrl, authContext);
		
		if (result != null) {
			if (result.status == HttpStatus.SC_OK) {				
				try {
					JSONObject serverModel = new JSONObject( result.responseText );
					// getString maps JSON null to Java null, so cleared server fields clear the
					// config. isPublic and lastUpdate are read directly and must be present.
					config.setModelName(getString( serverModel, "name"));
					config.setDescription(getString( serverModel, "description"));
					config.setPublic(serverModel.getBoolean( "isPublic"));
					config.setMessage(getString( serverModel, "lastUpdateMessage"));
					// lastUploadFilePath may be JSON null, which leaves no published file.
					config.setPublishedFile(serverModel.get( "lastUploadFilePath") != JSONObject.NULL ? new File(serverModel.getString( "lastUploadFilePath")) : null);
					config.setLastUpdated(new Date(serverModel.getLong( "lastUpdate")));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}					
			} else if (result.status == HttpStatus.SC_GONE) {
				// 410 Gone means the server no longer has the model, so the id is dropped and the
				// next publish sends "null" as the id.
				config.setModelId(null);
			} else {
				throw new RuntimeException(Printf.format(Messages.getString("Publisher_ServerErrorPattern"), HttpStatus.getStatusText(result.status), result.responseText));							
			}
		}

	}
	
	/**
	 * Status code and response body of one executed request.
	 */
	private static class Result {
		int status;
		String responseText;
		
		public Result(int aStatus, String aResponseText) {
			status = aStatus;
			responseText = aResponseText;
		}
	}
	
	/**
	 * Runs aMethod with credentials from the context, up to four attempts with a retry after each
	 * 401. It throws OperationCanceledException when the context gives null and returns every
	 * status other than 401 to the caller.
	 */
	protected Result executeMethod(final HttpClient aClient, final HttpMethod aMethod, final String aRestAuthUrl, final IAuthInfoContext authContext) {

		int maxRetries = 3;
		// Preemptive authentication sends credentials with the first request instead of waiting
		// for a challenge.
		aClient.getParams().setAuthenticationPreemptive(true);

		AuthInfo lastAuthInfo = XAuthInfoManager.cInstance.getAuthInfo(aRestAuthUrl);		
		String message = null;		
		
		for (int retries=0; retries<maxRetries+1; retries++) {
			lastAuthInfo = authContext.getAuthenticationInfo(aRestAuthUrl, lastAuthInfo);
			if (lastAuthInfo==null) {
				throw new OperationCanceledException();
			}
					
			// The same method object is reused on each attempt; releaseConnection in finally frees
			// it between attempts.
			aClient.getState().setCredentials(createAuthScope(aRestAuthUrl),
					new UsernamePasswordCredentials(lastAuthInfo.getUsername(), lastAuthInfo.getPassword()));
			try {

				int status = -1;

				CancelThread cThread = new CancelThread(ThreadProgressManager.getCurrent(), aMethod);
				try {
					status = aClient.executeMethod(aMethod);
				} finally {
					cThread.done();
				}				

				if (status == HttpStatus.SC_UNAUTHORIZED) {
					message = Messages.getString("Publisher_AuthErrorMsg"); //$NON-NLS-1$
					if (retries < maxRetries  && authContext.shouldRetry(aRestAuthUrl, message)) {
						continue;
					} else {
						throw new PublishException(Messages.getString("Publisher_AuthFailedMsg3")); //$NON-NLS-1$						
					}							
				} else if (status == HttpStatus.SC_OK) {	
					// After a success the credentials are remembered for this URL only if the user
					// asked to save them; otherwise any stored ones are cleared.
					if (lastAuthInfo.getSave()) {
						XAuthInfoManager.cInstance.setAuthInfo(aRestAuthUrl, lastAuthInfo);
					} else {
						XAuthInfoManager.cInstance.setAuthInfo(aRestAuthUrl, null);
					}						
				}
				return new Result(status, aMethod.getResponseBodyAsString());
			} catch (HttpException httpe) {
				throw new RuntimeException(httpe);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);				
			} finally {
				aMethod.releaseConnection();
			}
		}
		return null;
	}
	
	/**
	 * Limits credentials to the URL's host and port. With no explicit port the scheme default is
	 * used: 443 for https, 80 for http.
	 */
	private static AuthScope createAuthScope(String aUrl) {
		try {
			URL url = new URL(aUrl);
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			return new AuthScope(url.getHost(), port);
		} catch (MalformedURLException e) {
			// A URL that cannot be parsed lets the credentials apply to any host and port.
			return new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
		}
	}
	
	protected String getString( JSONObject aObj, String aParam) throws JSONException {
		return aObj.isNull(aParam) ? null : aObj.getString(aParam);
	}

	/**
	 * Watches the progress manager while a blocking HTTP call runs and aborts the method if the
	 * user cancels.
	 */
	protected class CancelThread extends Thread {		
		Object waiter = new Object();
		
		IProgressManager m;
		HttpMethod method;
		private volatile boolean done;

		protected CancelThread(IProgressManager aManager, HttpMethod aMethod) {
			super();
			m = aManager;
			// Marks the task cancellable and starts polling as part of construction, so creating
			// the object is enough. done must always follow, which callers do in finally.
			m.startCanCancel();
			method = aMethod;
			done = false;
			start();
		}
		
		@Override
		public void interrupt() {
			super.interrupt();
		}
		
		/**
		 * Ends the cancellable state and stops the polling loop within one sleep interval.
		 */
		public synchronized void done() {		
			m.endCanCancel();
			this.done = true;							
		}
		
		@Override
		public void run() {
			while (!done) {
				try {
					// Checks about every 500 ms. An interrupt only cuts the sleep short.
					sleep(500);
				} catch (InterruptedException e) {
					;// go on
				}
				try {
					// On cancel it stops polling and aborts the request, which makes the blocked
					// executeMethod call fail.
					m.checkCanceled();
				} catch (IProgressManager.CanceledException e) {
					done = true;
					if (method != null) {
						method.abort();
					}
				}
			}			
		}
		
	}


}
