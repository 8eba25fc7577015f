/*
 * Each test runs one group of MigrationUtils calls through Retrofit services bound to the local
 * server loaded from SEED, then reads the stored records to check what arrived. JUnit builds a new
 * instance for every test method, so the server, the warning list and config start fresh each
 * time. Within a test, the chaining setters change config for every later call.
 */
package io.github.torbeno.tom.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.github.torbeno.tom.generic.MigrationLogger;
import io.github.torbeno.tom.generic.configuration.AllureConfig;
import io.github.torbeno.tom.generic.dto.CustomFieldsMapping;
import io.github.torbeno.tom.generic.dto.TestCaseMigration;
import io.github.torbeno.tom.generic.dto.TestOwner;
import io.github.torbeno.tom.generic.exception.MigrationException;
import io.github.torbeno.tom.testops.dto.Account;
import io.github.torbeno.tom.testops.dto.ExternalLink;
import io.github.torbeno.tom.testops.dto.SharedStep;
import io.github.torbeno.tom.testops.dto.TestCase;
import io.github.torbeno.tom.testops.dto.TestCaseRelation;
import io.github.torbeno.tom.testops.services.SharedStepService;
import io.github.torbeno.tom.testops.services.TestCaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import testops.stub.TestOpsServer;

/**
 * Runs MigrationUtils against the TestOps stand-in, started anew for each test on a free port.
 */
class MigrationUtilsTest {
    /**
     * Unknown properties are ignored because stored records carry fields the DTOs lack, such as
     * tags on test cases and id on accounts.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Each key names a collection and holds its starting records. Case 10's tag tr:42 is what
     * prefix tr and source id 42 should find. Fields 6 and 7 both contain the text Component, so a
     * lookup must match the whole name.
     */
    private static final String SEED = """
            {"status": [{"id": 1, "name": "Draft"}, {"id": 2, "name": "Active"}],
             "workflow": [{"id": 3, "name": "Default"}],
             "integration": [{"id": 4}],
             "account": [{"id": 5, "username": "alice"}],
             "cf": [{"id": 6, "name": "Component type"}, {"id": 7, "name": "Component"}],
             "testcase": [{"id": 10, "projectId": 1, "name": "Tagged", "tags": ["tr:42"]}, {"id": 11, "projectId": 1, "name": "Other"}]}
            """;
    private static final TestCase TAGGED = new TestCase().setId(10L);
    private static final TestCase OTHER = new TestCase().setId(11L);

    private final TestOpsServer testOps = new TestOpsServer();
    private final List<String> warnings = new ArrayList<>();
    /**
     * Only the formatted warn is overridden, so plain warn, debug and error calls still go to
     * SLF4J.
     */
    private final MigrationLogger logger = new MigrationLogger() {
        @Override
        public void warn(String format, Object... args) {
            warnings.add(String.format(format, args));
        }
    };
    /**
     * Project 1 and prefix tr line up with the seeded cases; the other options keep null ids and
     * false flags until a test sets them.
     */
    private final AllureConfig config = new AllureConfig().setProjectId(1L).setMigrationTagPrefix("tr");
    private Retrofit retrofit;
    private TestCaseService testCases;

    @BeforeEach
    void start() throws IOException {
        // Retrofit requires a base URL that ends with a slash, so that the services' relative
        // paths resolve below it on the port that start returned.
        testOps.seed(SEED);
        retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + testOps.start(0) + "/")
                .addConverterFactory(JacksonConverterFactory.create(JSON))
                .build();
        testCases = retrofit.create(TestCaseService.class);
    }

    @AfterEach
    void stop() {
        testOps.stop();
    }

    private JsonNode stored(long testCaseId, String field) {
        return testOps.find("testcase", testCaseId).path(field);
    }

    /**
     * Wraps count records, each itemFormat formatted with an index from 0, in one collection:
     * count 2 with {"n": %d} under comment gives {"comment": [{"n": 0},{"n": 1}]}.
     */
    private void seed(String collection, int count, String itemFormat) throws IOException {
        testOps.seed(IntStream.range(0, count).mapToObj(i -> String.format(itemFormat, i))
                .collect(Collectors.joining(",", "{\"" + collection + "\": [", "]}")));
    }

    @Test
    void findsTestCaseByMigrationTagOrCreatesIt() {
        // Source id 42 matches case 10's tag tr:42; 43 matches nothing and gives null, not an
        // exception.
        assertEquals(10L, MigrationUtils.findTestCase(testCases, config, "42").getId());
        assertNull(MigrationUtils.findTestCase(testCases, config, "43"));

        // With no match, the case is created under config's project with the given name; for 42,
        // the existing case 10 comes back.
        TestCase created = MigrationUtils.findOrCreateTestCase(testCases, config, "43", "New case");
        assertEquals("New case", stored(created.getId(), "name").asText());
        assertEquals(1L, stored(created.getId(), "projectId").asLong());
        assertEquals(10L, MigrationUtils.findOrCreateTestCase(testCases, config, "42", "Tagged").getId());
    }

    @Test
    void findsAllTestCasesOfAProjectOverSeveralPages() throws IOException {
        // %1$03d pads each index to three digits, so index 5 becomes id 1005 with tag n5; all 250
        // sit in project 2, apart from project 1's seeded cases.
        seed("testcase", 250, "{\"id\": 1%1$03d, \"projectId\": 2, \"tags\": [\"n%1$d\"]}");

        assertEquals(250, MigrationUtils.findAllInProject(testCases, 2L).size());
        // The requested ids come back exactly and in the given order, and the RQL filter narrows
        // project 2 down to case 1120.
        assertEquals(List.of(1005L, 1150L, 1249L), MigrationUtils.findAllInProject(testCases, List.of(1005L, 1150L, 1249L), 2L)
                .stream().map(TestCase::getId).toList());
        assertEquals(List.of(1120L), MigrationUtils.findAllInProject(testCases, 2L, "tag = \"n120\"").stream().map(TestCase::getId).toList());
    }

    @Test
    void storesRelationsAndSendsNothingForNone() {
        MigrationUtils.createTestCaseRelatesTo(testCases, 10L, List.of(new TestCaseRelation().setTargetTestCaseId(11L).setType("related")));

        assertEquals(11L, stored(10, "relation").get(0).get("targetTestCaseId").asLong());
        // Case 99 does not exist, yet an empty list raises nothing while a single relation for it
        // throws, so an empty list must never reach the server.
        MigrationUtils.createTestCaseRelatesTo(testCases, 99L, List.of());
        assertThrows(MigrationException.class, () -> MigrationUtils.createTestCaseRelatesTo(testCases, 99L, List.of(new TestCaseRelation())));
    }

    @Test
    void createsASharedStepOnceAndThenFindsIt() throws Exception {
        SharedStepService sharedSteps = retrofit.create(SharedStepService.class);

        // The stored name is the given name followed by the source id in brackets, Login [17], and
        // the second call finds that step instead of adding another.
        SharedStep created = MigrationUtils.findOrCreateSharedStep(sharedSteps, config, "17", "Login");
        SharedStep found = MigrationUtils.findOrCreateSharedStep(sharedSteps, config, "17", "Login");

        assertEquals("Login [17]", created.getName());
        assertEquals(created.getId(), found.getId());
        assertEquals(1, testOps.all("sharedstep").size());
    }

    @Test
    void setsAndMergesCustomFieldValues() throws Exception {
        // Component resolves to 7 although Component type also contains it, and Comp matches no
        // name exactly, so a new field named Comp is created.
        assertEquals(7L, MigrationUtils.getCf("Component", retrofit).getId());
        long created = MigrationUtils.getCf("Comp", retrofit).getId();
        assertEquals("Comp", testOps.find("cf", created).get("name").asText());

        MigrationUtils.createCustomFieldsValues(config, retrofit, logger, new TestCaseMigration().setCustomFields(Map.of("Component", List.of("Login"))), TAGGED);
        assertEquals("[{\"customField\":{\"id\":7,\"name\":\"Component\"},\"name\":\"Login\"}]", stored(10, "cfv").toString());

        config.setNewCfApi(true);
        // With the new API on, adding Priority creates that field and puts its value before the
        // stored Login value. It also adds only the Priority id to project 1's field list.
        MigrationUtils.addCustomFieldsValues(config, retrofit, logger, new TestCaseMigration().setCustomFields(Map.of("Priority", List.of("High"))), TAGGED);
        long priority = MigrationUtils.getCf("Priority", retrofit).getId();
        assertEquals("[{\"customField\":{\"id\":" + priority + ",\"name\":\"Priority\"},\"name\":\"High\"},"
                + "{\"customField\":{\"id\":7,\"name\":\"Component\"},\"name\":\"Login\"}]", stored(10, "cfv").toString());
        assertEquals("[" + priority + "]", testOps.find("project", 1).get("customFields").toString());
    }

    @Test
    void storesTheGeneratedExamplesOnTheTestCase() {
        MigrationUtils.setParameters(retrofit, logger, new TestCaseMigration()
                .setParameters(Map.of("browser", List.of("chrome", "firefox"), "role", List.of("admin"))), TAGGED);

        // Compared as a set, because Map.of fixes no iteration order for the parameters.
        assertEquals(Set.of(Map.of("browser", "chrome", "role", "admin"), Map.of("browser", "firefox", "role", "admin")),
                new HashSet<>(JSON.convertValue(stored(10, "example"), List.class)));
    }

    @Test
    void linksEachIssueKeyToTheIssueTracker() {
        TestCaseMigration migration = new TestCaseMigration().setRefs("ABC-1, ABC-2");

        // Refs are split on the separator and trimmed, so ABC-1, ABC-2 gives two issues, both on
        // tracker 4.
        MigrationUtils.addIssues(retrofit, config.setIssueTrackerId(4L), logger, ",", migration, TAGGED);
        assertEquals("[{\"name\":\"ABC-1\",\"integrationId\":4},{\"name\":\"ABC-2\",\"integrationId\":4}]", stored(10, "issue").toString());

        // A blank refs string, a null tracker and the unknown tracker 99 each leave case 11
        // without issues; the first of these calls still uses tracker 4 from the shared config.
        MigrationUtils.addIssues(retrofit, config, logger, ",", new TestCaseMigration().setRefs(" "), OTHER);
        MigrationUtils.addIssues(retrofit, config.setIssueTrackerId(null), logger, ",", migration, OTHER);
        MigrationUtils.addIssues(retrofit, config.setIssueTrackerId(99L), logger, ",", migration, OTHER);
        assertFalse(testOps.find("testcase", 11).has("issue"));
        // Only tracker 99 warns. Its message ends with %n, so String.format builds the expected
        // text with this platform's line separator.
        assertEquals(List.of(String.format("Cannot find an integration with id: 99%n")), warnings);
    }

    @Test
    void findsOrRegistersTheOwnerAndMakesItAMember() {
        // The username is an email address; under the default config, the seeded alice is the
        // expected match.
        TestOwner owner = new TestOwner().setUsername("alice@example.com").setEmail("alice@example.com").setName("Alice");

        assertEquals("alice", MigrationUtils.findOrCreateUser(retrofit, config, logger, owner).getUsername());
        // With allowedUsernameAsEmail on and createOwner off, no account is found and null comes
        // back.
        assertNull(MigrationUtils.findOrCreateUser(retrofit, config.setAllowedUsernameAsEmail(true), logger, owner));
        // Turning createOwner on as well registers an account named by the email, with the display
        // name as its first name, stored after the seeded alice.
        Account registered = MigrationUtils.findOrCreateUser(retrofit, config.setCreateOwner(true), logger, owner);
        assertEquals("alice@example.com", registered.getUsername());
        assertEquals("Alice", testOps.all("account").get(1).get("firstName").asText());
        // Bob's registration must store a password that differs from Alice's.
        MigrationUtils.findOrCreateUser(retrofit, config, logger, new TestOwner().setUsername("bob").setName("Bob"));
        assertNotEquals(testOps.all("account").get(1).get("password"), testOps.all("account").get(2).get("password"));

        // With allowedUsernameAsEmail off again, the owner resolves to alice, who is set as the
        // case's member with role id -1.
        MigrationUtils.addOwner(retrofit, config.setAllowedUsernameAsEmail(false), logger, new TestCaseMigration().setOwner(owner), TAGGED);
        assertEquals("[{\"name\":\"alice\",\"role\":{\"id\":-1}}]", stored(10, "members").toString());
    }

    @Test
    void findsWorkflowsStatusesAndLayers() throws Exception {
        assertEquals("Default", MigrationUtils.findWorkflow(retrofit, logger, 3L).orElseThrow().getName());
        assertTrue(MigrationUtils.findWorkflow(retrofit, logger, 99L).isEmpty());
        assertEquals(2L, MigrationUtils.findStatus(retrofit, logger, "Active").orElseThrow().getId());
        // A blank name falls back to status 1, the first seeded one, while an unknown name gives
        // an empty Optional.
        assertEquals(1L, MigrationUtils.findStatus(retrofit, logger, " ").orElseThrow().getId());
        assertTrue(MigrationUtils.findStatus(retrofit, logger, "Missing").isEmpty());

        // The first UI lookup creates the layer and the second finds it, so only one layer is
        // stored.
        long layer = MigrationUtils.getLayer(retrofit, logger, "UI").orElseThrow().getId();
        assertEquals(layer, MigrationUtils.getLayer(retrofit, logger, "UI").orElseThrow().getId());
        assertEquals(1, testOps.all("testlayer").size());
    }

    @Test
    void replacesCommentsAcrossPages() throws Exception {
        // There are 250 comments on case 10 and one on case 11, so removal must clear every page
        // of case 10 and spare case 11.
        seed("comment", 250, "{\"testCaseId\": 10, \"body\": \"old %d\"}");
        testOps.seed("{\"comment\": [{\"testCaseId\": 11, \"body\": \"kept\"}]}");

        MigrationUtils.removeComments(retrofit, 10L);
        // New comments keep their order and pass through table formatting, which rewrites
        // |---|---| as | --- | --- |.
        MigrationUtils.addComments(retrofit, 10L, List.of("first", "Table:\n| a | b |\n|---|---|\n| 1 | 2 |\n"));

        assertEquals(List.of("kept", "first", "Table:\n| a | b |\n| --- | --- |\n| 1 | 2 |\n"),
                testOps.all("comment").stream().map(comment -> comment.get("body").asText()).toList());
    }

    @Test
    void convertsLinksMappedValuesAndFolderNames() {
        assertEquals(new ExternalLink().setName("C1").setUrl("http://tr/1"), MigrationUtils.convertSelfLink(new TestCaseMigration().setId("C1").setUrl("http://tr/1")));
        // A self link pairs the source id with its URL, and a blank URL gives null.
        assertNull(MigrationUtils.convertSelfLink(new TestCaseMigration().setId("C1").setUrl(" ")));

        List<CustomFieldsMapping> mapping = List.of(new CustomFieldsMapping().setName("Priority").setValues(Map.of(1, "High")),
                new CustomFieldsMapping().setName("Empty").setValues(Map.of()));
        // The fourth argument settles an id missing from a field's values: false returns the id as
        // text and true an empty Optional, as the Priority calls with id 2 show.
        assertEquals(Optional.of("High"), MigrationUtils.getCustomFieldValue("Priority", 1, mapping, true, logger));
        // With no mapping list, a field absent from the list, or an empty value map, id 2 comes
        // back as text.
        assertEquals(Optional.of("2"), MigrationUtils.getCustomFieldValue("Priority", 2, null, false, logger));
        assertEquals(Optional.of("2"), MigrationUtils.getCustomFieldValue("Severity", 2, mapping, false, logger));
        assertEquals(Optional.of("2"), MigrationUtils.getCustomFieldValue("Empty", 2, mapping, false, logger));
        assertEquals(Optional.of("2"), MigrationUtils.getCustomFieldValue("Priority", 2, mapping, false, logger));
        assertEquals(Optional.empty(), MigrationUtils.getCustomFieldValue("Priority", 2, mapping, true, logger));
        assertEquals(List.of("There is no mapping for field: Priority and id: 2"), warnings);

        // Names count up from 1, and with true the last one becomes Feature, so 3 gives Folder1,
        // Folder2, Feature, and a count of 1 gives just Folder1.
        assertEquals(List.of("Folder1", "Folder2", "Folder3"), MigrationUtils.getCfFoldersNames(3, "Folder"));
        assertEquals(List.of("Folder1", "Folder2", "Feature"), MigrationUtils.getCfFoldersNames(3, "Folder", true));
        assertEquals(List.of("Folder1"), MigrationUtils.getCfFoldersNames(1, "Folder"));
    }
}
