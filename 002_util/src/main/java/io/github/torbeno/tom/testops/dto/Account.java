/*
 * Account data exchanged with the account endpoints, with chainable Lombok accessors.
 */
package io.github.torbeno.tom.testops.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Account {
    private String username;
    private String email;
    private String firstName;
    private String password;
}
