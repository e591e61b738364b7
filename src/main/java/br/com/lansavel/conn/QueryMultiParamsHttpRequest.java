package br.com.lansavel.conn;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.support.HttpRequestWrapper;

/**
 * The request MyInterceptor sends: the wrapped request's method, URI with its query parameters,
 * and headers, including those the interceptor set.
 */
public class QueryMultiParamsHttpRequest extends HttpRequestWrapper {

	public QueryMultiParamsHttpRequest(HttpRequest request) {
		super(request);
	}
}
