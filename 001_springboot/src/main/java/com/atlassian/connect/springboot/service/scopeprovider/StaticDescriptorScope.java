/*
 * A descriptor scope whose name and value are fixed at construction and returned unchanged by its
 * two getters.
 */
package com.atlassian.connect.springboot.service.scopeprovider;

public class StaticDescriptorScope implements DescriptorScope {
  private final String name;
  private final Object value;

  public StaticDescriptorScope(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Object getValue() {
    return value;
  }
}
