package com.atlassian.jwt.writer;

/**
 * Stand-in for the com.atlassian.jwt library: collects the claims of a token to be written.
 */
public interface JwtJsonBuilder {
    JwtJsonBuilder issuedAt(long secondsSinceEpoch);

    JwtJsonBuilder expirationTime(long secondsSinceEpoch);

    JwtJsonBuilder issuer(String issuer);

    JwtJsonBuilder queryHash(String queryHash);

    String build();
}
