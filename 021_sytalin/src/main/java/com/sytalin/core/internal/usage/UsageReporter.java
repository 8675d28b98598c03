/*
 * Uploads usage files from a shared configuration folder to a servlet and deletes each file the
 * servlet accepts. UsageSession writes the files there, and this lazily created singleton sends
 * them. Uploads run on demand or from a timer every 30 minutes, with at most ten files per run. A
 * preference listener clears the folder when usage reporting is switched off.
 */
package com.sytalin.core.internal.usage;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.sytalin.core.internal.SytalinCorePreferences;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.StatusLine;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;

public class UsageReporter {
	
	private static final Logger logger = StaticLoggerFactory.getLogger(UsageReporter.class);
	
	public static final File DIRECTORY = FileUtils.getApplicationConfigurationSubFolder("Usage");
	/**
	 * The default URL can be replaced through the sytalin.core.UsageReportURL system property.
	 */
	public static final String SERVLET_URL = SystemPropertyUtilities.getProperty("sytalin.core.UsageReportURL", "https://services.example/usage-servlet/usage");
	/**
	 * Applies to both the connection and socket reads of the shared client.
	 */
	private static final Timeout CONNECTION_TIMEOUT = Timeout.of(1L, TimeUnit.MINUTES);
	private static final int TRANSFER_LIMIT = 10;
	private static final int PERIODIC_CONNECTION = 30; 
	
	/**
	 * Memoized, so the client is built once on first use and reused by every upload.
	 */
	private static final Supplier<HttpClient> httpClient = Suppliers.memoize(() -> {
		return HttpUtilities
				.addConnectionAndSocketTimeout(HttpClientBuilder.create(), CONNECTION_TIMEOUT)
				.build();
	});
	
	
	private static UsageReporter INSTANCE;
	
	public static synchronized UsageReporter instance() {
		if(INSTANCE == null)
			INSTANCE = new UsageReporter();
		
		return INSTANCE;
	}
	
	private UsageReporter() {
	}
	
	public void listenToPreferences() {
		SytalinCorePreferences.getPreferences().addListener(new SytalinCorePreferences.Listener() {
			@Override
			public void reportUsagePreferenceChanged(boolean oldValue, boolean newValue) {
				// Only switching reporting off acts; turning it on leaves the folder alone.
				if(!newValue)
					emptyUsageDirectory();
			}
		});
	}

	private void emptyUsageDirectory() {
		// A file that cannot be deleted is logged, and the loop moves on to the rest.
		for(File file : FileUtilities.listFiles(DIRECTORY))
			if(!file.delete())
				logger.warn("Failed to delete usage file from usage stats directory: {}", file.getName());
	}

	public void reportPeriodically() {
		// Each call starts its own Timer; the task runs at once and then every 30 minutes (30 × 60
		// × 1000 = 1,800,000 ms).
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				reportUpToLimitNow();
			}
		}, 0, PERIODIC_CONNECTION * 60 * 1000);
	}
	
	public void reportUpToLimitNow() {
		try (Stream<Path> files = Files.list(Paths.get(DIRECTORY.toURI()))) {
			// The stream is lazy, so limit caps a run at ten uploads. An upload failure throws
			// OperationCanceledException, which skips the remaining files and the success message.
			files.filter(path -> path.toString().endsWith("." + Constants.EXTENSION))
				 .limit(TRANSFER_LIMIT)
				 .forEach(f -> report(f));
			logger.info("Reported usage stats successfully.");
		}
		catch(OperationCanceledException oce) {
			// Already logged 
		}
		catch(IOException ioe) {
			logger.warn("Couldn't list files from usage stats directory: " + ioe.getMessage());
		}
	}
	
	private void report(final Path sessionInfoFile) {
		final HttpPost post = new HttpPost(SERVLET_URL);

		try {
			final StringEntity contents = new StringEntity(new String(Files.readAllBytes(sessionInfoFile), StandardCharsets.UTF_8));
			post.addHeader("content-type", "application/json");
			post.setEntity(contents);

			final boolean fail = httpClient.get().execute(post, response -> {
				// The version-rejection code falls through to the delete, so such a file is
				// dropped rather than retried; any other non-200 code keeps the file for a later
				// run.
				if (response.getCode() == Constants.BAD_JSON_VERSION) {
					logger.warn("Missing or unsupported Json file version - file deleted");
				}
				else if (response.getCode() != HttpStatus.SC_OK) {
					logger.warn("Unable to connect to usage servlet - status line: " + new StatusLine(response));
					return true;
				}
				Files.delete(sessionInfoFile);
				EntityUtils.consume(response.getEntity());
				return false;
			});
			
			// Turns a failed status into the exception that reportUpToLimitNow catches to stop the
			// batch.
			if(fail)
				throw new OperationCanceledException();
		}
		catch(IOException e) {
			// Read, connection and delete errors also abort the batch, with the file left in
			// place.
			logger.warn("Something went wrong attempting to read in usage file or while connecting to the usage servlet: " + e.getMessage());
			throw new OperationCanceledException();
		}
	}
}
