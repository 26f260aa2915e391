package jp.elbeza.sensilglobal.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * JSON to and from Java objects with Jackson. JSON arrays are read as ArrayLists.
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String makeJson(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static Map<String, Object> parseJson(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
    }
}
