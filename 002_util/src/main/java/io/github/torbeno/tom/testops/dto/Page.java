/*
 * One page of results with its number and the page count; content starts empty, not null.
 */
package io.github.torbeno.tom.testops.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Page<T> {
    private List<T> content = new ArrayList<>();
    private int number;
    private int totalPages;
}
