package pep1.commons.domain.message;

import org.springframework.http.HttpStatus;

/**
 * The JSON body of an error response; the status is its number, as in the response line.
 */
public class ErrorMessage {

    private final int status;
    private final String error;
    private final String message;

    public ErrorMessage(final HttpStatus status, final String error, final String message) {
        // Only the number is kept, so the JSON shows 400 rather than BAD_REQUEST; a null status
        // throws here.
        this.status = status.value();
        this.error = error;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
