/*
 * Reads the user_key and jwt request parameters for Spring's pre-authentication flow. That flow
 * passes them as principal and credentials to the configured manager.
 */
package com.atlassian.connect.springboot.security.authentication;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

/**
 * Attempts to parse the user_key parameter as authentication principal and the jwt parameter as authentication credential
 */
public class JwtPreAuthenticatedProcessingFilter extends AbstractPreAuthenticatedProcessingFilter {
    private static final Logger log = LoggerFactory.getLogger(JwtPreAuthenticatedProcessingFilter.class);

    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        // When user_key is absent the base filter does not attempt authentication, so the jwt is
        // never checked.
        String userKey = request.getParameter("user_key");
        log.debug("Retrieved user key from request {}", userKey);
        return userKey;
    }

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        // Only the token's presence is logged, never its value.
        String jwt = request.getParameter("jwt");
        log.debug("Retrieved JWT from request (present: {})", jwt != null);
        return jwt;
    }
}
