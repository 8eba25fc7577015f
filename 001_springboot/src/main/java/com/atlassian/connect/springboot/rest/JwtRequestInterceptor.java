/*
 * Adds a JWT Authorization header to outgoing RestTemplate calls when the current thread holds a
 * tenant request context, and passes other calls through unchanged. The token is generated per
 * request by JwtTokenGenerator from that tenant's key and shared secret plus the request method
 * and URL.
 */
package com.atlassian.connect.springboot.rest;

import com.atlassian.connect.springboot.tenant.TenantContext;
import com.atlassian.connect.springboot.tenant.TenantRequestContextHolder;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;

/**
 * Intercepts outgoing REST requests for Atlassian REST clients.
 * Authenticates using JSON Web Token (JWT), so only works if the client has previously received an install callback.
 */
public class JwtRequestInterceptor implements ClientHttpRequestInterceptor {

    @Nonnull
    @Override
    public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] body, ClientHttpRequestExecution clientHttpRequestExecution) throws IOException {
        // Without a tenant context there is no secret to sign with, so the request is sent as is,
        // with no Authorization header.
        if (TenantRequestContextHolder.getContext().isPresent()) {
            final TenantContext tenantContext = TenantRequestContextHolder.getContext().get().getTenantContext();
            return intercept(httpRequest, body, clientHttpRequestExecution, tenantContext);
        } else {
            return clientHttpRequestExecution.execute(httpRequest, body);
        }
    }

    /**
     * A subclass can call or override this to sign for an explicitly chosen tenant.
     */
    @Nonnull
    protected ClientHttpResponse intercept(HttpRequest httpRequest, byte[] body, ClientHttpRequestExecution clientHttpRequestExecution, TenantContext tenantContext) throws IOException {
        final String token = JwtTokenGenerator.generateJwtToken(tenantContext, httpRequest.getMethod(), httpRequest.getURI().toURL());
        final HttpRequestWrapper requestWrapper = new HttpRequestWrapper(httpRequest);
        // The header value is the literal prefix JWT, a space, then the token.
        requestWrapper.getHeaders().add(HttpHeaders.AUTHORIZATION, "JWT " + token);
        return clientHttpRequestExecution.execute(requestWrapper, body);
    }

}
