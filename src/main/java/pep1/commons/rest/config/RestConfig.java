/*
 * Registers the REST support beans: a CORS filter, an exception advice, an error controller and
 * the validator used for MVC binding. The injected message source and error attributes are passed
 * to the advice, error controller and validator, so all of them resolve texts from one shared
 * message source. Importing MessageSourceAutoConfiguration makes sure a MessageSource bean exists
 * for the constructor.
 */
package pep1.commons.rest.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.web.ErrorAttributes;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.validation.Validator;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import pep1.commons.rest.error.DefaultErrorController;
import pep1.commons.rest.error.RestHandlerExceptionAdvice;
import pep1.commons.rest.filter.SimpleCORSFilter;

@Configuration
@Import(MessageSourceAutoConfiguration.class)
public class RestConfig extends WebMvcConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(RestConfig.class);

    private final MessageSource messageSource;
    private final ErrorAttributes errorAttributes;

    @Autowired
    public RestConfig(final MessageSource messageSource, final ErrorAttributes errorAttributes) {
        this.messageSource = messageSource;
        this.errorAttributes = errorAttributes;
    }

    @Bean
    public SimpleCORSFilter simpleCORSFilter() {
        return new SimpleCORSFilter();
    }

    @Bean
    public RestHandlerExceptionAdvice restHandlerExceptionAdvice() {
        return new RestHandlerExceptionAdvice(messageSource);
    }

    @Bean
    public DefaultErrorController defaultErrorController() {
        return new DefaultErrorController(errorAttributes);
    }

    /**
     * Marked primary so that plain Validator injection points receive this one when several
     * Validator beans exist; the qualifier lets callers ask for it by the name mvcValidator.
     */
    @Bean
    @Primary
    @Qualifier("mvcValidator")
    public Validator validator() {
        final LocalValidatorFactoryBean factoryBean = new LocalValidatorFactoryBean();
        // Constraint messages are resolved through the shared message source instead of the
        // validation provider's own bundle, so keys in the application's message files apply to
        // bean validation.
        factoryBean.setValidationMessageSource(messageSource);
        return factoryBean;
    }
}
