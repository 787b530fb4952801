package com.ibm.tivoli.tpae.madt.install.common;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/** Reads the tracking file that InstCfgTracking keeps under a location. */
final class TrackingFile
{
	static String value(Path location, String xpath) throws Exception
	{
		return XPathFactory.newInstance().newXPath().evaluate(xpath, DocumentBuilderFactory.newInstance()
			.newDocumentBuilder().parse(location.resolve("ConfigTool/configuration/TrkInstCfg.xml").toFile()));
	}
}
