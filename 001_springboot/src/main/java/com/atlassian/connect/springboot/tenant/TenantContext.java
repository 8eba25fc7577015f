/*
 * Holds the installation data in plain mutable fields with a getter and a setter each. Jackson
 * builds an instance through the empty constructor, fills it through the setters and skips payload
 * properties that have no field. Being Serializable, an instance can also go through Java
 * serialization.
 */
package com.atlassian.connect.springboot.tenant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * What the host tells about one installation of the add-on in its lifecycle callbacks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TenantContext implements Serializable {
  /**
   * Declared so the serialization identity stays fixed rather than being computed from the class
   * members, which would change whenever a member changes.
   */
  private static final long serialVersionUID = 1L;

  private String key;
  private String clientKey;
  private String publicKey;
  private String sharedSecret;
  private String serverVersion;
  private String pluginsVersion;
  private String baseUrl;
  private String productType;
  private String description;
  private String serviceEntitlementNumber;
  /**
   * Not a constructor parameter, so it stays null unless the setter or deserialization fills it.
   */
  private String eventType;

  /**
   * Jackson needs this to create an empty instance before it calls a setter for each property it
   * reads.
   */
  public TenantContext() {
  }

  /**
   * Fills every field except eventType, in declaration order; a caller that has the event type
   * must call setEventType afterwards.
   */
  public TenantContext(String key, String clientKey, String publicKey, String sharedSecret, String serverVersion,
                       String pluginsVersion, String baseUrl, String productType, String description,
                       String serviceEntitlementNumber) {
    this.key = key;
    this.clientKey = clientKey;
    this.publicKey = publicKey;
    this.sharedSecret = sharedSecret;
    this.serverVersion = serverVersion;
    this.pluginsVersion = pluginsVersion;
    this.baseUrl = baseUrl;
    this.productType = productType;
    this.description = description;
    this.serviceEntitlementNumber = serviceEntitlementNumber;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getClientKey() {
    return clientKey;
  }

  public void setClientKey(String clientKey) {
    this.clientKey = clientKey;
  }

  public String getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(String publicKey) {
    this.publicKey = publicKey;
  }

  public String getSharedSecret() {
    return sharedSecret;
  }

  public void setSharedSecret(String sharedSecret) {
    this.sharedSecret = sharedSecret;
  }

  public String getServerVersion() {
    return serverVersion;
  }

  public void setServerVersion(String serverVersion) {
    this.serverVersion = serverVersion;
  }

  public String getPluginsVersion() {
    return pluginsVersion;
  }

  public void setPluginsVersion(String pluginsVersion) {
    this.pluginsVersion = pluginsVersion;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getProductType() {
    return productType;
  }

  public void setProductType(String productType) {
    this.productType = productType;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getServiceEntitlementNumber() {
    return serviceEntitlementNumber;
  }

  public void setServiceEntitlementNumber(String serviceEntitlementNumber) {
    this.serviceEntitlementNumber = serviceEntitlementNumber;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }
}
