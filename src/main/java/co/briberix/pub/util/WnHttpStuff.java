/*
 * Builds an Apache HttpClient whose connect wait and read wait are each limited to ten seconds.
 */
package co.briberix.pub.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 회사 로그인(login_corp.php) 전송에 쓰는 HTTP 클라이언트. 연결과 응답 대기에 시간 제한을 둔다.
 */
public class WnHttpStuff {
	private static final int TIMEOUT_MS = 10000;

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		// A new client is created on every call, so nothing is shared between callers.
		return new DefaultHttpClient(params);
	}
}
