/*
 * Holds one credential and its kind: either an API key given directly, or a session id obtained by
 * logging in through RestService at UserData.apiUrl.
 */
package com.renbedex.addDefaultConsent.vo;

import com.alibaba.fastjson.JSONObject;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.service.RestService;

public class AccountVo {

	public enum CredentialType {
		API_KEY, CREDENTIAL
	}

	private String credential;
	private CredentialType credentialType;

	/**
	 * No credential and no type until step 1's radio sets one.
	 */
	public AccountVo() {
	}

	public AccountVo(String apiKey) {
		this.credential = apiKey;
		this.credentialType = CredentialType.API_KEY;
	}

	/**
	 * Logs in at UserData.apiUrl and keeps the session id that the server answers with.
	 */
	public AccountVo(String username, String password) throws Exception {
		JSONObject login = new JSONObject();
		login.put("username", username);
		login.put("password", password);

		HttpEntity response = RestService.getInstance()
				.doPost(UserData.apiUrl + "/login", new AccountVo(), login.toJSONString());

		if (!response.isSuccess()) {
			// On a status outside 2xx, the server's JSON reason is put into the message.
			throw new Exception("Login failed: " + response.getResponseJSON().toJSONString());
		}
		// getString answers null when sessionId is missing, and the type is still set to
		// CREDENTIAL.
		this.credential = response.getResponseJSON().getString("sessionId");
		this.credentialType = CredentialType.CREDENTIAL;
	}

	public String getCredential() {
		return credential;
	}

	public CredentialType getCredentialType() {
		return credentialType;
	}

	/**
	 * Only the type can change after construction; the credential stays as it was built.
	 */
	public void setCredentialType(CredentialType credentialType) {
		this.credentialType = credentialType;
	}
}
