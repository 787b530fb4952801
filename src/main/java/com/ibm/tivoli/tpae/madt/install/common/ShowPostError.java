/*
 * Always ends by throwing a CoreException with an ERROR status whose message is the first
 * argument; a second and third argument, when given, are only logged. At least one argument is
 * needed, since runArgs[0] is read first.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ShowPostError
{
	private static final String PLUGIN_ID = "com.ibm.tivoli.tpae.madt.install.common";
	private static ILogger log = IMLogger.getLogger(PLUGIN_ID + ".ShowPostError");
	
	public void run(String[] runArgs) throws CoreException
	{
		log.info("Entered ShowPostError run with arg0: " + runArgs[0]);
		if (runArgs.length > 1)
		{
			log.info("args 1 value was: " + runArgs[1]);
			if (runArgs.length > 2)
			{
				log.info("args 2 value was: " + runArgs[2]);
			}
		}
		throw new CoreException(new Status(IStatus.ERROR,PLUGIN_ID,IStatus.OK,runArgs[0],null));   // throwing the error status stops the plugin from proceeding

    }

}
