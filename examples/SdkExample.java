import com.ibm.ispim.appid.client.api.AppIDManager;
import com.ibm.ispim.appid.client.api.Credential;

import java.net.URL;

/**
 * Example application: prints the credential of a service that the PIM server gives to its SDK
 * instance. Arguments: server URL, instance name, workspace, service URI.
 */
public class SdkExample {

	public static void main(String[] args) throws Exception {
		AppIDManager manager = AppIDManager.create().withServerURL(new URL(args[0])).withAppInstanceName(args[1])
				.withWorkspace(args[2]).withGroupId("").build();
		Credential credential = manager.getCredential(args[3]);
		System.out.println(credential.getUserID() + " " + credential.getPassword());
	}
}
