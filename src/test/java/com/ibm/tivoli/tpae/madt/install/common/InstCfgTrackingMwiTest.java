package com.ibm.tivoli.tpae.madt.install.common;

import static com.ibm.tivoli.tpae.madt.install.common.TrackingFile.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A class of its own: once a TPAE product is tracked, the JVM never takes the MWI path. */
class InstCfgTrackingMwiTest
{
	@TempDir
	Path dir;

	@Test
	void recordsAMiddlewareProductWithoutTheTpaeEntry() throws Exception
	{
		new InstCfgTracking().run(new String[] { "InstallLocation:" + dir, "ProductName:IHS", "MWIProduct:", "CurrentVersion:9.0", "Action:install" });
		assertEquals("install 9.0 true false", value(dir, "concat(/tpae/product[@name='IHS']/state, ' ', /tpae/product[@name='IHS']/version, ' ', "
			+ "/tpae/product[@name='IHS']/mwi_product, ' ', /tpae/product[@name='IHS']/tpae_product)"));
		assertEquals("1", value(dir, "count(/tpae/product)"));
	}
}
