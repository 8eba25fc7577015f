/*
 * A test case to migrate: its id, name, link, a references string, owner and comment texts, plus
 * custom fields and parameters that map each name to several values.
 */
package io.github.torbeno.tom.generic.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TestCaseMigration {
    private String id;
    private String name;
    private String url;
    private String refs;
    private TestOwner owner;
    private Map<String, List<String>> customFields;
    private Map<String, List<String>> parameters;
    private List<String> comments;
}
