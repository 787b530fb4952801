// Stand-in for Installation Manager's platform-operations provider, which can't be had here. It
// keeps the Windows registry in the plain text file named by the system property registry.file,
// one value a line: "VIEW KEY\VALUENAME=DATA", e.g. "256 HKLM\SOFTWARE\Vendor\Product\InstallLocation=/opt/site".
package com.ibm.cic.agent.core.commonNativeInstallAdapter.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PlatformOperationsProvider implements IPlatformOperationsProvider
{
	public static IPlatformOperationsProvider getProvider() throws CoreException
	{
		return new PlatformOperationsProvider();
	}

	public String regRead(String keyAndValueName, int flags) throws CoreException
	{
		String start = flags + " " + keyAndValueName + "=";
		for (String line : readLines()) {
			if (line.startsWith(start)) {
				return line.substring(start.length());
			}
		}
		return null;
	}

	public void regDelete(String keyPath, int flags) throws CoreException
	{
		List<String> lines = readLines();
		if (lines.removeIf(line -> line.startsWith(flags + " " + keyPath))) {
			try {
				Files.write(Path.of(System.getProperty("registry.file")), lines);
			} catch (IOException e) {
				throw failure(e);
			}
		}
	}

	private static List<String> readLines() throws CoreException
	{
		String name = System.getProperty("registry.file");
		if (name == null || !Files.exists(Path.of(name))) {
			return new ArrayList<String>();
		}
		try {
			return new ArrayList<String>(Files.readAllLines(Path.of(name)));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private static CoreException failure(IOException e)
	{
		return new CoreException(new Status(IStatus.ERROR, "registry.file", e.toString(), e));
	}
}
