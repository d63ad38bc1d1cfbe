/*
 * Sends the tool's REST calls through one shared instance. The GET, POST and PUT helpers and the
 * multipart builder each hand a method, a content type and a body to send. send opens an
 * HttpURLConnection, adds the account's credential through HttpURLConnectionUtil.addCredential,
 * writes any body, and wraps the parsed JSON reply and the status in an HttpEntity. No fields are
 * kept between calls.
 */
package com.renbedex.addDefaultConsent.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.addDefaultConsent.utils.HttpURLConnectionUtil;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.vo.AccountVo;
import com.renbedex.addDefaultConsent.vo.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RestService {

	/**
	 * Built once when the class loads; the private constructor leaves getInstance as the only way
	 * to reach it.
	 */
	private static final RestService restService = new RestService();

	private RestService() {
	}

	public static RestService getInstance() {
		return restService;
	}

	public HttpEntity doGet(String url, AccountVo accountVo) throws IOException {
		return send(url, "GET", accountVo, null, null);
	}

	public HttpEntity doPost(String url, AccountVo accountVo, String json) throws IOException {
		// A null json throws NullPointerException here, before any connection is opened.
		return send(url, "POST", accountVo, "application/json",
				json.getBytes(StandardCharsets.UTF_8));
	}

	public HttpEntity doPut(String url, AccountVo accountVo, String json) throws IOException {
		return send(url, "PUT", accountVo, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * multipart/form-data POST: the part "file" holds the content under fileName, the part
	 * "payload" holds the JSON.
	 */
	public HttpEntity doPostDocument(String url, AccountVo accountVo, byte[] content,
			String fileName, String payloadJson) throws IOException {
		// Four dashes followed by a random UUID's 32 hex digits make a boundary that is unlikely
		// to appear inside the file bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		// The CRLF before each delimiter belongs to the delimiter, not to the content, and the
		// closing delimiter ends with two extra dashes.
		body.write(("\r\n--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"payload\"\r\n\r\n"
				+ payloadJson + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		return send(url, "POST", accountVo, "multipart/form-data; boundary=" + boundary,
				body.toByteArray());
	}

	/**
	 * The body of a status that is not 2xx comes from the error stream, so that the caller can show
	 * the server's reason. An empty body gives an empty JSONObject.
	 */
	private HttpEntity send(String url, String method, AccountVo accountVo, String contentType,
			byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept", "application/json");
		HttpURLConnectionUtil.addCredential(conn, accountVo);

		// GET passes a null body, so it neither turns on output nor sends a Content-Type.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}

		int status = conn.getResponseCode();
		// status / 100 picks the stream: 204 gives 2 and the input stream, while 401 gives 4 and
		// the error stream. getErrorStream may answer null when there is no body, hence the null
		// check below.
		InputStream in = (status / 100 == 2) ? conn.getInputStream() : conn.getErrorStream();
		String text = (in == null) ? "" : new String(StringUtil.toByteArray(in), StandardCharsets.UTF_8);
		conn.disconnect();

		// A whitespace-only reply becomes an empty object. Text that is not a JSON object makes
		// fastjson throw a runtime exception rather than an IOException.
		JSONObject json = StringUtil.isEmpty(text.trim()) ? new JSONObject() : JSON.parseObject(text);
		return new HttpEntity(json, status);
	}
}
