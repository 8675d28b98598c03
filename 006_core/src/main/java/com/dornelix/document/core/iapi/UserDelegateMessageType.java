package com.dornelix.document.core.iapi;

/**
 * Message types.
 * 
 * @see com.dornelix.document.core.iapi.IUserDelegate 
 */
public enum UserDelegateMessageType
{
	/** 
	 * Alert is an error.
	 */
	Error(0), 
	/** 
	 * Alert is information only. 
	 */
	Info  (1), 
	/** 
	 * Alert is a warning.
	 */
	Warning(2);
	
	/**
	 * Kept separately from ordinal(), so reordering the constants leaves getValue unchanged.
	 */
	private int value;

	/*
	 * Constructor.
	 */
	UserDelegateMessageType(int value)
	{
		this.value = value;
	}
	/**
	 * @return the enum value
	 */
	public int getValue() 
	{
		return value;
	}
}
