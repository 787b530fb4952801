/*
 * Keeps two java.util.Properties files in the user's home directory up to date:
 * Maximo_install.locations (props) and CTG_install.locations (props2). Paths and the login name
 * are stored as keys with a label as the value, so adding sets a key and removing deletes it. The
 * first argument picks the action and the second is the location to add or remove. Each file is
 * rewritten while entries remain and scheduled for deletion at JVM exit once empty, and exceptions
 * are logged and swallowed.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;

public class UpdateCtgInstLocn
{
	private ILogger log = IMLogger.getLogger(this.getClass().getName());


	public void run(String[] runArgs) throws CoreException
	{
		log.info("**** UpdateCtgInstLocn run entered");
		log.info("**** UpdateCtgInstLocn run entered with type: " + runArgs[0]);
		String type = runArgs[0];
		// A missing runArgs[1] throws out of run before any file is touched. install needs
		// runArgs[2] too, as does install_ct when the first file is new; if it is missing, the
		// throw inside the try means nothing is stored.
		String locn = runArgs[1];
		log.info("**** UpdateCtgInstLocn location: " + runArgs[1]);

		String filename =  System.getProperty("user.home") + File.separator+ "Maximo_install.locations";
		File instlocn = new File(filename);
		String filename2 =  System.getProperty("user.home") + File.separator+ "CTG_install.locations";
		File ctg2 = new File(filename2);
		String curLogin = System.getProperty("user.name");
		Properties props = new Properties();
		Properties props2 = new Properties();
		
		try	{
			// Example: install /opt/ctg /opt/IM run by user admin leaves props with
			// /opt/IM=IM_install_dir and admin=IM_install_user, and props2 with /opt/ctg set to an
			// empty value, so the location goes only to the second file.
			if (type.equals("install")) {	// entry from Maximo install adding CT and CTG pointer as well
				if (instlocn.exists()) {
					log.info("file: " + filename + " exists and will be updated");
					FileInputStream stream = new FileInputStream(filename);
					props.load(stream);
					stream.close();
				} else {
					log.info("file: " + filename + " will be created");
					instlocn.createNewFile();
				}
				if (ctg2.exists()) {
					log.info("2nd file: " + filename2 + " exists and will be updated");
					FileInputStream stream = new FileInputStream(filename2);
					props2.load(stream);
					stream.close();
				} else {
					log.info("2nd file: " + filename2 + " will be created");
					ctg2.createNewFile();
				}
				props2.setProperty(locn, "");
				log.info("*** saving arg 2: "+runArgs[2]+" into: "+filename);
				props.setProperty(runArgs[2], "IM_install_dir");
				props.setProperty(curLogin, "IM_install_user");
			} else if (type.equals("uninstall")) {
				// remove the location entry from each existing file
				if (instlocn.exists())	{
		            log.info("file: " + filename + " exists and will be updated");
		            FileInputStream stream = new FileInputStream(filename);
		            props.load(stream);
		            stream.close();
					props.remove(locn);
					log.info("entry: "+locn+" removed");
				} else {
					log.info("file: " + filename + " not found and will not be processed for this uninstall");
				}
				if (ctg2.exists())	{
		            log.info("2nd file: " + filename2 + " exists and will be updated");
		            FileInputStream stream = new FileInputStream(filename2);
		            props2.load(stream);
		            stream.close();
					props2.remove(locn);
					log.info("entry: "+locn+" removed from 2nd file");
				} else {
					log.info("2nd file: " + filename2 + " not found and will not be processed for this uninstall");
				}
			} else if (type.equals("install_ct")) {		//entry for CT install actions from anywhere
				// When the file already exists, only the CT location is added; the IM directory
				// and the user are written only when the file is first created.
				if (instlocn.exists()) {
					log.info("file: " + filename + " exists and will be updated");
					FileInputStream stream = new FileInputStream(filename);
					props.load(stream);
					stream.close();
				} else {
					log.info("file: " + filename + " will be created");
					instlocn.createNewFile();
					props.setProperty(runArgs[2], "IM_install_dir");
					props.setProperty(curLogin, "IM_install_user");
				}
				props.setProperty(locn, "CT_install_dir");
			} else if (type.equals("uninstall_ct")) {
				// remove the location entry if the file exists
				if (instlocn.exists())	{
					log.info("file: " + filename + " exists and will be updated");
		            FileInputStream stream = new FileInputStream(filename);
		            props.load(stream);
		            stream.close();
					props.remove(locn);
					log.info("entry: "+locn+" removed");
				} else {
					log.info("file: " + filename + " not found and will not be processed for this uninstall");
				}
			}
			
			// by here, the props object should be pretty well built up; decide to save or discard based on entry count
			if (props.isEmpty()) {
				log.info("No install locations remain; removing file: " + filename);
				instlocn.deleteOnExit();
			} else {
				log.info("storing file: " + filename);
				// Properties.store escapes ':', '=' and backslashes in keys, so Windows paths used
				// as keys load back unchanged.
				FileOutputStream stream = new FileOutputStream(filename);
				props.store(stream, "This file contains Configuration Tool install locations,\n#Installation Manager install locations, and IM install user.");
				stream.close();
			}
			
			// install_ct and uninstall_ct never load the second file, so props2 is empty here, and
			// going on would schedule that file for deletion.
			if (type.equals("install_ct") || type.equals("uninstall_ct")) {
				// no 2nd file work to do on a CT install or uninstall
			} else {
				// For install, props2 always holds at least the new location, so only uninstall or
				// an unmatched type can reach the deletion.
				if (props2.isEmpty()) {
					log.info("No install locations remain in 2nd file; removing file: " + filename2);
					ctg2.deleteOnExit();
				} else {
					log.info("storing 2nd file: " + filename2);
					FileOutputStream stream = new FileOutputStream(filename2);
					props2.store(stream, null);
					stream.close();
				}	
			}
        	}
        catch (Exception e)
        {
            log.info("*** UpdateCtgInstLocn Exception: " + e.getMessage());
        }
		log.info("*** UpdateCtgInstLocn run leaving");

		
    }
}
