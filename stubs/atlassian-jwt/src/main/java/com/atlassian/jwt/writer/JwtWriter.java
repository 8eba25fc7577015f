package com.atlassian.jwt.writer;

/**
 * Stand-in for the com.atlassian.jwt library: turns JSON claims into a signed compact token.
 */
public interface JwtWriter {
    String jsonToJwt(String json);
}
