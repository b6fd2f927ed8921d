/*
 * Checks, over HTTP against the example app on a random port, that errors come back as JSON with a
 * status, a snake_case error code and a message, and that CORS headers appear. Most tests go
 * through TestRestTemplate and check responses with assertError. Two reach beans in the context
 * directly, calling the advice's handler and the mvcValidator without a request.
 */
package pep1.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import javax.validation.constraints.NotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ErrorController;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Validator;

import pep1.commons.rest.error.DefaultErrorController;
import pep1.commons.rest.error.RestHandlerExceptionAdvice;

/** Boots the example in a real server, so the filter and the error controller run too. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class PeopleApplicationTests {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ApplicationContext context;

    @Test
    public void startsWithTheLibrarysErrorController() {
        // getBean by type fails when more than one ErrorController bean exists, so this also
        // proves Boot registered no second one.
        assertThat(context.getBean(ErrorController.class)).isInstanceOf(DefaultErrorController.class);
    }

    @Test
    public void corsHeadersOnEveryResponseAndPreflightAnswered() {
        // A null entity sends OPTIONS with no body; the filter answers it without calling the rest
        // of the chain.
        final ResponseEntity<String> preflight = rest.exchange("/people", HttpMethod.OPTIONS, null, String.class);
        assertThat(preflight.getStatusCodeValue()).isEqualTo(200);
        // The filter only sets the status, so nothing is written to the body.
        assertThat(preflight.getBody()).isNull();

        // Even a failing GET carries the headers, because the filter sets them before passing the
        // request on.
        assertThat(rest.getForEntity("/people/1000", String.class).getHeaders().toSingleValueMap())
            .containsEntry("Access-Control-Allow-Origin", "*")
            .containsEntry("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS")
            .containsEntry("Access-Control-Allow-Headers", "Content-Type, Authorization")
            .containsEntry("Access-Control-Max-Age", "3600");
    }

    @Test
    public void illegalArgumentGivesInvalidInput() {
        // Id 1000 is past the end of the list, so get throws IllegalArgumentException.
        assertThat(assertError(rest.getForEntity("/people/1000", Map.class), 400, "invalid_input"))
            .isEqualTo("No person with id 1000");
    }

    @Test
    public void validationFailureListsEachFieldInSnakeCase() {
        // A blank firstName breaks @NotBlank while age 5 passes @Min(0), so exactly one field
        // error is expected.
        final ResponseEntity<Map> response = post("{\"firstName\":\"\",\"age\":5}");

        assertThat(assertError(response, 400, "validation_failed")).isEqualTo("Validation failed");
        // The field is reported as first_name, not firstName, and the empty rejected value prints
        // as nothing after its equals sign.
        assertThat(response.getBody().get("errors").toString())
            .isEqualTo("[{field=first_name, rejected_value=, message=may not be empty}]");
    }

    @Test
    public void unreadableInputGivesInvalidInput() {
        // Malformed JSON and a string where an int is expected both count as unreadable input;
        // only prefixes are checked because the parser's text goes on past them.
        assertThat(assertError(post("{bad"), 400, "invalid_input")).startsWith("Unexpected character ('b'");
        assertThat(assertError(post("{\"firstName\":\"Ada\",\"age\":\"old\"}"), 400, "invalid_input"))
            .startsWith("JSON parse error").contains("\"old\"");

        // The handler is called directly; extracting reads the status from the ResponseEntity and
        // the other values from the ErrorMessage body by property path.
        assertThat(context.getBean(RestHandlerExceptionAdvice.class)
            .notReadableError(new InvalidDataAccessApiUsageException("bad query")))
            .extracting("statusCodeValue", "body.status", "body.error", "body.message")
            .containsExactly(400, 400, "invalid_input", "bad query");
    }

    @Test
    public void otherErrorsGiveJsonFromTheErrorController() {
        // Unmatched paths end up at the error controller, whose code is the lowercased status
        // name.
        assertError(rest.getForEntity("/nowhere", Map.class), 404, "not_found");
        // No handler accepts DELETE on /people, so the message names the rejected method.
        assertThat(assertError(rest.exchange("/people", HttpMethod.DELETE, null, Map.class), 405, "method_not_allowed"))
            .isEqualTo("Request method 'DELETE' not supported");
    }

    @Test
    public void constraintMessagesComeFromTheApplicationsMessages() {
        // Keyed is validated outside any request, with its errors bound under the object name
        // keyed.
        final BeanPropertyBindingResult errors = new BeanPropertyBindingResult(new Keyed(), "keyed");

        // mvcValidator is looked up by name, since these messages are expected to come from it.
        context.getBean("mvcValidator", Validator.class).validate(errors.getTarget(), errors);

        // value is null, so @NotNull fails and its key resolves to the text Validation failed.
        assertThat(errors.getFieldError("value").getDefaultMessage()).isEqualTo("Validation failed");
    }

    /**
     * Raw JSON text lets malformed bodies be sent; the content type makes the server parse them as
     * JSON.
     */
    private ResponseEntity<Map> post(final String json) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/people", new HttpEntity<>(json, headers), Map.class);
    }

    /** Checks the status and error code, and returns the message for the caller to check. */
    private static String assertError(final ResponseEntity<Map> response, final int status, final String error) {
        assertThat(response.getStatusCodeValue()).isEqualTo(status);
        // The body is read as a Map, so status is compared as an Integer.
        assertThat(response.getBody()).containsEntry("status", status).containsEntry("error", error);
        return (String) response.getBody().get("message");
    }

    /** Its message is a key of the library's messages.properties. */
    static class Keyed {
        /**
         * The braces make the validator look the key up instead of using the text as it stands.
         */
        @NotNull(message = "{validation.failed}")
        public String value;
    }
}
