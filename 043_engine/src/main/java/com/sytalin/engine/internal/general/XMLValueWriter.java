/*
 * Writes a value as element text in the form XMLValueReader reads back. Errors are written as "E"
 * plus their text, strings as "'" plus their text, numbers through the writer's number output, and
 * empty values as no text. As the Replacer it prefixes commas and backslashes in the text with a
 * backslash, so the reader doesn't take an embedded comma as the end of the value.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.internal.value.Value;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.util.Map;

public class XMLValueWriter extends XMLDataWriter implements XXMLWriter.Replacer {

    public boolean hasContent() {
        if (value != null)
            return true;
        else
            return false;
    }

    public Map<String, Object> getAttributes() {
        return null;
    }

    public String replace(char character) {
        if (character == ',')
            return "\\,";
        if (character == '\\')
            return "\\\\";
        else
            return null;
    }

    private void writeString(XXMLWriter writer, String s) {
        writer.writeEscapedString(s, this);
    }

    public void writeContent(XXMLWriter writer) {
        if (value.isError()) {
            writer.writeEscapedString("E");
            writeString(writer, value.getErrorValue());
        } else if (value.isString()) {
            writer.writeEscapedString("'");
            writeString(writer, value.getStringValue());
        } else if (value.isNumber())
            writer.write(value.getNumberValue());
    }

    /**
     * Must be called with a value before writeContent, which reads value without a null check.
     */
    public void reset(Object o) {
        value = (Value) o;
    }

    public Object getValue() {
        return value;
    }

    Value value;
}
