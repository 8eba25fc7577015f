/*
 * Supplies the descriptor values: a "hostname" entry and every property of the Spring
 * environment's map-backed property sources. Sources are walked in the environment's order and
 * only the first value seen for each name is kept, so earlier sources override later ones.
 */
package com.atlassian.connect.springboot.service.scopeprovider;

import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

public class DefaultDescriptorScopes implements DescriptorScopeProvider {

  @Resource
  private ConfigurableEnvironment env;

  @Override
  public Set<DescriptorScope> getDescriptors() {
    ImmutableSet.Builder<DescriptorScope> builder = ImmutableSet.builder();

    //hostname is needed
    builder.add(new HostNameScopeDescriptor());

    // then make all properties available as well, each with the value of its first (overriding) source
    Set<String> names = new HashSet<>();
    for (PropertySource<?> propertySource : env.getPropertySources()) {
      if (propertySource instanceof MapPropertySource) {
        Map<String, Object> source = ((MapPropertySource) propertySource).getSource();
        for (Map.Entry<String, Object> entry : source.entrySet()) {
          // For example, a name found in the first and third sources keeps only the first source's
          // value.
          if (names.add(entry.getKey())) {
            builder.add(new StaticDescriptorScope(entry.getKey(), entry.getValue()));
          }
        }
      }
    }
    return builder.build();
  }
}
