/*
 * Names a field and maps numeric ids to the text values they stand for.
 */
package io.github.torbeno.tom.generic.dto;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CustomFieldsMapping {
    private String name;
    private Map<Integer, String> values;
}
