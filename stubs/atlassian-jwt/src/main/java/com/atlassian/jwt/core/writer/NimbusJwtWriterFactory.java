package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.SigningAlgorithm;
import com.atlassian.jwt.writer.JwtWriter;
import com.atlassian.jwt.writer.JwtWriterFactory;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;

/**
 * Stand-in for the com.atlassian.jwt library: signs tokens with a shared secret through Nimbus.
 */
public class NimbusJwtWriterFactory implements JwtWriterFactory {
    @Override
    public JwtWriter macSigningWriter(SigningAlgorithm algorithm, String sharedSecret) {
        return json -> {
            JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.parse(algorithm.name())).type(JOSEObjectType.JWT).build();
            JWSObject token = new JWSObject(header, new Payload(json));
            try {
                token.sign(new MACSigner(sharedSecret));
            } catch (JOSEException e) {
                throw new IllegalArgumentException("Cannot sign the token", e);
            }
            return token.serialize();
        };
    }
}
