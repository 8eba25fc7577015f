package com.atlassian.jwt.core.reader;

import com.atlassian.jwt.Jwt;
import com.atlassian.jwt.exception.JwtParseException;
import com.atlassian.jwt.exception.JwtVerificationException;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the com.atlassian.jwt library: verifies an HS256 token with a shared secret.
 */
public class NimbusMacJwtReader {
    private final String sharedSecret;

    public NimbusMacJwtReader(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public Jwt readAndVerify(String jwt, Map<String, ?> requiredClaims) throws JwtParseException, JwtVerificationException {
        try {
            SignedJWT signed = SignedJWT.parse(jwt);
            if (!JWSAlgorithm.HS256.equals(signed.getHeader().getAlgorithm()) || !signed.verify(new MACVerifier(sharedSecret))) {
                throw new JwtVerificationException("Signature does not match");
            }
            JWTClaimsSet claims = signed.getJWTClaimsSet();
            Date expiry = claims.getExpirationTime();
            if (expiry == null || expiry.before(new Date())) {
                throw new JwtVerificationException("Token has expired");
            }
            // Each required claim must equal the token's claim of that name by equals, and a claim
            // the token lacks fails too; the library's reader takes a JwtClaimVerifier for each
            // claim name instead of a plain value.
            for (Map.Entry<String, ?> required : requiredClaims.entrySet()) {
                if (!required.getValue().equals(claims.getClaim(required.getKey()))) {
                    throw new JwtVerificationException("Claim " + required.getKey() + " does not match");
                }
            }
            return new Jwt(claims);
        } catch (ParseException e) {
            throw new JwtParseException(e);
        } catch (JOSEException e) {
            throw new JwtVerificationException(e.getMessage());
        }
    }
}
