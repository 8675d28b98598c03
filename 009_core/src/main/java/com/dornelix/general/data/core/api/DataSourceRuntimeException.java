package com.dornelix.general.data.core.api;

/**
 * This class encapsulates a runtime exceptioon produced when doing 
 * read operations on a IDataSource. This is simply so that the callers
 * of ITwoDimensionalDataSource can know the exact sort of exception that
 * was generated so as to handle the exception, catching 
 * RuntimeException is simply too generic.
 * 
 ****************************************************************************/
public class DataSourceRuntimeException extends RuntimeException {
    
	/**
     * Create a DataSourceRuntimeException with the specified details and
     * cause.
     * 
     * @param msg
     *            Detailed message.
     * @param cause
     *            Root cause.
     */
    public DataSourceRuntimeException(final String msg, final Throwable cause) {
        // Keeps the underlying failure as the cause, so code that catches this specific type can
        // still reach the original read error.
        super(msg, cause);
    }

    /**
     * Create a DataSourceRuntimeException with the specified detailed message.
     * 
     * @param msg
     *            Detailed message.
     */
    public DataSourceRuntimeException(final String msg) {
        super(msg);
    }

    /**
     * Create a DataSourceRuntimeException from the specified cause.
     * 
     * @param cause
     *            Root cause.
     */
    public DataSourceRuntimeException(final Throwable cause) {
        // With only a cause, the message becomes the cause's toString(), or null when the cause is
        // null.
        super(cause);
    }
}
