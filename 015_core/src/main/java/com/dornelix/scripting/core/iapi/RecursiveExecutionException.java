/*
 * Checked failure for recursive script execution; the RuntimeException constructor keeps only that
 * exception's message.
 */
package com.dornelix.scripting.core.iapi;

import com.dornelix.general.core.api.OperationFailedException;

public class RecursiveExecutionException extends OperationFailedException {

  public RecursiveExecutionException(String message) {
    super(message);
  }

  public RecursiveExecutionException(RuntimeException exception) {
    super(exception.getMessage());
  }

}
