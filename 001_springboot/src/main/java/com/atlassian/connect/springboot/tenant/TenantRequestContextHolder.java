/*
 * Reads the tenant request context from the current Spring Security authentication. Only a
 * JwtAuthentication yields one, taken from its details; any other or absent authentication gives
 * an empty Optional.
 */
package com.atlassian.connect.springboot.tenant;

import com.atlassian.connect.springboot.security.authentication.JwtAuthentication;

import java.util.Optional;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class TenantRequestContextHolder {

  /**
   * Returns the tenant details from the current user's security context
   *
   * @return the tenant details
   */
  public static Optional<TenantRequestContext> getContext() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication instanceof JwtAuthentication) {
      // Optional.of throws if the details are null.
      return Optional.of((TenantRequestContext) authentication.getDetails());
    } else {
      return Optional.empty();
    }
  }
}
