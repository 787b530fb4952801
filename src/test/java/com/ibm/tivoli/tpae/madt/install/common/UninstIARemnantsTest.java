/*
 * Builds an uninstall folder whose .com.zerog.registry.xml lists win_reg_entry resources, and
 * keeps the registry in the text file that the PlatformOperationsProvider stub reads through the
 * registry.file property. It then runs UninstIARemnants on the folder and returns the registry
 * lines that are left.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UninstIARemnantsTest
{
	@TempDir
	Path dir;

	@Test
	void removesOnlyTheKeyInstalledAtTheLocation() throws Exception
	{
		String other = "512 HKLM\\SOFTWARE\\Vendor\\Other\\InstallLocation=/elsewhere";
		// Suite's InstallLocation equals the root, so both of its values go. Other's points
		// elsewhere, so it stays.
		assertEquals(List.of(other), uninstall(List.of("HKEY_LOCAL_MACHINE\\SOFTWARE\\Vendor\\Suite", "HKEY_LOCAL_MACHINE\\SOFTWARE\\Vendor\\Other"),
			"512 HKLM\\SOFTWARE\\Vendor\\Suite\\InstallLocation=" + dir, "512 HKLM\\SOFTWARE\\Vendor\\Suite\\Version=1.0", other));
	}

	@Test
	void removesACurrentUserKeyFromThe64BitViewItWasFoundIn() throws Exception
	{
		String other = "512 HKCU\\SOFTWARE\\Vendor\\Tool\\Version=2";
		// The key's InstallLocation exists only in the 64-bit view (256), and only that line is
		// removed. The value under the 32-bit view (512) survives.
		assertEquals(List.of(other), uninstall(List.of("HKEY_CURRENT_USER\\SOFTWARE\\Vendor\\Tool"),
			"256 HKCU\\SOFTWARE\\Vendor\\Tool\\InstallLocation=" + dir, other));
	}

	private List<String> uninstall(List<String> keys, String... registry) throws Exception
	{
		Path registryFile = dir.resolve("registry.txt");
		Files.write(registryFile, List.of(registry));
		System.setProperty("registry.file", registryFile.toString());
		StringBuilder xml = new StringBuilder("<registry>");
		for (String key : keys) {
			// The key sits in the middle field of the |-separated location attribute.
			xml.append("<resource name=\"win_reg_entry\" location=\"a|").append(key).append("|b\"/>");
		}
		Files.createDirectories(dir.resolve("_uninstall"));
		Files.writeString(dir.resolve("_uninstall/.com.zerog.registry.xml"), xml + "</registry>");
		new UninstIARemnants().run(new String[] { dir.toString() });
		return Files.readAllLines(registryFile);
	}
}
