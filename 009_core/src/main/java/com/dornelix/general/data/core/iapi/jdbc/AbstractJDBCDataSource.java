/*
 * Holds one lazily opened JDBC connection and hands it out. A new connection is opened when the
 * resolved URL differs from the stored one or a probe query fails. getConnection() takes the auth
 * context from the thread context and passes it to getConnection(IAuthInfoContext). That method
 * calls resolveUrl, checks the cached connection with isValid, and opens a replacement through
 * JDBCUtilities. setUrl and clear close and drop the cached connection, so the next call
 * reconnects. CancelThread polls a progress manager every half second while a statement runs, and
 * cancels the statement once the manager reports cancellation.
 */
package com.dornelix.general.data.core.iapi.jdbc;

import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

public class AbstractJDBCDataSource {
  /**
   * Stored URL. Subclasses may return a different one from resolveUrl, and any mismatch with this
   * value forces a reconnect.
   */
  protected String url;
  /**
   * Cached connection shared by every getConnection call on this instance; null until first opened
   * and again after clear.
   */
  protected Connection connex;

  public AbstractJDBCDataSource() {
    super();
  }

  public Connection getConnection() throws JDBCConnectionException {
    return getConnection(XThreadContext.cInstance.getContextObject(IAuthInfoContext.class));
  }

  /**
   * Probes the connection by running SELECT 1. Any Throwable, including one from a closed
   * connection, yields false. The statement is closed in finally whether the probe passed or not,
   * and close failures are ignored.
   */
  protected boolean isValid(Connection connex) {
    Statement statement = null;
    try {
      statement = connex.createStatement();
      statement.execute("SELECT 1");
    } catch (Throwable e) {
      return false;
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException e) {
          // ignore
        }
      }
    }
    return true;
  }

  public Connection getConnection(IAuthInfoContext context) throws JDBCConnectionException {
    String url = resolveUrl();
    // Reconnects when nothing is cached, when resolveUrl now gives another URL, or when the probe
    // fails. The null check comes first so isValid never receives null. While a connection is
    // cached, this.url is dereferenced, so it must not be null then.
    if (connex == null || !this.url.equals(url) || !isValid(connex)) {
      // The stale connection is closed before it is replaced. A close failure is ignored so the
      // new connect still happens.
      if (connex != null) {
        try {
          connex.close();
        } catch (SQLException e) {
          // ignore
        }
      }
      // If opening fails, JDBCUtilities throws and connex keeps the closed reference, which the
      // next call's probe rejects.
      connex = JDBCUtilities.getConnection(url, context);
    }
    return connex;
  }

  public String getUrl() {
    return url;
  }

  /**
   * The default returns the stored URL. getConnection compares this result with the url field to
   * detect a change.
   */
  public String resolveUrl() {
    return url;
  }

  /**
   * Closes any cached connection through clear, so the next getConnection opens one for the new
   * URL.
   */
  public void setUrl(String url) {
    this.url = url;
    clear();
  }

  /**
   * Unlike getConnection, a close failure here is rethrown wrapped in RuntimeException, and connex
   * then stays set.
   */
  protected void clear() {
    if (connex != null) {
      try {
        connex.close();
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
      connex = null;
    }
  }

  /**
   * True only for a non-null, non-empty URL.
   */
  public boolean hasConnectionInformation() {
    if (url != null && url.length() > 0) {
      return true;
    }
    return false;
  }

  public boolean isCancelable() {
    return true;
  }

  /**
   * Watchdog thread that its constructor starts. The owner must call done() once the statement
   * finishes, or the loop keeps polling.
   */
  protected class CancelThread extends Thread {
    Object waiter = new Object();
    IProgressManager manager;
    Statement statement;
    /**
     * Written by done() on the caller's thread and read by run(), hence volatile.
     */
    private volatile boolean done;

    protected CancelThread(IProgressManager manager, Statement statement) {
      this.manager = manager;
      // The manager is told that cancellation is possible before the thread starts; done() ends
      // that with endCanCancel.
      manager.startCanCancel();
      this.statement = statement;
      done = false;
      start();
    }

    @Override
    public void interrupt() {
      super.interrupt();
    }

    public synchronized void done() {
      manager.endCanCancel();
      done = true;
    }

    @Override
    public void run() {
      // Each pass sleeps 500 ms and then asks the manager; an interrupt only cuts the sleep short.
      // After done() the loop exits within about one sleep.
      while (!done) {
        try {
          sleep(500);
        } catch (InterruptedException e) {
        }
        try {
          manager.checkCanceled();
        } catch (IProgressManager.CanceledException e) {
          // On cancellation the loop stops after one cancel attempt. Only
          // SQLFeatureNotSupportedException is logged; other SQL failures are dropped.
          done = true;
          if (statement != null) {
            try {
              statement.cancel();
            } catch (SQLException e1) {
              if (e1 instanceof SQLFeatureNotSupportedException) {
                Logger logger = Logger.getLogger("com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource");
                logger.log(Level.cSevere, "Cancel feature not supported with the current connection: " + statement);
              }
            }
          }
        }
      }
    }
  }
}
