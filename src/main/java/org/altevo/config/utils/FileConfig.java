package org.altevo.config.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FileConfig {

	private final Properties properties = new Properties();

	public void addFiles(boolean classpath, String... files) {
		for(String file : files) {
			try (InputStream in = classpath ? getClass().getClassLoader().getResourceAsStream(file) : new FileInputStream(file)) {
				properties.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read configuration file " + file, e);
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public String getString(String defaultValue, String key) {
		return properties.getProperty(key, defaultValue);
	}
}
