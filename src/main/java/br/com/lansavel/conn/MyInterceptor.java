/*
 * Intercepts each request from the REST client: it sets a multipart form content type on POST and
 * an Authorization header built from the app's token. It then runs a QueryMultiParamsHttpRequest
 * wrapper of the request with the body unchanged.
 */
package br.com.lansavel.conn;

import br.com.lansavel.MyApplication;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class MyInterceptor implements ClientHttpRequestInterceptor {
 
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body,
            ClientHttpRequestExecution execution) throws IOException {

        final HttpHeaders headers = request.getHeaders();
        HttpMethod method = request.getMethod();

        // Only POST gets this content type; PUT, GET and DELETE keep whatever they already had.
        if (method.equals(HttpMethod.POST)) {
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        }

        String token = MyApplication.getAuthToken();
        // Set on every method. The value is "Token token=" followed by the token, so a null token
        // becomes the text "null".
        headers.set("Authorization", "Token token=" + token);

        QueryMultiParamsHttpRequest queryMultiParamsHttpRequest =
            new QueryMultiParamsHttpRequest(request);

        return execution.execute(queryMultiParamsHttpRequest, body);
    }

}
