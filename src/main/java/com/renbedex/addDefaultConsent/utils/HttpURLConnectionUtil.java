/*
 * Adds authentication to a connection according to the account's credential type. An API key goes
 * in a Basic Authorization header, and a login credential goes in a session cookie. Any other type
 * leaves the connection unchanged, and the same connection is returned.
 */
package com.renbedex.addDefaultConsent.utils;

import com.renbedex.addDefaultConsent.vo.AccountVo;

import java.net.HttpURLConnection;

public class HttpURLConnectionUtil {

	public static HttpURLConnection addCredential(HttpURLConnection conn, AccountVo accountVo) {

		if (accountVo.getCredentialType() == AccountVo.CredentialType.API_KEY) {

			// The credential value is appended unchanged after "Basic ".
			conn.setRequestProperty("Authorization", "Basic " + accountVo.getCredential()); // Auth

		} else if (accountVo.getCredentialType() == AccountVo.CredentialType.CREDENTIAL) {

			conn.setRequestProperty("Cookie", "RENBEDEX_SESSION_ID=" + accountVo.getCredential());
		}

		return conn;
	}
}
