package com.atlassian.jwt.core;

import com.atlassian.jwt.Jwt;
import com.atlassian.jwt.exception.JwtParseException;
import com.nimbusds.jwt.JWTParser;

import java.text.ParseException;

/**
 * Stand-in for the com.atlassian.jwt library: reads the claims of a token without verifying it.
 */
public class SimpleJwtParser {
    public Jwt parse(String jwt) throws JwtParseException {
        try {
            return new Jwt(JWTParser.parse(jwt).getJWTClaimsSet());
        } catch (ParseException e) {
            throw new JwtParseException(e);
        }
    }
}
