/*
 * Rebuilds a matrix's dataspace from a comma-separated text body, the format the dataspace XML
 * writer produces. begin reads the cell count and compression attribute, picks the dataspace class
 * and attaches it to the matrix taken from the current XML context, so it must run before any
 * append. append is a character state machine that fills the buffer and type for one cell. Each
 * unescaped comma, and finally end, hands that cell to completeCell, which stores it at the next
 * index and reports progress.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.internal.value.Value;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.iapi.xml.XMLException;

import java.util.Hashtable;

public class DataspaceXMLReader extends XMLDataReader
{
    StringBuffer buffer;
    boolean escape;
    int index, type, size, flags; boolean hasFlags;
    Cell cell;
    Matrix table;
    /**
     * -1 means the compressed attribute was absent or unrecognized; 0 and the other constant
     * mirror the two values the writer emits.
     */
    int compressed = -1;

    double lastUpdate = -1D;
    private final static double sUpdateThreshold = 0.05;

    private final static int sEmpty = -1, sString = 0, sNumber = 1, sError = 2;

    public DataspaceXMLReader()
    {
        cell = new Cell();
    }

    @Override
    public void begin(Hashtable<String, Object> attributes)
    {
        super.begin(attributes);

        size = Integer.parseInt((String) attributes.get("size"));
        if ("empty".equals(attributes.get("compressed")))
            compressed = 0;
        else if ("zero".equals(attributes.get("compressed")))
            compressed = -1073741823;

        // The enclosing matrix reader must have pushed the matrix under this tag before this
        // reader begins.
        table = (Matrix) XMLContext.getCurrentContext().peek(Matrix.cTableXMLContextTag);
        // uses the old dataspace classes if Matrix.cSuppressPaginatedDataspace is set
        if (Matrix.cSuppressPaginatedDataspace) {
            if (compressed == -1) table.dataspace = new Dataspace(size);
            else table.dataspace = new CompressedDataspace(size, compressed);
        } else {
            table.dataspace = new PaginatedCompressedDataspace(size);
        }
        buffer = new StringBuffer();
        escape = false; type = sEmpty; flags = 0; hasFlags = false;
        index = 0;
    }

    public XMLDataReader beginChildTag(final String name, final Hashtable<String, Object> attributes)
    {
        throw new XMLException(Messages.getString("DataspaceXMLReader5"));
    }

    public void endChildTag(final String name, final XMLDataReader child)
    {
        throw new XMLException(Messages.getString("DataspaceXMLReader5"));
    }

    private void completeCell()
    {
        cell.reset(table, index ++);
        if (type != sEmpty) {
            if (type == sString) {
                cell.setString(buffer.toString());
            } else if (type == sNumber) {
                cell.setNumber(Double.parseDouble(buffer.toString()));
            } else if (type == sError) {
                cell.setError(buffer.toString());
            }
        }
        // The writer shifts flags right by Value.cFlagsShift, so they are shifted back before
        // storing.
        if (hasFlags) cell.internalSetFlags(flags << Value.cFlagsShift);
        type = sEmpty; escape = false; hasFlags = false; flags = 0; buffer.setLength(0);

        // Progress is reported only when the fraction read has grown by more than 0.05 since the
        // last report.
        double update = (double) index / size;
        if (update > lastUpdate + sUpdateThreshold) {
            ThreadProgressManager.getCurrent().update(update);
            lastUpdate = update;
        }
    }

    public void append(char[] buf, int offset, int len)
    {
        // Example: the text 'a\,b,3.5|2 yields a string cell a,b, then a number cell 3.5 with
        // flags 2. The backslash makes the next comma literal, and after a bar each character
        // overwrites the flags with its digit value.
        for (int ct = 0; ct < len; ct ++) {
            char character = buf[offset + ct];
            if (!escape && character == ',') completeCell();
            else if (hasFlags) flags = character - 48;
            else if (type == sEmpty && character == 'L') { }
            else if (type == sEmpty && character == '\'') type = sString;
            else if (type == sEmpty && character == 'E') type = sError;
            else if (character == '\\' && !escape) escape = true;
            else if (character == '|' && !escape) { hasFlags = true; }
            else {
                if (type == sEmpty) type = sNumber;
                buffer.append(character);
                escape = false;
            }
        }
    }

    public void end()
    {
        completeCell();
        // The final cell is completed even though no comma follows it, and ending with fewer cells
        // than the dataspace length is an error.
        if (index < table.dataspace.getLength()) {
            throw new XMLException(Messages.getString("DataspaceXMLReader7"));
        }
    }

    public Object getValue()
    {
        if (table == null) return null;
        return table.dataspace;
    }
}
