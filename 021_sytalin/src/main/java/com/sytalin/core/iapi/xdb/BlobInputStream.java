/*
 * Input stream over a JDBC Blob that takes ownership of the connection the blob was read from.
 * Every read, mark, reset and available call passes straight to the blob's binary stream, and
 * close releases both the stream and the connection.
 */
package com.sytalin.core.iapi.xdb;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

class BlobInputStream extends InputStream {
  Connection connection;
  InputStream blobStream;


  /**
   * Creates a new <code>BlobInputStream</code> instance.
   */
  public BlobInputStream(Connection connection, Blob blob) throws SQLException {
    this.connection = connection;
    blobStream = blob.getBinaryStream();
  }


  public int available() throws IOException {
    return blobStream.available();
  }


  /**
   * Closes the blob stream and the connection it was read from.
   */
  public void close() throws IOException {
    blobStream.close();
    // The blob stream is closed before the connection, and an SQLException from closing the
    // connection is wrapped in an IOException to fit the InputStream contract.
    try {
      connection.close();
    } catch (SQLException e) {
      throw new IOException(e);
    }
  }

  public synchronized void mark(int readlimit) {
    blobStream.mark(readlimit);
  }


  public synchronized void reset() throws IOException {
    blobStream.reset();
  }


  public boolean markSupported() {
    return blobStream.markSupported();
  }


  public int read() throws IOException {
    return blobStream.read();
  }


  public int read(byte[] b, int off, int len) throws IOException {
    return blobStream.read(b, off, len);
  }
}
