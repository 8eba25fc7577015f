package com.atlassian.connect.springboot.tenant;

import com.atlassian.jwt.Jwt;

/**
 * Holds all known service client information for the current request from a connect client (host or plugin).
 */
public class TenantRequestContext {

  private final Jwt           token;
  private final TenantContext tenantContext;

  public TenantRequestContext(TenantContext tenantContext, Jwt token) {
    this.tenantContext = tenantContext;
    this.token = token;
  }

  public static TenantRequestContext initialise(TenantContext tenantContext, Jwt token) {
    if (!tenantContext.getClientKey().equals(token.getIssuer())) {
      //the client key from the tenantcontext (i.e. "remote host") does not match the source of the jwt token
      throw new IllegalArgumentException("Token and TenantContext are not based on the same client");
    }
    return new TenantRequestContext(tenantContext, token);

  }

  public Jwt getToken() {
    return token;
  }

  public TenantContext getTenantContext() {
    return tenantContext;
  }
}
