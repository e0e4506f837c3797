package org.altevo.json.utils;

public class JsonConstants {

	public static final JsonUtil JSON_UTIL = new JsonUtil();
}
