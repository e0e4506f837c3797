/*
 * Copies messages from a RabbitMQ source queue to a destination exchange through the management
 * HTTP API, in a loop with no normal exit. Settings from rabbitCopy.properties fill the ${...}
 * placeholders in both URLs and both JSON bodies. Once a second it posts a get request that
 * removes up to 10 messages from the source queue. It then republishes each message's payload and
 * encoding through a fixed publish template.
 */
package org.altevo.rabbitmq.copy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.altevo.config.utils.FileConfig;
import org.altevo.http.utils.HttpClientUtils;
import org.altevo.json.utils.JsonConstants;

public class CopyMessage {

	private final FileConfig fileConfig;

	public CopyMessage() {
		fileConfig = new FileConfig();
		fileConfig.addFiles(true, "rabbitCopy.properties");
	}

	public static void main(String[] args) {
		CopyMessage copyMessage = new CopyMessage();
		copyMessage.run();
	}

	public void run() {
		CloseableHttpClient client = HttpClientUtils.getClient(null, null);

		Map<String, Object> props = new HashMap<>();
		// Copies the properties into a map so StrSubstitutor can resolve keys such as src.vhost
		// and dest.queue in the templates below.
		for(String key : fileConfig.getProperties().stringPropertyNames()) {
			props.put(key, fileConfig.getProperties().getProperty(key));
		}
		this.putIfAbsent(props, "dest.exchange", "amq.default");
		StrSubstitutor srcSubstitutor = new StrSubstitutor(props);

		// src.url falls back to an empty string, so the API path is appended to nothing when it is
		// unset.
		String srcUrl = fileConfig.getString("", "src.url");
		String destUrl = fileConfig.getString(null, "dest.url");
		srcUrl += "/api/queues/${src.vhost}/${src.queue}/get";
		srcUrl = srcSubstitutor.replace(srcUrl);
		destUrl += "/api/exchanges/${dest.vhost}/${dest.exchange}/publish";
		destUrl = srcSubstitutor.replace(destUrl);

		HttpPost srcPost = new HttpPost(srcUrl);
		HttpPost destPost = new HttpPost(destUrl);
		StrSubstitutor dstSubstitutor = new StrSubstitutor(props);


		// ack_requeue_false takes fetched messages off the source queue, and count caps each
		// fetch at 10.
		String srcPayload = "{'vhost':'${src.vhost}','name':'${src.queue}','ackmode':'ack_requeue_false','encoding':'auto','count':'10'}";
		// Single quotes become double quotes only after substitution, which turns the template
		// into valid JSON.
		srcPayload = srcSubstitutor.replace(srcPayload).replace('\'', '"');

		try {
			CloseableHttpResponse response;
			String json;
			// Poll the source queue once a second and publish each fetched message to the destination exchange
			while(true) {
				Thread.sleep(1000);
				srcPost.setEntity(new StringEntity(srcPayload));
				response = client.execute(srcPost);
				json = EntityUtils.toString(response.getEntity());
				System.out.println(json);
				List<Map> messages = JsonConstants.JSON_UTIL.readList(json, Map.class);
				for(Map message : messages) {
					// The template fixes routing_key to test and delivery_mode to 2. Its payload
					// and payload_encoding are placeholders that are overwritten below.
					String destPayload = "{'vhost':'${dest.vhost}','name':'amq.default','properties':{'delivery_mode':2,'headers':{}},'routing_key':'test','delivery_mode':'2','payload':'{}','headers':{},'props':{},'payload_encoding':'string'}";
					destPayload = dstSubstitutor.replace(destPayload).replace('\'', '"');
					Map<String, Object> destMap = JsonConstants.JSON_UTIL.readMap(destPayload, String.class, Object.class);
					// Only the body and its encoding are carried over, so the source message's
					// properties and routing key are dropped.
					destMap.put("payload", message.get("payload"));
					destMap.put("payload_encoding", message.get("payload_encoding"));
					destPost.setEntity(new StringEntity(JsonConstants.JSON_UTIL.write(destMap), "UTF-8"));

					response = client.execute(destPost);
					json = EntityUtils.toString(response.getEntity());

					System.out.println(json);
				}
			}
		} catch (Exception e) {
			// Wraps InterruptedException and IO failures so run needs no throws clause. This is
			// the loop's only way out.
			throw new IllegalStateException(e);
		}

	}

	private void putIfAbsent(Map<String, Object> props, String key, String value) {
		if(!props.containsKey(key)) {
			props.put(key, value);
		}
	}
}
