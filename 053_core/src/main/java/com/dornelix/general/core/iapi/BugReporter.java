package com.dornelix.general.core.iapi;

import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.net.XProxyPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.BufferedHttpEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.slf4j.Logger;

/**
 * Creates a bugReporter which opens a connection to the report server, submits
 * a report with the user's information, an optional message, and the stack
 * trace, and closes the connection.
 */
public class BugReporter {
	
	// The URL exception reports are posted to. It may be overridden with a system property.
	private static final String cJiraURL = 
			SystemPropertyUtilities.getProperty("subx.ui.exceptionReportUrl", //$NON-NLS-1$
					"https://services.vendor.example/app_reporting/exception.php"); //$NON-NLS-1$

	/**
	 * Supplies extra name and value pairs that getData appends to every report.
	 */
	public interface ExceptionReportContributor {
		/**
		 * Exception Report contributors may add extra information to the exception
		 * report for the creator's customization purposes.
		 * 
		 * @return Map&lt;String, String&gt; a map containing the additional products of
		 *         an exception report.
		 */
		public Map<String, String> getExceptionReportContribution();
	}

	/**
	 * Sends a bug report to the report server using a POST method.
	 * 
	 * @param stackTrace  The stack trace to submitted.
	 * @param errors      List of errors with the last being the main exception
	 *                    thrown.
	 * @param email       The email to associated with the stack trace.
	 * @param userMessage An optional message, which may be <CODE>null</CODE>.
	 * @param contributor A contributor to the exception report. This may be null if
	 *                    there is no contribution.
	 */
	public void sendReport(String stackTrace, List<Throwable> errors, String email, String userMessage, ExceptionReportContributor contributor) {
		// Limits the message to 500 characters before it is posted.
		if (userMessage != null && userMessage.length() > 500)
			userMessage = userMessage.substring(0, 500);
		// The client is closed when the block ends, including after a failure.
		try (CloseableHttpClient client = HttpUtilities.createCustomClientBuilder(XProxyPreferences.Protocol.HTTP).build()) {
			HttpPost method = new HttpPost(cJiraURL);

			method.setEntity(new UrlEncodedFormEntity(getData(stackTrace, errors, userMessage, email, contributor)));
			client.execute(method, response -> {
				// A status of 400 or above throws a RuntimeException. That is not an IOException,
				// so it is not caught below and reaches the caller.
				if (response.getCode() >= HttpStatus.SC_BAD_REQUEST)
					throw new RuntimeException(MessageFormat.format(Messages.getString("BugReporter1"), response.getReasonPhrase())); //$NON-NLS-1$
				Logger logger = StaticLoggerFactory.getLogger(BugReporter.class);
				// The response body is read only to log it, and only when info logging is enabled.
				if (logger.isInfoEnabled()) {
					try (HttpEntity entity = response.getEntity();
							BufferedHttpEntity be = new BufferedHttpEntity(entity);
							ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
						be.writeTo(bos);
						String string = new String(bos.toByteArray(), 0, bos.size());
						logger.info(string);
					} catch (Exception e) {
						SoftException.raise(getClass(), e.getMessage(), e);
					}
				}
				// The handler's result is not used.
				return null;
			});
		} catch (IOException ioe) {
			// Connection and I/O failures are reported as a soft exception instead of being thrown
			// to the caller.
			SoftException.raise(getClass(), ioe.getMessage(), ioe);
		}
	}

	/**
	 * Sends a report of a stack trace with the user's message and no earlier errors or email,
	 * as {@link #sendReport(String, List, String, String, ExceptionReportContributor)}.
	 */
	public void sendReport(String stackTrace, String userMessage, ExceptionReportContributor contributor) {
		sendReport(stackTrace, new ArrayList<Throwable>(), null, userMessage, contributor);
	}

	/**
	 * Offers a report of a stack trace with the user's message through the browser, as
	 * {@link #submitViaBrowser(String, List, String, String, ExceptionReportContributor)}.
	 */
	public static void submitViaBrowser(String stackTrace, String userMessage, ExceptionReportContributor contributor) {
		submitViaBrowser(stackTrace, new ArrayList<Throwable>(), null, userMessage, contributor);
	}

	/**
	 * Returns the exception report data used to post the exception report to the
	 * server.
	 * 
	 * @param stackTrace  The stack trace to submitted.
	 * @param errors      List of errors with the last being the main exception
	 *                    thrown.
	 * @param email       The email to associated with the stack trace.
	 * @param userMessage An optional message, which may be <CODE>null</CODE>.
	 * @param contributor A contributor to the exception report. This may be null if
	 *                    there is no contribution.
	 * @return the exception report data used to post the exception report to the
	 *         server.
	 */
	public static List<NameValuePair> getData(String stackTrace, List<Throwable> errors, String userMessage,
			String email, ExceptionReportContributor contributor) {
		Properties systemProps = System.getProperties();
		// A null contributor adds no extra pairs.
		Map<String, String> extra = contributor != null ? contributor.getExceptionReportContribution()
				: new HashMap<String, String>(0);
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// add user information
		if (email != null && email.length() > 0) {
			data.add(new BasicNameValuePair("email", email)); //$NON-NLS-1$
			data.add(new BasicNameValuePair("user-name", systemProps.getProperty("user.name"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Without an email, only a hash of the user name is sent. The fixed salt gives the
			// same user the same hash on every report.
			data.add(new BasicNameValuePair("user-hash", //$NON-NLS-1$
					Md5Crypt.apr1Crypt(systemProps.getProperty("user.name"), "user-name"))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Add user message
		data.add(new BasicNameValuePair("user-message", userMessage)); //$NON-NLS-1$

		// Add the stack trace
		data.add(new BasicNameValuePair("stack-trace", stackTrace)); //$NON-NLS-1$

		// Contributed pairs go after the stack trace. A key that matches a built-in name is added
		// as a second pair, not a replacement.
		for (Map.Entry<String, String> entry : extra.entrySet())
			data.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

		data.add(new BasicNameValuePair("processors", Integer.toString(Runtime.getRuntime().availableProcessors()))); //$NON-NLS-1$ 
		// Integer division in megabytes, so 536870912 bytes is reported as "512 MB", and fractions
		// are dropped.
		data.add(new BasicNameValuePair("total-memory",
				MessageFormat.format("{0} MB", Runtime.getRuntime().totalMemory() / 1024 / 1024))); //$NON-NLS-1$ 
		data.add(new BasicNameValuePair("max-memory", //$NON-NLS-1$
				MessageFormat.format("{0} MB", Runtime.getRuntime().maxMemory() / 1024 / 1024))); //$NON-NLS-1$ 

		// Add the list of errors.
		StringBuilder b = new StringBuilder();
		// Joins every error except the last one, one per line. An empty or single-element list
		// gives an empty string, while a null list throws.
		for (int ct = 0; ct < errors.size() - 1; ct++) {
			if (ct > 0)
				b.append("\n"); //$NON-NLS-1$
			b.append(errors.get(ct).toString());
		}
		data.add(new BasicNameValuePair("previous-errors", b.toString())); //$NON-NLS-1$

		// Add the current date / time.
		data.add(new BasicNameValuePair("date-time", DateFormat //$NON-NLS-1$ 
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.US).format(new Date())));

		// Add locale
		data.add(new BasicNameValuePair("locale", LocaleResolver.intentionalSystemDefault().toString())); //$NON-NLS-1$

		// Add operating system information
		String os = MessageFormat.format("{0} version {1}, {2}", systemProps.getProperty("os.name"),
				systemProps.getProperty("os.version"), systemProps.getProperty("sun.os.patch.level"));

		data.add(new BasicNameValuePair("java-runtime-version", systemProps.getProperty("java.runtime.version"))); //$NON-NLS-1$ //$NON-NLS-2$
		data.add(new BasicNameValuePair("os-name", os)); //$NON-NLS-1$
		data.add(new BasicNameValuePair("os-arch", systemProps.getProperty("os.arch"))); //$NON-NLS-1$ //$NON-NLS-2$
		data.add(new BasicNameValuePair("file-encoding", systemProps.getProperty("file.encoding"))); //$NON-NLS-1$ //$NON-NLS-2$
		return data;
	}

	/**
	 * Returns the exception report data used to post the exception report to the
	 * server as a text report.
	 * 
	 * @param stackTrace  The stack trace to submitted.
	 * @param errors      List of errors with the last being the main exception
	 *                    thrown.
	 * @param email       The email to associated with the stack trace.
	 * @param userMessage An optional message, which may be <CODE>null</CODE>.
	 * @param contributor A contributor to the exception report. This may be null if
	 *                    there is no contribution.
	 * @return the exception report data used to post the exception report to the
	 *         server.
	 */
	public String getReport(String stackTrace, List<Throwable> errors, String userMessage, String email,
			ExceptionReportContributor contributor) {
		// Writes one pair per line, as each pair's toString renders it.
		StringBuilder b = new StringBuilder();
		List<NameValuePair> data = getData(stackTrace, errors, userMessage, email, contributor);

		for (NameValuePair datum : data) {
			b.append(datum);
			b.append("\n"); //$NON-NLS-1$
		}
		return b.toString();
	}

	/**
	 * Opens the report in a web browser and posts it directly to the report
	 * server. This is an alternate method in case the user is not able to post it
	 * through the application.
	 * 
	 * @param stackTrace  The stack trace to submitted.
	 * @param errors      List of errors with the last being the main exception
	 *                    thrown.
	 * @param email       The email to associated with the stack trace.
	 * @param userMessage An optional message, which may be <CODE>null</CODE>.
	 * @param contributor A contributor to the exception report. This may be null if
	 *                    there is no contribution.
	 */
	public static void submitViaBrowser(String stackTrace, List<Throwable> errors, String email, String userMessage,
			ExceptionReportContributor contributor) {
		try {
			// The temporary file is deleted only when the JVM exits, so it still exists while the
			// browser loads it.
			File file = File.createTempFile("submit", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
			try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
				writer.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"); //$NON-NLS-1$
				writer.println("<HTML>"); //$NON-NLS-1$
				// The form submits itself as soon as the page loads.
				writer.println("<BODY onLoad=\"javascript:document.form1.submit();\">"); //$NON-NLS-1$

				List<NameValuePair> pairs = getData(stackTrace, errors, userMessage, email, contributor);
				// Posts to a fixed address, not the one that can be overridden by the system
				// property.
				writer.println("<FORM name=\"form1\" action=\"https://store.vendor.example/exception.php\" method=\"post\">"); //$NON-NLS-1$
				for (NameValuePair element : pairs) {
					writer.print("<INPUT type=\"hidden\" name=\""); //$NON-NLS-1$
					writer.print(escapeHtml(element.getName()));
					writer.print("\" value=\""); //$NON-NLS-1$
					writer.print(escapeHtml(element.getValue()));
					writer.println("\">"); //$NON-NLS-1$
				}
				writer.println("</FORM>"); //$NON-NLS-1$
				writer.println("<H4 align=\"center\">"); //$NON-NLS-1$
				writer.println(Messages.getString("BugReporter2")); //$NON-NLS-1$
				writer.println("<BR>"); //$NON-NLS-1$
				writer.println(Messages.getString("BugReporter3")); //$NON-NLS-1$
				writer.println("</H4>"); //$NON-NLS-1$
				writer.println("</BODY>"); //$NON-NLS-1$
				writer.println("</HTML>"); //$NON-NLS-1$
			}
			Opener.open(file.getAbsolutePath());
		} catch (IOException e) {
			SoftException.raise(BugReporter.class, Level.cWarning, e.getMessage(), e);
		}
	}

	/**
	 * Escapes a value so it can be placed inside a double quoted HTML attribute.
	 * 
	 * @param value The value to escape, which may be <CODE>null</CODE>.
	 * @return The escaped value, or <CODE>null</CODE> if the value is null.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\"", "&quot;").replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
