package com.atlassian.jwt.httpclient;

import java.util.Map;

/**
 * Stand-in for the com.atlassian.jwt library: the parts of a request that its query hash covers.
 */
public class CanonicalHttpUriRequest {
    private final String method;
    private final String relativePath;
    private final Map<String, String[]> parameterMap;

    public CanonicalHttpUriRequest(String method, String requestPath, String contextPath, Map<String, String[]> parameterMap) {
        this.method = method;
        this.relativePath = requestPath.startsWith(contextPath) ? requestPath.substring(contextPath.length()) : requestPath;
        this.parameterMap = parameterMap;
    }

    public String getMethod() {
        return method;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public Map<String, String[]> getParameterMap() {
        return parameterMap;
    }
}
