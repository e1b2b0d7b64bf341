/*
 * Runs the OAuth request-token flow for Tencent Weibo in two calls that must come in order.
 * execute fetches a request token and secret, keeps them in fields, and opens TencentOAuthActivity
 * on the authorize page for a result with request code 12. achieveVerifier then trades that token,
 * its secret and the returned verifier for an access token. It binds the access token to the
 * signed-in member through the app server, stores the returned account name in app state, and runs
 * the callback command.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.activity.TencentOAuthActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.qqweibo.service.Weibo;
import com.selsario.qqweibo.util.TextUtil;

import java.util.Map;

public class TencentAuthorizationCommand extends Command {
	
	private String requestToken;
	private String requestTokenSecret;
	
	private Command callback;

	public TencentAuthorizationCommand(BaseView view, Command callback) {
		super(view);
		this.callback = callback;
	}

	@Override
	public void execute() {
		String urlStr = "https://open.t.qq.com/cgi-bin/authorize";
		Weibo weibo = new Weibo();
		Map<String, String> authorizationMap = weibo.getRequestToken();
		requestToken = authorizationMap.get("oauth_token");
		requestTokenSecret = authorizationMap.get("oauth_token_secret");
		// The request token is the only query parameter on the authorize URL that the OAuth
		// activity loads.
		String urlTemp = "oauth_token=" + requestToken;
		Intent intent = new Intent(view.getActivityContext(), TencentOAuthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("urlStr", urlStr + "?" + urlTemp);
		intent.putExtras(bundle);
		view.getActivityContext().startActivityForResult(intent, 12);
	}
	
	public void achieveVerifier(String verifierCode) {
		if(!TextUtil.isEmpty(verifierCode)) {
			Weibo weibo = new Weibo();
			// Relies on the token and secret fields set by execute, so execute has to run on this
			// same instance first.
			Map<String, String> accessMap = weibo.getAccessToken(requestToken, requestTokenSecret, verifierCode);
			String token = accessMap.get("oauth_token");
			String accessTokenSecret = accessMap.get("oauth_token_secret");
			if(!TextUtil.isEmpty(token)) {
				Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
				if(mem != null && mem.token != null && !mem.token.equals("")) {
					String name = ApiCaller.bindTencentWeibo(mem.token, token, accessTokenSecret);
					// A null name leaves tencentWeibo unchanged, and nothing is saved.
					if(name != null) {
						CloudNoteApp.getInstance().appState.tencentWeibo = name;
						CloudNoteApp.getInstance().persistSave();
					}
				}
				// The callback runs whenever an access token was obtained, even if the member had
				// no token or the binding returned null.
				if(callback != null) {
					callback.execute();
				}
			}
		}
	}
}
