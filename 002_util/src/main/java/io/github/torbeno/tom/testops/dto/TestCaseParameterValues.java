/*
 * A parameter name with the values it can take, used as input to example generation.
 */
package io.github.torbeno.tom.testops.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestCaseParameterValues {
    private String name;
    private List<String> values;
}
