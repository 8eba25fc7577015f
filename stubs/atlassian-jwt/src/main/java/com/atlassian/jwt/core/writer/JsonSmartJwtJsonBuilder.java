package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.writer.JwtJsonBuilder;
import com.nimbusds.jwt.JWTClaimsSet;

import java.util.Date;

/**
 * Stand-in for the com.atlassian.jwt library: builds the JSON claims with Nimbus.
 */
public class JsonSmartJwtJsonBuilder implements JwtJsonBuilder {
    private final JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder();

    @Override
    public JwtJsonBuilder issuedAt(long secondsSinceEpoch) {
        claims.issueTime(new Date(secondsSinceEpoch * 1000L));
        return this;
    }

    @Override
    public JwtJsonBuilder expirationTime(long secondsSinceEpoch) {
        claims.expirationTime(new Date(secondsSinceEpoch * 1000L));
        return this;
    }

    @Override
    public JwtJsonBuilder issuer(String issuer) {
        claims.issuer(issuer);
        return this;
    }

    @Override
    public JwtJsonBuilder queryHash(String queryHash) {
        claims.claim("qsh", queryHash);
        return this;
    }

    @Override
    public String build() {
        return claims.build().toString();
    }
}
