package com.dornelix.ws.internal;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.ws.api.IInvocation;
import com.dornelix.ws.api.IInvocationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * An abstract invocation for the two http operations.
 */
public abstract class AbstractHTTPInvocation implements IInvocation
{
    /**
     * Returned by getFactory. Its registered name is what gets stored so the invocation can be
     * recreated.
     */
    IInvocationFactory parent;
    String[] partNames;

    /**
     * Constructs an invocation with the given factory and message part names.
     */
    protected AbstractHTTPInvocation(IInvocationFactory parent, String[] partNames)
    {
        super();
        this.parent = parent;
        this.partNames = partNames;
    }

    public IInvocationFactory getFactory()
    {
        return parent;
    }

    /**
     * Executes this invocation with the given parameters.
     */
    public InputStream invoke(Map<String, Object> models) throws IOException
    {
        // construct the URL:
        java.net.URL url = getInvocationUrl(models);

        String contents;
        contents = getInvocationContents(models);

        URLConnection conn = url.openConnection();
        // The hook runs before the fixed headers are set, so any User-Agent or Accept it sets is
        // overwritten.
        setConnectionProperties(conn);
        conn.setRequestProperty("User-Agent", "Example SOAP Invoker - www.soap-invoker.example");
        conn.setRequestProperty("Accept", "text/xml");

        // Enabling output makes an HTTP connection send a POST. With null or empty contents no
        // output is enabled, and the request stays a GET.
        if (contents != null && contents.length() > 0)
        {
            conn.setDoOutput(true);

            // The body is sent as UTF-8. Closing the writer flushes it before the response is
            // read.
            Writer out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            try
            {
                out.write(contents);
            }
            finally
            {
                out.close();
            }
        }

        return conn.getInputStream();
    }

    protected void setConnectionProperties(URLConnection conn)
    {
    }

    /**
     * Returns the URL to use for the invocation, given the parameters.
     */
    protected abstract URL getInvocationUrl(Map<String, Object> models);

    /**
     * Returns the contents to use for the invocation, given the parameters.
     */
    protected abstract String getInvocationContents(Map<String, Object> models);

    /**
     * Return a map of the state of this object.
     */
    public Map<String, Object> getStateMap()
    {
        Map<String, Object> rVal = new HashMap<String, Object>();
        // Names are joined with "|", e.g. {"a","b"} becomes "a|b". setStateMap splits on the same
        // separator.
        rVal.put(sPartNamesKey, StringUtilities.join(Arrays.asList(partNames), "|"));
        return rVal;
    }

    /**
     * Restores the state from the map.
     */
    public void setStateMap(Map<String, Object> map)
    {
        // Expects the "part-names" entry written by getStateMap.
        List<String> list = StringUtilities.parse((String)map.get(sPartNamesKey), "|");
        partNames = list.toArray(new String[list.size()]);
    }

    private static final String sPartNamesKey = "part-names";

    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static
    {
        // set the dateTime format to GMT, since the 'Z' on the end implies that we're in GMT.
        sDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns a string that's suitable to supply on a URL to represent
     * the given object. This includes things like datetimes and dates.
     */
    public String getSimpleContents(Object obj)
    {
        // Timestamp must be tested before Date, since Timestamp extends Date. Timestamps get full
        // GMT date and time; plain Dates get only yyyy-MM-dd.
        if (obj instanceof Timestamp)
        {
            synchronized (sDateTimeFormat)
            {
                return sDateTimeFormat.format((Timestamp)obj);
            }
        }
        else if (obj instanceof Date)
        {
            synchronized (sDateFormat)
            {
                return sDateFormat.format((Date)obj);
            }
        }
        else if (obj == null)
        {
            // Null becomes an empty string, so a missing part still produces "name=".
            return "";
        }
        else
        {
            return obj.toString();
        }
    }
}
