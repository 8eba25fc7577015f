package io.github.torbeno.tom.generic.formatter;

import io.github.torbeno.tom.util.MdTableUtils;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;

/**
 * Applies its formatters to a text one after the other. The default chain rewrites each markdown
 * table into the inline form of MdTableUtils.tableToAllureInline.
 */
public class FormattersChain {
    private final List<UnaryOperator<String>> formatters = List.of(FormattersChain::formatTables);

    public String format(String text) {
        String result = text;
        for (UnaryOperator<String> formatter : formatters) {
            result = formatter.apply(result);
        }
        return result;
    }

    private static String formatTables(String text) {
        return MdTableUtils.TABLE_PATTERN.matcher(text).replaceAll(table -> Matcher.quoteReplacement(
                MdTableUtils.tableToAllureInline(MdTableUtils.tableInlineToTableDto(table.group()))));
    }
}
