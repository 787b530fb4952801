/*
 * Writes logs/deInstalledPackages.txt under a temporary location, with two heading lines followed
 * by product lines whose fields are split by ###. It then runs TransDE2IMTrkFile on that location
 * and reads the tracking XML back through TrackingFile.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static com.ibm.tivoli.tpae.madt.install.common.TrackingFile.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransDE2IMTrkFileTest
{
	@TempDir
	Path dir;

	@Test
	void recordsListedProductsButNotTheHeadingsOrExcludedOnes() throws Exception
	{
		transfer("Asset Suite,###,7.6.0.0,###,x,###,Full",
			"Application Deployment Toolkit,###,7.6,###,x,###,Full",
			"process automation engine Package,###,7.6,###,x,###,Full",
			"Maximo Integration Framework,###,7.6,###,x,###,Full",
			"Spatial Add-on,###,7.6.1,###,x,###,Incremental fix");
		assertEquals("install", value(dir, "/tpae/product[@name='tpae_config']/state"));
		assertEquals("7.6.0.0", value(dir, "/tpae/product[@name='Asset_Suite']/version"));
		assertEquals("7.6.1", value(dir, "/tpae/product[@name='Spatial_Add-on']/version"));
		assertEquals("0", value(dir, "count(//previous_version)"));
		// Of the five product lines, only Asset Suite and Spatial Add-on become entries, and
		// tpae_config makes the third. The toolkit, package and integration framework lines are
		// left out.
		assertEquals("3", value(dir, "count(/tpae/product)"));
	}

	@Test
	void aFileOfOnlyHeadingsRecordsNothing() throws Exception
	{
		transfer();
		// With no product lines, not even the ConfigTool folder is created.
		assertFalse(Files.exists(dir.resolve("ConfigTool")));
	}

	@Test
	void onlyAnIncrementalLineUpdatesATrackedProduct() throws Exception
	{
		transfer("Linear Add-on,###,7.6.0.0,###,x,###,Full",
			"Linear Add-on,###,7.6.1.0,###,x,###,Incremental fix",
			"Linear Add-on,###,9.0,###,x,###,Full");
		assertEquals("7.6.1.0 7.6.0.0", value(dir, "concat(/tpae/product[@name='Linear_Add-on']/version, ' ', "
			+ "/tpae/product[@name='Linear_Add-on']/previous_version)"));
	}

	private void transfer(String... products) throws Exception
	{
		// The first two lines are the headings, which must never become products.
		List<String> lines = new ArrayList<String>(List.of("Deployed packages", "Name,###,Version,###,Id,###,Type"));
		lines.addAll(List.of(products));
		Files.createDirectories(dir.resolve("logs"));
		Files.write(dir.resolve("logs/deInstalledPackages.txt"), lines);
		new TransDE2IMTrkFile().run(new String[] { dir.toString() });
	}
}
