/*
 * Holds a publisher user's username, full name and email list, which parse builds from a server
 * JSON object. Parse failures are logged and reported as a null result rather than an exception.
 */
package com.sytalin.publisher.core.api;

import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class UserInfo {

    private static final Logger logger = StaticLoggerFactory.getLogger(UserInfo.class);

    /**
     * Returns null unless both fullName and a username could be read. Emails are optional, and a
     * missing "emails" key leaves the list empty.
     */
    public static UserInfo parse(JSONObject obj) {
        String username = null;
        String fullName = null;
        List<String> emails = new ArrayList<>();
        try {
            fullName = obj.getString("fullName");
            if (obj.has("emails")) {
                JSONArray emailsArr = obj.getJSONArray("emails");
                for (int eIdx = 0; eIdx < emailsArr.length(); eIdx++) {
                    emails.add(emailsArr.getString(eIdx));
                }
            }

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // derives a username: with emails ["a@b"] it becomes "a@b", and with no emails it
            // becomes the full name.
            if (obj.isNull("username")) {
                // No username given, store a plausible value instead
                username = emails.isEmpty() ? fullName : emails.get(0);
            } else {
                username = obj.getString("username");
            }
        }
        catch (JSONException jsone) {
            logger.warn("Error parsing user info.", jsone);
        }

        if (username != null && fullName != null) {
            return new UserInfo(username, fullName, emails);
        } else {
            return null;
        }
    }

    private final String username;
    private final String fullName;
    private final List<String> emails;

    public UserInfo(String username, String fullName, List<String> emails) {
        this.username = username;
        this.fullName = fullName;
        this.emails = emails;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the list given to the constructor, not a copy.
     */
    public List<String> getEmails() {
        return emails;
    }
}
