/*
 * Builds a short-lived HS256 JWT for one outgoing request. The issuer is the tenant key, the
 * request claims come from a canonical form of the method, path and query, and the signature uses
 * the tenant's shared secret.
 */
package com.atlassian.connect.springboot.rest;

import com.atlassian.connect.springboot.tenant.TenantContext;
import com.atlassian.connect.springboot.util.URLUtil;
import com.atlassian.jwt.SigningAlgorithm;
import com.atlassian.jwt.core.writer.JsonSmartJwtJsonBuilder;
import com.atlassian.jwt.core.writer.JwtClaimsBuilder;
import com.atlassian.jwt.core.writer.NimbusJwtWriterFactory;
import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;
import com.atlassian.jwt.writer.JwtJsonBuilder;
import com.atlassian.jwt.writer.JwtWriterFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

public class JwtTokenGenerator {
    private static final Logger log = LoggerFactory.getLogger(JwtTokenGenerator.class);

    @Nonnull
    public static String generateJwtToken(TenantContext tenantContext, HttpMethod httpMethod, URL url) throws UnsupportedEncodingException {
        // Times are in whole seconds and the token lives three minutes, so a token issued at 1000
        // expires at 1180.
        final long issuedAt = System.currentTimeMillis() / 1000L;
        final long expiresAt = issuedAt + 3 * 60L;
        final JwtJsonBuilder jwtBuilder = new JsonSmartJwtJsonBuilder()

                .issuedAt(issuedAt)
                .expirationTime(expiresAt)
                .issuer(tenantContext.getKey());

        final String path = URLUtil.buildPath(url);

        // The query-hash claim is computed from this canonical request, so method, path and query
        // here must match what the receiving side rebuilds from the same request.
        CanonicalHttpUriRequest canonical = new CanonicalHttpUriRequest(
                httpMethod.toString(),
                path,
                "/",
                URLUtil.buildQueryValueMap(url)
        );

        try {
            // On failure only an error is logged, and the token is still signed and returned.
            JwtClaimsBuilder.appendHttpRequestClaims(jwtBuilder, canonical);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            log.error("Failed to append HTTP request claims", e);
        }

        JwtWriterFactory jwtWriterFactory = new NimbusJwtWriterFactory();
        return jwtWriterFactory.macSigningWriter(SigningAlgorithm.HS256, tenantContext.getSharedSecret())
                .jsonToJwt(jwtBuilder.build());
    }

}
