/*
 * Runs the example add-on against a small local HTTP server that plays the host product, and
 * checks the add-on's behaviour end to end. start() launches the fake host and one shared add-on
 * context that uses the file registry, while a few tests boot their own contexts with a file or an
 * in-memory database. The helpers build on each other: send issues a GET, or a JSON POST, to a
 * context's random port; lifecycle posts events whose baseUrl points at the fake host; token signs
 * HS256 tokens whose qsh claim comes from queryHash. Tests share the app and its registry, so each
 * test uses its own clientKey to keep its tenants apart.
 */
package example.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.connect.springboot.tenant.DbTenantRegistry;
import com.atlassian.connect.springboot.tenant.FileTenantRegistry;
import com.atlassian.connect.springboot.tenant.TenantRegistry;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Date;
import java.util.HexFormat;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Runs the example add-on on a random port; the file registry unless a test gives it a database.
 */
class AddonApplicationTest {
    /**
     * Nimbus's MACSigner refuses HS256 keys shorter than 256 bits, so this secret is 32 bytes or
     * more. The forged secrets made with toUpperCase keep the same length, so they fail on the
     * signature check, not on key size.
     */
    private static final String SECRET = "a-shared-secret-of-at-least-32-bytes";
    /**
     * This is the canonical request of the lifecycle POST: method, path and an empty query. Every
     * lifecycle event has this same form, so one token made from it can sign all of them.
     */
    private static final String LIFECYCLE = "POST&/connect/lifecycle&";
    /**
     * Port 0 lets the server pick a free port; send reads the actual port back from the web
     * server.
     */
    private static final String RANDOM_PORT = "--server.port=0";
    /**
     * Without a DataSource the add-on uses the file registry, as
     * fileRegistryKeepsTenantsAcrossRestarts asserts. A context given a datasource URL instead
     * gets the database registry.
     */
    private static final String NO_DATABASE = "--spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * The fake host echoes each request's URI and Authorization header, separated by one space,
     * and assertSignedCall splits them apart again.
     */
    private static HttpServer host;
    private static ConfigurableApplicationContext app;

    /** Shows who the request is authenticated as. */
    @RestController
    static class WhoAmI {
        @GetMapping("/whoami")
        String whoami(Principal principal) {
            // The principal comes from the token's subject, so a token with subject "alice" makes
            // this return "alice". A request with no token is refused with 403 instead.
            return principal.getName();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Uses the loopback address and a free port; lifecycle reads that port through
        // host.getAddress() when it builds the tenant's baseUrl.
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            // If the add-on sends no Authorization header, getFirst returns null and the body ends
            // in "null".
            byte[] body = (exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization")).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // Removing the registry file before the shared app starts keeps tenants saved by an
        // earlier run from being loaded.
        new File("instances.dat").delete();
        app = start(RANDOM_PORT, NO_DATABASE);
    }

    @AfterAll
    static void stop() {
        app.close();
        host.stop(0);
    }

    private static ConfigurableApplicationContext start(String... args) {
        // WhoAmI is added as a second source, so every context also serves /whoami.
        return new SpringApplicationBuilder(AddonApplication.class, WhoAmI.class).run(args);
    }

    private static HttpResponse<String> send(ConfigurableApplicationContext context, String path, String lifecycleJson) throws Exception {
        return send(context, path, lifecycleJson, null);
    }

    private static HttpResponse<String> send(ConfigurableApplicationContext context, String path, String lifecycleJson, String jwt) throws Exception {
        int port = ((WebServerApplicationContext) context).getWebServer().getPort();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
        if (lifecycleJson != null) {
            // A JSON body turns the request into a POST; otherwise the builder's default GET is
            // sent.
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(lifecycleJson));
        }
        if (jwt != null) {
            // Here the token goes in the Authorization header with the "JWT " prefix, whereas the
            // incoming-JWT test passes it as the jwt query parameter.
            request.header("Authorization", "JWT " + jwt);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static int lifecycle(ConfigurableApplicationContext context, String clientKey, String eventType) throws Exception {
        // This sends the event unsigned with the good secret. The add-on accepts that only for a
        // clientKey that is not yet installed, which is how each test's first install works.
        return lifecycle(context, clientKey, SECRET, eventType, null);
    }

    /** Sends a lifecycle event with the given shared secret, signed by the given JWT when it isn't null. */
    private static int lifecycle(ConfigurableApplicationContext context, String clientKey, String secret, String eventType, String jwt) throws Exception {
        // The baseUrl points at the fake host with a /wiki prefix, so outgoing calls arrive there
        // with "/wiki" in front of the path. SEN-1 is the value the database test looks for in the
        // SEN column. Only the status code is returned.
        return send(context, "/connect/lifecycle", String.format("{\"key\": \"example-connect-addon\", \"clientKey\": \"%s\", "
                + "\"sharedSecret\": \"%s\", \"baseUrl\": \"http://127.0.0.1:%d/wiki\", \"serviceEntitlementNumber\": \"SEN-1\", "
                + "\"eventType\": \"%s\", \"oauthClientId\": \"ignored\"}", clientKey, secret, host.getAddress().getPort(), eventType), jwt).statusCode();
    }

    /** A token of the tenant for the request whose canonical form ("METHOD&path&query") is given. */
    private static String token(String secret, String clientKey, long secondsAhead, String canonicalRequest) throws Exception {
        // The issuer names the tenant by its clientKey, and the subject "alice" is what /whoami
        // returns.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().issuer(clientKey).subject("alice")
                .expirationTime(new Date(System.currentTimeMillis() + secondsAhead * 1000)).claim("qsh", queryHash(canonicalRequest)).build());
        jwt.sign(new MACSigner(secret));
        return jwt.serialize();
    }

    private static String queryHash(String canonicalRequest) throws Exception {
        // Returns the lower-case hex SHA-256 of the UTF-8 canonical string, the form
        // assertSignedCall expects in outgoing tokens.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void servesTheRenderedDescriptorWithoutAuthentication() throws Exception {
        HttpResponse<String> response = send(app, "/connect/atlassian-connect.json", null);

        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("\"key\": \"example-connect-addon\""));
        // The descriptor's baseUrl names this machine's host name with port 8080, not the random
        // port the app actually listens on.
        assertTrue(response.body().contains("\"baseUrl\": \"http://" + InetAddress.getLocalHost().getHostName() + ":8080\""));
    }

    @Test
    void lifecycleEventsRegisterAndRemoveTheTenant() throws Exception {
        TenantRegistry registry = app.getBean(TenantRegistry.class);

        // The token is made before the install, yet it is valid for the later events: it is
        // checked against the secret the tenant then holds, and it lasts 60 seconds.
        String signed = token(SECRET, "client-lifecycle", 60, LIFECYCLE);

        assertEquals(204, lifecycle(app, "client-lifecycle", "installed"));
        assertEquals(SECRET, registry.get("client-lifecycle").orElseThrow().getSharedSecret());
        assertEquals(204, lifecycle(app, "client-lifecycle", SECRET, "enabled", signed));
        assertEquals(204, lifecycle(app, "client-lifecycle", SECRET, "disabled", signed));
        // Any status of 400 or more passes; the upgraded event must be refused, but the exact code
        // is not pinned down.
        assertTrue(lifecycle(app, "client-lifecycle", SECRET, "upgraded", signed) >= 400);

        // Once installed, a tenant's events must be signed with the secret it holds.
        String forgedSecret = SECRET.toUpperCase();
        assertEquals(401, lifecycle(app, "client-lifecycle", forgedSecret, "installed", null));
        // Even a token signed with the very secret the payload offers fails, because verification
        // uses the stored secret, not the incoming one.
        assertEquals(401, lifecycle(app, "client-lifecycle", forgedSecret, "installed", token(forgedSecret, "client-lifecycle", 60, LIFECYCLE)));
        assertEquals(401, lifecycle(app, "client-lifecycle", SECRET, "uninstalled", null));
        // After the refused events the registry still holds the original secret.
        assertEquals(SECRET, registry.get("client-lifecycle").orElseThrow().getSharedSecret());

        assertEquals(204, lifecycle(app, "client-lifecycle", SECRET, "uninstalled", signed));
        assertTrue(registry.get("client-lifecycle").isEmpty());
    }

    @Test
    void fileRegistryKeepsTenantsAcrossRestarts() throws Exception {
        File instances = new File("instances.dat");
        // The test starts with no file, so the exists() check below proves that the first context
        // wrote it.
        instances.delete();
        try (ConfigurableApplicationContext first = start(RANDOM_PORT, NO_DATABASE)) {
            assertTrue(first.getBean(TenantRegistry.class) instanceof FileTenantRegistry);
            // The install's status is not checked here; the second context's lookup is what proves
            // it worked.
            lifecycle(first, "client-file", "installed");
        }
        assertTrue(instances.exists());
        // try-with-resources closed the first context before this one starts, so the tenant found
        // here can only come from the file.
        try (ConfigurableApplicationContext second = start(RANDOM_PORT, NO_DATABASE)) {
            assertEquals(SECRET, second.getBean(TenantRegistry.class).get("client-file").orElseThrow().getSharedSecret());
        }
    }

    @Test
    void databaseRegistryKeepsTenantsInItsTable() throws Exception {
        // This uses an H2 in-memory database named tenants. Passing a datasource URL without
        // NO_DATABASE makes the add-on choose DbTenantRegistry.
        try (ConfigurableApplicationContext db = start(RANDOM_PORT, "--spring.datasource.url=jdbc:h2:mem:tenants")) {
            TenantRegistry registry = db.getBean(TenantRegistry.class);
            JdbcTemplate jdbc = new JdbcTemplate(db.getBean(DataSource.class));
            assertTrue(registry instanceof DbTenantRegistry);

            lifecycle(db, "client-db", "installed");
            // The payload's serviceEntitlementNumber, SEN-1, is stored in the SEN column of the
            // row keyed by CLIENTKEY.
            assertEquals("SEN-1", jdbc.queryForObject("SELECT SEN FROM AC_TENANTCONTEXT WHERE CLIENTKEY = ?", String.class, "client-db"));
            assertEquals(SECRET, registry.get("client-db").orElseThrow().getSharedSecret());

            lifecycle(db, "client-db", SECRET, "uninstalled", token(SECRET, "client-db", 60, LIFECYCLE));
            // The count is zero in total, not just for client-db, since this context installed no
            // other tenant.
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM AC_TENANTCONTEXT", Integer.class));
        }
    }

    @Test
    void incomingJwtAuthenticatesItsSubjectAndRefusesBadTokens() throws Exception {
        lifecycle(app, "client-in", "installed");

        // This is the canonical form of the calls below: the jwt parameter is left out of the
        // query hash, so only user_key remains.
        String whoami = "GET&/whoami&user_key=alice";

        assertEquals("alice", send(app, "/whoami?user_key=alice&jwt=" + token(SECRET, "client-in", 60, whoami), null).body());
        // Each failing case changes one thing: a wrong secret, an expiry a minute in the past, a
        // qsh for another path, and finally no token at all. All of them get 403.
        assertEquals(403, send(app, "/whoami?user_key=alice&jwt=" + token(SECRET.toUpperCase(), "client-in", 60, whoami), null).statusCode());
        assertEquals(403, send(app, "/whoami?user_key=alice&jwt=" + token(SECRET, "client-in", -60, whoami), null).statusCode());
        assertEquals(403, send(app, "/whoami?user_key=alice&jwt=" + token(SECRET, "client-in", 60, "GET&/other&user_key=alice"), null).statusCode());
        assertEquals(403, send(app, "/whoami", null).statusCode());
    }

    @Test
    void outgoingCallsReachTheTenantSignedWithItsSecret() throws Exception {
        lifecycle(app, "client-out", "installed");

        assertSignedCall("/rest/api/content?limit=1", "GET&/rest/api/content&limit=1");
        // With no query, the canonical form still ends in the & before the empty query part.
        assertSignedCall("/rest/api/content", "GET&/rest/api/content&");
        // Worked case: "expand" with no value becomes "expand=", and the two id values are sorted
        // and joined as "id=1,2".
        assertSignedCall("/rest/api/content?expand&id=2&id=1", "GET&/rest/api/content&expand=&id=1,2");
    }

    private static void assertSignedCall(String path, String canonicalRequest) throws Exception {
        // The whole target path, query included, travels as the value of the path parameter, so it
        // has to be percent-encoded.
        String encodedPath = URLEncoder.encode(path, StandardCharsets.UTF_8);
        // Parameters are sorted by name, so path comes before user_key. URLEncoder alone matches
        // the canonical encoding only because these paths contain no space, * or ~, which the
        // canonical encoding rewrites.
        String hostCall = "GET&/host&path=" + encodedPath + "&user_key=alice";
        // The order of parameters in the URL does not matter; jwt sits between the others and is
        // excluded from the hash.
        String query = "/host?user_key=alice&jwt=" + token(SECRET, "client-out", 60, hostCall) + "&path=" + encodedPath;
        String[] received = send(app, query, null).body().split(" ");

        // The host sees the base URL's /wiki in front of the path, while the expected canonical
        // path lacks it, because the qsh covers the path relative to the base URL.
        assertEquals("/wiki" + path, received[0]);
        assertEquals("JWT", received[1]);
        SignedJWT jwt = SignedJWT.parse(received[2]);
        assertTrue(jwt.verify(new MACVerifier(SECRET)));
        // The outgoing token names the add-on's key as its issuer, not the tenant's clientKey, yet
        // it is signed with the tenant's shared secret.
        assertEquals("example-connect-addon", jwt.getJWTClaimsSet().getIssuer());
        assertTrue(jwt.getJWTClaimsSet().getExpirationTime().after(new Date()));
        assertEquals(queryHash(canonicalRequest), jwt.getJWTClaimsSet().getStringClaim("qsh"));
    }
}
