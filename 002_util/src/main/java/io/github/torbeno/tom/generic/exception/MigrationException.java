/*
 * Unchecked exception for a failed migration step, carrying a message and a cause.
 */
package io.github.torbeno.tom.generic.exception;

public class MigrationException extends RuntimeException {
    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
