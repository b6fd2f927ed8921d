/*
 * Keeps people in a list whose positions double as ids: create appends and numbers from 1, and get
 * maps an id back to an index. Both methods synchronize on the app, so the list and its size
 * always agree when an id is given out.
 */
package pep1.example;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import pep1.commons.rest.config.RestConfig;

/**
 * The example: a /people resource kept in memory, in an app that imports RestConfig as a user's would.
 */
@SpringBootApplication
@Import(RestConfig.class)
@RestController
public class PeopleApplication {

    /**
     * Index i holds the person with id i + 1; nothing is removed, so ids stay stable.
     */
    private final List<Person> people = new ArrayList<>();

    public static void main(final String[] args) {
        SpringApplication.run(PeopleApplication.class, args);
    }

    @PostMapping("/people")
    public synchronized Person create(@Valid @RequestBody final Person person) {
        people.add(person);
        // The id is set after the add, so the first person gets 1, and any id sent in the body is
        // overwritten.
        person.id = people.size();
        return person;
    }

    @GetMapping("/people/{id}")
    public synchronized Person get(@PathVariable final int id) {
        // Out-of-range ids throw IllegalArgumentException, which the tests expect as 400
        // invalid_input for id 1000.
        if (id < 1 || id > people.size()) {
            throw new IllegalArgumentException("No person with id " + id);
        }
        // Id 1 maps to index 0.
        return people.get(id - 1);
    }

    public static class Person {
        public int id;
        @NotBlank
        public String firstName;
        @Min(0)
        public int age;
    }
}
