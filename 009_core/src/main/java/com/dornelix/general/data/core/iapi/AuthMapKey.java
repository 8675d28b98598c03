package com.dornelix.general.data.core.iapi;

import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A key for authentication info, built from a user-supplied URL string.
 */
public class AuthMapKey extends AbstractXMLable implements Comparable<AuthMapKey>
{
    /** The key, usually a URL */
    private String key;
    
    private String userString;

    /**
     * Canonicalizes a full URL, stripping off any query (arguments)
     *
     * @param url The source URL
     *
     * @return the canonicalized URL
     */
    public static String canonicalizeUrl(String url)
    {
        // Lowercases the whole string, path included, so keys differing only in case are the same
        // key. A null url throws NullPointerException.
        String cUrl = url.toLowerCase();
        int qIndex = cUrl.indexOf('?');
        if (qIndex > 0)
        {
            cUrl = cUrl.substring(0, qIndex);
        }
        return cUrl;
    }

    /**
     * Searches a map for the entry that most closely matches (but less than or equal) to the provided lookup URL.
     * So, the main site URL might show up under {@code http://site.example}. If a user navigates to {@code http://site.example/subfolder},
     * you might want to apply the same page-level credentials, except in the cases where the user has saved credentials for the subfolder.
     * This method will find the longest matching key for the provided URL, and return the corresponding entry's value.
     *
     * @param map
     *     the map to search
     * @param keyMapper
     *     a Function to map between 'key' objects in the map and the strings to match for the key
     * @param lookupUrl
     *     The URL to look for
     * @param <V>
     *     The value type
     * @param <K>
     *     The key type
     */
    public static <K, V> Optional<V> findAuthInfoForUrl(Map<K, V> map, Function<Map.Entry<K, V>, String> keyMapper, String lookupUrl)
    {
        // The trailing "/" lets a key equal to the lookup URL, or that key plus "/", still match.
        // Mapped keys are compared as given, so they must already be lowercase. Every key that
        // passes the filter is a prefix of url, so reverse string order puts the longest first. An
        // empty map or no match gives Optional.empty().
        String url = lookupUrl.toLowerCase() + "/";
        return map.entrySet().stream()

                  .filter(e -> isPrefixAtBoundary(url, keyMapper.apply(e)))
                  .sorted(Comparator
                              .comparing(keyMapper)
                              .reversed())
                  .map(Map.Entry::getValue)
                  .findFirst();
    }

    /**
     * Tests whether a key is a prefix of the url that ends at a path, query or fragment boundary.
     */
    private static boolean isPrefixAtBoundary(String url, String k)
    {
        if (!url.startsWith(k))
        {
            return false;
        }
        if (k.isEmpty() || k.endsWith("/") || url.length() == k.length())
        {
            return true;
        }
        char next = url.charAt(k.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Default constructor
     */
    public AuthMapKey()
    {
    }

    /**
     * Create a new key from the URL string
     *
     * @param userString
     *     the URL
     */
    public AuthMapKey(String userString)
    {
        setUserString(userString);
    }

    /**
     * Get the key
     */
    public String getKey()
    {
        return this.key;
    }

    protected void setUserString(String userString)
    {
        this.userString = userString;
        // The key is always derived from userString. Equality, hashing and ordering use only the
        // key, while toString and XML use the raw userString.
        this.key = canonicalizeUrl(userString);
    }

    public String getUserString()
    {
        return userString;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.key);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AuthMapKey other = (AuthMapKey) obj;
        return Objects.equals(this.key, other.key);
    }

    @Override
    public int compareTo(AuthMapKey o)
    {
        // The key is null after the default constructor until a user string is set, and comparing
        // then throws NullPointerException.
        return this.key.compareTo(o.key);
    }

    @Override
    public String toString()
    {
        return this.userString;
    }

    private static final XMLTag cUserTag = XMLTagFactory.createStringTag("user-string");

    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cUserTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
    {
        // The tag is matched by identity against the shared constant.
        if (tag == cUserTag)
        {
            return this.userString;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
    {
        if (tag == cUserTag)
        {
            // Going through setUserString keeps the key in step with a value read from XML.
            setUserString((String) value);
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }



}
