package com.atlassian.jwt.writer;

import com.atlassian.jwt.SigningAlgorithm;

/**
 * Stand-in for the com.atlassian.jwt library: makes token writers.
 */
public interface JwtWriterFactory {
    JwtWriter macSigningWriter(SigningAlgorithm algorithm, String sharedSecret);
}
