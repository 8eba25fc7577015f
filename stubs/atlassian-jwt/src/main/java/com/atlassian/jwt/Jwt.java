package com.atlassian.jwt;

import com.nimbusds.jwt.JWTClaimsSet;

/**
 * Stand-in for the com.atlassian.jwt library: the claims of a parsed token.
 */
public class Jwt {
    private final JWTClaimsSet claims;

    public Jwt(JWTClaimsSet claims) {
        this.claims = claims;
    }

    public String getIssuer() {
        return claims.getIssuer();
    }

    public String getSubject() {
        return claims.getSubject();
    }
}
