// Stand-in for Installation Manager's platform-operations API, which can't be had here: only the
// Windows registry members that the custom actions call. flags is the registry view (512 for the
// 32-bit view, 256 for the 64-bit one).
package com.ibm.cic.agent.core.commonNativeInstallAdapter.api;

import org.eclipse.core.runtime.CoreException;

public interface IPlatformOperationsProvider
{
	/** Returns the data of the named value, or null when there is none. */
	String regRead(String keyAndValueName, int flags) throws CoreException;

	/** Removes the key and every value under it. */
	void regDelete(String keyPath, int flags) throws CoreException;
}
