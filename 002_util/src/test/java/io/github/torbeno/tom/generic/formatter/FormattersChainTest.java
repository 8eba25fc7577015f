/*
 * Checks that each markdown table inside a text comes out with trimmed, single-spaced cells, and
 * that the text around it is unchanged.
 */
package io.github.torbeno.tom.generic.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormattersChainTest {

    @Test
    void rewritesMarkdownTablesInline() {
        FormattersChain formatter = new FormattersChain();

        assertEquals("Steps:\n| a | b |\n| --- | --- |\n| 1 | 2 |\nDone",
                formatter.format("Steps:\n| a |  b |\n|---|---|\n|  1 | 2|\nDone"));
        // A table with no dash row gets one placed first, before all of its rows.
        assertEquals("Rows:\n| --- | --- |\n| a | b |\n| 1 | 2 |\n",
                formatter.format("Rows:\n| a | b |\n| 1 | 2 |\n"));
        assertEquals("Asked:\n| --- |\n| why? |\n", formatter.format("Asked:\n|  why? |\n"));
    }
}
