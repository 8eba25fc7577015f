/*
 * A named value made available to the descriptor template.
 */
package com.atlassian.connect.springboot.service.scopeprovider;

public interface DescriptorScope {

  String getName();


  Object getValue();
}
