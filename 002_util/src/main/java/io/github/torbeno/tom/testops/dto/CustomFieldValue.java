/*
 * A value name paired with the custom field it belongs to.
 */
package io.github.torbeno.tom.testops.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CustomFieldValue {
    private CustomField customField;
    private String name;
}
