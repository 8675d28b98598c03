/*
 * Checked exception raised by term factories, carrying a message and, optionally, a cause.
 */
package com.sytalin.engine.api.formula.term;

public class TermException extends Exception {

  public TermException(String reason) {
    super(reason);
  }

  public TermException(String reason, Throwable cause) {
    super(reason, cause);
  }
}
