package com.dornelix.document.core.iapi.license;

import com.dornelix.document.core.internal.license.ActivationKey;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.net.ProxyInfo;
import com.dornelix.general.core.iapi.net.ProxyService;
import com.dornelix.general.core.iapi.net.XProxyPreferences;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/***
 * LicenseManager
 * 
 * Manage user application activation.
 * 
 * Each activation must be associated with an Application and have a valid
 * activation key for its serial number and installation-id. Activating an
 * application (activate()) only means that the application can run (canRun())
 * and not necessarily that the user is not using a trial version. The trial
 * state of a product can be found by calling isTrialVersion().
 * 
 * This class stores the registration information in the system preferences
 * (or, if those cannot be written, the user preferences) of the application.
 * 
 * A serial number consists of a 25-character root, optionally followed by 3
 * characters holding an evaluation period in days or 6 characters holding an
 * expiration date. An installation-id consists of a 20-character root followed
 * by either 'X' or a 6-character YYMMDD expiration date. In these suffixes the
 * digits 0 and 1 are written as X and Y.
 */
public class LicenseManager implements com.dornelix.document.core.iapi.license.XLicenseManager {
	private static final String sLoggerName = "com.dornelix.document.core.license.LicenseManager";

    /**
     * Read once when the class loads, through a privileged lookup. When the property is "true",
     * activateByWeb returns a fixed message and never contacts the server.
     */
    private static final boolean sDebugTestBrowserActivation = "true".equals(secureGetProperty("com.dornelix.document.core.license.LicenceManager.TestBrowserActivation"));
		
	protected ILicensor application;
	protected String serialNumber;
	protected String installationId;
	protected String activationKey;
	
	// all dates are stored in ms 
	protected long installDate;
	protected long activationDate;
	protected long expirationDate;
	protected boolean activated;
	protected boolean needsRestart = false;
	
	// contants	
	public final static long cMillisecondDay = 1000 * 60 * 60 * 24;
	/**
	 * Also serves as the "never stored" marker for installDate and activationDate, and as "no
	 * expiry" for expirationDate.
	 */
	protected static final int sNoExpirationDate = -1;
	
	
	/**
	 * Installation-id lengths: 20-character root, 21 with a trailing 'X', and 26 with a YYMMDD
	 * suffix.
	 */
	protected static final int sInstallationIdRootLength = 20;
	protected static final int sV2InstallationIdLength = 21;
	protected static final int sExtendedInstallationIdLength = sInstallationIdRootLength + 6;
	/**
	 * Serial-number lengths: 25-character root, 28 with a 3-character evaluation period, and 31
	 * with a 6-character expiration date.
	 */
	protected static final int sSerialNumberRootLength = 25;
	protected static final int sSerialNumberTrialLength = sSerialNumberRootLength + 3;
	protected static final int sV2ExtendedSerialNumberLength = sSerialNumberRootLength + 6;
	protected static final int cActivationKeyLength = 32;
	
	// The sku-id for the product, used in the serial number checksum
	public static final int cDefaultSkuId = 52;
	
	protected final String sSerialNumberPreference = "serial-number";
	protected final String sInstallationIdPreference = "installation-id";
	protected final String sActivationKeyPreference = "activation-key";
	protected final String sClockStartPreference = "install-date";
	protected final String sActivationDatePreference = "activation-date";
	protected final String sLastGeneratedSerialNumberPreference = "last-serial-number";
	protected final String sLastGeneratedInstallIdPreference = "last-install-id";

	/***
	 * -1 for regular customer releases; see routine setExpirationDate. 
	 * Set to actual date in millis to force expiration on that day (or after) even
	 * if running that older version of app which might have installationIds that
	 * indicate otherwise.
	 */
	public static long cTimeBombDate = sNoExpirationDate;
	
	/**
	 * Order matters here. readInstallPreferences may replace expirationDate, but only when it
	 * finds an installation id, so the time-bomb default must be set first.
	 */
	public LicenseManager(
		ILicensor application) {
		this.application = application;
		this.expirationDate = cTimeBombDate;
		
		// read what we were able to store before
		readInstallPreferences();

		boolean needsToStore = false;
		// This is a first run, or nothing was stored. A bare 20-character root is generated with
		// no 'X' or date suffix.
		if (installationId == null) {
			installationId = generateInstallationIdBase();
			needsToStore = true;
		}
		if (installDate == sNoExpirationDate) {
			installDate = System.currentTimeMillis();
			needsToStore = true;
		}
		// Recomputed after a possible new id. A key never matches a freshly generated installation
		// id, so a first run is never activated.
		activated =	
			isValidActivation(activationKey, serialNumber, installationId);
		if (needsToStore) // do this last in case of errors
			writeInstallPreferences();
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#reset()
	 */
	public void reset() {
		// Only re-reads the stored values. A missing installation id or install date is not
		// regenerated here.
		readInstallPreferences();
	}

	/**
	 * Copies every field, nulls included. expirationDate is left as it was when the installation
	 * id is null.
	 */
	protected void setLicenseInfo(LicenseInfo li) {
		this.activated = li.activated;
		this.activationDate = li.activationDate;
		this.installDate = li.installDate;
		this.activationKey = li.activationKey;
		this.installationId = li.installationId;
		this.serialNumber = li.serialNumber;
		// must be after li.installationId is in to take effect correctly
		if (this.installationId != null)
			setExpirationDate(li.installationId);
	}
	
	protected void setExpirationDate(String installationId) {
		// dont use expiration date of trial version if time bomb time exists
		if (cTimeBombDate > 0) {
			expirationDate = cTimeBombDate;
			return;
		}
		
		// Only a 26-character id carries a date. A 21-character id ending in 'X', or any other
		// length, has no expiry.
		if (installationId.length() == sExtendedInstallationIdLength) {
			// the last six characters hold YYMMDD with 0 and 1 written as X and Y
			String ymd = decode(installationId.substring(20));
			// The two-digit year is taken as 20YY. The month is made zero-based for Calendar.
			int year = 2000 + Integer.parseInt(ymd.substring(0, 2));
			int month = Integer.parseInt(ymd.substring(2, 4));
			int day = Integer.parseInt(ymd.substring(4));
			Calendar cal =
				Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			// HOUR 11 together with PM gives 23:59:59 GMT, so the expiry day itself is still
			// usable. Milliseconds keep whatever the current instant had.
			cal.set(Calendar.HOUR, 11);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.AM_PM, Calendar.PM);
			expirationDate = cal.getTimeInMillis();
		} else {
			expirationDate = sNoExpirationDate;
		}
	}
	/**
	 * The only digits that appear are 0 and 1, written as X and Y. filterLicenseString drops 0 and
	 * 1 as invalid, so without this mapping they would not survive filtering. Example: "10" is
	 * stored as "YX".
	 */
	private String decode(String original) {
		original = original.replace('X', '0');
		original = original.replace('Y', '1');
		return original;
	}
	private String encode(String original) {
		original = original.replace('0', 'X');
		original = original.replace('1', 'Y');
		return original;
	}
	
	/**
	 * Reads the license info from the system preferences, and unless that is
	 * a permanent activation, from the user preferences and the system
	 * properties, using the first one that is activated and not expired.
	 */
	protected void readInstallPreferences() {
		// Precedence: a permanent system activation wins outright. Otherwise the first unexpired
		// activation among user preferences and then system properties is used. Otherwise the user
		// info is used if only it has an id. The system info is the last resort.
		Preferences preferences = getApplicationPreferences();
		LicenseInfo fromProperties = readSystemProperties();
		LicenseInfo systemInfo = new LicenseInfo();
		LicenseInfo userInfo = new LicenseInfo();
		
		readPreferences(preferences, systemInfo);
		// we have a system level activation, lets trust it completely
		// if possible
		if (!systemInfo.isPermanentlyActive()) {
			// read the user preferences, non-existant is OK, we just
			// ignore it 
			preferences = getUserPreferences(true);
			if (preferences != null)
				readPreferences(preferences, userInfo);

			Logger.getLogger(sLoggerName).log(
				Level.cDebug,
				"Using user info "
					+ userInfo.serialNumber
					+ ": activated = "
					+ (userInfo.activated && !isExpired()));

			// Expired user info stays applied only until a later setLicenseInfo replaces it. Line
			// 237 always does so unless an earlier branch returns.
			if (userInfo.activated) {
				setLicenseInfo(userInfo);
				if (!isExpired())	// Don't use user info if it is expired
					return;
			}

			Logger.getLogger(sLoggerName).log(
				Level.cDebug,
				"Using properties info "
					+ fromProperties.serialNumber
					+ ": activated = "
					+ (fromProperties.activated && !isExpired()));
				
			if (fromProperties.activated) {
				setLicenseInfo(fromProperties);
				if (!isExpired()) // Similar to setting user info, don't set if expired
					return;
			}
	
			Logger.getLogger(sLoggerName).log(
				Level.cDebug,
				"Using system info "
					+ systemInfo.serialNumber
					+ ": activated = "
					+ (systemInfo.activated && !isExpired()));
	
			// Keeps the id the user-level activation was issued for when the system store never
			// held one.
			if (systemInfo.installationId == null && userInfo.installationId != null) {
				setLicenseInfo(userInfo);
				return;
			}
		}
		setLicenseInfo(systemInfo);
	}

	/**
	 * Returns false only when both the system and the user preferences fail to store.
	 */
	protected boolean writeInstallPreferences() {
		Preferences preferences = getApplicationPreferences();

		//Guard against the system preferences coming up read only. 
		try {
			putPreferences(preferences);
		}
		catch (Exception ex) {
			try {
				//try user preferences if this doesn't work.
				preferences = getUserPreferences(false);
				putPreferences(preferences);
			}
			catch (Exception ex2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Snapshot of one license source. The dates stay -1 when unknown. activated is computed here
	 * and is never read back from storage.
	 */
	protected class LicenseInfo {
		String serialNumber = null;
		String installationId = null;
		String activationKey = null;
		long installDate = sNoExpirationDate;
		long activationDate = sNoExpirationDate;
		boolean activated = false; // set by isValidActivation
		public LicenseInfo(
			String activationKey,
			String serialNumber,
			String installationId) {
			this.serialNumber = serialNumber;
			this.installationId = installationId;
			this.activationKey = activationKey;
			this.activated =
				LicenseManager.this.isValidActivation(
					activationKey,
					serialNumber,
					installationId);
			// Takes the outer install date, or now if that was never set.
			installDate = LicenseManager.this.installDate;
			if (installDate == sNoExpirationDate)
				installDate = System.currentTimeMillis();
			activationDate = System.currentTimeMillis();
		}
		public LicenseInfo() {
		}
		
		public boolean isPermanentlyActive() {
			// Only a bare 25-character serial counts as permanent; trial and extended serials have
			// suffixes. activated implies a non-null serial, so length() is reached safely.
			if (activated && this.serialNumber.length() == sSerialNumberRootLength)
				return true;
			return false;
		}
	}

	/**
	 * Reads "<application short name>.serial-number", ".installation-id" and ".activation-key".
	 * Both dates become the current time.
	 */
	protected LicenseInfo readSystemProperties() {
		final LicenseInfo info = new LicenseInfo();
		// now check the system properties "<app-short-name>.<preference-name>"
		final String root = getApplication().getApplicationShortName();
		// wrap all of this in doPrivileged
		PrivilegedAction<Void> privilegedAction = new PrivilegedAction<Void>() {
		        // Runs privileged, so the property reads use this class's permissions rather than
		        // the caller's.
		        public Void run() {
		    		info.serialNumber =
		    			System.getProperty(root + "." + sSerialNumberPreference, null);
		    		info.installationId =
		    			System.getProperty(root + "." + sInstallationIdPreference, null);
		    		info.installDate = System.currentTimeMillis();
		    		info.activationDate = System.currentTimeMillis();
		    		info.activationKey =
		    			System.getProperty(root + "." + sActivationKeyPreference, null);
		    		info.activated =
		    			LicenseManager.this.isValidActivation(
		    			   info.activationKey, info.serialNumber, info.installationId);
		        	return null;
		        }
		};
		AccessController.doPrivileged(privilegedAction);
		return info;
	}
	
	protected void readPreferences(
		Preferences preferences,
		LicenseInfo info) {
		// Missing keys give null strings and -1 dates. That makes activated false.
		info.serialNumber = preferences.get(sSerialNumberPreference, null);
		info.installationId =
			preferences.get(sInstallationIdPreference, null);
		info.installDate = preferences.getLong(sClockStartPreference, sNoExpirationDate);
		info.activationDate =
			preferences.getLong(sActivationDatePreference, sNoExpirationDate);
		info.activationKey = preferences.get(sActivationKeyPreference, null);
		info.activated = isValidActivation(
			info.activationKey, info.serialNumber, info.installationId);
	}

	/**
	 * Only non-null fields are written. Older stored values for null fields stay in place. A flush
	 * failure throws, which lets writeInstallPreferences fall back to the user store.
	 */
	protected void putPreferences(Preferences preferences)
		throws BackingStoreException {
		if (installationId != null) {
			preferences.put(sInstallationIdPreference, installationId);
			preferences.putLong(sClockStartPreference, installDate);
		}
		if (activationKey != null) {
			preferences.putLong(sActivationDatePreference, activationDate);
			preferences.put(sActivationKeyPreference, activationKey);
		}
		if (serialNumber != null) {
			preferences.put(sSerialNumberPreference, serialNumber);
		}
		preferences.flush();

	}

	protected Preferences getApplicationPreferences() {
		return getApplication().getSystemPreferences();
	}

	protected Preferences getUserPreferences(boolean nullIfNotExists) {
		return getApplication().getUserPreferences();
	}

	/**
	 * @return int
	 */
	protected int getSkuId() {
		return cDefaultSkuId;
	}

	//--------------------------------------------------------------------------------

	/**
	 *	Generates the first part of an installation-id.
	 * This method is distinct so it can be overridden.
	 */
	protected String generateInstallationIdBase() {
		// 20 characters drawn from the 32-character license alphabet. The generator is seeded from
		// the clock, so two ids generated in the same millisecond are identical.
		StringBuffer buf = new StringBuffer(sInstallationIdRootLength);
		Random random = new Random(System.currentTimeMillis());
		int length = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".length();
		for (int ct = 0; ct < sInstallationIdRootLength; ct++) {
			buf.append("23456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(
				random.nextInt(length)));
		}
		return buf.toString();
	}

	/**
	 *	Given a serial number, produces the full installation id: the
	 * installation id root followed by 'X' for a full version, or by an
	 * encoded expiration date for extended and evaluation serial numbers.
	 * The last generated id is remembered in the preferences and reused
	 * for the same serial number.
	 * Returns null if the serial number is null or empty.
	 */
	public String generateInstallationId(
		String serialNumber,
		boolean formatted) {
		if (serialNumber == null || serialNumber.length() == 0) {
			return null;
		}
		// Filtered to at most 31 characters, so the length checks below see only the 25, 28 or 31
		// forms.
		serialNumber = filterLicenseString(serialNumber, sV2ExtendedSerialNumberLength);
		
		String preferencesLastSerialNumber = getPreference(sLastGeneratedSerialNumberPreference);
		String installationId = null;
		// The same serial as last time returns the stored id. An evaluation id would otherwise get
		// a new, later end date on every call.
		if (!serialNumber.equals(preferencesLastSerialNumber)) {
			StringBuffer buf = new StringBuffer(this.installationId);
			// Remove the 'X' or term date that is on a basic install ID
			// because will append either an 'X' or 6 character term date
			buf.setLength(sInstallationIdRootLength);
	
			// if another then X term is needed
			if (serialNumber.length() > sSerialNumberRootLength) {
				if (serialNumber.length() == sV2ExtendedSerialNumberLength) {
					// The extended serial's 6-character suffix is already an encoded date, so it
					// is copied as is.
					buf.append(serialNumber.substring(sSerialNumberRootLength));
				} else
					if (serialNumber.length() == sSerialNumberTrialLength) {
					// an evaluation serial number
					// which means place an install id that terminates in duration of evaluation
					long evaluationLength = evaluationPeriod(serialNumber);
					// now terminate at current date + evaluation days
					{
						// Example: suffix "X3X" decodes to 30, and the id ends 30 days from now.
						// An unparsable suffix gives -1, which puts the date one day before now.
						long deltaMS = evaluationLength * cMillisecondDay;
						Calendar cal =
							new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						long installationIdExpireDate = cal.getTimeInMillis();
						installationIdExpireDate += deltaMS;
						cal.setTimeInMillis(installationIdExpireDate);
						DateFormat df =
							new SimpleDateFormat("yyMMdd");
						String dateString = df.format(cal.getTime());
						String ymd = encode(dateString);
						buf.append(ymd);
					}
				}
				// else its a 20 char install, not a 26 char one
			} else {
				// 'X' marks a full version. The resulting 21-character id has no expiry.
				buf.append('X');
			}
			installationId = buf.toString();
			setPreference(sLastGeneratedSerialNumberPreference, serialNumber);
			setPreference(sLastGeneratedInstallIdPreference, installationId);
		} else {	//The two codes were the same, so lets not continue
					//generating one, we already have our last one.
			installationId = getPreference(sLastGeneratedInstallIdPreference);
		}
		// Groups of 4: a 26-character id becomes six groups of 4 and a final group of 2.
		if (formatted)
			return getFormattedString(installationId, 4);

		return installationId;
	}

	/**
	 * @param preference
	 * @param serial
	 */
	private void setPreference(String preference, String serial) {
		//Using the system preferences store this value
		Preferences prefs = getApplicationPreferences();
		// Tries the system store first, then the user store. If both fail, the value is reported
		// through SoftException rather than thrown here.
		try {
			prefs.put(preference, serial);
			prefs.flush();
		}
		catch (Throwable exc) {
			//Try the user preferences instead
			prefs = getUserPreferences(false);
			//if that doesn't work then we don't know 
			try {
				prefs.put(preference, serial);
				prefs.flush();
			} catch (Throwable exc2) {
				SoftException.raise(sLoggerName, Level.cWarning, 
									"Failed to save any preferences!!!", exc2);
			}
		}
		

	}

	/**
	 * @param preference
	 */
	private String getPreference(String preference) {
		Preferences prefs = getApplicationPreferences();
		String value = null;
		// The user store is consulted when the system store lacks the key or the read throws.
		try {
			value = prefs.get(preference, null);
		}
		catch (Throwable exc) {
			//this is an odd failure
			value = null;
		}
		if (value == null) {
			//Try the user preferences
			prefs = getUserPreferences(true);
			try {
				if (prefs != null) {
					value = prefs.get(preference, null);
				}
			} catch (Throwable exc2) {
				SoftException.raise(sLoggerName, Level.cWarning, 
									"Failed to access preferences!!!", exc2);
			}
		}
		return value;
	}

	
	//-----------------------------------------------------
	// Instance Methods - state lookup

	/**
	 * Method getFormattedSerialNumber.
	 * @return String
	 */
	public String getFormattedSerialNumber() {
		String str = getSerialNumber();
		// Groups of 5: a valid 25-character serial becomes five dash-separated groups. The stored
		// string is formatted as it is, without filtering.
		if (!isValidSerialNumber(str))
			return null;
		return getFormattedString(str, 5);
	}

	/**
	 * Returns the application.
	 * @return ILicensor
	 */
	public ILicensor getApplication() {
		return application;
	}

	/**
	 * Returns the serialNumber.
	 * @return String
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Returns the installationId.
	 * @return String
	 */
	public String getInstallationId() {
		return installationId;
	}

	/**
	 * Returns the activationKey.
	 * @return String
	 */
	public String getActivationKey() {
		return activationKey;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#canRun()
	 */
	public boolean canRun() {
		if (isActivated() && !isExpired())
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#isExpired()
	 */
	public boolean isExpired() {
		if (expirationDate == sNoExpirationDate)
			return false;
		long now = System.currentTimeMillis();
		// Expired only strictly after the instant, so 23:59:59 on the last day still runs.
		if (now > expirationDate)
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#isActivated()
	 */
	public boolean isActivated() {
		return activated;
	}

	/**
	 * Returns the evaluation days from a 28-character serial. Returns -1 for null, any other
	 * length, or a suffix that does not parse.
	 */
	protected int evaluationPeriod(String serialNumber) {
		int result = -1;
		serialNumber = filterLicenseString(serialNumber, sSerialNumberTrialLength);
		if (serialNumber != null
			&& serialNumber.length() == sSerialNumberTrialLength) {
			String intString =
				decode(serialNumber.substring(sSerialNumberRootLength));
			try {
				result = Integer.parseInt(intString);
			} catch (NumberFormatException e) {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * @param activationKey
	 * @param serialNumber
	 * @param machineSerialNumber
	 * @return
	 */
	protected boolean isValidActivation(
		String activationKey,
		String serialNumber,
		String machineSerialNumber) {
		// check serialnumber type
		if (!isValidSerialNumber(serialNumber))
			return false;
		// check activation key given that
		if (!isValidActivationKey(activationKey, serialNumber, machineSerialNumber))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#isValidActivationKey(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean isValidActivationKey(
		String activationKey,
		String serialNumber,
		String machineSerialNumber) {
		// Lengths are capped before comparing. The key must still be exactly 32 characters after
		// filtering. The installation id may be the 20, 21 or 26-character form.
		activationKey = filterLicenseString(activationKey, cActivationKeyLength);
		serialNumber = filterLicenseString(serialNumber, sV2ExtendedSerialNumberLength);
		machineSerialNumber = filterLicenseString(machineSerialNumber, sExtendedInstallationIdLength);
		if (activationKey == null
			|| serialNumber == null
			|| machineSerialNumber == null)
			return false;
		if (activationKey.length() != cActivationKeyLength)
			return false;
		return activationKey.equals(
			ActivationKey.generate(serialNumber, machineSerialNumber));
	}

	/*
	returns the serial number status message, with the formatted serial number
	or a placeholder text if there is no valid serial number.
	*/
	public String serialStatus() {
		String formattedSerialNumber = getFormattedSerialNumber();
		if (formattedSerialNumber != null)
			return Printf.format(
				Messages.getString("LicenseManager16"), 
				new Object[] { formattedSerialNumber });
		return Printf.format(
			Messages.getString("LicenseManager16"),
			new Object[] {
				(Messages.getString("LicenseManager17")) });
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#isTrialVersion()
	 */
	public boolean isTrialVersion() {
		// Any expiration date counts, including a time-bomb date.
		if (isActivated() && expirationDate != sNoExpirationDate)
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#getInstallationDate()
	 */
	public Date getInstallationDate() {
		return new Date(installDate);
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#getActivationDate()
	 */
	public Date getActivationDate() {
		return new Date(activationDate);
	}

	/**
	 * @return the expiration date, or null if there is none
	 */
	public Date getExpirationDate() {
		if (expirationDate != sNoExpirationDate)
			return new Date(expirationDate);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#licenseStatus()
	 */
	public String licenseStatus() {
		// The time bomb takes precedence over the activation state in the message shown.
		if (cTimeBombDate > 0) {
			if (cTimeBombDate > System.currentTimeMillis()) {
				return Printf.format(
					Messages.getString("LicenseManager18"), 
					new Object[] {
						(DateFormat.getDateInstance().format(
							new Date(cTimeBombDate))) });
			} else {
				return Printf.format(
					Messages.getString("LicenseManager19"), 
					new Object[] {
						(DateFormat.getDateInstance().format(
							new Date(cTimeBombDate))) });
			}
		} else if (canRun()) {
			if (isTrialVersion()) {
				return Printf.format(
					Messages.getString("LicenseManager_TrialMsg"), 
					new Object[] {
						(DateFormat.getDateInstance().format(
							 new Date(expirationDate))) });
			} else {
				if (expirationDate != sNoExpirationDate) {
					return Printf.format(
						Messages.getString("LicenseManager20"), 
						new Object[] {
							(DateFormat.getDateInstance().format(
								new Date(expirationDate))) });
				} else {
					return Printf.format(
						Messages.getString("LicenseManager21"), 
						new Object[] { DateFormat.getDateInstance().format(new Date(activationDate))
						});
				}
			}
		} else {
			// Not runnable: a stored serial, even an invalid or expired one, selects the first
			// message.
			if (serialNumber != null)
				return (Messages.getString("LicenseManager22"));
			else
				return (Messages.getString("LicenseManager23"));
		}
	}

	//-----------------------------------------------------
	// Class Methods - serial number support
	//-----------------------------------------------------
	// Serial number validation implementation. The first 25 characters of a
	// serial number form a checksum together with the sku id: the weighted
	// sum of the character values must be a multiple of 32.


	final char[] validCharArr = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	static boolean isValidChar(char ch) {
		if ("23456789ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(ch) != -1)
			return true;
		return false;
	}
	boolean isOdd(int value) {
		if ((value % 2) == 1)
			return true;
		else
			return false;
	}

	/**
	 * @param serialNumber
	 * @return boolean
	 */
	public boolean isValidSerialNumber(String serialNumber) {
		return isValidSerialNumber(serialNumber, getSkuId());
	}

	/**
	 * @param serialNumber
	 * @param skuId
	 * @return boolean
	 */
	protected boolean isValidSerialNumber(String serialNumber, int skuId) {
		if (serialNumber == null)
			return false;
		serialNumber = filterLicenseString(serialNumber, sV2ExtendedSerialNumberLength);		
		// The first filter only checks the overall length, 25, 28 or 31. The second keeps the
		// 25-character root that the checksum covers.
		if (serialNumber.length() != sSerialNumberRootLength
				   && serialNumber.length() != sSerialNumberTrialLength  
				   && serialNumber.length() != sV2ExtendedSerialNumberLength)
				return false;
		
		serialNumber = filterLicenseString(serialNumber, sSerialNumberRootLength);
		if (serialNumber.length() != sSerialNumberRootLength)
			return false;

		boolean isValid = true;
		// Example with sku 52: the start is 884, which is 20 mod 32. Even positions add the
		// character's index in the alphabet; odd positions i add index times i. "E" (index 12)
		// followed by 24 '2's (index 0) totals 896, a multiple of 32, so it is valid.
		int total = skuId * 17;
		int i = 0;
		while (i < sSerialNumberRootLength) {
			char ch = serialNumber.charAt(i);
			int value = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(ch);
			if (isOdd(i))
				total += (value * i);
			else
				total += value;
			i++;
		}
		if (total % 32 == 0) {
			isValid = true;
		} else {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * @see LicenseManager#filterLicenseString(String, int)
	 */
	public static String filterLicenseString(String str) {
		return filterLicenseString(str, sV2ExtendedSerialNumberLength);
	}
	
	/**
	 * This method exists to support cleaning up stored EVALUATION and
	 * registration serial numbers and activation keys. It upper-cases the
	 * string, drops characters that are not used (such as 0, 1, I and O)
	 * and truncates the result to the given length.
	 * @param str may be null
	 * @return filtered the filtered string
	 */
	protected static String filterLicenseString(String str, int length) {
		// Null stays null. The result may be shorter than length. Example: "abcd-0123" gives
		// "ABCD23".
		StringBuffer buf = new StringBuffer(length);
		if (str == null)
			return null;
		str = str.toUpperCase();
		for (int ct = 0; ct < str.length() && buf.length() < length; ct++) {
			char c = str.charAt(ct);
			if (isValidChar(c)) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Splits the string into chunks of the given length separated by dashes.
	 */
	protected static String getFormattedString(String str, int matrixLen) {
		int strLength = str.length();
		StringBuffer buf = new StringBuffer(strLength);
		for (int ct = 0; ct < strLength; ct++) {
			buf.append(str.charAt(ct));
			// No dash after the last chunk. Example: "ABCDEFGH" with length 4 gives "ABCD-EFGH".
			if (ct < strLength - 1 && ((ct + 1) % matrixLen) == 0) {
				buf.append('-');
			}
		}
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.license.XLicenseManager#activate(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String activate(
		String serialNumber,
		String installationId,
		String activationKey) {
		// A null serial becomes null here, and the equals call below needs a non-null serial.
		serialNumber = filterLicenseString(serialNumber, sV2ExtendedSerialNumberLength);
		installationId = filterLicenseString(installationId, sExtendedInstallationIdLength);
		activationKey = filterLicenseString(activationKey, cActivationKeyLength);
		// Re-entering the current serial is refused with the same message as an invalid key.
		if (!serialNumber.equals(this.serialNumber)
			&& isValidActivation(activationKey, serialNumber, installationId)) {
			this.activated = true;
			this.activationDate = System.currentTimeMillis();
			this.activationKey = activationKey;
			this.serialNumber = serialNumber;
			this.installationId = installationId;	// must be set before setExpirationDate
			setExpirationDate(installationId);	
			// The in-memory activation stays in effect even when storing fails. Only the returned
			// message differs.
			if (!writeInstallPreferences())
				return Messages.getString("LicenseManager25");
			else
				return null;
		} else if (serialNumber.equals(this.serialNumber)) {
			return Messages.getString("LicenseManager30");
		} else {
			return Messages.getString("LicenseManager30");
		}
	}

	// posts the serial number and installation id to the server side script
	// and activates with the returned key.
	public String activateByWeb( String serialNumber, String installationId ) {
		try {
		serialNumber = filterLicenseString(serialNumber, sV2ExtendedSerialNumberLength);
		installationId = filterLicenseString(installationId, sExtendedInstallationIdLength);

        if ( sDebugTestBrowserActivation ) {
            return "Testing browser activation";
        }

		// last-serial is sent as an empty string when no serial is held yet.
		NameValuePair[] params = {
		    new NameValuePair("serial_number", serialNumber),
            new NameValuePair("installation_id", installationId),
            new NameValuePair("last-serial", (this.serialNumber != null) ? this.serialNumber : "" )
		};
		HttpClient httpClient = new HttpClient();
		ProxyInfo proxy = ProxyService.getProxy( XProxyPreferences.Protocol.HTTPS );
		if ( proxy.isUseProxy() )
			httpClient.getHostConfiguration().setProxy( proxy.getHost(), proxy.getPort() );
		// The activation server's address; the system property points it elsewhere, e.g. at a local stand-in.
		PostMethod postMethod = new PostMethod(secureGetProperty("com.dornelix.document.core.license.LicenseManager.ActivationURL", "https://www.licensing.example/s/key.php"));
        postMethod.setRequestBody(params);
        try {
			httpClient.executeMethod(postMethod);
		    if (postMethod.getStatusCode() >= 300)
		        throw new Exception("Server error: " + HttpStatus.getStatusText(postMethod.getStatusCode()));
		    
		    		    
		    String repres=postMethod.getResponseBodyAsString();
		    
		    // The server answers "ERR:" followed by a message, or "KEY:" followed by the key.
		    // Anything else is treated as an error.
		    if (repres.startsWith("ERR:"))
		        throw new Exception(repres.substring(4));
		    
		    else if (repres.startsWith("KEY:")) {
		        return activate(serialNumber, installationId, repres.substring(4).trim());
		    } else
		        throw new Exception(Messages.getString("LicenseManager38"));
		
		} finally {
			// Releases the connection whether the call succeeds or throws.
			postMethod.releaseConnection(); 
		}

		} catch( Throwable t ) {
			t.printStackTrace();
			return Printf.format(
				Messages.getString("LicenseManager_ErrorMsgFormat"), 
				new Object[] { t.getMessage() } );
		}
	}
	
	protected static String secureGetProperty( final String propertyName  ) {
		return secureGetProperty( propertyName, null );
	}
	
	protected static String secureGetProperty( final String propertyName, final String defaultProperty ) {		
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
		        public String run() {
		    		return System.getProperty( propertyName, defaultProperty  );
		        }
		});
	}
	
	
	/**
	 * Only holds the flag set through setNeedsRestart. Nothing in this class sets it.
	 */
	public boolean needsRestart() { return needsRestart; };
	public void setNeedsRestart( boolean needsRestart ) { this.needsRestart = needsRestart; };
}
