package com.atlassian.jwt;

/**
 * Stand-in for the com.atlassian.jwt library: the signing algorithms a writer takes.
 */
public enum SigningAlgorithm {
    HS256
}
