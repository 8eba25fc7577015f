package testops.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

/**
 * Stand-in for the TestOps server: serves the REST paths of 002_util's services from JSON kept in
 * memory, on the loopback address. Start: {@code TestOpsServer <port> [seed.json]}; the seed is an
 * object of arrays named after the collections (status, workflow, integration, account, testcase...).
 */
public class TestOpsServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern IDS = Pattern.compile("id in \\[(.*)]");
    private static final Pattern TAG = Pattern.compile("tag = \"(.*)\"");

    private final Map<String, List<ObjectNode>> collections = new HashMap<>();
    private long lastId;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        TestOpsServer testOps = new TestOpsServer();
        if (args.length > 1) {
            testOps.seed(Files.readString(Path.of(args[1])));
        }
        System.out.println("TestOps stand-in on http://127.0.0.1:" + testOps.start(Integer.parseInt(args[0])) + "/");
    }

    public void seed(String json) throws IOException {
        JSON.readTree(json).fields().forEachRemaining(collection ->
                collection.getValue().forEach(item -> add(collection.getKey(), item.deepCopy())));
    }

    /** Starts serving on the port, 0 for a free one, and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<ObjectNode> all(String collection) {
        return collections.computeIfAbsent(collection, name -> new ArrayList<>());
    }

    public ObjectNode find(String collection, long id) {
        return filter(collection, item -> item.path("id").asLong() == id).stream().findFirst().orElse(null);
    }

    private List<ObjectNode> filter(String collection, Predicate<ObjectNode> predicate) {
        return all(collection).stream().filter(predicate).toList();
    }

    private synchronized ObjectNode add(String collection, JsonNode item) {
        ObjectNode node = (ObjectNode) item;
        if (node.hasNonNull("id")) {
            lastId = Math.max(lastId, node.get("id").asLong());
        } else {
            node.put("id", ++lastId);
        }
        all(collection).add(node);
        return node;
    }

    private ObjectNode existing(String collection, long id) {
        ObjectNode item = find(collection, id);
        if (item == null) {
            throw new Failure(404, "No " + collection + " with id " + id);
        }
        return item;
    }

    /**
     * Request headers are never read, so calls need no authentication in this stub, whereas
     * TestOps requires a token for its REST API.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher id = Pattern.compile("/(\\d+)").matcher(path);
            JsonNode result = route(exchange.getRequestMethod() + " " + path.replaceAll("/\\d+", "/{id}"),
                    id.find() ? Long.parseLong(id.group(1)) : 0, query, body.length == 0 ? null : JSON.readTree(body));
            reply = result == null ? new byte[0] : JSON.writeValueAsBytes(result);
        } catch (Failure e) {
            status = e.status;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JsonNode route(String route, long id, Map<String, String> query, JsonNode body) {
        return switch (route) {
            case "GET /api/rs/testcase/__search" -> page(search(query), query);
            case "POST /api/rs/testcase" -> add("testcase", body);
            case "POST /api/rs/testcase/{id}/relation", "POST /api/rs/testcase/{id}/cfv", "POST /api/rs/testcase/{id}/issue",
                    "POST /api/rs/testcase/{id}/members", "POST /api/rs/testcase/{id}/example" -> {
                existing("testcase", id).set(route.substring(route.lastIndexOf('/') + 1), body);
                yield null;
            }
            case "GET /api/rs/testcase/{id}/cfv" -> Optional.<JsonNode>ofNullable(existing("testcase", id).get("cfv"))
                    .orElseGet(JSON::createArrayNode);
            case "POST /api/rs/testcase/{id}/example/generate" -> examples(body);
            case "GET /api/rs/cf/suggest" -> page(filter("cf", cf -> cf.path("name").asText().toLowerCase()
                    .contains(query.get("query").toLowerCase())), query);
            case "POST /api/rs/cf" -> add("cf", body);
            case "POST /api/rs/project/{id}/cf" -> {
                ObjectNode project = Optional.ofNullable(find("project", id)).orElseGet(() -> add("project", JSON.createObjectNode().put("id", id)));
                project.withArray("customFields").addAll((ArrayNode) body.get("ids"));
                yield null;
            }
            case "GET /api/rs/sharedstep" -> page(filter("sharedstep", step -> step.path("projectId").asText().equals(query.get("projectId"))
                    && step.path("name").asText().contains(query.get("search"))), query);
            case "POST /api/rs/sharedstep" -> add("sharedstep", body);
            case "GET /api/uaa/admin/account" -> filter("account", account -> account.path("username").asText().equals(query.get("username")))
                    .stream().findFirst().orElseThrow(() -> new Failure(404, "No account " + query.get("username")));
            case "POST /api/uaa/account/register" -> add("account", body);
            case "GET /api/rs/status" -> page(all("status"), query);
            case "GET /api/rs/workflow/{id}" -> existing("workflow", id);
            case "GET /api/rs/integration/{id}" -> existing("integration", id);
            case "GET /api/rs/testlayer" -> page(all("testlayer"), query);
            case "POST /api/rs/testlayer" -> add("testlayer", body);
            case "GET /api/rs/comment" -> page(filter("comment", comment -> comment.path("testCaseId").asText().equals(query.get("testCaseId"))), query);
            case "POST /api/rs/comment" -> add("comment", body);
            case "DELETE /api/rs/comment/{id}" -> {
                all("comment").remove(existing("comment", id));
                yield null;
            }
            // Any other method and path gets 404 in this stub, while TestOps serves many more
            // endpoints.
            default -> throw new Failure(404, "No route " + route);
        };
    }

    /** The test cases of the project that match the RQL: true, id in [..] or tag = "..". */
    private List<ObjectNode> search(Map<String, String> query) {
        String rql = query.get("rql");
        Matcher ids = IDS.matcher(rql);
        Matcher tag = TAG.matcher(rql);
        Predicate<ObjectNode> match;
        if (rql.equals("true")) {
            match = testCase -> true;
        } else if (ids.matches()) {
            List<String> wanted = List.of(ids.group(1).split(","));
            match = testCase -> wanted.contains(testCase.path("id").asText());
        } else if (tag.matches()) {
            String wanted = tag.group(1);
            match = testCase -> StreamSupport.stream(testCase.path("tags").spliterator(), false).anyMatch(t -> t.asText().equals(wanted));
        } else {
            throw new Failure(400, "Unsupported RQL: " + rql);
        }
        return filter("testcase", testCase -> testCase.path("projectId").asText().equals(query.get("projectId")) && match.test(testCase));
    }

    private static ObjectNode page(List<ObjectNode> items, Map<String, String> query) {
        int number = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        ObjectNode page = JSON.createObjectNode().put("number", number).put("size", size)
                .put("totalElements", items.size()).put("totalPages", (items.size() + size - 1) / size);
        page.putArray("content").addAll(items.subList(Math.min(number * size, items.size()), Math.min((number + 1) * size, items.size())));
        return page;
    }

    /** One example for every combination of the parameters' values. */
    private static ArrayNode examples(JsonNode parameters) {
        List<ObjectNode> combinations = List.of(JSON.createObjectNode());
        for (JsonNode parameter : parameters) {
            List<ObjectNode> next = new ArrayList<>();
            for (ObjectNode combination : combinations) {
                parameter.get("values").forEach(value -> next.add(combination.deepCopy().put(parameter.get("name").asText(), value.asText())));
            }
            combinations = next;
        }
        ArrayNode examples = JSON.createArrayNode();
        combinations.forEach(combination -> examples.addObject().set("parameters", combination));
        return examples;
    }

    private static class Failure extends RuntimeException {
        private final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
