/*
 * Converts pipe-delimited markdown tables between text and InlineTableDto. tableInlineToTableDto
 * splits the text into trimmed, non-blank lines. It treats the first line as a header only when
 * the second line contains "---", and parses the other "| "-prefixed lines with rowInlineToRow.
 * tableToAllureInline writes the DTO back out as header, a separator sized by the column count,
 * and rows, after a leading newline, which is the shape TABLE_PATTERN looks for.
 */
package io.github.torbeno.tom.util;

import io.github.torbeno.tom.generic.MigrationLogger;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MdTableUtils {
    /**
     * Messages are logged under the MigrationLogger class name, not under this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationLogger.class);
    /**
     * Matches a line break followed by one or more lines made of |-separated cells closed by a
     * pipe; because the line break is required, a table at the very start of the text is not
     * matched.
     */
    private static final String TABLE_REGEX = "(\\r?\\n)((\\|[^|\\r\\n]*)+\\|(?:\\r?\\n|\\r)?)+";
    public static final Pattern TABLE_PATTERN = Pattern.compile(TABLE_REGEX, Pattern.UNIX_LINES);
    private static final String TABLE_ROW_START = "| ";
    private static final String TABLE_ROW_DELIMITER = " | ";
    private static final String TABLE_ROW_END = " |\n";

    private MdTableUtils() {
    }

    public static InlineTableDto tableInlineToTableDto(String mdTable) {
        var rowsAsStrings = Arrays.stream(mdTable.split("\n"))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());

        // Blank or whitespace-only input yields null rather than an empty table.
        if (CollectionUtils.isEmpty(rowsAsStrings)) return null;

        InlineTableDto table = new InlineTableDto();
        InlineTableDto.Row maybeHeader = null;

        for (int rowNum = 0; rowNum < rowsAsStrings.size(); rowNum++) {
            String rowAsString = rowsAsStrings.get(rowNum);

            if (rowNum == 0) {
                // The first two characters, normally "| ", are cut without checking; the row is
                // held back until line two shows whether it is a header.
                maybeHeader = rowInlineToRow(rowAsString.substring(2));
            } else if (rowNum == 1 && rowAsString.contains("---")) {
                // Only a line at index 1 containing "---" promotes the held row to header; the
                // separator line itself is not stored.
                table.setHeader(maybeHeader);
            } else if (rowAsString.startsWith(TABLE_ROW_START)) {
                table.getRows().add(rowInlineToRow(rowAsString.substring(2)));
            } else {
                LOGGER.warn("Unexpected character in row: " + rowAsString);
            }
        }
        // Without a separator the first row becomes the first data row, e.g. "| a | b |\n| 1 | 2
        // |" gives no header and rows [a, b], [1, 2].
        if (!table.hasHeader()) table.getRows().add(0, maybeHeader);

        return table;
    }

    private static InlineTableDto.Row rowInlineToRow(String rowAsString) {
        InlineTableDto.Row row = new InlineTableDto.Row();
        // Outer pipes are stripped and the rest is split with limit -1 so empty cells survive: "a
        // |  | c |" becomes [a, "", c].
        List<String> cells = Arrays.stream(StringUtils
                        .strip(rowAsString, "|")
                        .split("\\|", -1))
                .map(String::trim).collect(Collectors.toList());

        for (String cell : cells) {
            row.getCells().add(cell);
        }

        return row;
    }

    public static String tableToAllureInline(InlineTableDto table) {
        StringBuilder result = new StringBuilder();
        // The leading newline makes the output match TABLE_PATTERN.
        result.append("\n");

        if (table.hasHeader()) {
            result.append(TABLE_ROW_START).append(String.join(TABLE_ROW_DELIMITER, table.getHeader().getCells())).append(TABLE_ROW_END);
        }

        // The separator is written even when there is no header; two columns give "| --- | --- |".
        for (int i = 0; i < table.getColumnsCount(); i++) {
            result.append("| --- ");
        }

        result.append("|").append("\n");

        for (InlineTableDto.Row row : table.getRows()) {
            result.append(TABLE_ROW_START).append(String.join(TABLE_ROW_DELIMITER, row.getCells())).append(TABLE_ROW_END);
        }

        return result.toString();
    }

}
