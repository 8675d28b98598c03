package com.sytalin.scripting.core.api;

/**
 * Exception when the body format for an action is incorrect.
 *
 */
public class ScriptFormatException extends Exception
{
}
