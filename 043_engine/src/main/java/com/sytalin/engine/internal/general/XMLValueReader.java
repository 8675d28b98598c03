/*
 * Parses a value from an XML element's text in the form XMLValueWriter writes. A leading "'" marks
 * a string, a leading "E" an error, and any other first character a number, with a backslash
 * escaping the next character. Text may arrive over several append calls. Kind, escape state and
 * collected characters persist in type, escape and buffer until an unescaped comma or end()
 * completes the value, which getValue returns.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.XMLException;

import java.util.Hashtable;

public class XMLValueReader extends XMLDataReader {

    public XMLValueReader() {
        type = QValue.Type.Empty;
        escape = false;
        buffer = new StringBuffer();
    }

    /**
     * Values are plain text, so any nested element is rejected.
     */
    public XMLDataReader beginChildTag(String name, Hashtable<String, Object> attributes) {
        throw new XMLException("Child tags not allowed");
    }

    public void endChildTag(String name, XMLDataReader reader) {
        throw new XMLException("Child tags not allowed");
    }

    public void append(char buffer[], int ix, int len) {
        for (int ct = 0; ct < len; ct++) {
            char c = buffer[ix + ct];
            // An unescaped comma completes the current value at once; value keeps only the most
            // recently completed one.
            if (!escape && c == ',') {
                completeValue();
                continue;
            }
            // Only the first character can set the kind. After that, "'" and "E" are kept as text,
            // so "'Eat" is the string "Eat".
            if (type == QValue.Type.Empty && c == '\'')
                type = QValue.Type.String;
            else if (type == QValue.Type.Empty && c == 'E')
                type = QValue.Type.Error;
            else if (c == '\\' && !escape) {
                escape = true;
            } else {
                // A character after a backslash also lands here, so "\," adds a literal comma and
                // "\\" a literal backslash.
                if (type == QValue.Type.Empty)
                    type = QValue.Type.Number;
                this.buffer.append(c);
                escape = false;
            }
        }

    }

    /**
     * No characters at all give the empty value, and "12.5" gives that number.
     */
    protected void completeValue() {
        try {
            if (type == QValue.Type.Empty)
                value = ValueFactory.cEmptyValue;
            else if (type == QValue.Type.String)
                value = ValueFactory.instance().createStringValue(buffer.toString());
            else if (type == QValue.Type.Number)
                value = ValueFactory.instance().createNumberValue(Double.parseDouble(buffer.toString()));
            else if (type == QValue.Type.Error)
                value = ValueFactory.instance().createErrorValue(buffer.toString());
        }
        // An unparseable number becomes an error value
        catch (NumberFormatException e) {
            value = ValueFactory.instance().createErrorValue("#NUM");
            Logger.getLogger("com.sytalin.engine.internal.XMLValueReader").log(Level.cWarning, e.getMessage(), e);
        } finally {
            // Resetting even after a failure lets the value after a comma start with fresh state.
            type = QValue.Type.Empty;
            escape = false;
            // Have to reset the buffer too
            buffer.setLength(0);
        }
    }

    public void end() {
        completeValue();
    }

    /**
     * The copy gets its own buffer and fresh parsing state, so it never appends into the
     * original's buffer.
     */
    public XMLDataReader clone_2() {
        XMLValueReader r = (XMLValueReader) super.clone_2();
        r.buffer = new StringBuffer();
        r.type = QValue.Type.Empty;
        r.escape = false;
        return r;
    }

    public Object getValue() {
        return value;
    }

    Value value;

    QValue.Type type;

    boolean escape;

    StringBuffer buffer;

}
