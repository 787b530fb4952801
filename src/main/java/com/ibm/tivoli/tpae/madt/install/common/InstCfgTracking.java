/*
 * Reads installer arguments of the form "name: value" into static fields, then loads or creates
 * the tracking XML file and adds, updates or removes one product's entry in it before writing the
 * whole document back. run() drives the sequence: checkCreateFile or mwiCheckCreateFile sets up
 * the shared responseDoc_, rootElement, registry_ and InstCfgXmlFile; then buildProductEntry or
 * removeProductEntry edits that document; then produceXmlFile writes it. The static helpers work
 * on whatever Document they are given. getProductInfo, removeProductEntry and the three-argument
 * updateProductEntry use the static document, so a setup call must come first in the same JVM.
 * runLocn records the last step reached so that logged exceptions show where processing stopped.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Keeps per-product install and configuration state in
 * <loc>/ConfigTool/configuration/TrkInstCfg.xml, under a "tpae" root with one "product" element
 * per product, keyed by its name attribute. Most fields are static: run() first resets the flags,
 * options and properties, but the document, product, action and version stay visible to later
 * calls in the same JVM.
 */
public class InstCfgTracking {
	/**
	 * Element names written under each product element. NAME_ATTRIBUTE and PROPERTY_NAME are the
	 * same text, "name", so both product elements and property elements are keyed by a "name"
	 * attribute.
	 */
	private static final String STATE = "state";
	private static final String PRODUCT="product";
	private static final String VERSION="version";
	private static final String LABEL_ELEMENT="label";
	private static final String VMM_GROUPS="vmm_groups";
	private static final String DB_INDICATOR="need_updatedb";
	private static final String TDT_INDICATOR="need_tdt";
	private static final String BUILD_INDICATOR="need_build";
	private static final String DEPLOY_INDICATOR="need_deploy";
	private static final String PREVIOUS_VERSION="previous_version";
	private static final String UNINSTALL_INDICATOR="uninstind";
	private static final String NAME_ATTRIBUTE="name";
	private static final String TPAE_INDICATOR="tpae_product";
	private static final String MWI_INDICATOR="mwi_product";
	private static final String WAS_PROPERTY="WASProperties";
	private static final String PROPERTY="property";
	private static final String PROPERTY_NAME="name";
	private static final String PROPERTY_VALUE="value";
	/**
	 * Placed as an XML comment ahead of the root element whenever a new tracking document is
	 * created.
	 */
	private static final String TPAE_COPYRIGHT = "\nBegin Standard Header\n\nLicensed Materials - Property of Example Corp\n\nRestricted Materials of Example Corp\n\n5724-M19\n\n(C) COPYRIGHT EXAMPLE CORP. 2014.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\nEnd Standard Header\n";

	private static ILogger log = IMLogger.getLogger("com.ibm.tivoli.tpae.madt.install.common.InstCfgTracking");

	/**
	 * The factory, builder and registry are created fresh by each setup call; the registry is
	 * later used by the no-argument getXmlString.
	 */
	private DocumentBuilderFactory builderFactory_ = null;
	private DocumentBuilder docBuilder_ = null;
	/**
	 * Shared by every instance and by the static helpers. It holds whichever document the most
	 * recent setup call loaded or created.
	 */
	private static Document responseDoc_ = null;
	private DOMImplementationRegistry registry_ = null;
	/**
	 * Root folder under which ConfigTool/configuration is created; it is set only by the
	 * InstallLocation argument.
	 */
	private String loc = null;
	private static String product = null;
	private static String version_installed = null;
	/**
	 * "0" means no previous version, and buildProductEntry then writes no previous_version
	 * element.
	 */
	private static String prev_version = "0";
	private static String action = null;
	private static String uninstallOption = null;
	private static String labelOption = null;
	private static String needUpdateDB = null;
	private static String needTDT = null;
	private static String needBuild = null;
	private static String needDeploy = null;
	private static String vmmGroups = null;
	/**
	 * Full path of TrkInstCfg.xml, set by checkConfigToolPath. produceXmlFile writes here.
	 */
	private String InstCfgXmlFile = null;
	/**
	 * Set when the setup call built a new document instead of parsing the file; run() then skips
	 * removing the old entry on upgrade.
	 */
	private boolean newFile = false;
	private Element rootElement = null;
	/**
	 * Holds the serialized document returned by the last build or remove call.
	 */
	private String productEntry = null;
	private static boolean isTpaeProduct = false;
	private static boolean isMWIProduct = false;
	/**
	 * Splits "name: value" around the first colon, trimming both sides. For example, "ProductName
	 * : My Prod " gives group 1 "ProductName" and group 2 "My Prod". The name must be word
	 * characters only, and both groups always exist, so groupCount() is 2 whenever this matches.
	 */
	static final Pattern argPattern = Pattern.compile("^\\s*(\\w+)\\s*:\\s*(.*?)\\s*$");
	/**
	 * Splits at the first '=' because group 1 is lazy. For example, " port = 80=90 " gives "port"
	 * and "80=90".
	 */
	static final Pattern propertyPattern = Pattern.compile("^\\s*(.*?)\\s*=\\s*(.*?)\\s*$");
	/**
	 * A flat list read two entries at a time: a property name, then its value. run() clears it
	 * first.
	 */
	static ArrayList<String> propertyList = new ArrayList<String>();
	
	/**
	 * Static step marker, overwritten as run() and buildProductEntry advance; it is only read by
	 * the exception logs.
	 */
	private static int runLocn = 0;

	public void run(String[] args) throws CoreException {
		log.info("*** InstCfgTracking run entered");
		log.info("*** InstCfgTracking run called for product: " + product + " number of args: " + args.length);
		// an earlier run's flags, options and properties must not reach this product's entry
		propertyList.clear();
		uninstallOption = labelOption = needUpdateDB = needTDT = needBuild = needDeploy = vmmGroups = null;
		prev_version = "0";
		isTpaeProduct = isMWIProduct = false;
        // Arguments that do not match argPattern are skipped silently. Names compare
        // case-insensitively, and a repeated name overwrites the earlier value, except Property,
        // which appends.
        for(String arg : args) {
        		log.info("InstCfgTracking: checking arg: " + arg);
        		Matcher matcher = argPattern.matcher(arg);
            if (matcher.matches()) {
            	log.info("inside matches clause; groupcount is: " + matcher.groupCount());
            		// Always true after a match, since the pattern defines two groups.
            		if (matcher.groupCount() > 0) {
            			log.info("inside groupcount clause");
                        String argName = matcher.group(1);
                        String argValue = "";
                        if (matcher.groupCount() > 1) {
                             argValue = matcher.group(2);
                        }
                        log.info("arg name : " + argName);
                        log.info("arg value : " + argValue);
                        if(argName.trim().equalsIgnoreCase("InstallLocation")){
                        		loc = argValue;
                                log.info("location : " + loc);
                        }
                        if(argName.trim().equalsIgnoreCase("ProductName")){
                    		// Spaces become underscores, for example "Base Services" becomes
                    		// "Base_Services", so the stored name matches what getProductInfo
                    		// searches for.
                    		product = argValue.replace(" ", "_");
                            log.info("Product : " + product);
                        }
                        if(argName.trim().equalsIgnoreCase("IsTPAEProduct")){
                			// Only "true", in any case, sets the flag.
                			if (argValue.equalsIgnoreCase("true")){
                				log.info("args 2 is true");
                				isTpaeProduct = true;
                    		} else {
                    			log.info("args 2 is NOT true");
                    		}
                        }
                        if(argName.trim().equalsIgnoreCase("CurrentVersion")){
                        		version_installed = argValue;
                                log.info("*** InstCfgTracking run called for version_installed: " + version_installed );
                        }
                        if(argName.trim().equalsIgnoreCase("Action")){
                			action = argValue;
                			log.info("*** InstCfgTracking run called for action: " + action );
                        }
                        if(argName.trim().equalsIgnoreCase("UninstallOption")){
                			uninstallOption = argValue;
                			log.info("uninstallOption:" + uninstallOption );
                        }
                        if(argName.trim().equalsIgnoreCase("Label")){
                			labelOption = argValue;
                			log.info("labelOption:" + labelOption );
                        }
                        if(argName.trim().equalsIgnoreCase("PreviousVersion")){
                			prev_version = argValue;
                			log.info("prev_version:" + prev_version );
                			log.info("*** InstCfgTracking run called for prev_version: " + prev_version );

                        }
                        if(argName.trim().equalsIgnoreCase("needUpdateDB")){
                        		needUpdateDB = argValue;
                                log.info("needUpdateDB:" + needUpdateDB );
                        }
                        if(argName.trim().equalsIgnoreCase("needTDT")){
                        		needTDT = argValue;
                                log.info("needTDT:" + needTDT );
                        }
                        
                        if(argName.trim().equalsIgnoreCase("needBuild")){
                        		needBuild = argValue;
                                log.info("needBuild:" + needBuild );
                        }
                        
                        if(argName.trim().equalsIgnoreCase("needDeploy")){
                        		needDeploy = argValue;
                                log.info("needDeploy:" + needDeploy );
                        }
                        
                        if(argName.trim().equalsIgnoreCase("VMMGroups")){
            				vmmGroups = argValue;
            				log.info("vmmGroups:" + vmmGroups );
                        }
                        
                        // Each Property argument adds one name/value pair to propertyList. For
                        // example, "Property: port = 9080" adds "port" then "9080".
                        if(argName.trim().equalsIgnoreCase("Property")){
                        		
                        		log.info("Inside property loop...");
                        		
                        		Matcher propertyMatcher = propertyPattern.matcher(argValue);
                        		
                        		if (propertyMatcher.matches()) {
                        			if (propertyMatcher.groupCount() > 0) {
                        				String propertyName = propertyMatcher.group(1);
                        				String propertyValue = "";
                        				if (propertyMatcher.groupCount() > 1) {
                        					propertyValue = propertyMatcher.group(2);
                        				}
                        				log.info("property Name : " + propertyName);
                        				log.info("property Value : " + propertyValue);
                                		
                                		// An empty name adds nothing, and an empty value is stored
                                		// as "No". Either way the list keeps an even length, which
                                		// buildProductEntry relies on when it reads entries two at
                                		// a time.
                                		if(!("".equals(propertyName)))
                                		{
                                			propertyList.add(propertyName);
                                			if(!("".equals(propertyValue)))
                                			{
                                				propertyList.add(propertyValue);
                                			}
                                			else
                                			{
                                				propertyList.add("No");
                                			}
                                		}
                        			}
                        	
                                }                
                        }
                        // The argument's presence alone sets the flag; its value is ignored.
                        if(argName.trim().equalsIgnoreCase("MWIProduct")){
            				
                			isMWIProduct = true;
                        }    
                } 
            }
        }
        
        log.info("Is MWI Product :" + isMWIProduct);
        log.info("Is Tpae Product :" + isTpaeProduct);
        
        // When both flags are set, the TPAE path wins and the MWI path is not taken.
        if(isTpaeProduct)
        {
          try {
  	          	log.info("inside tpae product processing");
  	  	           runLocn = 1;
  	            checkCreateFile(loc);  //get responseDoc_ set up, ready to augment
  	  	           runLocn = 2;
  	            // On an upgrade of an existing file the old entry is removed first.
  	            // buildProductEntry then finds no entry and creates a complete new one instead of
  	            // patching the old one.
  	            if (action.equals("upgrade") && !newFile) {
  	  	           	runLocn = 3;
  	            	productEntry = removeProductEntry();  //not here if new file created
  	            }
  	  	           	runLocn = 3;
  	            	// A configured product gets no special handling here beyond logging; it
  	            	// continues into buildProductEntry like install or upgrade.
  	            	if (action.equals("configured")) {
  	                    log.info("InstCfgTracking run for a configured product");
  	  	           	runLocn = 4;
  	            	}
  	                  log.info("InstCfgTracking run calling buildProductEntry");
  	
  	                  // Uninstall drops the product's element. Every other action creates the
  	                  // entry, or updates it if it already has a version.
  	                  if (action.equals("uninstall")) {
  	  	           	    runLocn = 5;
  	  	                  productEntry = removeProductEntry();
  	                  } else {
  	  	           	    runLocn = 6;
  	                	  	productEntry = buildProductEntry(); 
  	                  }
  	        } catch (Exception e) {
  	        	log.info("InstCfgTracking run runLocn is: " + runLocn);
  		        log.info("InstCfgTracking run exception caught for tpae product.  Exception is: " + e);
  	        }
        }
        else if(isMWIProduct)
        {
        	log.info("inside mwi product processing");
        	Node productNode = mwiCheckCreateFile(loc);  //get responseDoc_ set up, ready to augment
          log.info("InstCfgTracking run calling buildProductEntry");

          if (action.equals("uninstall")) {
                productEntry = removeProductEntry();
          } 
          else
          {
        	  // mwiCheckCreateFile returns null for a new file, or when the file lacks either the
        	  // mw_config_was or the IHS entry. Only then is an entry built. With both present,
        	  // the document is written back unchanged.
        	  if(productNode == null)
        	  {
        		  productEntry = buildProductEntry();
        	  }
          }
        	
        }
        	
		runLocn = 7;
        // Merges adjacent text nodes before serialization, so text set through several edits is
        // written as one node.
        responseDoc_.normalizeDocument();
		runLocn = 8;
        produceXmlFile();
		runLocn = 9;
	}

	/**
	 * Searches only the direct children of the first "tpae" element. It returns the first product
	 * whose name attribute equals productName exactly (case matters), or null if there is no tpae
	 * element or no match. Every product child it visits before the match must have a name
	 * attribute, or getNamedItem returns null and the lookup throws.
	 */
	public static Node getProductNode(Document xmlDoc, String productName) {
		Node node = null;
		NodeList nl = xmlDoc.getElementsByTagName("tpae");
		Node tpaeNode = nl.item(0);
		if(tpaeNode != null) {
			NodeList children = tpaeNode.getChildNodes();
			int i=0;
			boolean found = false;
			while (i<children.getLength()) {
				node = children.item(i);
				if (node.getNodeName().equals(PRODUCT)){
					if(productName.equals(node.getAttributes().getNamedItem(NAME_ATTRIBUTE).getTextContent())) {
						found = true;
						break;
					}
				}		
				i++;
			}
			// After an unsuccessful loop, node still refers to the last child visited, so it is
			// cleared here.
			if(!found) node=null;
		} else {
			node=null;
		}
		return node;
	}

	/**
	 * Sets up responseDoc_ for the MWI path. A missing file produces a new document with only the
	 * comment and an empty tpae root, and no tpae_config marker. For an existing file, the
	 * returned node decides whether run() builds an entry. Exceptions are logged and leave the
	 * result null.
	 */
	private  Node mwiCheckCreateFile(String loc){
		Node productNode = null;
		
		File file = checkConfigToolPath(loc);
		
		try {
			registry_ = DOMImplementationRegistry.newInstance();
			builderFactory_ = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parsed file
			builderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder_ = builderFactory_.newDocumentBuilder();
			if(!file.exists()) {
				responseDoc_ = docBuilder_.newDocument();
				responseDoc_.setXmlVersion("1.0");
				Comment c = responseDoc_.createComment(TPAE_COPYRIGHT);
				responseDoc_.appendChild(c);
				rootElement = responseDoc_.createElement("tpae");
				responseDoc_.appendChild(rootElement);
				newFile = true;
				
				
			} else {
				responseDoc_ = docBuilder_.parse(file);
				rootElement = responseDoc_.getDocumentElement();

				// If mw_config_was exists, the result becomes the IHS entry, or null when IHS is
				// absent. If mw_config_was is missing, the result is null whether or not IHS
				// exists.
				productNode = getProductNode(responseDoc_,"mw_config_was");
				if(productNode!=null){
					if (productNode.getAttributes().getNamedItem(NAME_ATTRIBUTE).getTextContent().equalsIgnoreCase("mw_config_was")){
					productNode = getProductNode(responseDoc_,"IHS");
					}
				}
				
						
			}
		} catch (Exception e) {
			log.info("*** InstCfgTracking checkCreateFile exception occurred: "+e);
		}

		return productNode;

	}
	
	/**
	 * Creates ConfigTool and then ConfigTool/configuration one level at a time with mkdir, so loc
	 * itself must already exist; a failed mkdir is only logged. It records the XML path in
	 * InstCfgXmlFile as a side effect and returns a File for it without creating the file.
	 */
	private File checkConfigToolPath(String loc)
	{
		log.info("Entered checkCreateFile with loc: " + loc);
		File file2 = new File(loc+File.separator+"ConfigTool");
		if(!file2.exists()) {
			if(!file2.mkdir()) log.info("*** InstCfgTracking checkCreateFile mkdir1 failed.");
		}
		file2 = new File(loc+File.separator+"ConfigTool"+File.separator+"configuration");
		if(!file2.exists()) {
			if(!file2.mkdir()) log.info("*** InstCfgTracking checkCreateFile mkdir 2 failed.");
		}
		InstCfgXmlFile = loc+File.separator+"ConfigTool"+File.separator+"configuration"+File.separator+"TrkInstCfg.xml";
		
		File file = new File(InstCfgXmlFile);
		
		return file;

		}
	/**
	 * Sets up responseDoc_ for the TPAE path from the file if it exists, otherwise as a new
	 * document. When isTpaeProduct is set, it makes sure a tpae_config product with a state child
	 * is present. That state is "configured" for an upgrade and "install" for any other action.
	 * Exceptions are logged, and responseDoc_ may then still hold a document from an earlier call.
	 */
	private void checkCreateFile(String loc) {
		
		File file = checkConfigToolPath(loc);
		
		try {
			registry_ = DOMImplementationRegistry.newInstance();
			builderFactory_ = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parsed file
			builderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder_ = builderFactory_.newDocumentBuilder();
			if(!file.exists()) {
				responseDoc_ = docBuilder_.newDocument();
				responseDoc_.setXmlVersion("1.0");
				Comment c = responseDoc_.createComment(TPAE_COPYRIGHT);
				responseDoc_.appendChild(c);
				rootElement = responseDoc_.createElement("tpae");
				responseDoc_.appendChild(rootElement);
				if (isTpaeProduct) {
					Element config = responseDoc_.createElement(PRODUCT);
					config.setAttribute(NAME_ATTRIBUTE, "tpae_config");
					responseDoc_.getDocumentElement().appendChild(config);
					Element state = responseDoc_.createElement(STATE);
					if(action.equals("upgrade")) state.setTextContent("configured");
					else state.setTextContent("install");
					config.appendChild(state);
					log.info("*** InstCfgTracking creating the instCfg file for action: " + action);
				}
				newFile = true;
				
			} else {
				docBuilder_ = builderFactory_.newDocumentBuilder();
				responseDoc_ = docBuilder_.parse(file);
				rootElement = responseDoc_.getDocumentElement();
				
				Node productNode = getProductNode(responseDoc_,"tpae_config");
				
				log.info("**** ProductNode :" + productNode);
					// An existing file without the tpae_config marker gets one added by the same
					// rule, which lets later lookups of tpae_config succeed.
					if ((productNode == null) && (isTpaeProduct)) {
						Element config = responseDoc_.createElement(PRODUCT);
						config.setAttribute(NAME_ATTRIBUTE, "tpae_config");
						responseDoc_.getDocumentElement().appendChild(config);
						Element state = responseDoc_.createElement(STATE);
						if(action.equals("upgrade")) state.setTextContent("configured");
						else state.setTextContent("install");
						config.appendChild(state);
						log.info("*** InstCfgTracking existed but tpae markers missing so added;  action: " + action);
						
					}
				}
		} catch (Exception e) {
			log.info("*** InstCfgTracking checkCreateFile exception occurred: "+e);
		}

		log.info("Leaving checkCreateFile");

		}

	/**
	 * Calls the full overload with the static fields that run() filled in, so it must follow
	 * run()'s parsing and a setup call.
	 */
	public static String buildProductEntry() {

		return buildProductEntry(responseDoc_, product, action, version_installed, uninstallOption, labelOption,prev_version, isTpaeProduct, isMWIProduct,  needUpdateDB, needTDT, needBuild, needDeploy, vmmGroups, propertyList);
	}
	/**
	 * Chooses creation when getProductEntryFromXML finds no version child, which covers both a
	 * missing product and a product without a version. Otherwise it updates the existing element
	 * in place. It returns the whole document serialized, or null if an exception was caught and
	 * logged.
	 */
	public static String buildProductEntry(Document responseDoc, String product, String action, String version_installed, String uninstallOption, String labelOption, String prev_version, boolean isTpaeProduct, boolean isMWIProduct, String needUpdateDB, String needTDT, String needBuild,String needDeploy, String vmmGroups, ArrayList<String> propertyList) {

		log.info("InstCfgTracking buildProductEntry entered");
		String str = null;

		try {
			Element version = null;
			Element prevVersion = null;
			Element state = null;
			Element uninstallInd = null;
			Element tpaeInd = null;
			Element mwiInd = null;
			Element needUpdateDbInd = null;
			Element needTdtInd = null;
			Element needBuildInd = null;
			Element needDeployInd = null;
			Element vmmGroupsInd = null;
			
			runLocn = 10;
			String productEntryFromXML = getProductEntryFromXML(responseDoc,product, VERSION);
			runLocn = 11;
			if (productEntryFromXML == null) {
				runLocn = 12;
				Element config = responseDoc.createElement(PRODUCT);
				config.setAttribute(NAME_ATTRIBUTE, product);
				runLocn = 13;
				// New product elements are appended at the end of the root, after any existing
				// ones.
				responseDoc.getDocumentElement().appendChild(config);

				// Children of a new entry are added in a fixed order: state, version, uninstind,
				// label, previous_version, tpae_product, mwi_product, the four need_ flags,
				// vmm_groups, then WASProperties. Optional children are written only when the
				// matching option is non-null.
				state = responseDoc.createElement(STATE);
				runLocn = 14;
				state.setTextContent(action);
				config.appendChild(state);

				runLocn = 15;
				version = responseDoc.createElement(VERSION);
				version.setTextContent(version_installed);
				runLocn = 16;
				config.appendChild(version);
				runLocn = 17;
				if(uninstallOption!=null) {
					runLocn = 18;
					uninstallInd = responseDoc.createElement(UNINSTALL_INDICATOR);
					uninstallInd.setTextContent(uninstallOption);
					runLocn = 19;
					config.appendChild(uninstallInd);
					runLocn = 20;
				}
				// the label check uses the class-wide MWI flag, not the parameter
				if(labelOption!=null && !InstCfgTracking.isMWIProduct) {
					log.info("adding label to the entry");
					runLocn = 21;
					version = responseDoc.createElement(LABEL_ELEMENT);
					version.setTextContent(labelOption);
					runLocn = 22;
					config.appendChild(version);
					runLocn = 23;
				}
				else if (labelOption==null) {
					runLocn = 24;
					log.info("label option is null");
				}
				else  {
					log.info("mwi product");
				}
				if(prev_version!=null && !prev_version.equals("0")) {
					runLocn = 25;
					prevVersion = responseDoc.createElement(PREVIOUS_VERSION);
					prevVersion.setTextContent(prev_version);
					runLocn = 26;
					config.appendChild(prevVersion);
					runLocn = 27;
				}
				
				// tpae_product and mwi_product are always written, as "true" or "false", so
				// readers can rely on them being present.
				if (isTpaeProduct)
	  			{	
					runLocn = 28;
					
	  				tpaeInd = responseDoc.createElement(TPAE_INDICATOR);
	  				tpaeInd.setTextContent("true");
	  				runLocn = 29;
	  				config.appendChild(tpaeInd);
	  				runLocn = 30;
	  				
	  			}
	  			else
	  			{
	  				runLocn = 31;
	  				tpaeInd = responseDoc.createElement(TPAE_INDICATOR);
	  				tpaeInd.setTextContent("false");
	  				runLocn = 32;
	  				config.appendChild(tpaeInd);
	  				runLocn = 33;
	  			}
	  			if(isMWIProduct)
	  			{
	  				runLocn = 34;
	  				mwiInd = responseDoc.createElement(MWI_INDICATOR);
	  				mwiInd.setTextContent("true");
	  				config.appendChild(mwiInd);
	  			}
	  			else
	  			{	
	  				runLocn = 35;
	  				mwiInd = responseDoc.createElement(MWI_INDICATOR);
	  				mwiInd.setTextContent("false");
	  				runLocn = 36;	
	  				config.appendChild(mwiInd);
	  				runLocn = 37;
	  			}
					
				if(needUpdateDB!=null) {
					runLocn = 38;
					needUpdateDbInd = responseDoc.createElement(DB_INDICATOR);
					needUpdateDbInd.setTextContent(needUpdateDB);
					runLocn = 39;
					config.appendChild(needUpdateDbInd);
					runLocn = 40;
				}
				
				if(needTDT!=null) {
					runLocn = 41;
					needTdtInd = responseDoc.createElement(TDT_INDICATOR);
					needTdtInd.setTextContent(needTDT);
					runLocn = 42;	
					config.appendChild(needTdtInd);
					runLocn = 43;
					
				}
				
				if(needBuild!=null) {
					runLocn = 44;
					needBuildInd = responseDoc.createElement(BUILD_INDICATOR);
					needBuildInd.setTextContent(needBuild);
					runLocn = 45;
					config.appendChild(needBuildInd);
					runLocn = 46;
					
				}
				
				if(needDeploy!=null) {
					runLocn = 47;
					needDeployInd = responseDoc.createElement(DEPLOY_INDICATOR);
					needDeployInd.setTextContent(needDeploy);
					runLocn = 48;
					config.appendChild(needDeployInd);
					runLocn = 49;
				}
				
				if(vmmGroups!=null) {
					runLocn = 50;
					vmmGroupsInd = responseDoc.createElement(VMM_GROUPS);
					vmmGroupsInd.setTextContent(vmmGroups);
					runLocn = 51;
					config.appendChild(vmmGroupsInd);
					runLocn = 52;
				}
			
			if (propertyList != null)
			{
				runLocn = 53;
				if(!propertyList.isEmpty())
				{        			           				
    				Element Property = null;
    				Element Properties = null;
    				Properties = responseDoc.createElement(WAS_PROPERTY);
    				config.appendChild(Properties);
    				
    				// the list holds name/value pairs
    				for (Iterator iterator = propertyList.iterator(); iterator.hasNext();) {
    					Property = responseDoc.createElement(PROPERTY);
						
						String propName = iterator.next().toString();
						if(propName!=null) {
							Property.setAttribute(PROPERTY_NAME, propName);
						}
						String propValue = iterator.next().toString();
						if(propValue!=null) {
							Property.setAttribute(PROPERTY_VALUE, propValue);
						}
						Properties.appendChild(Property);
					}				
    				
				}
			}
			} else {
				runLocn = 54;
				// Update path: every child named by a tag is overwritten, and a missing one is
				// appended, through the Node overload of updateProductEntry.
				Node node=getProductNode(responseDoc,product);
			
					
				updateProductEntry(responseDoc, node, STATE, action);
				updateProductEntry(responseDoc, node, VERSION, version_installed);
				runLocn = 55;

				if(uninstallOption!=null) {
					runLocn = 56;
					updateProductEntry(responseDoc, node, UNINSTALL_INDICATOR, uninstallOption);
				}
				if(isTpaeProduct) {
					runLocn = 57;
					updateProductEntry(responseDoc, node, TPAE_INDICATOR, "true");
				} else {
					runLocn = 58;
					updateProductEntry(responseDoc, node, TPAE_INDICATOR, "false");
				}
				if(prev_version!=null && !prev_version.equals("0")) {
					runLocn = 59;
					updateProductEntry(responseDoc, node, PREVIOUS_VERSION, prev_version);
				}
				// Unlike the creation path, the label is written here whether or not the product
				// is MWI.
				if(labelOption!=null) {
					runLocn = 60;
					updateProductEntry(responseDoc, node, LABEL_ELEMENT, labelOption);
				}
				
				// Each need_ flag is written only when it is exactly "true". For example, a stored
				// need_build of "true" with the argument needBuild:false stays "true".
				if(needUpdateDB!=null) {
					runLocn = 61;
					if(needUpdateDB.equals("true")) updateProductEntry(responseDoc, node, DB_INDICATOR, needUpdateDB);
				}
				if(needTDT!=null) {
					runLocn = 62;					
					if(needTDT.equals("true")) updateProductEntry(responseDoc, node, TDT_INDICATOR, needTDT);
				}
				if(needBuild!=null) {
					runLocn = 63;
					if(needBuild.equals("true")) updateProductEntry(responseDoc, node, BUILD_INDICATOR, needBuild);
				}
				if(needDeploy!=null) {
					runLocn = 64;
					if(needDeploy.equals("true")) updateProductEntry(responseDoc, node, DEPLOY_INDICATOR, needDeploy);
				}
				if(vmmGroups!=null) {
					runLocn = 65;
					updateProductEntry(responseDoc, node, VMM_GROUPS, vmmGroups);
				}
				if(propertyList!=null)
				{
					runLocn = 56;
					// Each pair sets the value of its property under WASProperties, adding what is
					// missing, so properties that are not given again stay as they were.
					for (Iterator iterator = propertyList.iterator(); iterator.hasNext();) {
						String propName = (String) iterator.next();
						Element Property = null;
						// getElementsByTagName searches every descendant of the product element,
						// and the loop keeps scanning, so when names repeat the last matching
						// property is the one updated.
						NodeList propertyNodes = ((Element) node).getElementsByTagName(PROPERTY);
						for (int i = 0; i < propertyNodes.getLength(); i++) {
							if (propName.equals(((Element) propertyNodes.item(i)).getAttribute(PROPERTY_NAME))) Property = (Element) propertyNodes.item(i);
						}
						if (Property == null) {
							NodeList wasNodes = ((Element) node).getElementsByTagName(WAS_PROPERTY);
							Node Properties = wasNodes.getLength() > 0 ? wasNodes.item(0) : node.appendChild(responseDoc.createElement(WAS_PROPERTY));
							Property = responseDoc.createElement(PROPERTY);
							Property.setAttribute(PROPERTY_NAME, propName);
							Properties.appendChild(Property);
						}
						Property.setAttribute(PROPERTY_VALUE, (String) iterator.next());
					}					
					
				}
			}
			runLocn = 57;
				// The returned string is the whole document, not only this product's entry.
				str = getXmlString(responseDoc);
				runLocn = 58;
		} catch (Exception e) {
			log.info("runLocn is: " + runLocn);
			log.info("InstCfgTracking buildProductEntry Exception caught: " + e);

		}
		runLocn = 59;
		log.info("InstCfgTracking buildProductEntry exit");
		return str;

	}

	/**
	 * Returns the text of the first direct child named tag under the product's element. It returns
	 * null when the product is absent, or when the tag is absent, in which case a message goes to
	 * standard output.
	 */
	public static String getProductEntryFromXML(Document responseDoc, String product, String tag) {
		String value = null;
		Node node=getProductNode(responseDoc,product);

		if (node!=null) {
			boolean fnd=false;
			Node n=null;
			NodeList list = node.getChildNodes();
			for (int i=0; i<list.getLength(); i++) {
				n = list.item(i);
				if(n.getNodeName().equals(tag)) {
					fnd=true;
					break;
				}
			}
			if (fnd) {
				value = n.getTextContent();
			} else {
				System.out.println("No node matches requested tag: "+tag);
			}
		}
		return value;
	}
	 /**
	  * Looks the product up by exact name. If it is absent, nothing is added and null is returned.
	  */
	 public static String updateProductEntry(Document responseDoc_,String product, String tag, String value){
		String oldValue=null;
		Node node=getProductNode(responseDoc_,product);
		if(node!=null) oldValue = updateProductEntry(responseDoc_,node, tag, value);
		return oldValue;
	}
	
	/**
	 * Sets every direct child named tag to value and returns the text the last one held before. If
	 * none exists, a new child is appended and null is returned; a null prod changes nothing. For
	 * example, a child version "1.0" updated to "2.0" returns "1.0".
	 */
	public static String updateProductEntry(Document responseDoc_,Node prod, String tag, String value){
		String oldValue=null;
		if (prod!=null) {
			boolean fnd=false;
			Node n=null;
			NodeList list = prod.getChildNodes();
			for (int i=0; i<list.getLength(); i++) {
				n = list.item(i);
				if(n.getNodeName().equals(tag)) {
					fnd=true;
					oldValue = n.getTextContent();
					n.setTextContent(value);
				}
			}
			if (!fnd) {
				Element element = responseDoc_.createElement(tag); 
				element.setTextContent(value);
				prod.appendChild(element);

			}
		}
		return oldValue;
	}
	
	
	 /**
	  * LSSerializer.writeToString declares UTF-16 because it produces a Java String. The first
	  * "UTF-16" in the output, which is in the XML declaration, is changed to UTF-8 so the header
	  * matches how the text is later stored. It returns null if the registry or LS implementation
	  * cannot be obtained.
	  */
	 public static String getXmlString(Document in)
     
	   {
		String str = null;
		try{
	     DOMImplementationRegistry registry =
	         DOMImplementationRegistry.newInstance();

		 DOMImplementationLS impl =
	          (DOMImplementationLS)registry.getDOMImplementation("LS");

		 LSSerializer writer = impl.createLSSerializer();

	       writer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);

	       str = writer.writeToString(in);

	       str = str.replaceFirst("UTF-16", "UTF-8");
		}
		catch (ClassCastException e)
        {
		   e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
         }
        catch (InstantiationException e)
        {
          e.printStackTrace();
        }
        catch (IllegalAccessException e)
         {
          e.printStackTrace();
          }

	      return str;

	   }

	/**
	 * Reads the static document. It returns the text of the first child named info_type under the
	 * product, after turning spaces in the product name into underscores. Any missing piece,
	 * including no loaded document, ends in null: the product loop finds nothing, or an exception
	 * is caught and logged.
	 */
	public String getProductInfo(String product, String info_type) {
		log.info("Entered getProductInfo with product: " + product + " and tag: " + info_type);
		
		// stored product names use underscores in place of spaces
		String p2 = product.replace(" ", "_");
		log.info("Will search for product: " + p2);

		String value = null;
		try {
			int i=0;
			boolean found = false;
			Node node = null;
			NodeList nl = responseDoc_.getElementsByTagName("tpae");
			Node tpaeNode = nl.item(0);
			NodeList children = tpaeNode.getChildNodes();
			while (i<children.getLength()) {
				node = children.item(i);
				if (node.getNodeName().equals(PRODUCT)){
					if(p2.equals(node.getAttributes().getNamedItem(NAME_ATTRIBUTE).getTextContent())) {
						found = true;
						log.info("found product node requested");
						break;
					}
				}		
				i++;
			}
			if(found) {
				found = false;
				NodeList list = node.getChildNodes();
				Node n=null;
				i=0;
				while (i<list.getLength()) {
					
					// Checked at the top of the loop so the search stops right after the first
					// matching tag.
					if(found) break;
					n = list.item(i);
					if(n.getNodeName().equals(info_type)) {
						log.info("found tag node requested " +n);
						value = n.getTextContent();
						found = true;
					}
					i++;
				}
			}

		} catch (Exception e) {
			log.info("*** CommonUtils  getProductEntryFromXML exception occurred: "+e);
		}

		log.info("Leaving getProductInfo with value: " + value);
		return value;
	}

	/**
	 * Removes the first product element whose name attribute equals the static product, searching
	 * the whole document. removeChild on rootElement throws for an element that is not a direct
	 * root child; that exception is logged, and the loop continues to the next match. It returns
	 * the serialized document whether or not anything was removed.
	 */
	private String removeProductEntry() {
		log.info("Entered removeProductEntry");
		String str =  null;

		NodeList nodes = responseDoc_.getElementsByTagName(PRODUCT);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node != null) {
				try {
					Node nameAtt = node.getAttributes().getNamedItem(NAME_ATTRIBUTE);
					if (nameAtt != null) {
						if(product.equals(nameAtt.getTextContent())){
							log.info("*** InstCfgTracking run found old entry in xml file and removing old entry");
							rootElement.removeChild(node);
							break;
						}
					}	
				} catch (Exception e) {
					log.info("*** InstCfgTracking run exception removing old entry : " + e);
				}
			}
		}
		
		str = getXmlString();
		log.info("Leaving removeProductEntry with str: " + str);
		return str;

	}

	/**
	 * Sets info_type under the named product, appending it if absent, and also sets any state
	 * child to "updated". The returned old value comes from whichever of the two matched last in
	 * child order. For example, with children state then version, updating version returns the old
	 * version text. Updating "state" itself ends with the state "updated".
	 */
	public String updateProductEntry(String product, String info_type, String value) {
		log.info("Entered updateProductEntry with product: " + product + " tag: " + info_type + " newValue: " + value);
		
		String oldValue = null;
		
		try {
			int i=0;
			boolean found = false;
			Node node = null;
			NodeList nl = responseDoc_.getElementsByTagName("tpae");
			Node tpaeNode = nl.item(0);
			NodeList children = tpaeNode.getChildNodes();
			while (i<children.getLength()) {
				node = children.item(i);
				if (node.getNodeName().equals(PRODUCT)){
					if(product.equals(node.getAttributes().getNamedItem(NAME_ATTRIBUTE).getTextContent())) {
						found = true;
						log.info("found product node requested, updating");
						break;
					}
				}		
				i++;
			}
			if(found) {
				found = false;  //will be set true if we find the tag we're looking for
				NodeList list = node.getChildNodes();
				Node n=null;
				i=0;
				while (i<list.getLength()) {
					n = list.item(i);
					if(n.getNodeName().equals(info_type)) {
						log.info("found tag node requested " +n);
						oldValue = n.getTextContent();
						n.setTextContent(value);
						found = true;
					}
					if(n.getNodeName().equals(STATE)) {
						log.info("found state node " +n);
						oldValue = n.getTextContent();
						n.setTextContent("updated");
					} 
					i++;
				}
				if(!found) {
					Element updateElement = responseDoc_.createElement(info_type);
					updateElement.setTextContent(value);
					node.appendChild(updateElement);
				}
			}

		} catch (Exception e) {
			log.info("*** CommonUtils  getProductEntryFromXML exception occurred: "+e);
		}

		log.info("Leaving updateProductEntry with previousSetting: " + oldValue);
		return oldValue;
		}
	
	/**
	 * Uses registry_, so it works only after checkCreateFile or mwiCheckCreateFile has run in this
	 * instance. The encoding replacement matches the static overload.
	 */
	private String getXmlString() {
		log.info("Entered getXmlString");
		log.info("*** InstCfgTracking getXmlString entered");
		 String str = null;

		 DOMImplementationLS impl =
	          (DOMImplementationLS)registry_.getDOMImplementation("LS");

		 LSSerializer writer = impl.createLSSerializer();

	       writer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE); // Set this to true if the output needs to be beautified.

	       str = writer.writeToString(responseDoc_);

	       str = str.replaceFirst("UTF-16", "UTF-8");
		
	      log.info("Leaving getXmlString with str: " + str);

	      return str;

	   }

	/**
	 * Serializes the whole document to a string with a UTF-8 declaration and two-space
	 * indentation, then overwrites InstCfgXmlFile with it. Any failure, including a null path, is
	 * only logged.
	 */
	private void produceXmlFile() {
		log.info("Entered produceXmlFile");
		 // Use a Transformer for output
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(InstCfgXmlFile, StandardCharsets.UTF_8));

	    	TransformerFactory tFactory = TransformerFactory.newInstance();
	    	Transformer transformer = tFactory.newTransformer();
	    	transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

	    	DOMSource source = new DOMSource(responseDoc_);
	    	StringWriter stringWriter = new StringWriter();
	    	StreamResult result = new StreamResult(stringWriter);
	    	transformer.transform(source, result);

	    	bw.write(stringWriter.toString());
	    	bw.close();
		} catch (Exception e) {
			log.info("*** InstCfgTracking buildProductEntry exception occurred: "+e);
		}
		log.info("Leaving productXmlFile ");
	}

}
