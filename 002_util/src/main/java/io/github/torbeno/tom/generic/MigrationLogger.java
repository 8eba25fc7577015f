package io.github.torbeno.tom.generic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of a migration. Messages with arguments are formatted as by String.format.
 */
public class MigrationLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationLogger.class);

    public void debug(String message) {
        LOGGER.debug(message);
    }

    public void warn(String message) {
        LOGGER.warn(message);
    }

    public void warn(String format, Object... args) {
        LOGGER.warn(String.format(format, args));
    }

    public void error(String message, Exception e) {
        LOGGER.error(message, e);
    }
}
