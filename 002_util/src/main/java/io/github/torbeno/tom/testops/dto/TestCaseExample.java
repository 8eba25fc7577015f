/*
 * One example of a test case, mapping each parameter name to one value.
 */
package io.github.torbeno.tom.testops.dto;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestCaseExample {
    private Map<String, String> parameters;
}
