/*
 * Runs the HTTP executors against a real JDK HttpServer on a free loopback port, started before
 * and stopped after each test. HttpExecutor handles the GET, form and multipart requests with a
 * mapper that returns the response text as is. StreamingExecutor sends a TextCodec's text and
 * feeds the reply back into the same codec, whose recorded fields the test then checks. Failures
 * are checked by the type inside HttpClientExecutionException.
 */
package org.brarimex.foundation3.httpclient.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;

import org.apache.hc.core5.http.ContentType;
import org.brarimex.foundation3.httpclient.IHeaderProvider;
import org.brarimex.foundation3.httpclient.IStreamingCodec;
import org.brarimex.foundation3.httpclient.model.BaseHttpRequest;
import org.brarimex.foundation3.httpclient.model.CodecException;
import org.brarimex.foundation3.httpclient.model.GetRequest;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionException;
import org.brarimex.foundation3.httpclient.model.HttpClientExecutionExceptionType;
import org.brarimex.foundation3.httpclient.model.MultipartPostRequest;
import org.brarimex.foundation3.httpclient.model.StreamingCommand;
import org.brarimex.foundation3.httpclient.model.UrlEncodedFormPostRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Against a server on 127.0.0.1: /missing answers 404, /stream sends the request body back upper-cased
 * with the request's content type, every other path describes the request as text.
 */
public class HttpClientTest {

    /** Writes a fixed text (or fails when it has none) and keeps what it reads and the headers it sees. */
    static class TextCodec implements IStreamingCodec {
        /**
         * When null, writeTo throws CodecException before writing anything; failuresKeepTheirType
         * uses this to get a CODEC failure.
         */
        private final String _out;
        private final ContentType _type;
        /**
         * Filled in by the callbacks during execute and read directly by the test afterwards.
         */
        String _in;
        String _sentHeader;
        String _receivedType;

        TextCodec(String out, String mimeType) {
            _out = out;
            // The UTF-8 charset is part of the type, so text/plain goes out as text/plain;
            // charset=UTF-8, which the /stream handler echoes back as the response type.
            _type = ContentType.create(mimeType, UTF_8);
        }

        @Override
        public void writeTo(Writer writer, IHeaderProvider headers) throws CodecException {
            if (_out == null) {
                throw new CodecException("nothing to write");
            }
            // Taken from the header provider, so the test can see the command's X-Job header reach
            // the codec.
            _sentHeader = headers.getHeader("X-Job");
            try {
                writer.write(_out);
            } catch (IOException e) {
                throw new CodecException(e);
            }
        }

        @Override
        public void readFrom(Reader reader, IHeaderProvider headers) throws CodecException {
            StringWriter text = new StringWriter();
            try {
                reader.transferTo(text);
            } catch (IOException e) {
                throw new CodecException(e);
            }
            _in = text.toString();
            _receivedType = headers.getHeader("Content-Type");
        }

        @Override
        public ContentType contentType() {
            return _type;
        }
    }

    private HttpServer _server;

    private String _base;

    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String _contentEncoding;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 selects the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            _contentEncoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            boolean stream = path.equals("/stream");
            // For GET /get?q=ü1 with no body and no Content-Type this gives GET q=ü1 null and a
            // newline; a POST carries its parameters in the body, so its query part is null.
            String answer = stream ? body.toUpperCase() : exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + type + "\n" + body;
            byte[] bytes = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", stream ? type : "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    private String execute(BaseHttpRequest request) {
        // The mapper returns the response text unchanged, so each test compares the server's
        // description directly.
        return new HttpExecutor().execute(request, text -> text);
    }

    private TextCodec stream(String path, String out, String mimeType) {
        TextCodec codec = new TextCodec(out, mimeType);
        StreamingCommand<TextCodec> command = new StreamingCommand<TextCodec>();
        command.setUri(URI.create(_base + path));
        command.setCodec(codec);
        command.setHeaders(Collections.singletonMap("X-Job", "5"));
        // The factory ignores the null configuration and returns a system-settings client.
        new StreamingExecutor(HttpClientFactory.getInstance().createHttpClient(null)).execute(command);
        return codec;
    }

    /** Job 5: GET with a parameter, form POST, multipart POST and a streamed POST through a codec. */
    @Test
    public void getPostMultipartAndStreaming() {
        GetRequest get = new GetRequest(_base + "/get");
        get.addParam("q", "ü1");
        // The server's getQuery decodes the query, so ü1 compares as plain text; null stands for
        // the absent Content-Type of a GET.
        assertEquals("GET q=ü1 null\n", execute(get));

        UrlEncodedFormPostRequest form = new UrlEncodedFormPostRequest(_base + "/form");
        form.addParam("name", "Zoë");
        form.addParam("n", "1");
        String posted = execute(form);
        assertTrue(posted, posted.startsWith("POST null application/x-www-form-urlencoded"));
        // ë is encoded as its two UTF-8 bytes, C3 AB, and the parameters keep their order of
        // addition.
        assertTrue(posted, posted.endsWith("\nname=Zo%C3%AB&n=1"));

        MultipartPostRequest multipart = new MultipartPostRequest(_base + "/upload");
        multipart.addContentPart("doc", "<a>ü</a>", "text/xml", "UTF-8");
        String uploaded = execute(multipart);
        assertTrue(uploaded, uploaded.startsWith("POST null multipart/form-data;"));
        assertTrue(uploaded, uploaded.contains("name=\"doc\"") && uploaded.contains("<a>ü</a>"));

        TextCodec codec = stream("/stream", "grüße", "text/plain");
        // Java upper-cases ß to SS, so grüße comes back as GRÜSSE, five letters becoming six.
        assertEquals("GRÜSSE", codec._in);
        // No Content-Encoding header was sent with the streamed body.
        assertNull(_contentEncoding);
        assertEquals("5", codec._sentHeader);
        assertEquals("text/plain; charset=UTF-8", codec._receivedType);
    }

    @Test
    public void failuresKeepTheirType() {
        // Both executors must report the 404 as STATUS, with the code in the message.
        assertFailure(HttpClientExecutionExceptionType.STATUS, () -> execute(new GetRequest(_base + "/missing")));
        assertFailure(HttpClientExecutionExceptionType.STATUS, () -> stream("/missing", "x", "text/plain"));
        // The /echo path answers text/plain while this codec declares text/xml; the expected type
        // for that is ENCODING.
        assertFailure(HttpClientExecutionExceptionType.ENCODING, () -> stream("/echo", "x", "text/xml"));
        // A null text makes writeTo throw CodecException, which must surface as CODEC.
        assertFailure(HttpClientExecutionExceptionType.CODEC, () -> stream("/stream", null, "text/plain"));
    }

    private static void assertFailure(HttpClientExecutionExceptionType type, Runnable call) {
        try {
            call.run();
            // fail throws AssertionError, which the catch below does not take, so a missing
            // failure ends the test.
            fail("no failure, expected " + type);
        } catch (HttpClientExecutionException e) {
            assertEquals(e.getMessage(), type, e.getType());
            if (type == HttpClientExecutionExceptionType.STATUS) {
                assertTrue(e.getMessage(), e.getMessage().contains("404"));
            }
        }
    }
}
