/*
 * Runs UpdateCtgInstLocn with a temporary folder as user.home and checks the two properties files
 * it keeps there. Maximo_install.locations maps the IM and CT paths and the install user to their
 * roles. CTG_install.locations lists each installed site with an empty value.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCtgInstLocnTest
{
	@TempDir
	Path home;

	@Test
	void keepsTheLocationFilesInTheHomeFolder() throws Exception
	{
		// Both properties are set JVM-wide and are not restored afterwards.
		System.setProperty("user.home", home.toString());
		System.setProperty("user.name", "maxadmin");
		run("install", "/opt/site1", "/opt/IM");
		run("install", "/opt/site2", "/opt/IM");
		run("install_ct", "/opt/ct", "/opt/IM");
		// The second install with the same /opt/IM leaves a single IM_install_dir key.
		assertEquals(Map.of("/opt/IM", "IM_install_dir", "maxadmin", "IM_install_user", "/opt/ct", "CT_install_dir"),
			load("Maximo_install.locations"));
		assertEquals(Map.of("/opt/site1", "", "/opt/site2", ""), load("CTG_install.locations"));

		run("uninstall", "/opt/site1");
		// as the host runs it, so that files scheduled for deletion at exit are gone when it ends
		Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
			"-cp", System.getProperty("java.class.path"), "RunCustomAction", UpdateCtgInstLocn.class.getName(), "uninstall_ct", "/opt/ct")
			.inheritIO().start();
		// RunCustomAction exits with 1 when the action throws a CoreException, so 0 means
		// uninstall_ct did not stop.
		assertEquals(0, host.waitFor());
		// Once the child JVM has ended, only the CT_install_dir entry is gone.
		assertEquals(Map.of("/opt/IM", "IM_install_dir", "maxadmin", "IM_install_user"), load("Maximo_install.locations"));
		assertEquals(Map.of("/opt/site2", ""), load("CTG_install.locations"));
	}

	private void run(String... args) throws Exception
	{
		new UpdateCtgInstLocn().run(args);
	}

	private Properties load(String name) throws Exception
	{
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(home.resolve(name))) {
			props.load(reader);
		}
		return props;
	}
}
