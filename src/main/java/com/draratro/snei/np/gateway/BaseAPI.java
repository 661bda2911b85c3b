package com.draratro.snei.np.gateway;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base of a gateway call: subclasses fill post (URL, body, headers), then doPost sends it.
 * A gateway reports a failure as a hexadecimal ReasonCode in the header getStatusHeader names.
 */
public abstract class BaseAPI {

	private HttpClient client = null;

	protected HttpPost post = null;

	/**
	 * @param params HTTP parameters such as timeouts; null for the defaults
	 */
	protected void init(HttpParams params) {
		this.client = new DefaultHttpClient(params != null ? params : new BasicHttpParams());
		this.post = new HttpPost();
	}

	protected void setUrl(String url) {
		this.post.setURI(URI.create(url));
	}

	/**
	 * @param checkToken true when the call carries a token the gateway checks: a status code
	 *            then means the token was refused
	 */
	protected void doPost(boolean checkToken) throws GatewayServerException,
			HttpResponseException, AuthGatewayException {
		try {
			HttpResponse response = this.client.execute(this.post);
			EntityUtils.consume(response.getEntity());
			Header status = response.getFirstHeader(getStatusHeader());
			if (status != null) {
				int code = Integer.parseInt(status.getValue().trim(), 16);
				if (checkToken) {
					throw new AuthGatewayException(code);
				}
				throw new GatewayServerException(code);
			}
			int httpStatus = response.getStatusLine().getStatusCode();
			if (httpStatus != HttpStatus.SC_OK) {
				throw new HttpResponseException("HTTPSTATUS", httpStatus);
			}
		} catch (IOException e) {
			throw new HttpResponseException();
		} catch (NumberFormatException e) {
			throw new GatewayServerException();
		}
	}

	protected abstract String getStatusHeader();

	protected abstract String getVersionHeader();
}
