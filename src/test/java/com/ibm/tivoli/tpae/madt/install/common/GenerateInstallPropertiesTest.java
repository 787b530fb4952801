/*
 * Runs GenerateInstallProperties on a temporary install root. It expects the second line of
 * ConfigTool/properties/install.properties to hold the current user in upper case, and a later run
 * to leave an existing file unchanged.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateInstallPropertiesTest
{
	@TempDir
	Path dir;

	@Test
	void writesTheInstallUserOnceAndKeepsAnExistingFile() throws Exception
	{
		// This sets user.name for the whole JVM and does not restore it.
		System.setProperty("user.name", "maxadmin");
		new GenerateInstallProperties().run(new String[] { dir.toString() });
		Path file = dir.resolve("ConfigTool/properties/install.properties");
		assertEquals("Maximo.InstallUser=MAXADMIN", Files.readAllLines(file).get(1));

		Files.writeString(file, "Maximo.InstallUser=OTHER\n");
		new GenerateInstallProperties().run(new String[] { dir.toString() });
		assertEquals("Maximo.InstallUser=OTHER\n", Files.readString(file));
	}
}
