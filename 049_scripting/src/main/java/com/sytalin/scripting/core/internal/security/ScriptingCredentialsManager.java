/*
 * Stores username and password pairs in the model, keyed by URL, each encrypted with an AES-GCM
 * provider whose key and IV come from ModelKeyFactory. getInstance keeps one manager per model in
 * a model property. setCredentialEntries encrypts every pair to a Base64 string and replaces the
 * whole stored map, while getCredentialEntries and getCredentials read it back and decrypt,
 * getCredentials picking the entry for a URL through AuthMapKey. Entries that fail to decrypt or
 * split are logged and skipped rather than thrown.
 */
package com.sytalin.scripting.core.internal.security;

import com.sytalin.engine.api.QModel;
import com.sytalin.scripting.core.api.Credentials;
import com.sytalin.scripting.core.api.QScriptingCredentialsManager;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.security.AbstractSecurityContext;
import com.dornelix.general.core.iapi.security.ISecurityContext;
import com.dornelix.general.core.iapi.security.ISecurityProvider;
import com.dornelix.general.core.internal.security.AESGCMSecurityProvider;
import com.dornelix.general.data.core.iapi.AuthMapKey;

import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Scripting Credentials manager object allowing plugin access to store usernames, passwords etc.
 */
public class ScriptingCredentialsManager implements QScriptingCredentialsManager {

    /**
     * Joins username and password in the encrypted text; decrypt splits at the first newline, so a
     * username must not contain one for the pair to come back intact.
     */
    private static final String SEPARATOR = "\n";

    /**
     * All encrypted entries live in one HashMap value of the model, so every write replaces the
     * whole set.
     */
    private static final XAnonymousProperty<HashMap<String,String>> ENTRIES_PROPERTY =
            XAnonymousProperty.cFactory.get("sytalin.scripting.modelCredentialEntries",
                                            CollectionUtilities.getClassForHashMap(String.class, String.class),
                                            true,
                                            false);

    /**
     * Caches the manager for a model; read and written only under the class lock in getInstance.
     */
    private static final XAnonymousProperty<ScriptingCredentialsManager> MANAGER_PROPERTY =
            XAnonymousProperty.cFactory.get("sytalin.scripting.managerProperty", ScriptingCredentialsManager.class, false, false);

    /**
     * A new provider and key factory are built on each call, so each encryption or decryption uses
     * the vector the model holds at that moment.
     */
    private static ISecurityProvider getSecurityProvider(QModel modelContext) {
        return new AESGCMSecurityProvider(new ModelKeyFactory(modelContext));
    }

    /**
     * With the 64-byte model vector, the key is taken from offset 0 and the IV from offset 32, so
     * a 16-byte key and an IV of up to 32 bytes come from separate parts of the vector.
     */
    private static final ISecurityContext SECURITY_CONTEXT = new AbstractSecurityContext("Scripting") {

        @Override
        public byte[] generateKey(byte[] input, int length) {
            return copyOf(input, 0, length);
        }

        @Override
        public byte[] generateInitialVector(byte[] input, int length) {
            return copyOf(input, 32, length);
        }
    };

    private QModel modelRef;

    public static QScriptingCredentialsManager getInstance(QModel model) {
        // The class-wide lock makes lookup and creation one step, so two threads asking for the
        // same model cannot create two managers.
        synchronized(ScriptingCredentialsManager.class) {
            ScriptingCredentialsManager mgr = model.get(MANAGER_PROPERTY);
            if (mgr == null) {
                mgr = new ScriptingCredentialsManager(model);
                model.set(MANAGER_PROPERTY, mgr);
            }
            return mgr;
        }
    }

    private ScriptingCredentialsManager(QModel model) {
        this.modelRef = model;
    }

    /**
     * Empty when no credentials have ever been stored in this model.
     */
    private Optional<Map<String, String>> getEntryMap() {
        return Optional.ofNullable(modelRef.get(ENTRIES_PROPERTY));
    }

    @Override
    public Map<String, Credentials> getCredentialEntries() {
        HashMap<String, Credentials> map = new HashMap<>();
        // Entries for which decrypt returns null are dropped, so the result may hold fewer keys
        // than the stored map.
        getEntryMap().ifPresent(m -> {
            m.keySet().forEach(k -> {
                Credentials c = decrypt(m.get(k));
                if (c != null) {
                    map.put(k, c);
                }
            });
        });
        return map;
    }

    @Override
    public void setCredentialEntries(Map<String, Credentials> newEntries) {
        HashMap<String, String> map = new HashMap<>();
        // Any encryption failure throws before the property is set, so the stored entries stay
        // unchanged unless every pair encrypts.
        newEntries.entrySet().forEach(e -> {
            map.put(e.getKey(), encrypt(e.getValue()));
        });
        modelRef.set(ENTRIES_PROPERTY, map);
    }

    private Credentials decrypt(String encrypted) {
        // The Base64 decode runs outside the try, so a malformed stored string throws
        // IllegalArgumentException to the caller instead of being logged.
        byte[] bytes = Base64.getDecoder().decode(encrypted);
        ISecurityProvider provider = getSecurityProvider(modelRef);
        try {
            String decoded = provider.decode(bytes, SECURITY_CONTEXT);

            // Entries without the separator use the older "user:password" form
            String sep = (decoded.indexOf(SEPARATOR) < 0) ? ":" : SEPARATOR;

            // The limit of 2 keeps later separators inside the password: "ann\npa:ss" gives "ann"
            // and "pa:ss", and the older "ann:pa:ss" has no newline, splits at its first colon and
            // gives the same pair.
            String[] value = decoded.split(sep, 2);

            // Only reachable in the colon form, when the text holds no colon at all, such as
            // "annpass"; the catch below logs it.
            if (value.length != 2) {
                throw new IllegalArgumentException("Could not split the username/password combo");
            }

            String uname = value[0];
            String pass = value[1];

            return new Credentials(uname, pass.toCharArray());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Logging and returning null keeps one bad entry from breaking listing or lookup.
            StaticLoggerFactory.getLogger(getClass()).error("Failed to obtain credentials", e);
        }
        return null;
    }

    private String encrypt(Credentials entry) {
        String toEncrypt = entry.getUsername() + SEPARATOR + new String(entry.getPassword());
        ISecurityProvider provider = getSecurityProvider(modelRef);
        byte[] encrypted;
        try {
            encrypted = provider.encodeString(toEncrypt, SECURITY_CONTEXT);
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Credentials getCredentials(String url) {
        // Returns null when no map is stored, no key matches the URL, or the matching entry fails
        // to decrypt.
        return getEntryMap().flatMap(m -> getEncryptedCredentials(m, url)).map(this::decrypt).orElse(null);
    }

    private Optional<String> getEncryptedCredentials(Map<String, String> map, String url) {
        // The key extractor handed to AuthMapKey lower-cases each stored key; the URL is passed as
        // given.
        return AuthMapKey.findAuthInfoForUrl(map, e -> e.getKey().toLowerCase(), url);
    }

}
