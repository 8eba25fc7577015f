/*
 * A test case with its id, project id and name.
 */
package io.github.torbeno.tom.testops.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestCase {
    private Long id;
    private Long projectId;
    private String name;
}
