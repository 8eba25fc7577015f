/*
 * Who owns a migrated test case: login name, email and display name.
 */
package io.github.torbeno.tom.generic.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestOwner {
    private String username;
    private String email;
    private String name;
}
