/*
 * Callback contract: handle receives a Throwable and answers with a boolean.
 */
package com.dornelix.document.ui.api;

public interface IExceptionHandler
{
    public boolean handle(Throwable t);
}
