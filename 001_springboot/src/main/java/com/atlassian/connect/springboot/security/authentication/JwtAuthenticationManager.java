package com.atlassian.connect.springboot.security.authentication;

import com.atlassian.connect.springboot.tenant.TenantContext;
import com.atlassian.connect.springboot.tenant.TenantRegistry;
import com.atlassian.connect.springboot.tenant.TenantRequestContext;
import com.atlassian.jwt.Jwt;
import com.atlassian.jwt.core.SimpleJwtParser;
import com.atlassian.jwt.core.reader.NimbusMacJwtReader;
import com.atlassian.jwt.exception.JwtParseException;
import com.atlassian.jwt.exception.JwtVerificationException;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Responsible for authenticating JWT authentication tokens. The user id is taken from the subject of the verified token
 */
public class JwtAuthenticationManager implements AuthenticationManager {
    private static final Logger log = LoggerFactory.getLogger(JwtAuthenticationManager.class);
    private final TenantRegistry clientRegistry;

    public JwtAuthenticationManager(TenantRegistry clientRegistry) {
        this.clientRegistry = clientRegistry;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        Jwt unvalidatedJwt;
        try {
            unvalidatedJwt = new SimpleJwtParser().parse(authentication.getCredentials().toString());
        } catch (JwtParseException e) {
            throw new BadCredentialsException("Invalid JWT", e);
        }
        final TenantContext tenantContext = (TenantContext) clientRegistry.get(unvalidatedJwt.getIssuer()).get(); // If tenant is unrecognised, blow as expected.
        String rawJwt = (String) authentication.getCredentials();
        NimbusMacJwtReader reader = new NimbusMacJwtReader(tenantContext.getSharedSecret());
        try {
            Jwt verifiedJwt = reader.readAndVerify(rawJwt, Collections.emptyMap());
            TenantRequestContext tenantRequestContext = TenantRequestContext.initialise(tenantContext, verifiedJwt);
            JwtAuthentication jwtAuthentication = new JwtAuthentication(verifiedJwt.getSubject(), verifiedJwt, tenantRequestContext);
            log.info("Authenticated with JWT as principal {} from issuer {}", jwtAuthentication.getPrincipal(), verifiedJwt.getIssuer());
            return jwtAuthentication;
        } catch (JwtParseException | JwtVerificationException e) {
            throw new BadCredentialsException("Invalid JWT", e);
        }

    }
}
