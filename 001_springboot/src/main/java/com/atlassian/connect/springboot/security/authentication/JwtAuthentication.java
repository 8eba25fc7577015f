/*
 * Holds the outcome of a verified JWT for Spring Security. The user key serves as principal and
 * name, the verified token as credentials, and the tenant request context as details, with a
 * single ROLE_JWT authority.
 */
package com.atlassian.connect.springboot.security.authentication;

import com.atlassian.connect.springboot.tenant.TenantRequestContext;
import com.atlassian.jwt.Jwt;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class JwtAuthentication implements Authentication {
    /**
     * The only authority each instance reports.
     */
    public static final String ROLE_JWT = "ROLE_JWT";
    private final String userKey;
    private final Jwt jwt;
    private final TenantRequestContext tenantRequestContext;

    public JwtAuthentication(String userKey, Jwt jwt, TenantRequestContext tenantRequestContext) {
        this.userKey = userKey;
        this.jwt = jwt;
        this.tenantRequestContext = tenantRequestContext;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.singleton(new SimpleGrantedAuthority(ROLE_JWT));
    }

    @Override
    public Object getCredentials() {
        return jwt;
    }

    @Override
    public Object getDetails() {
        return tenantRequestContext;
    }

    @Override
    public Object getPrincipal() {
        return userKey; // We trust the user key.
    }

    @Override
    public boolean isAuthenticated() {
        // Fixed at true, and setAuthenticated cannot clear it. The manager creates instances only
        // after the token has been verified.
        return true;
    }

    @Override
    public void setAuthenticated(boolean b) throws IllegalArgumentException {
        // Always authenticated
    }

    @Override
    public String getName() {
        return userKey;
    }
}
