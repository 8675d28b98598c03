/*
 * Serializes a dataspace as the comma-separated cell text that the dataspace XML reader parses
 * back. reset binds the dataspace and fixes the cell count and whether calculated values are
 * written, and getAttributes and writeContent then rely on those fields. Errors are prefixed with
 * E, strings with a quote, and flags follow a bar. Commas, backslashes and bars inside text are
 * escaped through replace.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.internal.value.Value;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.clipboard.CopyContext;

import java.util.HashMap;
import java.util.Map;

public class DataspaceXMLWriter extends XMLDataWriter implements XXMLWriter.Replacer
{
    AbstractDataspace dataspace;
    boolean writeCalculatedValues = true;
    int size;

    double lastUpdate = -1D;
    private final static double sUpdateThreshold = 0.05;

    public Map<String, Object> getAttributes()
    {
        Map<String, Object> map = new HashMap<String, Object>(1);

        map.put("size", IntegerCache.get(size));

        if (dataspace instanceof CompressedDataspace) {
            CompressedDataspace compressed = (CompressedDataspace) dataspace;
            String type = null;
            // Only these two compressed values produce an attribute; any other value leaves it
            // out, and the reader then takes its default path.
            if (compressed.getCompressedValue() == -1073741823)
                type = "zero";
            else if (compressed.getCompressedValue() == 0)
                type = "empty";
            if (type != null) map.put("compressed", type);
        }

         return map;
    }

    public boolean hasContent()
    {
        if (size > 0) return true;
        return false;
    }

    public void reset(Object value)
    {
        dataspace = (AbstractDataspace) value;
        size = dataspace == null ? 0 : AbstractDataspace.cellCount(dataspace.getSize());
        // While a copy is in progress, calculated cells are written empty but keep their comma
        // slots, so cell positions stay aligned.
        writeCalculatedValues = CopyContext.isInCopy() == false;
    }

    public Object getValue()
    {
        return dataspace;
    }

    public String replace(char ch)
    {
        // Returns null for every other character.
        if (ch == ',') return "\\,";
        if (ch == '\\') return "\\\\";
        if (ch == '|') return "\\|";
        return null;
    }

    private void writeString(XXMLWriter writer, String str)
    {
        writer.writeEscapedString(str, this);
    }

    public void writeContent(XXMLWriter writer)
    {
        for (int ct = 0; ct < size; ct ++) {
            // The comma goes before every cell but the first, so n cells produce n-1 separators.
            if (ct > 0) writer.writeEscapedString(",");
            Cell cell = dataspace.getCell(ct);

            // calculated values are skipped while copying
            if (writeCalculatedValues == true || !dataspace.getTable().isCalculated(cell.getLocation())) {
                if (cell.isError()) { // E
                    writer.writeEscapedString("E");
                    writeString(writer, cell.getErrorValue());
                } else if (cell.isString()) { // '
                    writer.writeEscapedString("'");
                    writeString(writer, cell.getStringValue());
                } else if (cell.isNumber()) {
                    writer.write(cell.getNumberValue());
                }

                int flags = cell.getFlags();
                if (flags != 0) {
                    writer.writeEscapedString("|");
                    // Flags are shifted down by Value.cFlagsShift here and shifted back by the
                    // reader.
                    writer.write(flags >> Value.cFlagsShift);
                }
            }

            // The fraction is taken before the current cell counts as done, and an update is sent
            // only after it grows by more than 0.05.
            double update = (double) ct / size;
            if (update > lastUpdate + sUpdateThreshold) {
                ThreadProgressManager.getCurrent().update(update);
                lastUpdate = update;
            }
        }
    }
}
