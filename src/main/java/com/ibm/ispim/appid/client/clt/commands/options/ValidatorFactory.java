/*
 * Holds one shared instance of each OptionValidator implementation used by the option definitions
 * in OptionsBuilder. Each validator answers validate for a candidate value, and warning supplies
 * the message CLTOption prints before asking again. NameValidator's only state is its fixed
 * warning text, so a single instance serves several options.
 */
package com.ibm.ispim.appid.client.clt.commands.options;

import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.PersistentStorage;
import com.ibm.ispim.appid.client.utils.StringProvider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ValidatorFactory {

    /**
     * Set of validators that are used for options
     */
    final static URLValidator URL_VALIDATOR = new URLValidator();
    final static NonemptyStringValidator NONEMPTY_STRING_VALIDATOR = new NonemptyStringValidator();
    final static FilePathValidator FILE_PATH_VALIDATOR = new FilePathValidator();
    final static ExistFilePathValidator EXISTING_FILE_PATH_VALIDATOR = new ExistFilePathValidator();
    final static AppTypeChoiceValidator APP_TYPE_CHOICE_VALIDATOR = new AppTypeChoiceValidator();
    final static NameValidator APPINSTANCE_NAME_VALIDATOR = new NameValidator();
    final static WorkspaceValidator WORKSPACE_VALIDATOR = new WorkspaceValidator();
    /**
     * A second NameValidator that differs only in its warning text, used for application names.
     */
    final static NameValidator APPLICATION_NAME_VALIDATOR = new NameValidator(StringProvider.getString("warning_opt_invalid_application_name"));

    /**
     * Class for Server Url validation
     */
    static class URLValidator implements OptionValidator
    {
        @Override
        public boolean validate(String value)  {
            try {
                URL url = HttpService.getURL(value);
                
                if (url.getProtocol().equalsIgnoreCase("https"))
                {	
                	return true;
                }
                else
                	return false;
            } catch (MalformedURLException e) {
                return false;
            }
        }
        
        @Override
        public String warning()
        {
        	return StringProvider.getString("warning_opt_wrong_url_format");
        }
    }

    /**
     * Class for application integration type choice validation
     */
    static class AppTypeChoiceValidator implements OptionValidator
    {
        @Override
        public boolean validate(String value)  {
            // Valid when AppInstance.IntegrationType.create maps the text to any constant other
            // than INVALID.
            return AppInstance.IntegrationType.create(value) != AppInstance.IntegrationType.INVALID;
        }

        @Override
        public String warning()
        {
            return null;
        }
    }

    /**
     * Class for string option that rejects null and empty strings
     */
    static class NonemptyStringValidator implements OptionValidator {
        @Override
        public boolean validate(String value) {
            // Null and "" fail; whitespace such as " " passes, because only the length is checked.
            if ((value == null) || value.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        
        @Override
        public String warning()
        {
        	return StringProvider.getString("warning_opt_empty_string");
        }
    }
    
    /**
     * Class for file path option validation
     */
    static class FilePathValidator implements OptionValidator {
        @Override
        public boolean validate(String value) {
        	try {
        		File file = new File(value);
        		// All that matters is whether canonical path resolution throws IOException; the
        		// resolved path is discarded and the file need not exist.
        		file.getCanonicalPath();
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        
        @Override
        public String warning()
        {
        	return StringProvider.getString("warning_opt_invalid_path");
        }
    }
    
    /**
     * Class for option that requires an existing file path
     */
    static class ExistFilePathValidator implements OptionValidator {
        @Override
        public boolean validate(String value) {
			// Returns true for an existing directory as well as for a regular file, since
			// File.exists checks neither type.
			File file = new File(value);
			return file.exists();
        }
        
        @Override
        public String warning()
        {
        	return StringProvider.getString("warning_opt_file_not_exist");
        }
    }
    
    /**
     * Class for name options that rejects names containing illegal characters
     * Those characters are mostly illegal in Windows and in other OSs as well
     * So, application will use only those legal names
     */
    static class NameValidator implements OptionValidator {

    	/**
    	 * isValidName checks these one character at a time; the set covers path separators,
    	 * control characters such as newline and NUL, and wildcard and quoting characters.
    	 */
    	private final static Set<Character> ILLEGAL_CHARACTERS = new HashSet<Character>(Arrays.asList(
                '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' ));

    	String warningMessage;

    	public NameValidator(String warningMessage) {
			this.warningMessage = warningMessage;
		}

    	public NameValidator() {
			this.warningMessage = StringProvider.getString("warning_opt_invalid_appinstance_name");
		}

    	private boolean isValidName(String value) {

    		for (int i = 0; i < value.length(); ++i) {
    			if (ILLEGAL_CHARACTERS.contains(value.charAt(i))) {
    				return false;
    			}
            }

            return true;
        }

        @Override
        public boolean validate(String value) {
            try {
                File file = new File(value);
                // Rejects any value that is not a bare name of itself after canonicalization: for
                // "a/b" the canonical file is named "b". For "" or "." the name is that of the
                // working directory, so these values fail before the character check runs.
                if (!file.getCanonicalFile().getName().equals(value)) {
                    return false;
                }
                return isValidName(value);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String warning() {
            return warningMessage;
        }
    }

    /**
     * Class for workspace folder option that checks its validity
     */
    static class WorkspaceValidator implements OptionValidator
    {
        @Override
        public boolean validate(String value)  {
        	// Empty or null input is accepted, so that CLTOption.getUserInput can replace an empty
        	// answer with the default workspace; any other value is decided by the result of
        	// PersistentStorage.prepareWorkspace.
        	if ((value == null) || value.isEmpty())
        	{
        	  return true;
        	}
        	else
        	{
        		return PersistentStorage.prepareWorkspace(value);
        	}
        }
        
        @Override
        public String warning()
        {
        	return StringProvider.getString("warning_opt_invalid_workspace");
        }
    }
    
}
