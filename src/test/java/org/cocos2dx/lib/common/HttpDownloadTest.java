/*
 * Runs httpDownloadData and httpDownloadFile against a MockWebServer that is started and shut down
 * around each test and hands out its queued responses in order. Each request is a JSON string with
 * a tag and a url, and optionally method, path, and params and header given as nested JSON
 * strings. Answers arrive later as global_android_on_common_message calls, and finished polls for
 * the first one with the tag that is not a progress report. Two tests sleep before a follow-up
 * request and then check its sequence number, which counts the requests the server received,
 * starting from 0.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.cocos2dx.lib.classes.StartedAppTest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpDownloadTest extends StartedAppTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Waits for the request's last message to Lua (success or failure) and returns it. */
    private static JSONObject finished(String tag) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String value : lua("global_android_on_common_message")) {
                JSONObject message = new JSONObject(value);
                // The message's funcName is itself a JSON string whose own funcName says success,
                // failure or progress.
                String result = new JSONObject(message.getString("funcName")).getString("funcName");
                if (message.getString("tag").equals(tag) && !result.equals("progress")) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + tag);
    }

    @Test
    public void dataRequestSendsParamsAndHeadersAndAnswersWithTheBody() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ok\":1}"));
        String url = server.url("/api").toString();
        // For this GET, params {"q":"a b"} become the query q=a+b, and the header object becomes a
        // request header.
        assertTrue(CommonInterfaces.httpDownloadData("{\"tag\":\"get\",\"url\":\"" + url + "\","
                + "\"params\":\"{\\\"q\\\":\\\"a b\\\"}\",\"header\":\"{\\\"X-Game\\\":\\\"7\\\"}\"}"));
        JSONObject message = finished("get");
        RecordedRequest request = server.takeRequest();
        assertEquals("/api?q=a+b", request.getPath());
        assertEquals("7", request.getHeader("X-Game"));
        // Success has code 1 and returns a text body unchanged; the inner JSON echoes the url and
        // marks the body as not Base64.
        assertEquals(1, message.getInt("code"));
        JSONObject result = new JSONObject(message.getString("funcName"));
        assertEquals(url, result.getString("url"));
        assertFalse(result.getBoolean("isBase64Binary"));
        assertEquals("{\"ok\":1}", message.getString("msg"));
    }

    @Test
    public void postBinaryAndFailedRequests() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png)));
        // This 404 answers the later "missing" request, because responses go out in queue order.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        String url = server.url("/post").toString();
        // With method post, the plain params string "k=v" is sent unchanged as the body.
        CommonInterfaces.httpDownloadData("{\"tag\":\"post\",\"method\":\"post\",\"url\":\"" + url + "\",\"params\":\"k=v\","
                + "\"header\":\"{\\\"Content-type\\\":\\\"application/x-www-form-urlencoded\\\"}\"}");
        JSONObject message = finished("post");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("k=v", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertTrue(new JSONObject(message.getString("funcName")).getBoolean("isBase64Binary"));
        assertEquals(Base64.encodeToString(png, Base64.DEFAULT), message.getString("msg"));

        CommonInterfaces.httpDownloadData("{\"tag\":\"missing\",\"url\":\"" + url + "\"}");
        message = finished("missing");
        assertEquals(-1, message.getInt("code"));
        assertTrue(new JSONObject(message.getString("funcName")).getString("msg").contains("CODE:404"));
        // Without a tag the call returns false and sends nothing, as the sequence number of 2
        // below shows.
        assertFalse(CommonInterfaces.httpDownloadData("{\"url\":\"" + url + "\"}"));
        // the error reply gives its connection back, so the next request reuses it
        Thread.sleep(200);
        server.enqueue(new MockResponse().setBody("again"));
        CommonInterfaces.httpDownloadData("{\"tag\":\"again\",\"url\":\"" + url + "\"}");
        finished("again");
        server.takeRequest();
        // The requests are numbered post 0, missing 1 and again 2.
        assertEquals(2, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void fileDownloadWritesTheFileAndAnswersWithItsPath() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("server error"));
        server.enqueue(new MockResponse().setBody("level data"));
        File file = new File(activity.getFilesDir(), "levels/1.dat");
        // The 500 answers first, so the "error" tag fails; the later "file" request then gets
        // "level data".
        CommonInterfaces.httpDownloadFile("{\"tag\":\"error\",\"url\":\"" + server.url("/1.dat")
                + "\",\"path\":\"" + file.getPath() + "\"}");
        assertEquals("failure", new JSONObject(finished("error").getString("funcName")).getString("funcName"));
        Thread.sleep(200);
        assertTrue(CommonInterfaces.httpDownloadFile("{\"tag\":\"file\",\"url\":\"" + server.url("/1.dat")
                + "\",\"path\":\"" + file.getPath() + "\"}"));
        JSONObject message = finished("file");
        assertEquals("success", new JSONObject(message.getString("funcName")).getString("funcName"));
        // The reply's msg is the absolute path, and no file at the path plus ".temp" is left
        // behind.
        assertEquals(file.getAbsolutePath(), message.getString("msg"));
        assertEquals("level data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(file.getPath() + ".temp").exists());
        server.takeRequest();
        // The failed request was number 0 and the file request number 1.
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }
}
