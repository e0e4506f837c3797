package org.altevo.rabbitmq.copy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.altevo.http.utils.HttpClientUtils;
import org.altevo.json.utils.JsonConstants;
import org.junit.Test;

// Needs the RabbitMQ of rabbitmq.sh; source is src.queue of rabbitCopy.properties
public class CopyMessageTest {

	private final CloseableHttpClient client = HttpClientUtils.getClient(null, null);
	private final String api = "http://guest:guest@localhost:15672/api/";

	@Test
	public void copiesPayloadsToTestQueue() throws Exception {
		for(String queue : new String[] { "source", "test" }) {
			client.execute(new HttpDelete(api + "queues/%2F/" + queue)).close();
			send(new HttpPut(api + "queues/%2F/" + queue), "{}");
		}
		// grüße in UTF-8, and 50001 bytes that are no UTF-8
		String[] payloads = { "Z3LDvMOfZQ==", "x".repeat(66668) };
		for(String payload : payloads) {
			send(new HttpPost(api + "exchanges/%2F/amq.default/publish"), "{\"properties\":{},\"routing_key\":\"source\",\"payload\":\"" + payload + "\",\"payload_encoding\":\"base64\"}");
		}
		Thread thread = new Thread(new CopyMessage()::run);
		thread.start();
		Thread.sleep(2500);
		thread.interrupt();
		thread.join();

		List<Object> copied = new ArrayList<>();
		for(Map message : JsonConstants.JSON_UTIL.readList(send(new HttpPost(api + "queues/%2F/test/get"), "{\"count\":100,\"ackmode\":\"ack_requeue_false\",\"encoding\":\"base64\"}"), Map.class)) {
			copied.add(message.get("payload"));
		}
		assertEquals(List.of(payloads), copied);
	}

	@Test(expected = IllegalStateException.class, timeout = 10000)
	public void failsWhenSourceQueueIsMissing() throws Exception {
		client.execute(new HttpDelete(api + "queues/%2F/source")).close();
		new CopyMessage().run();
	}

	private String send(HttpEntityEnclosingRequestBase request, String body) throws Exception {
		request.setEntity(new StringEntity(body, "UTF-8"));
		return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
	}
}
