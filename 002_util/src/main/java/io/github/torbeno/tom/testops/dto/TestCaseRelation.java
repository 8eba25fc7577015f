/*
 * A typed relation that points at a target test case id.
 */
package io.github.torbeno.tom.testops.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestCaseRelation {
    private Long targetTestCaseId;
    private String type;
}
