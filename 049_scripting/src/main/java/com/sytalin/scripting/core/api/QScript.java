package com.sytalin.scripting.core.api;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.scripting.core.api.XGroovyContext;

import java.util.List;

/**
 * Something which can be saved to a script library.
 *
 */
public interface QScript extends IHasName.SingleMutable, Cloneable
{
    String getScript();

    List<Error> getErrors(XGroovyContext context);

    void setScript(String script);

    QScript clone();

    /**
     * Renames arrive through propertyDidChange with IHasName.name; edits to the text arrive
     * through scriptValueChanged.
     */
    interface Listener extends IPropertyObject.Mutable.Listener
    {
        /**
         * Sent when the script value has changed. Method is called in response to changes in the script text.
         * @param sender the object sending the call.
         */
        void scriptValueChanged(QScript sender);
    }

    class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements Listener
    {
        @Override
        public void scriptValueChanged(QScript sender)
        {
        }
    }

    /**
     * One reported problem. A line of -1 means there is no position, and toString then gives only
     * the message; otherwise it gives, e.g., "bad @ 3:7".
     */
    class Error
    {
        public final int line;
        public final int offset;
        public final String message;

        public Error(String message, int line, int offset)
        {
            this.message = message;
            this.line = line;
            this.offset = offset;
        }

        @Override
        public String toString()
        {
            if (line == -1)
            {
                return message;
            }
            else
            {
                return message + " @ " + line + ":" + offset;
            }
        }
    }
}
