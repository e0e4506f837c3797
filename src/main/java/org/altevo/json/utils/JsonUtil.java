package org.altevo.json.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

	private final ObjectMapper mapper = new ObjectMapper();

	public <T> List<T> readList(String json, Class<T> type) throws IOException {
		return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
	}

	public <K, V> Map<K, V> readMap(String json, Class<K> keyType, Class<V> valueType) throws IOException {
		return mapper.readValue(json, mapper.getTypeFactory().constructMapType(Map.class, keyType, valueType));
	}

	public String write(Object value) throws IOException {
		return mapper.writeValueAsString(value);
	}
}
