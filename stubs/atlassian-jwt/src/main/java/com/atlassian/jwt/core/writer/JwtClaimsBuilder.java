package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;
import com.atlassian.jwt.writer.JwtJsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the com.atlassian.jwt library: computes the query hash (qsh) of a request, the hex
 * SHA-256 of "METHOD&amp;path&amp;sorted-query", and adds it to a token.
 */
public class JwtClaimsBuilder {
    public static void appendHttpRequestClaims(JwtJsonBuilder jsonBuilder, CanonicalHttpUriRequest request)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        jsonBuilder.queryHash(queryHash(request));
    }

    public static String queryHash(CanonicalHttpUriRequest request) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(canonical(request).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(hash);
    }

    private static String canonical(CanonicalHttpUriRequest request) {
        String path = request.getRelativePath().startsWith("/") ? request.getRelativePath() : "/" + request.getRelativePath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        StringJoiner query = new StringJoiner("&");
        for (Map.Entry<String, String[]> param : new TreeMap<>(request.getParameterMap()).entrySet()) {
            if (param.getKey().equals("jwt")) {
                continue;
            }
            query.add(encode(param.getKey()) + "=" + Arrays.stream(param.getValue()).sorted()
                    .map(JwtClaimsBuilder::encode).collect(Collectors.joining(",")));
        }
        return request.getMethod().toUpperCase(Locale.ROOT) + "&" + path.replace("&", "%26") + "&" + query;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
