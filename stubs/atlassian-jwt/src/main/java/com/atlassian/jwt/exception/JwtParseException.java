package com.atlassian.jwt.exception;

/**
 * Stand-in for the com.atlassian.jwt library: a token that cannot be read.
 */
public class JwtParseException extends Exception {
    public JwtParseException(Exception cause) {
        super(cause);
    }
}
