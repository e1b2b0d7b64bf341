/*
 * Plain stand-in for Tencent Weibo's OAuth client (com.selsario.qqweibo), which can't be had here:
 * it makes its tokens locally and never calls Tencent. A request token it issued, with its secret
 * and any non-empty verifier, is exchanged once for a new access token and secret. Both calls
 * answer a map with "oauth_token" and "oauth_token_secret", or an empty map, never null.
 */
package com.selsario.qqweibo.service;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Weibo {
	/** Secrets of the request tokens issued and not yet exchanged, by token. */
	private static final Map<String, String> requestTokens = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public Map<String, String> getRequestToken() {
		Map<String, String> map = newToken();
		synchronized (requestTokens) {
			requestTokens.put(map.get("oauth_token"), map.get("oauth_token_secret"));
		}
		return map;
	}

	public Map<String, String> getAccessToken(String requestToken, String requestTokenSecret,
			String verifier) {
		synchronized (requestTokens) {
			String secret = requestTokens.get(requestToken);
			if (secret == null || !secret.equals(requestTokenSecret) || verifier == null
					|| verifier.length() == 0) {
				return new HashMap<String, String>();
			}
			requestTokens.remove(requestToken);
		}
		return newToken();
	}

	private static Map<String, String> newToken() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oauth_token", randomString());
		map.put("oauth_token_secret", randomString());
		return map;
	}

	private static String randomString() {
		return String.format("%032x", new BigInteger(128, random));
	}
}
