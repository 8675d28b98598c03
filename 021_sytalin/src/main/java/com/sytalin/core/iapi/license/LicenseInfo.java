package com.sytalin.core.iapi.license;

import java.util.Date;

/**
 * What one activation request carries to the activation service and what its answer carries back:
 * the user's details, the activation id and expiration, the outcome and the server's message.
 */
public class LicenseInfo
{
	/** The request made to the activation service. */
	public enum Action
	{
		ACTIVATE, CHECK, ACTIVATE_WITH_KEY
	}

	private final String serialNumber;
	private final String installationId;
	private final String userEmail;
	private final String firstName;
	private final String lastName;
	private Action action;
	private String activationId;
	private Date expirationDate;
	private Boolean optIntoProductNotification;
	private boolean success;
	private boolean needsConfirmation;
	private ActivationStatus status;
	private String response;

	public LicenseInfo( final String serialNumber, final String installationId, final String userEmail, final String firstName, final String lastName )
	{
		this.serialNumber = serialNumber;
		this.installationId = installationId;
		this.userEmail = userEmail;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public String getInstallationId()
	{
		return installationId;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public Action getAction()
	{
		return action;
	}

	public void setAction( final Action action )
	{
		this.action = action;
	}

	public String getActivationId()
	{
		return activationId;
	}

	public void setActivationId( final String activationId )
	{
		this.activationId = activationId;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate( final Date expirationDate )
	{
		this.expirationDate = expirationDate;
	}

	/**
	 * Null when the user was not asked.
	 */
	public Boolean getOptIntoProductNotification()
	{
		return optIntoProductNotification;
	}

	public void setOptIntoProductNotification( final Boolean optIn )
	{
		this.optIntoProductNotification = optIn;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess( final boolean success )
	{
		this.success = success;
	}

	public boolean isNeedsConfirmation()
	{
		return needsConfirmation;
	}

	public void setNeedsConfirmation( final boolean needsConfirmation )
	{
		this.needsConfirmation = needsConfirmation;
	}

	public ActivationStatus getStatus()
	{
		return status;
	}

	public void setStatus( final ActivationStatus status )
	{
		this.status = status;
	}

	/**
	 * The message the service gave with its answer, or null.
	 */
	public String getResponse()
	{
		return response;
	}

	public void setResponse( final String response )
	{
		this.response = response;
	}
}
