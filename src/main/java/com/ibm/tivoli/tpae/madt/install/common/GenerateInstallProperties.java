/*
 * Creates <location>/ConfigTool/properties/install.properties the first time it runs for an
 * install location, with one entry, Maximo.InstallUser, set to the process's login name in upper
 * case. An existing file is left as it is, so later runs never overwrite it. Any I/O failure
 * inside the try is only logged, and run returns normally without raising a CoreException.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;

public class GenerateInstallProperties
{
	private ILogger log = IMLogger.getLogger(this.getClass().getName());

	public void run(String[] runArgs) throws CoreException
	{
		log.info("*** GenerateInstallProperties run entered with location: " + runArgs[0]);
		// Check to see if configuration directory exists.  If not then create it.
		String useLoc = runArgs[0];
		
		// Step 1: Check to see if properties file already exists
		try {
			String configToolLoc = useLoc + File.separator + "ConfigTool";
			String useDir = useLoc + File.separator+"ConfigTool"+File.separator+"properties";
			String filename = useDir + File.separator+"install.properties";
			File installProperties = new File(filename);
			if (installProperties.exists())	{
	            log.info("file: " + filename + " exists and will not be changed");
			} else {
				File ctDir = new File(configToolLoc);
				// File.mkdir creates one level only, so ConfigTool has to exist before properties
				// can be made under it, and these two checks must stay in this order.
				if (!(ctDir.exists())) {
					log.info("directory: " + configToolLoc + " will be created");
					ctDir.mkdir();
				}
				File filedir = new File(useDir);
				if (!(filedir.exists())) {
					log.info("directory: " + useDir + " will be created");
					filedir.mkdir();
				}
				log.info("file: " + filename + " will be created");
				installProperties.createNewFile();
				Properties props = new Properties();
				
				// user.name comes from the JVM, so a login of admin is stored as
				// Maximo.InstallUser=ADMIN.
				String installUser = System.getProperty("user.name");
				props.setProperty("Maximo.InstallUser", installUser.toUpperCase());

				log.info(" About to store file "+ filename);
				FileOutputStream stream = new FileOutputStream(filename);
				props.store(stream, null);
				stream.close();
			}
		}
        catch (Exception e)
        {
            log.info("*** GenerateInstallProperties Exception: " + e.getMessage());
        }
		log.info("*** GenerateInstallProperties run leaving");

    }
}
