package org.altevo.http.utils;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientUtils {

	public static CloseableHttpClient getClient(String user, String password) {
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		if(user != null) {
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		}
		return HttpClients.custom().setDefaultCredentialsProvider(credentials).build();
	}
}
