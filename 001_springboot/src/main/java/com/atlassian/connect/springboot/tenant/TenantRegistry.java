package com.atlassian.connect.springboot.tenant;

import java.util.Optional;

/**
 * Provides a way to read managed clients.
 */
public interface TenantRegistry {
  /**
   * Register a new client
   */
  void register(TenantContext tenantContext);

  /**
   * Unregister a client
   */
  void unregister(TenantContext tenantContext);

  /**
   * Get an instance identified by a client key
   */
  Optional<TenantContext> get(String clientKey);

}
