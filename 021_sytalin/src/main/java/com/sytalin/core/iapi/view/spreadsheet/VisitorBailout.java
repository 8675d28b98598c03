/*
 * Unchecked exception with no members of its own, so it can be thrown through methods that declare
 * no throws clause.
 */
package com.sytalin.core.iapi.view.spreadsheet;

public class VisitorBailout extends RuntimeException
{
}
