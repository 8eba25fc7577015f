/*
 * Verifies a JWT taken from the request credentials in two passes. An unverified parse reads the
 * issuer, which selects the tenant from the registry and with it the shared secret. The raw token
 * is then read again with that secret and checked against a query hash rebuilt from the current
 * servlet request. On success it returns a JwtAuthentication whose principal is the token's
 * subject and whose details are a new tenant request context. Every failure becomes a
 * BadCredentialsException.
 */
package com.atlassian.connect.springboot.security.authentication;

import com.atlassian.connect.springboot.tenant.TenantContext;
import com.atlassian.connect.springboot.tenant.TenantRegistry;
import com.atlassian.connect.springboot.tenant.TenantRequestContext;
import com.atlassian.jwt.Jwt;
import com.atlassian.jwt.core.SimpleJwtParser;
import com.atlassian.jwt.core.reader.NimbusMacJwtReader;
import com.atlassian.jwt.core.writer.JwtClaimsBuilder;
import com.atlassian.jwt.exception.JwtParseException;
import com.atlassian.jwt.exception.JwtVerificationException;
import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Responsible for authenticating JWT authentication tokens. The user id is taken from the subject of the verified token
 */
public class JwtAuthenticationManager implements AuthenticationManager {
    private static final Logger log = LoggerFactory.getLogger(JwtAuthenticationManager.class);
    /**
     * Source of tenants by key, and a token's issuer must name a registered tenant.
     */
    private final TenantRegistry clientRegistry;

    public JwtAuthenticationManager(TenantRegistry clientRegistry) {
        this.clientRegistry = clientRegistry;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        if (authentication.getCredentials() == null) {
            throw new BadCredentialsException("No JWT");
        }
        Jwt unvalidatedJwt;
        try {
            // This parse only reads claims, and nothing from it is relied on except the issuer
            // used for lookup.
            unvalidatedJwt = new SimpleJwtParser().parse(authentication.getCredentials().toString());
        } catch (JwtParseException e) {
            throw new BadCredentialsException("Invalid JWT", e);
        }
        final TenantContext tenantContext = clientRegistry.get(unvalidatedJwt.getIssuer())
                .orElseThrow(() -> new BadCredentialsException("Unknown JWT issuer"));
        // The cast holds for tokens from the pre-authenticated filter, whose credentials are the
        // jwt request parameter string.
        String rawJwt = (String) authentication.getCredentials();
        NimbusMacJwtReader reader = new NimbusMacJwtReader(tenantContext.getSharedSecret());
        try {
            // The query hash (qsh) ties the token to the method, path and query of the request that carries it.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
            String queryHash = JwtClaimsBuilder.queryHash(new CanonicalHttpUriRequest(request.getMethod(), request.getRequestURI(),
                    request.getContextPath(), request.getParameterMap()));
            // Verification fails if the signature does not match the tenant's secret or the qsh
            // claim differs from the hash computed above.
            Jwt verifiedJwt = reader.readAndVerify(rawJwt, Collections.singletonMap("qsh", queryHash));
            TenantRequestContext tenantRequestContext = TenantRequestContext.initialise(tenantContext, verifiedJwt);
            JwtAuthentication jwtAuthentication = new JwtAuthentication(verifiedJwt.getSubject(), verifiedJwt, tenantRequestContext);
            log.info("Authenticated with JWT as principal {} from issuer {}", jwtAuthentication.getPrincipal(), verifiedJwt.getIssuer());
            return jwtAuthentication;
        } catch (JwtParseException | JwtVerificationException | NoSuchAlgorithmException e) {
            throw new BadCredentialsException("Invalid JWT", e);
        }

    }
}
