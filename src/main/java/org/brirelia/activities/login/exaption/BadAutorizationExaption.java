package org.brirelia.activities.login.exaption;

/**
 * An unchecked exception, so methods can throw it without declaring it.
 */
public class BadAutorizationExaption extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadAutorizationExaption() {
        super();
    }

    /**
     * Constructs a new {@code BadAutorizationExaption} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public BadAutorizationExaption(String detailMessage) {
        super(detailMessage);
    }
}
