/*
 * Cleans up what the XML registry file <location>/_uninstall/.com.zerog.registry.xml lists for
 * this install location. A resource named win_reg_entry yields a Windows registry key; its
 * InstallLocation value is read through the platform operations provider, and the key is deleted
 * when that value equals the install location. A resource of type shortcut has its file scheduled
 * for deletion when the JVM exits. The XML file is only read, never written; if it is missing
 * nothing is done, and any parse or processing exception is logged and ends the scan.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UninstIARemnants
{
	private ILogger log = IMLogger.getLogger(this.getClass().getName());
	private String locn = null;
	/**
	 * Holds HKLM or HKCU from the latest key that began with a known hive name, and keeps that
	 * value across loop passes.
	 */
	private String reg_root = null;

	public void run(String[] runArgs) throws CoreException
	{
		log.info("*** UninstIARemnants run entered with location: " + runArgs[0]);
		locn = runArgs[0];

		String uninstDir = locn + File.separator +  "_uninstall";
		String uninstDirWithSep = uninstDir + File.separator;
		File iaReg = new File(uninstDir+File.separator+".com.zerog.registry.xml");
		boolean iaRegExists = iaReg.exists();
		if (!iaRegExists)
		{
			log.info("IA registry file did not exist");
		}
		else
		{
			log.info("IA registry file exists");
			try
			{
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				domFactory.setExpandEntityReferences(false);
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document document = builder.parse(iaReg);
				
				NodeList resCollection = document.getElementsByTagName("resource");
				for (
					int iter = 0
					; iter < resCollection.getLength()
					; iter++
					)
				{
					Element el = (Element)resCollection.item(iter);
					
					String type = el.getAttribute("type");
					if (el.getAttribute("name").equals("win_reg_entry"))
					{
						String location = el.getAttribute("location");
						log.info("location in ia registry: "+location);
						// The key is the text between the first and second '|':
						// a|HKEY_LOCAL_MACHINE\Software\X|b gives HKEY_LOCAL_MACHINE\Software\X. A
						// location without a second '|' makes substring throw, which the outer
						// catch logs.
						String location2 = location.substring(location.indexOf('|') + 1);
						log.info("location2 in ia registry: "+location2);
						String keyName = location2.substring(0, location2.indexOf('|'));
						log.info("registry key to be removed: "+keyName);
						if (keyName.startsWith("HKEY_LOCAL_MACHINE"))
						{
							// 19 drops the 18-character hive name and its backslash, so
							// HKEY_LOCAL_MACHINE\Software\X becomes Software\X and keyPath becomes
							// HKLM\Software\X\.
							keyName = keyName.substring(19);
							reg_root="HKLM";
							log.info("registry key to be removed: "+keyName);
						}
						else if (keyName.startsWith("HKEY_CURRENT_USER"))
						{
							// 18 drops the 17-character hive name and its backslash.
							keyName = keyName.substring(18);
							reg_root="HKCU";
							log.info("registry key to be removed: "+keyName);
						}
						String keyPath = reg_root+'\\'+keyName+'\\';
						IPlatformOperationsProvider po = null;
						try
				        {
				            po = PlatformOperationsProvider.getProvider();
				            int flags = 512;	// 32-bit registry view
				            String value = po.regRead(keyPath+"InstallLocation", flags);
				            if (value==null) {	// not found in the 32-bit view, try the 64-bit view
				            	log.info("32 bit did not work, trying 64 bit");
				            	flags = 256;	// 64-bit registry view
				            	value = po.regRead(keyPath+"InstallLocation", flags);
				            }
				            log.info("value for key: "+keyPath+"InstallLocation"+" is: "+((value==null)?"(null)":value));
				            // Only a key whose InstallLocation matches this install location is
				            // deleted. flags still names the view where the value was found, so
				            // the delete and the re-read use that same view.
				            if ((value!=null) && (value.equals(locn))) {
				            	log.info("removing: "+keyPath);
				            	po.regDelete(keyPath,flags);
				            	// Reading again after the delete lets the log show null once the
				            	// key is gone.
				            	value = po.regRead(keyPath+"InstallLocation", flags);
				            	log.info("value for key: "+keyPath+"InstallLocation"+" is: "+((value==null)?"(null)":value));
				            } else
				            {
				            	log.info("value was null for the key");
				            }
				        }
				        catch (CoreException e)
				        {
				            log.error("Unable to get provider!!");
				        }
					}
					else
					{
						// Not a registry entry; only shortcuts are handled here
						if (type.equals("shortcut"))
						{
							String shortcut = el.getAttribute("name");
							log.info("name in ia registry: "+shortcut);
							String location = el.getAttribute("location");
							log.info("location in ia registry: "+location);
							File refFile = new File(location);
							if (refFile.exists()) {
								log.info("shortcut File exists.  Delete on exit being issued.");
								// deleteOnExit waits until the JVM ends normally, so the shortcut
								// stays in place for the rest of this run.
								refFile.deleteOnExit();
							}
						}
					}
				}
				log.info("Updates completed, saving file: "+uninstDirWithSep+".com.zerog.registry.xml");
			}
			catch (Exception e)
			{
				log.error("*** ERRORERRORERROR : UninstIARemnants run exception caught: " + e);
			}

		}		
		log.info("*** UninstIARemnants run exitting");

		
    }
}
