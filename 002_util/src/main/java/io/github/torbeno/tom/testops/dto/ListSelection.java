/*
 * A set of ids sent as one selection, so no id repeats.
 */
package io.github.torbeno.tom.testops.dto;

import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ListSelection {
    private Set<Long> ids;
}
