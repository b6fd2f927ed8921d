/*
 * Turns exceptions thrown by controllers into 400 Bad Request responses with an ErrorMessage body.
 * Invalid arguments and malformed JSON share the code "invalid_input" and carry the exception's
 * localized message. Bean validation failures become a ValidationErrorMessage with the code
 * "validation_failed", a localized summary and one entry per field error. Wrapped read errors are
 * unwrapped, so a JSON parse root cause takes the same path as a direct parse failure.
 */
package pep1.commons.rest.error;

import com.fasterxml.jackson.core.JsonParseException;
import com.google.common.base.CaseFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.NestedRuntimeException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

import pep1.commons.domain.message.ErrorMessage;
import pep1.commons.domain.message.ValidationErrorMessage;

@ControllerAdvice
public class RestHandlerExceptionAdvice {

    private static final Logger log = LoggerFactory.getLogger(RestHandlerExceptionAdvice.class);

    private final MessageSource messageSource;

    @Autowired
    public RestHandlerExceptionAdvice(final MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * Logs the stack trace as well, while the validation and JSON handlers log only the message
     * text.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<ErrorMessage> illegalArgument(final IllegalArgumentException e) {
        log.error("Illegal argument: " + e.getLocalizedMessage(), e);

        return new ResponseEntity<>(
            new ErrorMessage(HttpStatus.BAD_REQUEST, "invalid_input", e.getLocalizedMessage()),
            HttpStatus.BAD_REQUEST
        );
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ValidationErrorMessage> validationFailed(final MethodArgumentNotValidException e) {
        log.error("Validation failed: " + e.getLocalizedMessage());

        // The summary text is looked up under the key "validation.failed" for the locale of the
        // current request.
        final ValidationErrorMessage message = new ValidationErrorMessage(
            HttpStatus.BAD_REQUEST, "validation_failed", messageSource.getMessage(
                "validation.failed",
                null,
                LocaleContextHolder.getLocale()
        ));

        // Only field errors are copied, not object-level errors. Each entry carries the converted
        // field name (for example "firstName" becomes "first_name"), the rejected value and the
        // default message.
        e.getBindingResult().getFieldErrors().forEach(fieldError ->
            message.addError(
                // Field names are reported in snake_case
                CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, fieldError.getField()), fieldError.getRejectedValue(), fieldError.getDefaultMessage()
            )
        );

        return new ResponseEntity<>(message, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(JsonParseException.class)
    public ResponseEntity<ErrorMessage> jsonError(final JsonParseException e) {
        log.error("Parse Exception: " + e.getLocalizedMessage());

        return new ResponseEntity<>(
            new ErrorMessage(HttpStatus.BAD_REQUEST, "invalid_input", e.getLocalizedMessage()),
            HttpStatus.BAD_REQUEST
        );
    }

    /**
     * Both exception types extend NestedRuntimeException, so one parameter type covers them and
     * gives access to getRootCause.
     */
    @ExceptionHandler({HttpMessageNotReadableException.class, InvalidDataAccessApiUsageException.class})
    public ResponseEntity<ErrorMessage> notReadableError(final NestedRuntimeException e) {
        log.error("Parse Exception: ", e);

        // A JsonParseException root cause is delegated to jsonError, so the body carries the
        // parser's message instead of the wrapper's. Any other cause, or none at all, falls
        // through to the wrapper's own message.
        if (e.getRootCause() instanceof JsonParseException) {
            return jsonError((JsonParseException) e.getRootCause());
        }

        return new ResponseEntity<>(
            new ErrorMessage(HttpStatus.BAD_REQUEST, "invalid_input", e.getLocalizedMessage()),
            HttpStatus.BAD_REQUEST
        );
    }
}
