package pep1.commons.domain.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;

/**
 * An ErrorMessage that also lists the rejected fields.
 */
public class ValidationErrorMessage extends ErrorMessage {

    /**
     * Entries stay in the order addError was called; the list is empty until one is added and is
     * handed out as is.
     */
    private final List<Map<String, Object>> errors = new ArrayList<>();

    public ValidationErrorMessage(final HttpStatus status, final String error, final String message) {
        super(status, error, message);
    }

    public void addError(final String field, final Object rejectedValue, final String message) {
        // A map keeps the keys in snake_case, like the field names.
        final Map<String, Object> entry = new LinkedHashMap<>();
        // Insertion order puts field, rejected_value and message in that order in the JSON.
        entry.put("field", field);
        entry.put("rejected_value", rejectedValue);
        entry.put("message", message);
        errors.add(entry);
    }

    public List<Map<String, Object>> getErrors() {
        return errors;
    }
}
