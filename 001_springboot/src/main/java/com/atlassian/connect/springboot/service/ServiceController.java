/*
 * Publishes the Connect descriptor by rendering a Mustache template against named values gathered
 * once at startup from every DescriptorScopeProvider bean, and applies lifecycle events posted by
 * the host to the TenantRegistry. afterPropertiesSet compiles the template and builds the value
 * map, so both fields stay null and descriptor requests fail until it has run. A lifecycle event
 * for a client key already in the registry is applied only when its Authorization header holds a
 * token accepted by JwtAuthenticationManager whose issuer equals that key. An event for an unknown
 * key, such as a first install, is applied without that check.
 */
package com.atlassian.connect.springboot.service;

import com.atlassian.connect.springboot.security.authentication.JwtAuthenticationManager;
import com.atlassian.connect.springboot.service.scopeprovider.DescriptorScope;
import com.atlassian.connect.springboot.service.scopeprovider.DescriptorScopeProvider;
import com.atlassian.connect.springboot.tenant.TenantContext;
import com.atlassian.connect.springboot.tenant.TenantRegistry;
import com.atlassian.jwt.Jwt;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ServiceController implements InitializingBean {
  private final Logger log = LoggerFactory.getLogger(ServiceController.class);

  @Resource
  private TenantRegistry registry;

  @Resource
  private List<DescriptorScopeProvider> scopeProviders;

  @Resource
  private JwtAuthenticationManager jwtAuthenticationManager;

  private Mustache mustache;
  /**
   * Built once and immutable; Guava's ImmutableMap rejects null values and duplicate names, so a
   * provider returning either makes startup fail.
   */
  private Map<String, Object> scopes;

  @RequestMapping("/connect/atlassian-connect.json")
  public void descriptor(HttpServletResponse response) throws IOException {
    mustache.execute(response.getWriter(), scopes);
  }

  @RequestMapping(value = "/connect/lifecycle", method = RequestMethod.POST)
  public void manageLifeCycle(@RequestBody TenantContext addOnInstance,
                              @RequestHeader(value = "Authorization", required = false) String authorization,
                              HttpServletResponse response) {
    if (registry.get(addOnInstance.getClientKey()).isPresent() && !isSignedByTenant(addOnInstance.getClientKey(), authorization)) {
      // Events of a known tenant must carry a JWT that it signed with the shared secret held now.
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    // A null event type throws here, and an unknown one throws below, both before any status is
    // set and before the registry changes.
    if (addOnInstance.getEventType().equals("installed")) {
      log.info("Installing add-on for client: {}", addOnInstance.getClientKey());
      registry.register(addOnInstance);
    } else if (addOnInstance.getEventType().equals("uninstalled")) {
      log.info("Un-installing add-on for client: {}", addOnInstance.getClientKey());
      registry.unregister(addOnInstance);
    } else if (addOnInstance.getEventType().equals("enabled")) {
      log.info("Enabling add-on for client: {}", addOnInstance.getClientKey());
    } else if (addOnInstance.getEventType().equals("disabled")) {
      log.info("Disabling add-on for client: {}", addOnInstance.getClientKey());
    } else {
      throw new RuntimeException("Unsupported lifecycle event");
    }
    // Reached for all four supported events, including enabled and disabled, which only log.
    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
  }

  private boolean isSignedByTenant(String clientKey, String authorization) {
    // Removes one leading "JWT " prefix; a header without it is passed on unchanged, and a missing
    // header gives a null token.
    String jwt = authorization == null ? null : authorization.replaceFirst("^JWT ", "");
    try {
      Jwt verified = (Jwt) jwtAuthenticationManager.authenticate(new PreAuthenticatedAuthenticationToken(clientKey, jwt)).getCredentials();
      // Comparing the issuer with the body's client key refuses a token that verifies but was
      // issued by another tenant.
      return clientKey.equals(verified.getIssuer());
    } catch (AuthenticationException e) {
      return false;
    }
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    initMustache();
    buildScopes();
  }

  private void initMustache() {
    MustacheFactory mf = new DefaultMustacheFactory();
    mustache = mf.compile("atlassian-connect-descriptor.mustache");
  }

  private void buildScopes() {
    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    // Providers are visited in the order Spring injects the list, and each provider's entries
    // follow the iteration order of its returned set.
    for (DescriptorScopeProvider provider : scopeProviders) {
      for (DescriptorScope scope : provider.getDescriptors()) {
        builder.put(scope.getName(), scope.getValue());
        log.info("Scope {} available in descriptor context", scope.getName());
      }
    }
    this.scopes = builder.build();
  }
}
