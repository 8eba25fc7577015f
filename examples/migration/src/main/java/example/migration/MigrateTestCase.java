/*
 * Reads one TestCaseMigration from the JSON file named by the first argument and pushes it to a
 * TestOps server over Retrofit. A fixed series of MigrationUtils calls does the work, and a
 * progress line is printed after each step. All steps share one ObjectMapper, one Retrofit client,
 * one AllureConfig and one MigrationLogger. Every step after the first needs the TestCase that the
 * first step returns.
 */
package example.migration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.github.torbeno.tom.generic.MigrationLogger;
import io.github.torbeno.tom.generic.configuration.AllureConfig;
import io.github.torbeno.tom.generic.dto.TestCaseMigration;
import io.github.torbeno.tom.testops.dto.TestCase;
import io.github.torbeno.tom.testops.services.TestCaseService;
import io.github.torbeno.tom.util.MigrationUtils;

import java.io.File;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Migrates the test case described in a TestCaseMigration JSON file (the argument) into a TestOps
 * project. Settings: -Dtestops.url (default: the stand-in on http://127.0.0.1:8090/),
 * -Dtestops.project (1), -Dtestops.issueTracker (1).
 */
public class MigrateTestCase {
    public static void main(String[] args) throws Exception {
        // The same lenient mapper reads the file and also converts Retrofit bodies, so unknown
        // fields are ignored both in the migration file and in server replies.
        ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The file argument is required; with no arguments, args[0] throws before anything is
        // sent.
        TestCaseMigration migration = json.readValue(new File(args[0]), TestCaseMigration.class);
        // Retrofit rejects a base URL that does not end in "/", so -Dtestops.url must keep its
        // trailing slash.
        Retrofit testOps = new Retrofit.Builder()
                .baseUrl(System.getProperty("testops.url", "http://127.0.0.1:8090/"))
                .addConverterFactory(JacksonConverterFactory.create(json))
                .build();
        // Long.getLong falls back to 1 both when a property is absent and when it is not a valid
        // long.
        AllureConfig config = new AllureConfig()
                .setProjectId(Long.getLong("testops.project", 1L))
                .setIssueTrackerId(Long.getLong("testops.issueTracker", 1L))
                .setMigrationTagPrefix("tr")
                .setCreateOwner(true);
        MigrationLogger logger = new MigrationLogger();

        TestCase testCase = MigrationUtils.findOrCreateTestCase(testOps.create(TestCaseService.class), config, migration.getId(), migration.getName());
        // The tag is printed with the literal "tr", the same prefix given to
        // setMigrationTagPrefix; change both together, or the printed tag and the config will
        // disagree.
        System.out.printf("Test case %d \"%s\" for %s%n", testCase.getId(), testCase.getName(), MigrationUtils.migrationTag("tr", migration.getId()));
        MigrationUtils.createCustomFieldsValues(config, testOps, logger, migration, testCase);
        // Apart from the test case id and name, the printed values come from the migration file,
        // not from the server's replies.
        System.out.println("Custom fields set: " + migration.getCustomFields());
        MigrationUtils.setParameters(testOps, logger, migration, testCase);
        System.out.println("Examples set from parameters: " + migration.getParameters());
        MigrationUtils.addIssues(testOps, config, logger, ",", migration, testCase);
        System.out.println("Issues linked: " + migration.getRefs());
        MigrationUtils.addOwner(testOps, config, logger, migration, testCase);
        System.out.println("Owner: " + migration.getOwner().getUsername());
        // Removal runs before addComments on the same test case id, in that order.
        MigrationUtils.removeComments(testOps, testCase.getId());
        MigrationUtils.addComments(testOps, testCase.getId(), migration.getComments());
        System.out.println("Comments replaced: " + migration.getComments().size());
    }
}
