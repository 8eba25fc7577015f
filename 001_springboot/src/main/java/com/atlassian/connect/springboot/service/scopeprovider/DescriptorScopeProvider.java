/*
 * Supplies a set of named values for the descriptor template.
 */
package com.atlassian.connect.springboot.service.scopeprovider;

import java.util.Set;

public interface DescriptorScopeProvider {
  Set<DescriptorScope> getDescriptors();
}
