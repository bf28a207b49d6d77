/*
 * Checks ServiceProvider.callURL against a local JDK HttpServer, and callService by service name,
 * recording each listener callback in a Recorder. The server echoes the method and request body,
 * answers 500 on /fail and encodes in ISO-8859-1 on /latin. The recorded answers then show, case
 * by case, the choice between GET and POST, form encoding, errors and charset use.
 */
package com.braberex.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.std.Hash;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ServiceProviderTest
{
	static class Recorder implements ServiceProviderListener
	{
		/**
		 * One entry per callback, in call order: {name or URL, parameters, result}.
		 */
		List<Object[]> answers = new ArrayList<Object[]>();

		public void serviceAnswerReceived(String serviceName, Hash<String> parameters, String result)
		{
			answers.add(new Object[] { serviceName, parameters, result });
		}

		public void urlAnswerReceived(String url, Hash<String> parameters, String result)
		{
			answers.add(new Object[] { url, parameters, result });
		}
	}

	/**
	 * Builds a Hash with one entry.
	 */
	private static Hash<String> hash(String key, String value)
	{
		Hash<String> h = new Hash<String>();
		h.set(key, value);
		return h;
	}

	@Test
	public void callUrlGetPostAndError() throws Exception
	{
		// Port 0 lets the system choose a free loopback port, which is read back to build base.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean fail = exchange.getRequestURI().getPath().equals("/fail");
			// The path picks the charset, which is named in Content-Type, so é only survives if
			// the client decodes by that header.
			Charset charset = exchange.getRequestURI().getPath().equals("/latin") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
			byte[] answer = (fail ? "bad formula" : exchange.getRequestMethod() + " \u00e9 " + body).getBytes(charset);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
			// The /fail path answers status 500 with the body "bad formula", which callURL is
			// expected to raise as the Error message.
			exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(answer);
			}
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Recorder r = new Recorder();
			// Null parameters give a GET with an empty body, so the echo is "GET é ".
			ServiceProvider.callURL(base + "get", null, r);
			Hash<String> form = hash("mml", "<math>a & b</math>");
			form.set("lang", "ca");
			ServiceProvider.callURL(base + "post", form, r);
			assertEquals(2, r.answers.size());
			assertArrayEquals(new Object[] { base + "get", null, "GET \u00e9 " }, r.answers.get(0));
			// Parameters go as a POST body: URL-encoded with '+' for spaces, in insertion order,
			// with '&' after every pair including the last.
			assertArrayEquals(new Object[] { base + "post", form, "POST \u00e9 mml=%3Cmath%3Ea+%26+b%3C%2Fmath%3E&lang=ca&" }, r.answers.get(1));

			Error e = assertThrows(Error.class, () -> ServiceProvider.callURL(base + "fail", hash("a", "1"), r));
			assertEquals("bad formula", e.getMessage());
			// A failed call must add no answer.
			assertEquals(2, r.answers.size());

			// the answer is read in the charset it names
			Recorder latin = new Recorder();
			ServiceProvider.callURL(base + "latin", null, latin);
			assertEquals("GET \u00e9 ", latin.answers.get(0)[2]);
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void callServiceLoadsEditorServicesByName()
	{
		Recorder r = new Recorder();
		Hash<String> mml = hash("mml", "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
		Hash<String> content = hash("content", "<apply><plus/><ci>x</ci><cn>2</cn></apply>");
		Hash<String> none = new Hash<String>();
		// Four calls but three answers expected: the first three services answer, and mathml2latex
		// records nothing.
		ServiceProvider.callService("mathml2internal", mml, r);
		ServiceProvider.callService("content2mathml", content, r);
		ServiceProvider.callService("tick", none, r);
		ServiceProvider.callService("mathml2latex", mml, r);

		assertEquals(3, r.answers.size());
		assertArrayEquals(new Object[] { "mathml2internal", mml, "math(mi[x],mo[+],mn[1])" }, r.answers.get(0));
		assertArrayEquals(new Object[] { "content2mathml", content, "<mrow><mi>x</mi><mo>+</mo><mn>2</mn></mrow>" }, r.answers.get(1));
		assertArrayEquals(new Object[] { "tick", none }, java.util.Arrays.copyOf(r.answers.get(2), 2));
		// The tick result varies, so only name and parameters are compared exactly and the result
		// is matched against a pattern.
		assertTrue(((String) r.answers.get(2)[2]).matches("<p class=\"tick\">\\d+</p>"));
	}
}
