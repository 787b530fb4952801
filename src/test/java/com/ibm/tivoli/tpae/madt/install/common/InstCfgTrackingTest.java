/*
 * Drives InstCfgTracking with its "Name:value" arguments and reads back, through TrackingFile, the
 * tracking XML it writes in a temporary location. Runs within a test are chained, so each one
 * works on the file the previous one left. The product name "Asset Suite" is stored as the entry
 * Asset_Suite.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static com.ibm.tivoli.tpae.madt.install.common.TrackingFile.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstCfgTrackingTest
{
	private static final String ENTRY = "/tpae/product[@name='Asset_Suite']";

	@TempDir
	Path dir;

	@Test
	void installUpgradeAndUninstallKeepTheProductEntry() throws Exception
	{
		// Keys match with or without spaces around the colon, and the empty flag property is
		// expected to be stored as No.
		track("CurrentVersion:7.6", "Action : install", "Label:Assets", "needBuild:true", "Property: db.host = h1", "Property: flag=");
		// The install also creates a tpae_config entry beside the product's own.
		assertEquals("install", value(dir, "/tpae/product[@name='tpae_config']/state"));
		assertEquals("install 7.6 Assets true true", value(dir, "concat(" + ENTRY + "/state, ' ', " + ENTRY + "/version, ' ', "
			+ ENTRY + "/label, ' ', " + ENTRY + "/need_build, ' ', " + ENTRY + "/tpae_product)"));
		assertEquals("h1 No", value(dir, "concat(" + ENTRY + "/WASProperties/property[@name='db.host']/@value, ' ', "
			+ ENTRY + "/WASProperties/property[@name='flag']/@value)"));

		track("CurrentVersion:7.6", "Action:configured", "Property: db.host = h2", "Property: db.port=50000");
		// The configured run replaces db.host, adds db.port and keeps flag from the install run. A
		// count of 0 for value children shows that property values stay in attributes.
		assertEquals("h2 No 50000 0", value(dir, "concat(" + ENTRY + "/WASProperties/property[@name='db.host']/@value, ' ', "
			+ ENTRY + "/WASProperties/property[@name='flag']/@value, ' ', " + ENTRY + "/WASProperties/property[@name='db.port']/@value, ' ', count("
			+ ENTRY + "/value))"));

		// The upgrade rewrites the one existing entry instead of adding another, and moves 7.6 to
		// previous_version.
		track("CurrentVersion:7.7", "PreviousVersion:7.6", "Action:upgrade");
		assertEquals("1", value(dir, "count(" + ENTRY + ")"));
		assertEquals("upgrade 7.7 7.6", value(dir, "concat(" + ENTRY + "/state, ' ', " + ENTRY + "/version, ' ', "
			+ ENTRY + "/previous_version)"));

		track("Action:uninstall");
		// Uninstall drops the product entry but keeps tpae_config.
		assertEquals("0", value(dir, "count(" + ENTRY + ")"));
		assertEquals("1", value(dir, "count(/tpae/product[@name='tpae_config'])"));
	}

	@Test
	void aMiddlewareProductIsRecordedOnceWithNoneOfAnEarlierRunsOptions() throws Exception
	{
		track("CurrentVersion:7.6", "Action:install", "Label:Assets", "Property: db.host = h1");
		String ihs = "/tpae/product[@name='IHS']";
		for (String version : new String[] { "9.0", "9.0.5" }) {
			// An empty MWIProduct value still marks mwi_product true. With no IsTPAEProduct
			// argument, tpae_product comes out false.
			new InstCfgTracking().run(new String[] { "InstallLocation:" + dir, "ProductName:IHS", "MWIProduct:", "CurrentVersion:" + version, "Action:install" });
		}
		// The second run replaces 9.0 with 9.0.5 in the same entry, and IHS picks up neither the
		// label nor the WASProperties recorded for Asset Suite.
		assertEquals("1 install 9.0.5 true false 0 0", value(dir, "concat(count(" + ihs + "), ' ', " + ihs + "/state, ' ', " + ihs + "/version, ' ', "
			+ ihs + "/mwi_product, ' ', " + ihs + "/tpae_product, ' ', count(" + ihs + "/label), ' ', count(" + ihs + "/WASProperties))"));
	}

	@Test
	void readsAndUpdatesFieldsOfTheLoadedDocument() throws Exception
	{
		track("CurrentVersion:7.6", "Action:install");
		InstCfgTracking tracking = new InstCfgTracking();
		assertEquals("7.6", tracking.getProductInfo("Asset Suite", "version"));
		// getProductInfo takes the spaced display name, while updateProductEntry takes the
		// underscored entry name. It returns the old value and also sets state to updated.
		assertEquals("7.6", tracking.updateProductEntry("Asset_Suite", "version", "7.7"));
		assertEquals("7.7", tracking.getProductInfo("Asset Suite", "version"));
		assertEquals("updated", tracking.getProductInfo("Asset Suite", "state"));
	}

	private void track(String... args) throws Exception
	{
		new InstCfgTracking().run(Stream.concat(Stream.of("InstallLocation:" + dir, "ProductName:Asset Suite", "IsTPAEProduct:true"),
			Stream.of(args)).toArray(String[]::new));
	}
}
