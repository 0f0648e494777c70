/*
 * Sends GET and POST requests through one Apache HttpClient and returns each reply as a Response
 * snapshot. The constructor first builds a context holding a cookie store, then builds the client
 * with an SSL context from CertManager. Every request runs with that same context, so cookies set
 * by one response are sent with later requests and can be checked with hasCookie. Response copies
 * the status, headers and body before the raw response is closed, so callers can use it
 * afterwards. close() shuts down the client.
 */
package com.ibm.ispim.appid.client.utils;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpService {
	/**
	 * Takes its status, headers and body from the response when constructed, so it stays readable
	 * after doPost or doGet closes the raw response.
	 */
	public static class Response {
		private int code;
		private Map<String, String> headers;
		private String body;

		public Response(HttpResponse response) {
			this.code = response.getStatusLine().getStatusCode();
			this.headers = new HashMap<String, String>();
			
			ConsoleIO.nonProductionLog ("<-----------------------------------");
			for (Header h : response.getAllHeaders()) {
				// HashMap.put overwrites, so if a name repeats (for example two Set-Cookie
				// headers) only the last value is kept.
				headers.put(h.getName(), h.getValue());
				ConsoleIO.nonProductionLog (h.getName() + " : " +  h.getValue());
			}
			HttpEntity entity = response.getEntity();
			this.body = getContentFromEntity(entity);
			ConsoleIO.nonProductionLog (this.body);
			ConsoleIO.nonProductionLog ("------------------------------------>");

	        try {
	            if (entity != null) {
	                // Consuming runs after the body has been read into a String; consuming first
	                // would leave nothing for getContentFromEntity to read.
	                EntityUtils.consume(entity);
	            }
	        } catch (IOException ex) {
	        }
		}
		
		public int getCode() {
			return this.code;
		}
		
		public Map<String, String> getHeaders() {
			return this.headers;
		}
		
		public String getBody() {
			return this.body;
		}
	}
	
	private static final Log logger = LogFactory.getLog(HttpService.class.getName());
	private static final String URL_PARSER_REGEX = "^(([a-zA-Z]*):\\/\\/)?([a-zA-Z\\d.-]+)(:([\\d]+))?([\\/\\?](.*))?";

	private CloseableHttpClient client;
	private CookieStore cookieStore;
	private HttpContext httpContext;

	public HttpService (URL server, String trustStorePath, char[] password) throws CommunicationException
	{
		initHttpContext();
		initHttpClients(server, trustStorePath, password);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * The body is sent as an application/json string entity.
	 */
	public Response post(String url, String messageBody, boolean isSynchronizedCall) throws CommunicationException {
		return doPost(url, messageBody);
	}

	public Response post(String url, List<NameValuePair> params, boolean isSynchronizedCall) throws CommunicationException {
		return doPost(url, params);
	}

	public Response get(String url, List<NameValuePair> params, boolean isSynchronizedCall) throws CommunicationException {

		return doGet(url, params);
	}

	/**
	 * Form-encodes the pairs as the POST body; on UnsupportedEncodingException it logs a warning
	 * and returns null instead of throwing, so callers can get null here.
	 */
	private Response doPost(String url, List<NameValuePair> params) throws CommunicationException {
		Response response = null;
		try {
			response = doPost(url, new UrlEncodedFormEntity(params));
		}
		catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
		}
		return response;
	}

	private Response doPost(String url, String messageBody) throws CommunicationException {
		return doPost(url, new StringEntity(messageBody, ContentType.APPLICATION_JSON));
	}

	/**
	 * Shared by both POST forms: a null entity sends a bodyless POST, and any IOException from
	 * execute becomes a CommunicationException.
	 */
	private Response doPost(String url, HttpEntity entity) throws CommunicationException {
		CloseableHttpResponse rawResponse = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			if (entity != null)
				httpPost.setEntity(entity);
			ConsoleIO.verbose("Executing request: " + httpPost.getRequestLine());
			// Passing httpContext attaches the shared cookie store, so cookies persist across
			// calls.
			rawResponse = client.execute(httpPost, httpContext);
			Response response = new Response(rawResponse);
			ConsoleIO.verbose("Response status: " + response.getCode());
			return response;
		} 
		catch (IOException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_HTTP_ACTION_ERROR", e);
		}
		finally {
			if (rawResponse != null) {
				try {
					rawResponse.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private Response doGet(String url, List<NameValuePair> params) throws CommunicationException {

		CloseableHttpResponse rawResponse = null;
		try {
			// Query parameters are merged into the URL before the request is built.
			HttpGet httpGet = new HttpGet(constructURI(url, params));
			
			ConsoleIO.verbose("Executing request: " + httpGet.getRequestLine());
			rawResponse = client.execute(httpGet, httpContext);
			Response response = new Response(rawResponse);
			ConsoleIO.verbose("Response status: " + response.getCode());
			return response;
		} 
		catch (IOException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_HTTP_ACTION_ERROR", e);
		}
		finally {
			if (rawResponse != null) {
				try {
					rawResponse.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns url unchanged when params is null, throws CommunicationException when url cannot be
	 * parsed, and also returns the plain url if the final build fails.
	 */
	private  String constructURI( String url, List<NameValuePair> params) throws CommunicationException {

		// use URI builder to construct the url properly
		URIBuilder builder = null;
		try {
			builder = new URIBuilder(url);
		} catch (URISyntaxException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_HTTP_ACTION_ERROR", e);
		}
		String uri = url;
		if (params != null) {
			for (NameValuePair param : params) {
				// setParameter replaces a parameter of the same name already in the URL, so
				// "/a?x=1" with x=2 becomes "/a?x=2".
				builder.setParameter(param.getName(), param.getValue());
			}
			try {
				uri = builder.build().toString();
			} catch (URISyntaxException e) {
			}
		}
		return uri;
	}

	/**
	 * Reads the entity line by line and joins the lines with no separator, so "a\nb" comes back as
	 * "ab"; decoding uses the platform default charset, and a null entity or a read error gives
	 * "".
	 */
	@SuppressWarnings("resource")
	public static String getContentFromEntity (HttpEntity entity)
	{
		if (entity == null)
			return "";

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(entity.getContent()));

			StringBuilder result = new StringBuilder();
			String output;
			while ((output = br.readLine()) != null) {
				result.append(output);
			}
			return result.toString();
		}
		catch (IOException e) {
			logger.warn(e.getMessage(), e);
			return "";
		}
		finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Splits the string with URL_PARSER_REGEX: group 2 is the scheme, group 3 the host, group 5
	 * the port. It returns null when no host matches, for example on an empty string.
	 */
	public static URL getURL(String server) throws MalformedURLException {

		Pattern p = Pattern.compile(URL_PARSER_REGEX);
		Matcher m = p.matcher(server);
		if (m.find()) {
			String protocol = m.group(2);
			String host = m.group(3);
			String port = m.group(5);
			int portInt = "http".equalsIgnoreCase(protocol) ? 80 : 443;
			try {
				portInt = Integer.parseInt(port);
			}
			catch (NumberFormatException e) {
				// couldn't parse port; use default
			}
			return new URL(protocol == null ? "https" : protocol, host, portInt, "");
		}
		return null;
	}

	/**
	 * Matches names exactly and case-sensitively across every stored cookie.
	 */
	public boolean hasCookie(String cookieName)
	{
		if (this.cookieStore == null)
			return false;

		List<Cookie> cookies = this.cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			// Check if there is a cookie with the given name
			if (cookie.getName().compareTo(cookieName) == 0) { 
				return true;
			}
		}
		return false;
	}

	private void initHttpClients (URL server, String trustStorePath, char[] password) throws CommunicationException
	{
		// The SSL context depends on the target server and the trust store, so the client is built
		// per service instance.
		SSLContext sslContext = CertManager.getSSLContext(server, trustStorePath, password);
		this.client = HttpClients.custom()
				.setSslcontext(sslContext)
				.setUserAgent("ISPIM AppID CLI/2.0")
				.build();
	}

	private void initHttpContext ()
	{
		// "http.cookie-store" is the context attribute HttpClient reads to load and save cookies;
		// without it, cookies would not go into this store.
		this.cookieStore = new BasicCookieStore();
		this.httpContext = new BasicHttpContext();
		this.httpContext.setAttribute("http.cookie-store", this.cookieStore);
	}
	
	public void close ()
	{
		try {
			if (this.client != null)
				this.client.close();
		}
		catch (IOException ex) {
		}
	}
}
