package io.github.torbeno.tom.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.Data;

/**
 * A table with an optional header row.
 */
@Data
public class InlineTableDto {
    private final List<Row> rows = new ArrayList<>();
    private Row header;

    public boolean hasHeader() {
        return header != null;
    }

    /**
     * The cells of the widest row, the header included.
     */
    public int getColumnsCount() {
        return Stream.concat(Stream.ofNullable(header), rows.stream()).mapToInt(row -> row.getCells().size()).max().orElse(0);
    }

    @Data
    public static class Row {
        private final List<String> cells = new ArrayList<>();
    }
}
