/*
 * Turns the error details that Spring Boot gathers for a failed request into an ErrorMessage body,
 * served at the same path this controller reports as its error path. The response status and the
 * body's status always match, because both come from the single status attribute.
 */
package pep1.commons.rest.error;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.web.ErrorAttributes;
import org.springframework.boot.autoconfigure.web.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.ServletRequestAttributes;

import pep1.commons.domain.message.ErrorMessage;

/**
 * Answers every error that no advice handled with an ErrorMessage. Being an ErrorController, it
 * makes Boot's own one back off.
 */
@RestController
public class DefaultErrorController implements ErrorController {

    private static final String PATH = "/error";

    private final ErrorAttributes errorAttributes;

    public DefaultErrorController(final ErrorAttributes errorAttributes) {
        this.errorAttributes = errorAttributes;
    }

    @RequestMapping(PATH)
    public ResponseEntity<ErrorMessage> error(final HttpServletRequest request) {
        // Passing false leaves the stack trace out of the attributes; only status and message are
        // read from them.
        final Map<String, Object> attributes =
            errorAttributes.getErrorAttributes(new ServletRequestAttributes(request), false);
        // The status attribute is cast to Integer, and HttpStatus.valueOf throws for a code with
        // no enum constant.
        final HttpStatus status = HttpStatus.valueOf((Integer) attributes.get("status"));

        // The error code is the enum name in lower case, so 405 becomes method_not_allowed;
        // Locale.ROOT keeps that from depending on the default locale.
        return new ResponseEntity<>(
            new ErrorMessage(status, status.name().toLowerCase(Locale.ROOT), (String) attributes.get("message")),
            status
        );
    }

    /**
     * Must stay equal to the mapped path, or errors would be sent to a path this controller does
     * not serve.
     */
    @Override
    public String getErrorPath() {
        return PATH;
    }
}
