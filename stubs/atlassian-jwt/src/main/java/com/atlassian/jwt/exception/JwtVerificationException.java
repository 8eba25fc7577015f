package com.atlassian.jwt.exception;

/**
 * Stand-in for the com.atlassian.jwt library: a token that is read but not trusted.
 */
public class JwtVerificationException extends Exception {
    public JwtVerificationException(String message) {
        super(message);
    }
}
