/*
 * Static helpers that push migrated test data into TestOps through Retrofit service interfaces.
 * They find or create test cases, shared steps, custom fields, accounts and layers, look up
 * statuses and workflows, and attach custom field values, parameters, issues, an owner and
 * comments to a test case. Test cases are located by the tag built by migrationTag, shared steps
 * by a name carrying the source id, and custom fields, statuses and layers by exact name. Creation
 * failures in the find-or-create helpers become MigrationException, while several attach helpers
 * only log errors through the given MigrationLogger and return.
 */
package io.github.torbeno.tom.util;

import io.github.torbeno.tom.generic.MigrationLogger;
import io.github.torbeno.tom.generic.configuration.AllureConfig;
import io.github.torbeno.tom.generic.dto.CustomFieldsMapping;
import io.github.torbeno.tom.generic.dto.TestCaseMigration;
import io.github.torbeno.tom.generic.dto.TestOwner;
import io.github.torbeno.tom.generic.exception.MigrationException;
import io.github.torbeno.tom.generic.formatter.FormattersChain;
import io.github.torbeno.tom.retrofit.RetrofitUtils;
import io.github.torbeno.tom.testops.dto.Account;
import io.github.torbeno.tom.testops.dto.Comment;
import io.github.torbeno.tom.testops.dto.CustomField;
import io.github.torbeno.tom.testops.dto.CustomFieldValue;
import io.github.torbeno.tom.testops.dto.ExternalLink;
import io.github.torbeno.tom.testops.dto.Integration;
import io.github.torbeno.tom.testops.dto.Issue;
import io.github.torbeno.tom.testops.dto.Layer;
import io.github.torbeno.tom.testops.dto.ListSelection;
import io.github.torbeno.tom.testops.dto.Member;
import io.github.torbeno.tom.testops.dto.Page;
import io.github.torbeno.tom.testops.dto.Role;
import io.github.torbeno.tom.testops.dto.SharedStep;
import io.github.torbeno.tom.testops.dto.SharedStepCreate;
import io.github.torbeno.tom.testops.dto.Status;
import io.github.torbeno.tom.testops.dto.TestCase;
import io.github.torbeno.tom.testops.dto.TestCaseExample;
import io.github.torbeno.tom.testops.dto.TestCaseParameterValues;
import io.github.torbeno.tom.testops.dto.TestCaseRelation;
import io.github.torbeno.tom.testops.dto.Workflow;
import io.github.torbeno.tom.testops.services.AccountService;
import io.github.torbeno.tom.testops.services.CommentService;
import io.github.torbeno.tom.testops.services.CustomFieldService;
import io.github.torbeno.tom.testops.services.IntegrationService;
import io.github.torbeno.tom.testops.services.SharedStepService;
import io.github.torbeno.tom.testops.services.StatusService;
import io.github.torbeno.tom.testops.services.TestCaseExampleService;
import io.github.torbeno.tom.testops.services.TestCaseService;
import io.github.torbeno.tom.testops.services.TestLayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;
import retrofit2.Retrofit;

public final class MigrationUtils {

    public static final String EMAIL_SEPARATOR = "@";
    private static final String CANNOT_CREATE_CF = "Cannot create cf [%s]";

    private MigrationUtils() {
        // Throwing here blocks instantiation even through reflection; every member is static.
        throw new IllegalStateException("Do not instance");
    }

    /**
     * Builds the tag that findTestCase searches for, e.g. prefix "tr" and id "42" give "tr:42".
     */
    public static String migrationTag(String prefix, String id) {
        return String.format("%s:%s", prefix, id);
    }

    public static List<TestCase> findAllInProject(TestCaseService testCaseService,
                                                  List<Long> testCaseIds,
                                                  Long projectId) {
        // Ids are joined into an RQL list, e.g. [3, 7] gives "id in [3,7]".
        String rql = String.format("id in [%s]", testCaseIds.stream()
                .map(Objects::toString).collect(Collectors.joining(",")));
        return findAllInProject(testCaseService, projectId, rql);
    }

    public static List<TestCase> findAllInProject(TestCaseService testCaseService, Long projectId) {
        // The RQL expression "true" selects every test case of the project.
        return findAllInProject(testCaseService, projectId, "true");
    }

    /**
     * Gathers every test case matching rql by reading pages of 100 until a page comes back empty
     * or the page number reaches the total page count.
     */
    public static List<TestCase> findAllInProject(TestCaseService testCaseService, Long projectId, String rql) {
        List<TestCase> result = new ArrayList<>();

        // Starting the page number at -1 makes the first request ask for page 0.
        Page<TestCase> current = new Page<TestCase>().setNumber(-1);
        do {
            Page<TestCase> response = RetrofitUtils.doCall(testCaseService.findByRql(projectId, rql, current.getNumber() + 1, 100));
            // An empty page ends the loop; e.g. with totalPages 2, pages 0 and 1 are read, then
            // page 2 is requested and the method returns here if it is empty.
            if (response.getContent().isEmpty()) return result;

            current = response;

            Optional.of(current)
                    .map(Page::getContent)
                    .ifPresent(result::addAll);

        } while (current.getNumber() < current.getTotalPages());
        return result;
    }

    public static TestCase findTestCase(TestCaseService testCaseService, AllureConfig config, String id) {
        // Only one result is requested; the test case is returned when that page holds exactly one
        // entry, otherwise null.
        String query = String.format("tag = \"%s\"", migrationTag(config.getMigrationTagPrefix(), id));
        Page<TestCase> testCases = RetrofitUtils.doCall(testCaseService.findByRql(config.getProjectId(), query, 0, 1));
        if (Objects.requireNonNull(testCases).getContent().size() == 1) {
            return testCases.getContent().get(0);
        }
        return null;
    }

    public static TestCase findOrCreateTestCase(TestCaseService testCaseService, AllureConfig config, String id, String name) {
        var testCase = findTestCase(testCaseService, config, id);
        if (testCase == null) {
            // Only project id and name are set here, so a later findTestCase finds this case only
            // once the migration tag has been added to it.
            TestCase toCreate = new TestCase()
                    .setProjectId(config.getProjectId())
                    .setName(name);
            try {
                return RetrofitUtils.doCall(testCaseService.create(toCreate));
            } catch (Exception e) {
                throw new MigrationException("Cannot create testcase", e);
            }
        }
        return testCase;
    }

    public static void createTestCaseRelatesTo(TestCaseService testCaseService, Long id, List<TestCaseRelation> relations) {
        // A null or empty relation list makes no request.
        if (CollectionUtils.isEmpty(relations)) return;
        try {
            RetrofitUtils.doCallVoid(testCaseService.setRelations(id, relations));
        } catch (Exception e) {
            throw new MigrationException("Cannot create testcase relations", e);
        }
    }

    public static SharedStep findOrCreateSharedStep(SharedStepService sharedStepService, AllureConfig config, String id, String name) throws Exception {
        // The source id is appended to the name, e.g. "Login" and "17" give "Login [17]", and that
        // full name is both searched and used on creation.
        var ssName = String.format("%s [%s]", name, id);
        var sharedStep = findSharedStep(sharedStepService, config, ssName);
        if (sharedStep == null) {
            SharedStepCreate toCreate = new SharedStepCreate()
                    .setProjectId(config.getProjectId())
                    .setName(ssName);
            try {
                return RetrofitUtils.doCall(sharedStepService.createStep(toCreate));
            } catch (Exception e) {
                throw new MigrationException("Cannot create shared step", e);
            }
        }
        return sharedStep;
    }

    public static SharedStep findSharedStep(SharedStepService sharedStepService, AllureConfig config, String name) throws Exception {
        Page<SharedStep> sharedSteps = RetrofitUtils.doCall(sharedStepService.findAll(config.getProjectId(), name, false, 0, 1));
        // Only a page with exactly one entry is accepted; otherwise null is returned.
        if (Objects.requireNonNull(sharedSteps).getContent().size() == 1) {
            return sharedSteps.getContent().get(0);
        }
        return null;
    }

    public static void addCustomFieldsValues(AllureConfig allureConfig,
                                             Retrofit allureServices,
                                             MigrationLogger logger,
                                             TestCaseMigration tcm,
                                             TestCase testCase) throws Exception {

        // New values come first in the list sent below, followed by those the test case already
        // has.
        List<CustomFieldValue> values = getCustomFieldValues(allureConfig, allureServices, logger, tcm);

        // Returning here also keeps addAll away from the immutable List.of() that
        // getCustomFieldValues returns when there are no custom fields.
        if (CollectionUtils.isEmpty(values)) return;

        TestCaseService testCaseService = allureServices.create(TestCaseService.class);
        List<CustomFieldValue> current = RetrofitUtils.doCall(testCaseService.getCustomFields(testCase.getId()));
        if (CollectionUtils.isNotEmpty(current)) values.addAll(current);

        testCaseService
                .setCustomFields(testCase.getId(), values)
                .execute();
    }

    private static List<CustomFieldValue> getCustomFieldValues(AllureConfig allureConfig, Retrofit allureServices,
                                                               MigrationLogger logger, TestCaseMigration
                                                                       testCaseMigration) {
        if (MapUtils.isEmpty(testCaseMigration.getCustomFields())) return List.of();

        List<CustomFieldValue> values = new ArrayList<>();

        Set<Long> cfIds = new HashSet<>();
        // Each key is a field name; getCf finds or creates the field, and each string value
        // becomes one CustomFieldValue bound to it.
        for (String cf : testCaseMigration.getCustomFields().keySet()) {

            try {
                var field = getCf(cf, allureServices);
                cfIds.add(field.getId());

                testCaseMigration.getCustomFields()
                        .get(cf)
                        .stream()
                        .map(value -> new CustomFieldValue().setCustomField(field).setName(value))
                        .forEach(values::add);
            } catch (Exception ex) {
                // A failure for one field, including one thrown by getCf, is logged and that field
                // is skipped while the others still contribute values.
                logger.warn(ex.getMessage());
            }
        }

        // With the new custom field API, each field resolved above is attached to the project in
        // one call, including fields whose value list was empty.
        if (allureConfig.isNewCfApi()) {
            ListSelection cfToAdd = new ListSelection().setIds(cfIds);
            CustomFieldService cfs = allureServices.create(CustomFieldService.class);
            RetrofitUtils.doCallVoid(cfs.addToProject(allureConfig.getProjectId(), cfToAdd));

        }
        return values;
    }

    public static void setParameters(Retrofit allureServices, MigrationLogger logger,
                                     TestCaseMigration tcm, TestCase testCase) {
        if (MapUtils.isEmpty(tcm.getParameters())) return;

        TestCaseExampleService exampleService = allureServices.create(TestCaseExampleService.class);
        try {
            // The parameter map is sent as name and value-list pairs to generate, and the
            // parameter sets of the returned examples are stored on the test case; any failure is
            // only logged.
            List<TestCaseExample> examples = RetrofitUtils.doCall(exampleService.generate(1, convertParams(tcm.getParameters())));
            if (CollectionUtils.isNotEmpty(examples)) {
                var toAdd = examples.stream().map(TestCaseExample::getParameters).toList();
                RetrofitUtils.doCall(exampleService.setExamples(testCase.getId(), toAdd));
            }
        } catch (Exception e) {
            logger.error("Cannot migrate parameters.", e);
        }
    }

    private static List<TestCaseParameterValues> convertParams(Map<String, List<String>> parameters) {
        // One entry per parameter name, keeping its value list as given, e.g. {browser=[chrome,
        // firefox]} gives one item named browser with two values.
        return parameters.entrySet().stream()
                .map(e -> new TestCaseParameterValues().setName(e.getKey()).setValues(e.getValue()))
                .toList();
    }

    public static void createCustomFieldsValues(AllureConfig allureConfig, Retrofit allureServices,
                                                MigrationLogger logger, TestCaseMigration testCaseMigration,
                                                TestCase testCase) throws Exception {
        try {
            // Unlike addCustomFieldsValues, this does not read the existing values, so only the
            // migrated values are sent; errors are logged and not rethrown.
            List<CustomFieldValue> values = getCustomFieldValues(allureConfig, allureServices, logger, testCaseMigration);

            if (CollectionUtils.isEmpty(values)) return;

            TestCaseService testCaseService = allureServices.create(TestCaseService.class);
            RetrofitUtils.doCallVoid(testCaseService.setCustomFields(testCase.getId(), values));

        } catch (Exception e) {
            logger.error("Cannot migrate customfields.", e);
        }
    }

    public static CustomField getCf(String name, Retrofit allureServices) throws Exception {
        CustomFieldService customFieldService = allureServices.create(CustomFieldService.class);
        // Up to 200 suggestions are read for the name; a null response body is treated as an empty
        // page.
        Page<CustomField> fields = Optional.ofNullable(customFieldService
                .suggest(name, 0, 200)
                .execute().body()
        ).orElseGet(Page::new);

        // Only an exact, case-sensitive name match is reused; otherwise a field with that name is
        // created.
        var founded = Optional.of(fields.getContent())
                .orElseGet(ArrayList::new)
                .stream()
                .filter(cf -> name.equals(cf.getName())).findFirst();
        if (founded.isPresent()) return founded.get();

        CustomField custom = new CustomField().setName(name);
        try {
            // Creation errors become a MigrationException naming the field; an unsuccessful
            // response without an exception yields a null body.
            return customFieldService.create(custom).execute().body();
        } catch (Exception ex) {
            throw new MigrationException(String.format(CANNOT_CREATE_CF, name), ex);
        }
    }

    public static void addIssues(Retrofit allureServices, AllureConfig allureConfig,
                                 MigrationLogger logger, String refsSeparator,
                                 TestCaseMigration tcm, TestCase testCase) {
        // Nothing is done without an issue tracker id or with blank refs.
        if (allureConfig.getIssueTrackerId() == null
                || StringUtils.isBlank(tcm.getRefs())) return;

        // refsSeparator is a regular expression for String.split; "," turns "ABC-1, ABC-2" into
        // ["ABC-1", " ABC-2"], which are trimmed later, while refs of just "," give no keys and
        // return below.
        List<String> issueKeys = Arrays.asList(tcm.getRefs().split(refsSeparator));
        if (CollectionUtils.isEmpty(issueKeys)) return;

        try {
            // Any error in the integration lookup or the issue update is logged and not rethrown.
            addIssues(allureServices, allureConfig.getIssueTrackerId(), logger, issueKeys, testCase);
        } catch (Exception e) {
            logger.error("Cannot save an issues for test case.", e);
        }
    }

    private static void addIssues(Retrofit allureServices, Long intId, MigrationLogger logger,
                                  List<String> issueKeys, TestCase testCase) throws Exception {
        IntegrationService intService = allureServices.create(IntegrationService.class);
        Integration integration = intService
                .findById(intId)
                .execute().body();

        // A missing integration only logs a warning and no issues are set.
        if (integration == null) {
            logger.warn("Cannot find an integration with id: %d%n", intId);
        } else {
            // Each key becomes an issue named by the trimmed key and tied to the integration
            // found.
            List<Issue> issues = issueKeys.stream()
                    .map(issueKey -> new Issue()
                            .setName(issueKey.trim())
                            .setIntegrationId(integration.getId()))
                    .collect(Collectors.toList());

            TestCaseService testCaseService = allureServices.create(TestCaseService.class);
            testCaseService.setIssues(testCase.getId(), issues).execute();
        }
    }

    public static void addOwner(Retrofit allureServices, AllureConfig config, MigrationLogger logger, TestCaseMigration testCaseMigration, TestCase testCase) {
        try {
            if (testCaseMigration.getOwner() == null) return;

            Account account = MigrationUtils.findOrCreateUser(allureServices, config, logger, testCaseMigration.getOwner());

            if (account == null) {
                logger.warn(String.format("Cannot find or create the account with username %s.", testCaseMigration.getOwner().getUsername()));
                return;
            }

            Optional<Member> maybeMember = Optional.of(account)
                    .map(user -> new Member().setName(user.getUsername())
                            .setRole(new Role().setId(-1L)));

            if (maybeMember.isPresent()) {
                TestCaseService testCaseService = allureServices.create(TestCaseService.class);
                // The test case's members are set to a single-element list holding only this
                // owner.
                testCaseService.setMembers(testCase.getId(), Collections.singletonList(maybeMember.get())).execute();
            } else {
                logger.warn("Cannot add an owner member.");
            }
        } catch (Exception e) {
            // Any failure, including one from the account lookup, is logged and the method returns
            // normally.
            logger.error("Cannot migrate owner. ", e);
        }
    }

    public static Account findOrCreateUser(Retrofit allureServices, AllureConfig config,
                                           MigrationLogger logger, TestOwner owner) {
        try {
            AccountService accountService = allureServices.create(AccountService.class);

            // When email-style usernames are not allowed, the part before the first "@" is used,
            // so user@domain becomes user; names without "@" are kept.
            String username = config.isAllowedUsernameAsEmail()
                    ? owner.getUsername()
                    : owner.getUsername().contains(EMAIL_SEPARATOR)
                    ? owner.getUsername().substring(0, owner.getUsername().indexOf(EMAIL_SEPARATOR))
                    : owner.getUsername();

            try {
                Response<Account> accountResponse = accountService.findByUsernameWithAdminAuth(username).execute();
                // A successful lookup returns its body; an unsuccessful response falls through to
                // creation, and an exception is logged as a missing account and falls through too.
                if (accountResponse.isSuccessful()) return accountResponse.body();
            } catch (Exception ex) {
                logger.warn("There is no account with username: " + username);
            }

            if (config.isCreateOwner()) {
                // A new account gets the owner's email and name, the derived username and a random
                // UUID as password.
                Account account = new Account()
                        .setEmail(owner.getEmail())
                        .setUsername(username)
                        .setFirstName(owner.getName())
                        .setPassword(UUID.randomUUID().toString());

                // The body of the registration response is returned, null when registration is
                // unsuccessful.
                return accountService.register(account).execute().body();
            }

            // Null when the account is neither found nor created; any other error also ends in
            // null.
            return null;
        } catch (Exception e) {
            logger.error("Cannot find or create a user account.", e);
            return null;
        }
    }

    public static Optional<Workflow> findWorkflow(Retrofit allureServices, MigrationLogger logger, Long workflowId) {
        try {
            StatusService service = allureServices.create(StatusService.class);
            // A null body gives an empty Optional with a debug message; exceptions are logged and
            // also give empty.
            Optional<Workflow> founded = Optional.ofNullable(service
                    .getWorkflow(workflowId).execute().body());
            if (founded.isEmpty()) {
                logger.debug(String.format("Cannot find workflow with the id [%d] in TestOps %n", workflowId));
            }
            return founded;
        } catch (Exception ex) {
            logger.error(String.format("Cannot get workflow for [%d]%n", workflowId), ex);
            return Optional.empty();
        }
    }

    public static Optional<Status> findStatus(Retrofit allureServices, MigrationLogger logger, String status) {
        try {
            StatusService statusService = allureServices.create(StatusService.class);
            // A blank status name falls back to "Draft"; only the first 200 statuses are searched,
            // by exact name.
            String statusName = StringUtils.isNotBlank(status) ? status : "Draft";
            Page<Status> statuses = statusService.find(0, 200).execute().body();
            Optional<Status> founded = Optional.ofNullable(statuses)
                    .map(Page::getContent)
                    .stream()
                    .flatMap(Collection::stream)
                    .filter(st -> st.getName().equals(statusName))
                    .findFirst();
            if (founded.isEmpty()) {
                logger.debug(String.format("Cannot find status with the name [%s] in TestOps %n", status));
            }
            return founded;
        } catch (Exception ex) {
            logger.error(String.format("Cannot get status for [%s]%n", status), ex);
            return Optional.empty();
        }
    }

    public static Optional<Layer> getLayer(Retrofit allureServices, MigrationLogger logger, String keyword) throws Exception {
        TestLayerService testLayerService = allureServices.create(TestLayerService.class);
        // Only the first 200 layers are searched, by exact name; errors in this lookup reach the
        // caller, while errors creating the layer below are logged and give an empty Optional.
        Page<Layer> layers = testLayerService.find(0, 200).execute().body();
        Optional<Layer> founded = Optional.ofNullable(layers)
                .map(Page::getContent)
                .stream()
                .flatMap(Collection::stream)
                .filter(layer -> layer.getName().equals(keyword)).findFirst();
        if (founded.isPresent()) return founded;
        try {
            return Optional.ofNullable(testLayerService.create(new Layer().setName(keyword)).execute().body());
        } catch (Exception ex) {
            logger.error(String.format("Cannot get or create layer [%s]", keyword), ex);
            return Optional.empty();
        }
    }

    public static void removeComments(Retrofit allureServices, Long testCaseId) throws Exception {
        CommentService commentService = allureServices.create(CommentService.class);

        // All comment ids are gathered across pages first, so no delete happens while pages are
        // still being read.
        List<Long> commentIds = new ArrayList<>();
        // Starting at -1 makes the first request ask for page 0, with 100 comments per page.
        Page<Comment> current = new Page<Comment>().setNumber(-1);
        do {
            var response = commentService.findComments(testCaseId, current.getNumber() + 1, 100).execute();
            // An unsuccessful page response stops collecting; ids already gathered are still
            // deleted.
            if (!response.isSuccessful()) break;

            current = response.body();
            Objects.requireNonNull(current).getContent().forEach(comment -> commentIds.add(comment.getId()));

        } while (current.getNumber() < current.getTotalPages());

        for (Long commentId : commentIds) {
            commentService.deleteComment(commentId).execute();
        }
    }

    public static void addComments(Retrofit allureServices, Long testCaseId, List<String> comments) throws Exception {
        // Uses a default FormattersChain to format each comment body.
        addComments(allureServices, testCaseId, comments, new FormattersChain());
    }

    public static void addComments(Retrofit allureServices, Long testCaseId,
                                   List<String> comments, FormattersChain formatter) throws Exception {
        if (CollectionUtils.isEmpty(comments)) return;

        CommentService commentService = allureServices.create(CommentService.class);
        // Each comment is formatted and posted separately, in list order.
        for (String comment : comments) {
            commentService.addComment(new Comment()
                    .setTestCaseId(testCaseId)
                    .setBody(formatter.format(comment))).execute();
        }
    }

    public static ExternalLink convertSelfLink(TestCaseMigration md) {
        // No link is made when the url is null or blank; the migration id becomes the link name.
        if (StringUtils.trimToNull(md.getUrl()) == null) return null;
        return new ExternalLink().setName(md.getId()).setUrl(md.getUrl());
    }

    public static Optional<String> getCustomFieldValue(String field, Integer key,
                                                       List<CustomFieldsMapping> customFieldsMapping,
                                                       boolean isRequiredCfMapping,
                                                       MigrationLogger logger) {
        // Without mappings the result depends only on isRequiredCfMapping.
        if (CollectionUtils.isEmpty(customFieldsMapping)) return getEmptyOrValue(field, key, isRequiredCfMapping, logger);

        var maybeMapping = customFieldsMapping.stream()
                .filter(cf -> field.equals(cf.getName()))
                .findFirst();

        if (maybeMapping.isEmpty()) return getEmptyOrValue(field, key, isRequiredCfMapping, logger);

        Map<Integer, String> mapping = maybeMapping.map(CustomFieldsMapping::getValues).orElse(null);
        // No mapping for the field, an empty value map or no value for the key all fall back to
        // getEmptyOrValue; e.g. with Priority mapped as {1=High}, key 1 gives High and key 2 gives
        // either empty or "2".
        if (MapUtils.isEmpty(mapping) || mapping.get(key) == null) return getEmptyOrValue(field, key, isRequiredCfMapping, logger);

        return Optional.of(mapping.get(key));
    }

    public static Optional<String> getEmptyOrValue(String field, Integer key, boolean isRequiredCfMapping, MigrationLogger logger) {
        // When a mapping is required, an unmapped key yields empty plus a warning; otherwise the
        // raw key is used as text, e.g. 5 becomes "5".
        if (isRequiredCfMapping) {
            logger.warn("There is no mapping for field: %s and id: %d", field, key);
            return Optional.empty();
        } else {
            return Optional.of(key.toString());
        }
    }

    /**
     * For creating of the folders cf
     *
     * @param maxDepth - max depth of the folders
     * @return list of the folders cf
     */
    public static List<String> getCfFoldersNames(int maxDepth, String folderCfPrefix) {
        // Names are built from the prefix alone, with no Feature entry.
        return getCfFoldersNames(maxDepth, folderCfPrefix, false);
    }

    /**
     * Builds one name per level from 1 to maxDepth, with the deepest replaced by "Feature" when
     * withFeature is set; prefix "Folder" and maxDepth 3 give Folder1, Folder2, Folder3 or
     * Folder1, Folder2, Feature, and maxDepth 0 still yields the single name Folder0 or Feature.
     */
    public static List<String> getCfFoldersNames(int maxDepth, String folderCfPrefix, boolean withFeature) {
        List<String> result = new ArrayList<>();
        for (int index = 1; index < maxDepth; index++) {
            var name = String.format("%s%d", folderCfPrefix, index);
            result.add(name);
        }
        result.add(withFeature ? "Feature" : String.format("%s%d", folderCfPrefix, maxDepth));
        return result;
    }

}
