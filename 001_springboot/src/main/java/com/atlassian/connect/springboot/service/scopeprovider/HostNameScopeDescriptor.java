/*
 * Supplies the local host name under the name "hostname", resolving it again on each getValue
 * call.
 */
package com.atlassian.connect.springboot.service.scopeprovider;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostNameScopeDescriptor implements DescriptorScope {
  Logger log = LoggerFactory.getLogger(HostNameScopeDescriptor.class);

  @Override
  public String getName() {
    return "hostname";
  }

  @Override
  public Object getValue() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // A resolution failure is logged and gives null instead of an exception.
      log.error("Error while resolving hostname", e);
      return null;
    }
  }
}
