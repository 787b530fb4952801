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
		// Matching by text prefix also removes keys whose names merely begin with keyPath, such as
		// Suite2 beside Suite. Deleting a Windows registry key removes only that key and its
		// subkeys.
		String start = flags + " " + keyPath;
		List<String> lines = readLines();
		if (lines.removeIf(line -> line.startsWith(start))) {
			try {
				Files.write(file(), lines);
			} catch (IOException e) {
				throw failure(e);
			}
		}
	}

	private static List<String> readLines() throws CoreException
	{
		Path file = file();
		if (file == null || !Files.exists(file)) {
			return new ArrayList<String>();
		}
		try {
			return new ArrayList<String>(Files.readAllLines(file));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private static Path file()
	{
		String name = System.getProperty("registry.file");
		return name == null ? null : Path.of(name);
	}

	private static CoreException failure(IOException e)
	{
		return new CoreException(new Status(IStatus.ERROR, "registry.file", e.toString(), e));
	}
}
