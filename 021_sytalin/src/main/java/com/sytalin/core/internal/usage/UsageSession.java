/*
 * Counts, for one model document, how often each undoable transaction is committed, undone and
 * redone. It writes those counts with session details to a JSON file named by a random session
 * UUID. Undo-manager events feed log, which adds to a map from type to description to count.
 * writeToFile adds a snapshot of model statistics under STAT and writes the file into the folder
 * UsageReporter uploads from.
 */
package com.sytalin.core.internal.usage;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelStatistics;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.UndoTransaction;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.Md5Crypt;
import org.json.JSONObject;
import org.slf4j.Logger;

public class UsageSession {
	
	private static final Logger logger = StaticLoggerFactory.getLogger(UsageSession.class);
	
	private static final String JSON_VERSION        = "1.0";
	private static final String ENCODING            = "UTF-8";
	private static final String OS_FORMAT           = "{0} {1}";
	private static final String OS_NAME_KEY         = "os.name";
	private static final String OS_VERSION_KEY      = "os.version";
	
	private static final String ACTION_TYPE = "ACTION";
	private static final String STAT_TYPE = "STAT";
	private static final String UNDO_TYPE = "UNDO";
	private static final String REDO_TYPE = "REDO";
	
	private String userHash;
	private String sessionHash;
	private String date;
	private String os;
	private String version;
	private boolean isTrial;
	/**
	 * Maps each type (ACTION, UNDO, REDO, STAT or any type passed to log) to its own key-to-count
	 * map.
	 */
	private Map<String, Map<String, Integer>> properties = new HashMap<>();
	private QModelDocument doc;
	
	public UsageSession(QModelDocument doc) {
		this.doc = doc;
		// The user name is hashed with a fixed salt, so one user gets the same hash in every
		// session.
		this.userHash    = Md5Crypt.apr1Crypt(System.getProperties().getProperty("user.name"), "user-name");
		// Random per session; it also names the output file, so repeated writes replace the same
		// file.
		this.sessionHash = UUID.randomUUID().toString();
		this.date        = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
		// Reads os.name, and on macOS and Linux also os.version, inside doPrivileged.
		this.os          = AccessController.doPrivileged(osName());
		this.version     = QInternalModelDocumentApplication.cFactory.getInstance().getVersionString(); 
		this.isTrial     = QInternalModelDocumentApplication.cFactory.getInstance().getLicenseManager().isTrialVersion();
		doc.getUndoManager().addListener(new XUndoManager.Listener() {
			@Override
			public void undoManagerDidCommitTransaction(XUndoManager sender, ITransaction transaction) {
				log(transaction, ACTION_TYPE);
			}
			@Override
			public void undoManagerDidRedo(XUndoManager sender, ITransaction transaction) {
				log(transaction, REDO_TYPE);
			}
			@Override
			public void undoManagerDidUndo(XUndoManager sender, ITransaction transaction) {
				log(transaction, UNDO_TYPE);
			}
		});
	}
	
	private static PrivilegedAction<String> osName() {
		if(Platform.isOSX() || Platform.isLinux())
			return () -> MessageFormat.format(OS_FORMAT, System.getProperty(OS_NAME_KEY), System.getProperty(OS_VERSION_KEY));
		else
			return () -> System.getProperty(OS_NAME_KEY);
	}
	
	/**
	 * Only UndoTransaction instances are counted, under their generic description; other
	 * transactions are ignored.
	 */
	private void log(final ITransaction transaction, final String type) {
		if(transaction instanceof UndoTransaction)
			log(((UndoTransaction) transaction).getGenericDescription(), type);
	}
	
	public void log(final String key, final String type) {
		if(key == null || type == null)
			return;
		logger.debug("Logging {} of type {}", key, type);
		Map<String, Integer> map = getProperties(type);
		// Missing keys start at 0, so logging key X under ACTION twice yields ACTION → {X: 2}.
		map.put(key, Optional.ofNullable(map.get(key)).orElse(0) + 1);
	}
	
	private Map<String, Integer> getProperties(final String type) {
		return properties.computeIfAbsent(type, k -> new HashMap<>());
	}
	
	public void writeToFile() {
		// No file is written unless at least one transaction was committed; a session with only
		// undo or redo events produces none.
		if(getProperties(ACTION_TYPE).isEmpty())
			return;
		// Statistics are taken at write time and replace any earlier STAT map, so the file shows
		// the model as it is now.
		logStatistics();
		// Opens DIRECTORY/sessionHash.usg in UTF-8; a failure to open it is an IOException, which
		// is logged, and no file is written.
		try(PrintWriter writer = new PrintWriter(
				MessageFormat.format("{0}/{1}.{2}", 
						UsageReporter.DIRECTORY.getAbsolutePath(), sessionHash, Constants.EXTENSION), 
				ENCODING)) {
			
			JSONObject propertiesBuilder = new JSONObject();
			// Copies the nested maps into nested JSON objects, one object per type.
			properties.entrySet().stream()
				.forEach(e -> {
					JSONObject typeMapBuilder = new JSONObject();
					e.getValue().entrySet().forEach(prop -> {
						typeMapBuilder.put(prop.getKey(), prop.getValue());
					});
					propertiesBuilder.put(e.getKey(), typeMapBuilder);
				});
			
			JSONObject mainObj = new JSONObject()
					.put(Constants.JSON_VERSION_KEY, JSON_VERSION)
					.put(Constants.USER_HASH, userHash)
					.put(Constants.SESSION_HASH, sessionHash)
					.put(Constants.DATE, date)
					.put(Constants.OS, os)
					.put(Constants.VERSION, version)
					.put(Constants.TRIAL, isTrial)
					.put(Constants.PROPERTIES, propertiesBuilder);
			mainObj.write(writer);
			logger.debug("Wrote usage statistics to {}/{}.{}", UsageReporter.DIRECTORY.getAbsolutePath(), sessionHash, Constants.EXTENSION);
		} catch(IOException ioe) {
			logger.warn("Could not write usage information to file: {}", ioe.getMessage());
		}
	}

	private void logStatistics() {
		QModelStatistics modelStats = doc.getModelStatistics();
		// Keys are the ModelStat labels, which are distinct, so toMap never meets a duplicate.
		Map<String, Integer> statsMap = Arrays.stream(Constants.ModelStat.values())
			.collect(Collectors.toMap(s -> s.getName(), s -> s.getCount(modelStats)));
		properties.put(STAT_TYPE, statsMap);
	}
}
