/*
 * Turns one WSDL HTTP-bound operation into a request: getInvocationUrl builds the address and
 * getInvocationContents builds the body, and the inherited invoke sends both. GET puts the part
 * values into the URL, either as a query string or by replacing parenthesized names in the
 * operation location. POST appends only the operation location and sends the values url-encoded in
 * the body. Verb and URL type are kept lowercased and interned so == can compare them with the
 * HTTPConstants literals.
 */
package com.dornelix.ws.internal;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An invocation that can send HTTP messages.
 */
public class HTTPInvocation extends AbstractHTTPInvocation implements HTTPConstants
{
    String httpLocation;
    String httpVerb;
    String httpOperationLocation;
    /**
     * Holds cHttpUrlTypeEncoded, cHttpUrlTypeReplacement, or null when the factory accepted a
     * form-encoded MIME input instead.
     */
    String httpUrlType;

    HTTPInvocation(HTTPInvocationFactory parent, Map<String, Object> map)
    {
        // Starts with the four HTTP fields and the part names null, then fills all of them from
        // the saved map.
        this(parent, null, null, null, null, null);
        setStateMap(map);
    }

    HTTPInvocation(HTTPInvocationFactory parent, String[] partNames,
                   String httpLocation,
                   String httpVerb,
                   String httpOperationLocation,
                   String httpUrlType)
    {
        super(parent, partNames);
        if (httpVerb != null)
        {
            this.httpVerb = httpVerb.toLowerCase().intern();
        }
        this.httpLocation = httpLocation;
        this.httpOperationLocation = httpOperationLocation;
        if (httpUrlType != null)
        {
            this.httpUrlType = httpUrlType.toLowerCase().intern();
        }
    }

    protected URL getInvocationUrl(Map<String, Object> map)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(httpLocation);

        if (httpVerb == cHttpVerbGet)
        {
            if (httpUrlType == cHttpUrlTypeEncoded)
            {
                buffer.append(httpOperationLocation);
                buffer.append("?");
                buffer.append(getUrlEncodedContents(map));
            }
            else
            {
                buffer.append(getSubstitutedOperationLocation(map));
            }
        }
        else
        {
            buffer.append(httpOperationLocation);
        }

        try
        {
            return new URL(buffer.toString());
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException(e);
        }

    }

    /**
     * Matches a parenthesized run of one or more characters other than a closing parenthesis, such
     * as (city).
     */
    Pattern p = Pattern.compile("\\([^\\)]+\\)");

    private String getSubstitutedOperationLocation(Map<String, Object> map)
    {
        try
        {
            StringBuffer buffer = new StringBuffer();

            Matcher m = p.matcher(httpOperationLocation);
            while (m.find())
            {
                String partName = m.group();
                // Drops the enclosing parentheses to get the part name. A part missing from the
                // map yields null, which getSimpleContents turns into an empty string.
                partName = partName.substring(1, partName.length() - 1);
                // With location /weather/(city) and city set to New York, the result is
                // /weather/New+York. URLEncoder output never holds a dollar sign or backslash, so
                // appendReplacement does not read it as a group reference.
                m.appendReplacement(buffer, URLEncoder.encode(getSimpleContents(map.get(partName)), "UTF-8"));
            }
            m.appendTail(buffer);
            return buffer.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Return url-encoded contents given part values.
     */
    private String getUrlEncodedContents(Map<String, Object> map)
    {
        try
        {
            StringBuffer buffer = new StringBuffer();
            // Emits parts in partNames order, not map order. A list value repeats its name, so
            // parts a=[1,2] and b="x y" give a=1&a=2&b=x+y.
            for (int ct = 0; ct < partNames.length; ct++)
            {
                if (ct > 0)
                {
                    buffer.append("&");
                }

                Object arg = map.get(partNames[ct]);
                String encodedPartName = URLEncoder.encode(partNames[ct], "UTF-8");

                if (arg instanceof List)
                {
                    // Multiple arguments
                    Iterator<?> iterator = ((List<?>)arg).iterator();
                    boolean first = true;
                    while (iterator.hasNext())
                    {
                        if (!first)
                        {
                            buffer.append("&");
                        }
                        first = false;
                        buffer.append(encodedPartName);
                        buffer.append("=");
                        buffer.append(URLEncoder.encode(getSimpleContents(iterator.next()), "UTF-8"));
                    }
                }
                else
                {
                    // Single argument
                    buffer.append(encodedPartName);
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(getSimpleContents(arg), "UTF-8"));
                }

            }
            return buffer.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    protected String getInvocationContents(Map<String, Object> map)
    {
        // POST sends the encoded parts as the request body. GET returns null, so invoke opens no
        // output stream.
        if (httpVerb == cHttpVerbPost)
        {
            return getUrlEncodedContents(map);
        }
        else
        {
            return null;
        }
    }

    public Map<String, Object> getStateMap()
    {
        Map<String, Object> rVal = super.getStateMap();
        rVal.put(sLocationKey, httpLocation);
        rVal.put(sVerbKey, httpVerb);
        rVal.put(sOperationLocationKey, httpOperationLocation);
        rVal.put(sUrlTypeKey, httpUrlType);
        return rVal;
    }

    public void setStateMap(Map<String, Object> map)
    {
        httpLocation = (String)map.get(sLocationKey);
        httpVerb = (String)map.get(sVerbKey);
        if (httpVerb != null)
        {
            // Strings from a restored map must be interned again, or the == checks in
            // getInvocationUrl and getInvocationContents would never match.
            httpVerb = httpVerb.toLowerCase().intern();
        }
        httpOperationLocation = (String)map.get(sOperationLocationKey);
        httpUrlType = (String)map.get(sUrlTypeKey);
        if (httpUrlType != null)
        {
            httpUrlType = httpUrlType.toLowerCase().intern();
        }
        super.setStateMap(map);
    }

    private static final String sLocationKey = "http-location";
    private static final String sVerbKey = "http-verb";
    private static final String sOperationLocationKey = "http-operation-location";
    private static final String sUrlTypeKey = "http-url-type";
}
