/*
 * Reads the package list at <location>/logs/deInstalledPackages.txt and records eligible products
 * through an InstCfgTracking instance. After two heading lines, each line is split on ",###," into
 * fields: product name, version, and a type string at index 3. A product outside the three
 * excluded names goes to InstCfgTracking.run as configured when its type starts with Incremental
 * or getProductInfo gives no version for it. runLocn marks progress so the catch block can log
 * where a failure happened, and every exception is logged and swallowed.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.eclipse.core.runtime.CoreException;

public class TransDE2IMTrkFile  {
	
	private ILogger log = IMLogger.getLogger(this.getClass().getName());
	private String loc = null;
	private static final String siOutFile = "deInstalledPackages.txt";
	/**
	 * Progress marker that only the catch block reads, so its numbers mean only a position within
	 * run.
	 */
	private int runLocn = 0;
	
	public void run(String[] runArgs) throws CoreException {
		
		log.info("*** TransDE2IMTrkFile.run run entered with " + runArgs.length + " args.");
		runLocn=1;
		loc = runArgs[0];
		runLocn = 2;
		log.info("TransDE2IMTrkFile.run: entered; will check map with DE entries in location: " + loc);
		runLocn = 3;
		try {
			String filePath = loc + File.separator + "logs" + File.separator + siOutFile;
			runLocn = 4;

			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			
			runLocn = 5;
			String line = reader.readLine();
			runLocn = 6;
			int nbrLines = 0;
			runLocn = 7;
			if (line == null) {
				runLocn = 8;
				log.info("TransDE2IMTrkFile: no lines in pmp out file...aborting ");
			} else {
				runLocn = 9;
				InstCfgTracking trkFile = new InstCfgTracking();
				
				runLocn = 10;
				while (line != null) {
					nbrLines = nbrLines + 1;
					runLocn = 11;
	   				if (nbrLines > 2) { // skip the 2 heading lines
		        		runLocn = 12;
	   					log.info("TransDE2IMTrkFile: checking line:" + line);
	   					runLocn = 13;
						// Each data line needs at least four fields; with fewer, st[1] or st[3]
						// throws, the catch logs the marker, and the remaining lines are not read.
						String[] st = line.split(",###,");
						runLocn = 14;
						if (st != null && st.length > 0) {
							runLocn = 15;
							String prodName = st[0];
							String prodVer = trkFile.getProductInfo(prodName,"version");
							// A missing or empty tracked version becomes "0", which lets the
							// product be recorded below.
							if (prodVer == null || prodVer.length()<=0) {
								prodVer = "0";
							}
							runLocn = 16;
				    		if (!prodName.equals("Application Deployment Toolkit") && 
				    	    	!prodName.equals("process automation engine Package") &&
				    			!prodName.equals("Maximo Integration Framework")) {
			
				    	    	runLocn = 17;
								String verToTrk = st[1];
								runLocn = 18;
								String previousVer = "0";
								runLocn = 19;
								if (st[3].startsWith("Incremental")) {
									runLocn = 20;
									log.info("TransDE2IMTrkFile: Incremental found:" + line);
									runLocn = 21;
									// An incremental entry keeps the tracked version as the
									// previous one: tracked 7.5 and listed 7.6 give
									// PreviousVersion:7.5 and CurrentVersion:7.6.
									previousVer = prodVer;
									runLocn = 22;
									log.info("TransDE2IMTrkFile: trkFile.getProductInfo returned:" + previousVer);
								}
								
								runLocn = 23;
								// A non-incremental product that already has a tracked version is
								// skipped. Otherwise the twelve "key:value" strings below go to
								// run, with PreviousVersion "0" for a first recording.
								if (st[3].startsWith("Incremental") || prodVer.equals("0")) {
						  		    String[] rArgs = new String[12];
  	
						  		    rArgs[0]="InstallLocation:"+loc;
	                		        rArgs[1]="ProductName:"+prodName;
	                		        rArgs[2]="IsTPAEProduct:"+"true";
	                		        rArgs[3]="CurrentVersion:"+verToTrk;
	                		        rArgs[4]="Action:"+"configured";
	                		        rArgs[5]="PreviousVersion:"+previousVer;
	                		        rArgs[6]="UninstallOption:"+"unconfig";
	                		        rArgs[7]="Label:"+prodName;
	                		        rArgs[8]="needUpdateDB:"+"false";
	                		        rArgs[9]="needTDT:"+"false";
	                		        rArgs[10]="needBuild:"+"false";
	                		        rArgs[11]="needDeploy:"+"false";
	                		        runLocn = 24;
	                		        trkFile.run(rArgs);
	  								runLocn = 25;
								}
				    		}
						}
						
	   				}
					line = reader.readLine();
					
				}
			}
			// An empty file leaves nbrLines at 0, so this message is logged along with the earlier
			// no-lines message.
			if (nbrLines < 3) {
				log.info("TransDE2IMTrkFile: too few lines in pmp out file...aborting ");				
			}
			reader.close();
		} catch (Exception e) {
			log.info("TransDE2IMTrkFile: runLocn is: " + runLocn );
			log.info("TransDE2IMTrkFile: caught exception at " + runLocn + " running si checker: " + e.toString() );	
		}
		log.info("*** TransDE2IMTrkFile.run run exit " );
	}
}
