/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package cn.m4399.analy.model.error;

/** The model exception. */
public class ModelException extends RuntimeException {
    public ModelException(String message) {
        super(message);
    }
}
