/*
 * Carries out license activation against a web service. activate, checkActivation and online
 * activateWithKey set an action on the LicenseInfo and pass it to executeMethod. That method posts
 * the info as JSON to SERVLET_URL, and processResponse copies the reply's fields back into the
 * same object. Offline activateWithKey instead checks the activation code locally through
 * ActivationKey. Network, HTTP status and parse failures are recorded in the LicenseInfo as
 * success, status and response text rather than thrown.
 */
package com.sytalin.core.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.ILicenseActivationService;
import com.sytalin.core.iapi.license.LicenseInfo;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.net.ProxyInfo;
import com.dornelix.general.core.iapi.net.ProxyService;
import com.dornelix.general.core.iapi.net.XProxyPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;

/**
 * Implements the activation mechanism using a web-based service.
 *
 */
public class WebActivationService implements ILicenseActivationService {

	private static final Logger logger = StaticLoggerFactory.getLogger(WebActivationService.class);

	/**
	 * Field names in the server's JSON reply, read by processResponse.
	 */
	private static final String EXPIRATION_DATE_KEY = "expirationDate"; //$com.sytalin.core.internal.translations$
	private static final String ACTIVATION_CODE_KEY = "activationCode"; //$com.sytalin.core.internal.translations$
	private static final String MESSAGE_KEY = "message"; //$com.sytalin.core.internal.translations$
	public static final String SUCCESS_KEY = "success"; //$com.sytalin.core.internal.translations$
	public static final String STATUS_KEY = "status"; //$com.sytalin.core.internal.translations$

	/**
	 * The endpoint can be replaced through the system property sytalin.core.ActivationURL, which
	 * is read once when the class loads.
	 */
	public static final String SERVLET_URL = SystemPropertyUtilities.getProperty("sytalin.core.ActivationURL", //$com.sytalin.core.internal.translations$
			"https://services.vendor.example/activation-servlet/activation"); //$com.sytalin.core.internal.translations$
	/**
	 * addTimeoutAndProxy applies this to both the connection and socket timeouts.
	 */
	private static final Timeout CONNECTION_TIMEOUT = Timeout.of(1, TimeUnit.MINUTES);

	/**
	 * createLicenseObject and processResponse share this format, so expiration dates go out and
	 * come back in the same yyyy-MM-dd form.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public WebActivationService() {
	}

	@Override
	public LicenseInfo activate(LicenseInfo info) {
		// The action is set on the caller's own object, which executeMethod then fills in and
		// returns.
		info.setAction(LicenseInfo.Action.ACTIVATE);
		return executeMethod(info);
	}

	@Override
	public LicenseInfo checkActivation(LicenseInfo info) {
		info.setAction(LicenseInfo.Action.CHECK);
		return executeMethod(info);
	}

	@Override
	public LicenseInfo activateWithKey(LicenseInfo info, boolean offline) {
		if (offline) {
			try {
				// The local path never calls for a server confirmation step.
				info.setNeedsConfirmation(false);

				// The expiration date comes from the activation code itself, and the code is
				// checked against the serial and installation id; the date is stored even when
				// validation fails.
				Date date = ActivationKey.parseDate(info.getActivationId());
				boolean success = ActivationKey.validate(info.getSerialNumber(),
						info.getInstallationId(), info.getActivationId(), date);
				info.setExpirationDate(date);

				info.setSuccess(success);
				if (!success) {
					info.setResponse(Messages.getString("WebActivationService.FailedActivationCode")); //$com.sytalin.core.internal.translations$
				}
				info.setStatus(success? ActivationStatus.ACTIVE : ActivationStatus.BAD_INFO);
			} catch (ParseException e) {
				// An activation code whose date cannot be parsed gives BAD_INFO with the
				// invalid-code message rather than the failed-code one.
				info.setSuccess(false);
				info.setResponse(Messages.getString("WebActivationService.InvalidActivationCode")); //$com.sytalin.core.internal.translations$
				info.setStatus(ActivationStatus.BAD_INFO);
			}

			return info;
		}

		info.setAction(LicenseInfo.Action.ACTIVATE_WITH_KEY);
		return executeMethod(info);
	}

	@Override
	public String generateInstallationId() {
		return ActivationKey.generateRandomKey(20);
	}

	private LicenseInfo executeMethod(LicenseInfo info) {
		HttpClientBuilder clientBuilder = HttpClients.custom();
		addTimeoutAndProxy(clientBuilder);
		// try-with-resources closes the client after the exchange, whether it succeeds or fails.
		try (CloseableHttpClient httpClient = clientBuilder.build()) {
			HttpPost post = new HttpPost(SERVLET_URL);

			JSONObject object = createLicenseObject(info);

			StringEntity contents = new StringEntity(object.toString(), StandardCharsets.UTF_8);

			post.addHeader("content-type", ContentType.APPLICATION_JSON.toString());  //$com.sytalin.core.internal.translations$
			post.setEntity(contents);

			// The handler's return value goes unused. On status 200, processResponse updates info
			// in place. On any other status, info gets success false and the reason phrase, e.g. a
			// 503 with an empty phrase becomes "The server reported a status 503", and its status
			// stays as it was.
			httpClient.execute(post, response -> {
				int statusCode = response.getCode();
				if (statusCode == 200) {
					LicenseInfo retInfo = processResponse(response, info);
					logger.debug(MessageFormat.format("Successfully processed {0} request with response: {1}", info.getAction(), retInfo.getStatus()));  //$com.sytalin.core.internal.translations$
					// Consuming the entity finishes reading the body so that the connection can be
					// released.
					EntityUtils.consume(response.getEntity());
					return retInfo;
				} else {
					info.setSuccess(false);
					String statusLine = response.getReasonPhrase();
					if (statusLine.isEmpty()) {
						statusLine = "The server reported a status " + Integer.toString(statusCode); //$com.sytalin.core.internal.translations$
					}
					info.setResponse(statusLine);
					logger.error("Something went wrong attempting to communicate with the activation server: " + statusCode + " - " + statusLine); //$com.sytalin.core.internal.translations$
					return null;
				}
			});
		} catch (SocketException | UnknownHostException se) {
			// Lookup and socket failures get the connection-error message; these catches have to
			// come before the IOException one, which gives every other I/O failure a general
			// message.
			info.setSuccess(false);
			info.setStatus(ActivationStatus.COMMUNICATION_ERROR);
			info.setResponse(Messages.getString("WebActivationService.ConnectionError")); //$com.sytalin.core.internal.translations$
			logger.error("Something went wrong attempting to communicate with the activation server: " + se.getMessage()); //$com.sytalin.core.internal.translations$
		} catch (IOException e) {
			info.setSuccess(false);
			info.setStatus(ActivationStatus.COMMUNICATION_ERROR);
			info.setResponse(Messages.getString("WebActivationService.UnknownError")); //$com.sytalin.core.internal.translations$
			logger.error("Something went wrong attempting to communicate with the activation server: " + e.getMessage()); //$com.sytalin.core.internal.translations$
		}
		// The caller's object is returned, filled in by whichever branch ran.
		return info;
	}

	protected static void addTimeoutAndProxy(HttpClientBuilder clientBuilder) {
		HttpUtilities.addConnectionAndSocketTimeout(clientBuilder, CONNECTION_TIMEOUT);

		// check for a proxy
		ProxyInfo info = ProxyService.getProxy(XProxyPreferences.Protocol.HTTPS);
		// Only the host and port of the HTTPS proxy setting are applied; without a proxy the
		// client connects directly.
		if(info.isUseProxy()) {
			clientBuilder.setProxy(new HttpHost(info.getHost(), info.getPort()));
		}
	}

	protected JSONObject createLicenseObject(LicenseInfo info) {
		// With org.json, putting a null value removes the key, so the serial, installation id or
		// email may be absent, while first and last names are sent as empty strings when null.
		JSONObject object = new JSONObject()
				.put("action", info.getAction().name()) //$com.sytalin.core.internal.translations$
				.put("serial", info.getSerialNumber()) //$com.sytalin.core.internal.translations$
				.put("installationID", info.getInstallationId()) //$com.sytalin.core.internal.translations$
				.put("email", info.getUserEmail()) //$com.sytalin.core.internal.translations$
				.put("firstName", ensureNonNull(info.getFirstName())) //$com.sytalin.core.internal.translations$
				.put("lastName", ensureNonNull(info.getLastName())); //$com.sytalin.core.internal.translations$
		// Optional fields are added only when set, e.g. an expiration date is sent as a yyyy-MM-dd
		// string.
		if (info.getActivationId() != null) {
			object.put("activationCode", info.getActivationId()); //$com.sytalin.core.internal.translations$
		}
		if (info.getExpirationDate() != null) {
			object.put("expiration", format.format(info.getExpirationDate())); //$com.sytalin.core.internal.translations$
		}
		if (info.getOptIntoProductNotification() != null) {
			object.put("optIntoProductNotification", info.getOptIntoProductNotification().booleanValue()); //$com.sytalin.core.internal.translations$
		}
		return object;
	}

	private String ensureNonNull(String value) {
		return value != null? value : ""; //$com.sytalin.core.internal.translations$
	}

	private LicenseInfo processResponse(ClassicHttpResponse response, LicenseInfo info) throws IOException {
		try (Reader reader = new InputStreamReader(response.getEntity().getContent())) {
			try {
				JSONObject main = new JSONObject(new JSONTokener(reader));
				// getBoolean throws JSONException when "success" is missing or cannot be read as a
				// boolean, which leads to the parse-error branch below.
				boolean success = main.getBoolean(SUCCESS_KEY);
				// optString with a null default returns null for an absent field, and the branches
				// below test for that.
				String message = main.optString(MESSAGE_KEY, null);
				String activationCode = main.optString(ACTIVATION_CODE_KEY, null);
				String expiration = main.optString(EXPIRATION_DATE_KEY, null);
				String status = main.optString(STATUS_KEY, null);
				ActivationStatus aStatus;
				// A status name sent by the server wins; otherwise success with an activation code
				// becomes ACTIVE, success without one becomes NEED_CONFIRMATION, and failure
				// becomes ERROR.
				if (status != null) {
					aStatus = ActivationStatus.valueOf(status);
				} else {
					aStatus = success ?
							(activationCode != null? ActivationStatus.ACTIVE : ActivationStatus.NEED_CONFIRMATION) :
								ActivationStatus.ERROR;
				}

				info.setSuccess(success);
				info.setResponse(message);
				// An ACTIVATION_NOT_ACTIVE reply keeps the activation id already in info instead
				// of overwriting it with the reply's code, which may be null.
				if(ActivationStatus.ACTIVATION_NOT_ACTIVE != aStatus) {
					info.setActivationId(activationCode);
				}
				info.setStatus(aStatus);
				if (expiration != null) {
					info.setExpirationDate(format.parse(expiration));
				}
				// needsConfirmation follows the final status, whether the server sent it or it was
				// derived.
				info.setNeedsConfirmation(aStatus == ActivationStatus.NEED_CONFIRMATION);
			} catch (JSONException | ParseException e) {
				// Malformed JSON or an unreadable expiration date marks the request failed with
				// status ERROR; other fields set before the failure keep their values.
				info.setSuccess(false);
				info.setResponse(Messages.getString("WebActivationService.ParseError")); //$com.sytalin.core.internal.translations$
				info.setStatus(ActivationStatus.ERROR);
				logger.error("Error while parsing response from the activation server.", e); //$com.sytalin.core.internal.translations$
			}
		}

		return info;
	}
}
