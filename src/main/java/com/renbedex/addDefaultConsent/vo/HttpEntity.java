/*
 * Holds a parsed JSON response body together with its HTTP status code, both settable after
 * construction.
 */
package com.renbedex.addDefaultConsent.vo;

import com.alibaba.fastjson.JSONObject;

public class HttpEntity {

	private JSONObject responseJSON;
	private int httpStatus;

	public HttpEntity(JSONObject resource, int httpStatus) {
		this.responseJSON = resource;
		this.httpStatus = httpStatus;
	}

	public JSONObject getResponseJSON() {
		return responseJSON;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setResponseJSON(JSONObject responseJSON) {
		this.responseJSON = responseJSON;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * Any 2xx status counts, so 204 gives true and 301 or 404 give false.
	 */
	public boolean isSuccess() {
		return httpStatus >= 200 && httpStatus <= 299;
	}
}
