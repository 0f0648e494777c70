package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.utils.HttpService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ServiceProxy {

	private static final String ISPIM_SERVICE_ROOT = "/ispim";

	private URL serverURL;

	protected HttpService httpClient;

	ServiceProxy(URL serverURL, HttpService httpClient) {
		this.serverURL = serverURL;
		this.httpClient = httpClient;
	}

	public String getServiceRoot() {

		String str = serverURL.toString();
		return str.endsWith(ISPIM_SERVICE_ROOT) ? str : str + ISPIM_SERVICE_ROOT;
	}

	public String getHost() {

		return serverURL.toString();
	}

	public final String getServiceURL() {
		return getServiceRoot() + getServiceBase();
	}

	abstract protected String getServiceBase();
	
	/**
	 * Make a list containing a single name-value pair.
	 * @param key name of the pair
	 * @param value value of the pair
	 * @return a list containing a single NameValuePair consisting of name = key, value = value
	 */
	protected List<NameValuePair> onePair(String key, String value) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(key, value));
		return nvps;		
	}
	
	/**
	 * Creates a list of {@link NameValuePair} objects, consisting of a set of (name, value) pairs in the order given by the arguments.
	 *  For example, passing the strings "A", "B", "C", "D" will generate a pair-list [("A", "B"), ("C", "D")].
	 * @param args an even number of strings that gives (name, value) pairs in succession
	 * @return pair-list consisting of (name, value) pairs of the supplied strings
	 */
	protected List<NameValuePair> makePairs(String ... args) {
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		for (int i = 0; i<args.length -1; i+=2)
			nvps.add(new BasicNameValuePair(args[i], args[i+1]));
		
		return nvps;
	}
}
