/*
 * Wraps a data source found through JNDI and obtains credentials from a credential helper, both
 * configured from one jdbc:appid URL. getBaseDataSource runs initBaseDataSource when no data
 * source is cached. That method first runs initAppIdContext if no JNDI name is held yet, which
 * validates and parses the URL, records the dsjndi value and passes the remaining key=value pairs
 * to initCredentialHelper; it then looks the name up. The JNDI name and the looked-up data source
 * stay cached in fields until setUrl receives a different URL. Failures surface as SQLExceptions
 * with SQLState ISAI001 for setup and ISAI002 for credential retrieval.
 */
package com.ibm.ispim.appid.jdbc.common;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.CommonDataSource;

public abstract class CommonAppIdDataSource extends CommonAppIdBase implements CommonDataSource  {
	
	private static final Logger logger = Logger.getLogger(CommonAppIdDataSource.class.getName());

	private String baseDataSourceJndi = null;
	private CommonDataSource baseDataSource = null;	  
    /**
     * Must match the whole string; group 2 is everything after the host, optional port and first
     * slash, and the host part accepts only dots and word characters.
     */
    private static final Pattern APPID_URL_PATTERN = Pattern.compile("jdbc\\:appid\\:\\/\\/[.\\w]+(\\:\\d+)?\\/(.+?)");
    /**
     * Every pair must end with a semicolon, and keys outside this list never count as found;
     * values may hold slashes, colons, ampersands, whitespace and backslashes but not '=' or ';'.
     */
    private static final Pattern URL_PARAMETER_PATTERN = Pattern.compile("(dsjndi|appinstance|serviceuri|workspace|username|group)=([a-zA-Z0-9_\\-.:@&/\\s\\\\]+);");
	/**
	 * Vendor codes: BAD_PARAMS for an invalid URL, LOOKUP_FAILED for a NamingException, GENERAL
	 * for any other lookup failure, CLIENT_ERROR for credential retrieval.
	 */
	private static final Integer APPIDDS_SQLERROR_CODE_INIT_FAILED_BAD_PARAMS = 10000000;
	private static final Integer APPIDDS_SQLERROR_CODE_INIT_FAILED_LOOKUP_FAILED = 10000001;
	private static final Integer APPIDDS_SQLERROR_CODE_INIT_FAILED_GENERAL = 10000002;
	private static final Integer APPIDDS_SQLERROR_CODE_CLIENT_ERROR = 10001001;
	private static final String APPIDDS_SQLSTATE_INIT_FAILED = "ISAI001";
	private static final String APPIDDS_SQLSTATE_CLIENT_ERROR = "ISAI002";
	
	/*
	 * url to configure AppID params.
	 * In this case, when using the plugin's properties URL does not require "appinstance, serviceuri, workspace" configurations, but still requires "dsjndi".
	 *
	 */
	private String url;
	  
	/**
	 * A bound object that is not a CommonDataSource makes the cast throw ClassCastException, which
	 * lands in the general catch with code GENERAL.
	 */
	private void initBaseDataSource()
		    throws SQLException
	{
		    String CLASSNAME = CommonAppIdDataSource.class.getName();
		    String METHODNAME = "initBaseDataSource";
		    logger.entering(CLASSNAME, METHODNAME);
		    if (this.baseDataSourceJndi == null) {
		    	logger.log(Level.FINE,"DataSource properties has not yet been initiliazed.");
		    	initAppIdContext();
		    }
		   /** Initialize the environment */
		    try {
		      	
		    	InitialContext ic = new InitialContext();
		      
		    	this.baseDataSource = ((CommonDataSource)ic.lookup(this.baseDataSourceJndi));
		      
		    	if (this.baseDataSource == null) {
		    		logger.log(Level.FINE,"Invalid DataSource implementation found at JNDI=" + 	this.baseDataSourceJndi + " as this DataSource is a " + CommonDataSource.class.getName());
		    	}
		    } catch (NamingException e) {
		    	String MSG = "Error looking up the DataSource through JNDI = " + this.baseDataSourceJndi;
		    	
		    	logger.log(Level.WARNING, MSG + "\n" + e.getMessage());
		      
		    	throw new SQLException(MSG, APPIDDS_SQLSTATE_INIT_FAILED, APPIDDS_SQLERROR_CODE_INIT_FAILED_LOOKUP_FAILED.intValue(), e);
		    } catch (Exception e) {
		    	String MSG = "Error looking up DataSource at JNDI=" + this.baseDataSourceJndi;
		    	logger.log(Level.WARNING, MSG + "\n" + e.getMessage());
		      
		    	throw new SQLException(MSG, APPIDDS_SQLSTATE_INIT_FAILED, APPIDDS_SQLERROR_CODE_INIT_FAILED_GENERAL.intValue(), e);
		    }
		    logger.exiting(CLASSNAME, METHODNAME);
	}
	
	private void initAppIdContext()
			throws SQLException
   {
     String CLASSNAME = CommonAppIdDataSource.class.getName();
     String METHODNAME = "initAppIdContext";
     logger.entering(CLASSNAME, METHODNAME);
     
     if (!isAppIdUrlValid(getUrl(), true))
     {
     	String MSG = "The AppID URL configurred is invalid or incomplete.";
     	logger.log(Level.WARNING, MSG);
       
       throw new SQLException(MSG, APPIDDS_SQLSTATE_INIT_FAILED, APPIDDS_SQLERROR_CODE_INIT_FAILED_BAD_PARAMS.intValue());
     }
     
     // Spaces and backslashes, which the validation accepts in values, are escaped for the URI
     // parser; getPath gives them back.
     try { URI uri = URI.create(getUrl().substring(5).replace(" ", "%20").replace("\\", "%5C"));
       
       if (uri.getScheme().equalsIgnoreCase("appid"))
       {
     	setServerName(uri.getHost());
         // URI.getPort returns -1 when the URL has no port, so 443 is used.
         setServerPort(uri.getPort() == -1 ? 443 : uri.getPort());
         
         Map<String, Object> attrMap = new HashMap<String, Object>();
         
         String urlSuffix = uri.getPath();
         
         if (urlSuffix.startsWith("/"))
         {
           urlSuffix = urlSuffix.substring(1);
         }
         String[] attrs = urlSuffix.split(";");
         
         for (String attr : attrs)
         {
           // A value containing '=' splits into more than two pieces, and a key without '=' into
           // one, so such entries are dropped without error.
           String[] keyValPair = attr.split("=");
           
           if ((keyValPair != null) && (keyValPair.length == 2)) {
         	String attrName = keyValPair[0].trim();
             String attrValue = keyValPair[1].trim();
             
             // A repeated key keeps its last value.
             attrMap.put(attrName, attrValue);
           }
         }
         
         if (!attrMap.containsKey("dsjndi")) {
        	String MSG = "Error configuring the underlying DataSource JNDI.";
           logger.log(Level.WARNING, MSG);
           
           throw new SQLException(MSG, APPIDDS_SQLSTATE_INIT_FAILED, APPIDDS_SQLERROR_CODE_INIT_FAILED_BAD_PARAMS.intValue());
         }
         
         this.baseDataSourceJndi = ((String)attrMap.get("dsjndi"));
         attrMap.remove("dsjndi");
         
         // Once dsjndi is removed, an empty map means no other attributes were given, so the
         // no-argument overload is called.
         if (attrMap.size() > 0) {
           initCredentialHelper(attrMap);
         }
         else {
           initCredentialHelper();
         }
       }
     }
     catch (Exception e)
     {
       // The missing-dsjndi SQLException thrown above is also caught here, so callers see this
       // message with that exception as the cause.
       String MSG = "Error configuring AppID JCC params";
       logger.log(Level.WARNING, MSG + "\n" + e.getMessage());
       
       throw new SQLException(MSG, APPIDDS_SQLSTATE_INIT_FAILED, APPIDDS_SQLERROR_CODE_INIT_FAILED_BAD_PARAMS.intValue(), e);
     }
     
     logger.exiting(CLASSNAME, METHODNAME);
   }
	
    /**
     * Checks the URL shape and that each required parameter appears at least once. The
     * custom-properties mode requires only dsjndi; otherwise appinstance, serviceuri and workspace
     * are required as well. Extra recognised parameters do not cause a failure.
     */
    protected boolean isAppIdUrlValid(String urlString, boolean isUsingCustomProperties)
    {
      String CLASSNAME = CommonAppIdDataSource.class.getName();
      String METHODNAME = "isAppIdUrlValid";
      
      logger.entering(CLASSNAME, METHODNAME);
      
      // URL_PARAMETER_PATTERN needs a semicolon after every pair, so one is added for the last
      // pair when it is absent.
      if (!urlString.endsWith(";")) {
        urlString = urlString + ";";
      }
      Matcher m = APPID_URL_PATTERN.matcher(urlString);
      

      if (!m.matches()) {
        return false;
      }
      
      String[] REQUIRED_PARAMS;
      if (isUsingCustomProperties) {
        REQUIRED_PARAMS = new String[] { "dsjndi" };
     
      } else {
        REQUIRED_PARAMS = new String[] { "dsjndi", "appinstance", "serviceuri", "workspace" };
      }


      String text = m.group(2);
      
      Matcher matcher = URL_PARAMETER_PATTERN.matcher(text);
     
      Set<String> paramsFound = new HashSet<String>();
      
      while (matcher.find()) {
        paramsFound.add(matcher.group(1));
      }
      
      boolean res = true;
      for (String param : REQUIRED_PARAMS)
      {
        if (!paramsFound.remove(param))
        {
          res = false;
          break;
        }
      }
      
      logger.exiting(CLASSNAME, METHODNAME);
      

      return res;
    }

	/**
	 * A failed lookup throws and leaves the field null, so the next call tries again; after setUrl
	 * changes the URL the lookup also runs again.
	 */
	protected CommonDataSource getBaseDataSource()
			throws SQLException
		  {
		    String CLASSNAME = CommonAppIdDataSource.class.getName();
		    String METHODNAME = "getBaseDataSource";
		    
		    logger.entering(CLASSNAME, METHODNAME);
		    
		    if (this.baseDataSource == null) {
		      logger.log(Level.FINE,"DataSource has not yet been initiliazed.");
		      
		      initBaseDataSource();
		    }
		    
		    logger.exiting(CLASSNAME, METHODNAME);
		    
		    return this.baseDataSource;
		  }
	
	/**
	 * Uses the helper returned by getCredentialHelper. An ExecutionException keeps its message in
	 * the reported one, while any other exception gets a generic message; both are raised with
	 * ISAI002.
	 */
	protected String[] getAppIdCredentials()
			throws SQLException
		  {
		    String CLASSNAME = CommonAppIdDataSource.class.getName();
		    String METHODNAME = "getAppIdCredentials";
		    
		    logger.entering(CLASSNAME, METHODNAME);
		    
		    String[] creds = null;
		    try
		    {
		      creds = getCredentialHelper().getCredentials();
		    }
		    catch (ExecutionException e)
		    {
		    	String MSG = "Error getting credentials from App ID Server. Cause: " + e.getMessage();
		    	logger.log(Level.WARNING, MSG, e);
		      
		    	throw new SQLException(MSG,  APPIDDS_SQLSTATE_CLIENT_ERROR, APPIDDS_SQLERROR_CODE_CLIENT_ERROR.intValue(), e);
		    }
		    catch (Exception e)
		    {
		    	String MSG = "Error communicating with AppId Server";
		    	logger.log(Level.WARNING, MSG, e);
		      
		    	throw new SQLException(MSG, APPIDDS_SQLSTATE_CLIENT_ERROR, APPIDDS_SQLERROR_CODE_CLIENT_ERROR.intValue(), e);
		    }
		    
		    // At least two entries are required and the first two must be non-empty; any further
		    // entries are returned unchecked.
		    if ((creds == null) || (creds.length < 2) || (creds[0].isEmpty()) || (creds[1].isEmpty()))
		    {

		    	String MSG = "Error communicating with AppId Server: Invalid and/or corrupt credentials recevied.";
		    	logger.log(Level.WARNING, MSG);
		      
		    	throw new SQLException(MSG, APPIDDS_SQLSTATE_CLIENT_ERROR, APPIDDS_SQLERROR_CODE_CLIENT_ERROR.intValue());
		    }
		    
		    logger.exiting(CLASSNAME, METHODNAME);
		    
		    return creds;
		  }
	
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return logger;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		try {
			// Each call builds a new UTF-8 writer over System.out; null is returned only if UTF-8
			// were unsupported.
			return new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		// Always 0; in the JDBC convention this means no specific timeout is set.
		return 0;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		// Both setters throw the unchecked UnsupportedOperationException, not SQLException.
		throw new UnsupportedOperationException("setLogWriter");		
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException("setLoginTimeout");		
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Another URL names its own data source and instance, so they are looked up again.
		if (this.url != null && !this.url.equals(url)) {
			this.baseDataSourceJndi = null;
			this.baseDataSource = null;
		}
		// The first URL, or the same URL again, keeps whatever was cached.
		this.url = url;
	}
	
}
