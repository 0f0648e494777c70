/*
 * Keeps a list of Token objects in memory and loads or saves it as an encrypted JSON file. Loading
 * reads the file with PersistentStorage, decrypts it with CryptoUtil and parses a JSON array with
 * Jackson, and the result replaces the whole list. Persisting goes the other way with the same key
 * and overwrites the file. The file path comes from generateTokenFileName, so the two-argument
 * init reads back what persist wrote for the same folder and instance name. getToken hands out
 * only the first token.
 */
package com.ibm.ispim.appid.client.utils;

import com.ibm.ispim.appid.client.exceptions.EncryptionException;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.Token;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class TokenStore {

    public static final String TOKEN_FILE_EXTENSION           = ".token";
    /**
     * The same key is passed to decrypt and to encrypt, so a file written by persist can be read
     * by either init.
     */
    static final byte[]        STATIC_KEY                     = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private List<Token>        tokens                         = new ArrayList<Token>();

    /**
     * This is a read-only view over the current list object, so later add calls show through it.
     * init assigns a new list, so a view taken before init keeps showing the old tokens.
     */
    public List<Token> getAll() {
        return Collections.unmodifiableList(tokens);
    }

    /**
     * Appends with no duplicate check; the token reaches disk only on the next persist.
     */
    public void add(Token token) {
        tokens.add(token);
    }
    
    /**
     * Only JSON parse errors are wrapped as JsonDataConversionException, while read and decryption
     * failures come out as IOException or EncryptionException. On any failure the current list
     * stays as it was, because the field is assigned only after parsing succeeds.
     */
    public void init(String tokenStoreFilePath) throws JsonDataConversionException, IOException, EncryptionException {
        try {
            String tokenString = PersistentStorage.readFile(tokenStoreFilePath);
            tokens = JacksonObjectFactory.reader(new TypeReference<List<Token>>() {
            }).readValue(CryptoUtil.decrypt(tokenString, STATIC_KEY));
        } catch (JsonProcessingException e) {
            throw new JsonDataConversionException(e.getMessage(), e);
        }		
    }

    public void init(String parentFolder, String appInstanceName) throws JsonDataConversionException, IOException, EncryptionException {
        try {
        	// Same path rule as persist: folder "/ws" and instance "MyApp" give "/ws/myapp.token"
        	// where the separator is "/".
        	String tokenFileName = generateTokenFileName(parentFolder, appInstanceName);
            String tokenString = PersistentStorage.readFile(tokenFileName);
            tokens = JacksonObjectFactory.reader(new TypeReference<List<Token>>() {
            }).readValue(CryptoUtil.decrypt(tokenString, STATIC_KEY));
        } catch (JsonProcessingException e) {
            throw new JsonDataConversionException(e.getMessage(), e);
        }
    }

    public void persist(String parentFolder, String appInstanceName) throws WorkflowFailureException {
        try {
            File tokenFile = new File(generateTokenFileName(parentFolder, appInstanceName));
            // An old file is deleted before the rewrite. Only a missing file needs its parent
            // folder created, and if that fails the save stops with WorkflowFailureException.
            if (tokenFile.exists()) {
                tokenFile.delete();
            } else if (!PersistentStorage.createFolderForFile(tokenFile)) {
                throw new WorkflowFailureException("APPID_CLIENT_ERROR_SAVING_TOKEN_FAILED", tokenFile.getPath());
            }
            final String tokenString = JacksonObjectFactory.writer(new TypeReference<List<Token>>() {
            }).writeValueAsString(tokens);
            PersistentStorage.writeToFile(tokenFile, CryptoUtil.encrypt(tokenString, STATIC_KEY), false);

        } catch (JsonGenerationException e) {
            throw new JsonDataConversionException(e.getMessage(), e);
        } catch (JsonMappingException e) {
            throw new JsonDataConversionException(e.getMessage(), e);
        } catch (IOException e) {
            throw new JsonDataConversionException(e.getMessage(), e);
        }
    }

    public Token getToken() {
        // A null or empty list gives null rather than an exception. Otherwise index 0 is returned,
        // e.g. with three tokens, the first one added or loaded.
        if (tokens == null || tokens.size() <= 0) {
            return null;
        }
        return tokens.get(0);
    }
    
    public static String generateTokenFileName(String parentFolder, String appInstanceName) {
    	// toLowerCase follows the default locale, and a null instance name throws
    	// NullPointerException.
    	return parentFolder + File.separator
                + appInstanceName.toLowerCase() + TOKEN_FILE_EXTENSION;
    }
}
