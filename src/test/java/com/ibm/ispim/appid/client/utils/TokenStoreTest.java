/*
 * Round-trips a Token through TokenStore.persist and init in a temporary folder. It checks that
 * the refresh token is not stored as plain text and that both tokens read back intact. A file
 * whose content persist did not write makes init throw EncryptionException.
 */
package com.ibm.ispim.appid.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.ispim.appid.client.exceptions.EncryptionException;
import com.ibm.ispim.appid.client.model.Token;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TokenStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void persistedTokensReadBackEncrypted() throws Exception {
		String tokens = new File(folder.getRoot(), "tokens").getPath();
		TokenStore store = new TokenStore();
		store.add(Token.getFromRawJson("{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":3600}")
				.setAppInstanceName("Inst").setServer("host"));
		store.persist(tokens, "Inst");

		// generateTokenFileName rebuilds from the same folder and instance name the path that
		// persist wrote to.
		String file = TokenStore.generateTokenFileName(tokens, "Inst");
		assertFalse(PersistentStorage.readFile(file).contains("r1"));
		TokenStore read = new TokenStore();
		read.init(tokens, "Inst");
		assertEquals("a1", read.getToken().getAccessToken());
		assertEquals("r1", read.getToken().getRefreshToken());
	}

	@Test(expected = EncryptionException.class)
	public void tamperedTokenFileIsRefused() throws Exception {
		File file = folder.newFile("inst.token");
		// The file holds Base64 text that the store never encrypted, which init must refuse.
		PersistentStorage.writeToFile(file, "bm90IGVuY3J5cHRlZA==", false);
		new TokenStore().init(file.getPath());
	}
}
