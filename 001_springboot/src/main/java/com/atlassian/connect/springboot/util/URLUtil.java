package com.atlassian.connect.springboot.util;

import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class URLUtil {
    private static final int PATH_START_INDEX = 2;

    public static Map<String, String[]> buildQueryValueMap(URL reqUrl) throws UnsupportedEncodingException {
        ImmutableMap.Builder<String, String[]> queryValueMapBuilder = ImmutableMap.builder();
        String queryString = reqUrl.getQuery();
        if (queryString == null) {
            return queryValueMapBuilder.build();
        }
        String[] params = queryString.split("&");
        for (String param: params) {
            int equalsIndex = param.indexOf("=");
            // Splitting at the first "=" keeps any later "=" signs inside the decoded value.
            String key = URLDecoder.decode(param.substring(0, equalsIndex), "UTF-8");
            String value = URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8");
            // Each key maps to a one-element array holding its single value.
            queryValueMapBuilder.put(key, new String[] { value });
        }
        return queryValueMapBuilder.build();
    }

    public static String buildPath(URL reqUrl) {
        StringBuilder pathBuilder = new StringBuilder();
        // Splitting "/first/rest..." yields an empty element and the first segment, both skipped
        String[] pathElements = reqUrl.getPath().split("/");
        // Example: "/app/rest/x" splits to ["", "app", "rest", "x"] and yields "rest/x"; a path
        // with only one segment, or none, yields "".
        for (int i = URLUtil.PATH_START_INDEX; i < pathElements.length; i++) {
            if (i > URLUtil.PATH_START_INDEX) {
                pathBuilder.append("/");
            }
            pathBuilder.append(pathElements[i]);
        }
        return pathBuilder.toString();
    }
}
