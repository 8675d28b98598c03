package com.sytalin.ui.api.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <code>IHasUIState</code> for UI that saves state
 * 
 */
public interface IHasUIState {
    /**
     * Reads user interface specific state data from the input stream.
     * 
     * @param s the stream from which to read.
     * @throws IOException if an I/O error occurs during reading.
     */
    public void readState(ObjectInputStream s)
    throws IOException;
    
    /**
     * Writes user interface specific state data to the output stream.
     * 
     * @param s the stream to which to write.
     * @throws IOException if an I/O error occurs during writing.
     */
    public void writeState(ObjectOutputStream s)
    throws IOException;
}
