/*
 * Holds tenants in memory keyed by client key, loaded at startup from the Java-serialized map in
 * "instances.dat" in the working directory and written back whole at shutdown. Changes made in
 * between reach the file only when destroy runs.
 */
package com.atlassian.connect.springboot.tenant;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class FileTenantRegistry implements TenantRegistry, InitializingBean, DisposableBean {
  private final Logger log = LoggerFactory.getLogger(FileTenantRegistry.class);

  private Map<String, TenantContext> instances;

  @Override
  public void register(TenantContext addOnInstance) {
    // A second registration with the same client key replaces the first.
    instances.put(addOnInstance.getClientKey(), addOnInstance);
  }

  @Override
  public void unregister(TenantContext addOnInstance) {
    instances.remove(addOnInstance.getClientKey());
  }

  @Override
  public Optional<TenantContext> get(String clientKey) {
    return Optional.ofNullable(instances.get(clientKey));
  }

  @Override
  public void destroy() throws Exception {
    // Overwrites the file each time with the current map.
    FileOutputStream fileOut = new FileOutputStream("instances.dat");
    ObjectOutputStream out = new ObjectOutputStream(fileOut);
    out.writeObject(instances);
    out.close();
    log.info("Writing {} instances to file {}", instances.keySet().size(), "instances.dat");
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    try (FileInputStream fileIn = new FileInputStream("instances.dat");
         ObjectInputStream in = new ObjectInputStream(fileIn)) {
      instances = (Map<String, TenantContext>) in.readObject();
    } catch (Exception e) {
      log.warn("Error reading TenantContext file, creating empty set");
      log.debug("Reading TenantContext file caused by.", e);
      instances = new ConcurrentHashMap<>();
    }
    log.info("Read {} TenantContext from file", instances.keySet().size());
  }
}
