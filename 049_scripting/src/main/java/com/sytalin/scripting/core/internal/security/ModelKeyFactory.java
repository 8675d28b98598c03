/*
 * Supplies symmetric keys and initialization vectors built from one 64-byte random vector kept in
 * the model. The constructor reads that vector from a model property, or creates it with
 * SecureRandom and stores it as Base64, so later factories for the same model get the same bytes.
 * The security context passed in then cuts the key and the IV from the vector.
 */
package com.sytalin.scripting.core.internal.security;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.security.ISecretKeyFactory;
import com.dornelix.general.core.iapi.security.ISecurityContext;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Factory which derives encryption keys from a (per doc) randomly created byte array.
 */
public class ModelKeyFactory implements ISecretKeyFactory {
    private static final XAnonymousProperty<String> cVectorProperty = XAnonymousProperty.cFactory.get("sytalin.scripting.modelVector",
            String.class,
            true,
            false);

    byte[] bytes;

    public ModelKeyFactory(QModel model) {
        String value = model.get(cVectorProperty);
        // A stored value that is not valid Base64 makes the decoder throw IllegalArgumentException
        // from this constructor.
        if (value != null) {
            // We have a value, so decode it
            bytes = Base64.getDecoder().decode(value);
        } else {
            // We have no value, so lets generate it
            bytes = new byte[64];
            SecureRandom random = new SecureRandom();
            random.nextBytes(bytes);
            model.set(cVectorProperty,
                    Base64.getEncoder()
                            .encodeToString(bytes));
        }

    }

    @Override
    public SecretKeySpec getSecretKey(ISecurityContext type, SecurityAlgorithm algorithm) {
        // Asks for 16 bytes, a 128-bit key, whatever algorithm is given; the context decides which
        // bytes of the vector are used.
        byte[] toUse = type.generateKey(bytes, 16);
        return new SecretKeySpec(toUse, algorithm.getName());
    }

    @Override
    public byte[] getInitializationVector(ISecurityContext type, int ivSize) {
        return type.generateInitialVector(bytes, ivSize);
    }
}
