package com.atlassian.connect.springboot.util;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ObjectArrays;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLUtil {
    private static final int PATH_START_INDEX = 2;

    public static Map<String, String[]> buildQueryValueMap(URL reqUrl) throws UnsupportedEncodingException {
        Map<String, String[]> queryValueMap = new LinkedHashMap<>();
        String queryString = reqUrl.getQuery();
        if (queryString == null) {
            return ImmutableMap.copyOf(queryValueMap);
        }
        String[] params = queryString.split("&");
        for (String param: params) {
            int equalsIndex = param.indexOf("=");
            // Splitting at the first "=" keeps any later "=" signs inside the decoded value;
            // a parameter without "=" has the empty value.
            String key = URLDecoder.decode(equalsIndex < 0 ? param : param.substring(0, equalsIndex), "UTF-8");
            String value = equalsIndex < 0 ? "" : URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8");
            // Each key maps to the array of its values, in the order they appear.
            queryValueMap.merge(key, new String[] { value }, (values, added) -> ObjectArrays.concat(values, added, String.class));
        }
        return ImmutableMap.copyOf(queryValueMap);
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
