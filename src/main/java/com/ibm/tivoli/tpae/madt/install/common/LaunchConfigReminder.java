/*
 * Passes a reminder back to the caller: when the first argument is UPDATE in any letter case, run
 * throws a CoreException whose INFO status carries the second argument as its message, and any
 * other first argument returns normally.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LaunchConfigReminder
{
	private static final String PLUGIN_ID = "com.ibm.tivoli.tpae.madt.install.common";
	private static ILogger log = IMLogger.getLogger(PLUGIN_ID + ".LaunchConfigReminder");
	private static final String UPDATE = "UPDATE";

	public void run(String[] runArgs) throws CoreException
	{
		log.info("Entered LaunchConfigReminder run with arg0: " + runArgs[0]);
		if (runArgs.length>1)
		{
			log.info("Entered LaunchConfigReminder run with arg1: " + runArgs[1]);
		}
		// UPDATE needs a second argument, because runArgs[1] becomes the message.
		if (runArgs[0].toUpperCase().equals(UPDATE))
		{
			throw new CoreException(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, runArgs[1], null));
		}	
		
    }
}
