/*
 * Describes a model entity on the publisher server: its id, version, ownership, lock and tag
 * state, and the base URL it came from. parse fills it from a server JSON object. The
 * AbstractXMLable overrides write only id, name, description, version, role, owner and baseUrl,
 * and leave the transient lock, save and tag fields out of the XML.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.net.URLUtilities;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityInfo extends AbstractXMLable {

    /**
     * Only id is required; a missing id raises JSONException to the caller. Every other key is
     * optional, and absent keys keep the field defaults: version 0, unlocked, not a template,
     * latest tagged and no save date.
     */
    static EntityInfo parse(JSONObject obj, String baseUrl) throws JSONException {
        EntityInfo e = new EntityInfo();

        e.setId(obj.getLong("id"));
        // optString with a null default keeps an absent name as null rather than an empty string.
        e.setName(obj.optString("name", null));
        if (obj.has("template")) {
            e.setIsTemplate(obj.getBoolean("template"));
        }
        if (obj.has("version")) {
            e.setVersion(obj.getInt("version"));
        }
        if (obj.has("locked")) {
            e.setLocked(obj.getBoolean("locked"));
        }
        e.setLockedByName(obj.optString("lockedBy", null));
        e.setRole(obj.optString("role", null));
        e.setLastSavedBy(obj.optString("lastSavedByUser", null));
        if (obj.has("lastModified")) {
            e.setLastSavedDate(obj.getLong("lastModified"));
        }
        e.setTagName(obj.optString("tagName", null));
        if (obj.has("latestIsTagged")){
            e.setLatestIsTagged(obj.getBoolean("latestIsTagged"));
        }

        String owner = obj.optString("owner", null);
        e.setOwner(owner);
        e.setBaseUrl(baseUrl);

        return e;
    }

    private long id;
    private String name;
    private String description;
    private int version;
    private String role;
    private String owner;
    private String baseUrl;
    /**
     * These transient fields are not among the XML tags, so an instance restored from XML holds
     * their declared defaults.
     */
    private transient boolean locked;
    private transient String lockedByName;
    /**
     * -1 means no save time is known; getLastSavedDate turns any value of zero or below into null.
     */
    private transient long lastSavedDate = -1;
    private transient String lastSavedBy;
    private transient String tagName;
    /**
     * Defaults to true, so an entity whose JSON lacks latestIsTagged counts as tagged.
     */
    private transient boolean latestIsTagged = true;
    private transient boolean template = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Passes through URLUtilities.removeTrailingSlashes before storing. The XML setter assigns
        // baseUrl directly and skips this step.
        baseUrl = URLUtilities.removeTrailingSlashes(baseUrl);
        this.baseUrl = baseUrl;
    }

    @Deprecated
    public String getDescription() {
        return description;
    }

    @Deprecated
    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLockedByName() {
        return lockedByName;
    }

    public void setLockedByName(String lockedBy) {
        this.lockedByName = lockedBy;
    }

    public Date getLastSavedDate() {
        // Builds a new Date from the epoch milliseconds on each call, so callers cannot change the
        // stored value.
        return lastSavedDate > 0 ? new Date(lastSavedDate) : null;
    }

    public void setLastSavedDate(long lastSavedDate) {
        this.lastSavedDate = lastSavedDate;
    }

    public String getLastSavedBy() {
        return lastSavedBy;
    }

    public void setLastSavedBy(String lastSavedBy) {
        this.lastSavedBy = lastSavedBy;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        // Returns null when the JSON gave no name.
        return name;
    }

    public void setLatestIsTagged(boolean value) {
        latestIsTagged = value;
    }

    public boolean isLatestVersionTagged(){
        return latestIsTagged;
    }

    public void setIsTemplate(boolean isTemplate) {
        template = isTemplate;
    }

    public boolean isTemplate() {
        return template;
    }

    /**
     * Shared tag singletons. getXMLTagValue and setXMLTagValue match them by reference, so a tag
     * must be one of these instances to reach these fields.
     */
    private final static XMLTag cIdTag = XMLTagFactory.createLongTag("id");
    private final static XMLTag cNameTag = XMLTagFactory.createStringTag("name");
    private final static XMLTag cDescriptionTag = XMLTagFactory.createStringTag("description");
    private final static XMLTag cVersionTag = XMLTagFactory.createIntegerTag("version");
    private final static XMLTag cRoleTag = XMLTagFactory.createStringTag("role");
    private final static XMLTag cOwnerTag = XMLTagFactory.createStringTag("owner");
    private final static XMLTag cBaseUrlTag = XMLTagFactory.createStringTag("baseUrl");

    @Override
    public List<XMLTag> getXMLTags() {
        // Appends to the superclass tag list, so inherited tags come first and these seven follow.
        final List<XMLTag> tags = super.getXMLTags();
        tags.add(cIdTag);
        tags.add(cNameTag);
        tags.add(cDescriptionTag);
        tags.add(cVersionTag);
        tags.add(cRoleTag);
        tags.add(cOwnerTag);
        tags.add(cBaseUrlTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        if (tag == cIdTag)             { return id; }
        else if (tag == cNameTag)      { return name; }
        else if (tag == cDescriptionTag){ return description; }
        else if (tag == cVersionTag)   { return version; }
        else if (tag == cRoleTag)      { return role; }
        else if (tag == cOwnerTag)     { return owner; }
        else if (tag == cBaseUrlTag)   { return baseUrl; }
        else {
            return super.getXMLTagValue(tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        // id must arrive as a Long and version as an Integer, because the casts unbox them into
        // primitives. Unrecognised tags go to the superclass.
        if (tag == cIdTag)             { id = (Long)value; }
        else if (tag == cNameTag)      { name = (String)value; }
        else if (tag == cDescriptionTag){ description = (String)value; }
        else if (tag == cVersionTag)   { version = (Integer)value; }
        else if (tag == cRoleTag)      { role = (String)value; }
        else if (tag == cOwnerTag)     { owner = (String)value; }
        else if (tag == cBaseUrlTag)   { baseUrl = (String)value; }
        else {
            super.setXMLTagValue(tag, value);
        }
    }
}
