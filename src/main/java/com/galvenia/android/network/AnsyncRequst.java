package com.galvenia.android.network;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs HTTP requests on a shared pool and reports through RequestListener. Callbacks run on the
 * pool thread, not the UI thread.
 */
public class AnsyncRequst {
	private static final int MAX_CONNECTION_COUNT = 400;
	private static final int TIMEOUT_CONNECTION = 30 * 1000;
	private static final String UTF_8 = "UTF-8";
	/**
	 * At most 20 requests run at once. Further submissions queue.
	 */
	static ExecutorService pool = Executors.newFixedThreadPool(20);//创建具有20个线程的线程池
	private static HttpClient httpClient = null;
	private static final int TIMEOUT_CONN = 20 * 1000;
	private static final int TIMEOUT_SOCKET = 20 * 1000;

	// 加载单例Httpclient(实现连接池)
	// httpcliet 只有一个的时候是支持多线程的。
	private static synchronized HttpClient getHttpClient() {
		// The client is created on first use, by one pool thread at a time, and then reused. All
		// pool threads share it through the thread-safe connection manager.
		if (httpClient != null) {
			return httpClient;
		}
		HttpParams params = new BasicHttpParams(); 
		
		HttpProtocolParams.setContentCharset(params, UTF_8);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Turning this off lets POST bodies go out without waiting for a 100-continue reply.
		HttpProtocolParams.setUseExpectContinue(params, false);

		// 超时设置
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, TIMEOUT_CONN);
		/* 连接超时 */
		ConnPerRouteBean cRouteBean = new ConnPerRouteBean(
				MAX_CONNECTION_COUNT);
		// This allows up to 400 connections per host, but the 20-thread pool keeps real use at 20
		// or fewer.
		ConnManagerParams.setMaxConnectionsPerRoute(params, cRouteBean);
		// The connect timeout is 30 s. Socket reads and waiting for a pooled connection each allow
		// 20 s.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);

		/* 请求超时 */
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		httpClient = new DefaultHttpClient(ccm, params);

		return httpClient;
	}
	
	/**
	 * @param url
	 *            请求地址
	 * @param HttpMethord
	 *            post or get
	 * @param parameters
	 *            参数名必须与服务器端对应的变量名相同。
	 * @param listener
	 */
	public static void requst(final String url, final String HttpMethord,
							  final List<NameValuePair> parameters, final RequestListener listener) {
		pool.submit(new Runnable() { 
			@Override
			public void run() {
				try {
					HttpResponse httpResponse = null;
					// The method match is case-sensitive. Any value other than "post" or "get"
					// leaves httpResponse null, so the status read throws and ends in onError.
					if (HttpMethord.equals("post")) {
						HttpPost httpPost = new HttpPost(url);
						if (parameters != null) {
							// 添加参数
							HttpEntity entity = new UrlEncodedFormEntity(parameters, "GBK");
							httpPost.setEntity(entity);
						}
						HttpClient client = getHttpClient();

						httpResponse = client.execute(httpPost);
						//打印cookie数量
						AbstractHttpClient abstractclient = (AbstractHttpClient) client;
						List<Cookie> cookies = abstractclient.getCookieStore().getCookies();
						System.out.print("cookie is ->"+cookies.size());
						
					} else if (HttpMethord.equals("get")) {
						// 发送get请求
						HttpGet httpGet = null;
						if (parameters != null) {
							String str = url;
							// Values are URL-encoded in GBK, as the POST form is, and every pair is
							// prefixed with "&". For example, "/list" with p=1, n=a b gives
							// "/list?&p=1&n=a+b".
							int t = url.indexOf("?");
							if (t == -1) {
								str = str + "?";
							}
							for (int i = 0; i < parameters.size(); i++) {
								NameValuePair nameValue = parameters.get(i);
								String paramName = nameValue.getName();
								String paramValue = nameValue.getValue();
								str += "&" + paramName + "=" + URLEncoder.encode(paramValue, "GBK");
							}
							httpGet = new HttpGet(str);
						} else {
							httpGet = new HttpGet(url);
						}
						HttpClient client = getHttpClient();
						httpResponse = client.execute(httpGet);
					}
					//响应码
					System.out.println("-------"+ httpResponse.getStatusLine().getStatusCode());
					// Only status 200 with a body calls onComplete. Other statuses, or a missing
					// body, call neither callback; their body is read to its end all the same, so
					// the connection goes back to the pool.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) {
							String result = EntityUtils.toString(entity, "GBK");
							System.out.println(result);
							listener.onComplete(result);
						}
					} else {
						EntityUtils.consume(httpResponse.getEntity());
					}
				} catch (Exception e) {
					// An exception thrown inside onComplete also lands here, so onError can follow
					// onComplete.
					listener.onError(e.toString());
					e.printStackTrace();
				}
			}
		});// 此线程交给线程池运行
	}

}
