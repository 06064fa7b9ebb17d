package com.fenvilix.common.Http;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers that pull text out of XML response bodies. Every lookup returns "" (or an empty
 * list) when the body is null, empty, malformed or lacks the path. Callers therefore cannot tell a
 * missing value from a failed parse.
 */
public class ResponseParser {
	private static final String TAG = "ResponseParser";

	/**
	 * Retrieves ApiKey from the customer detail XML response
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			ApiKey or empty string
	 */
	public static String getApiKey(String response){
		return getValueInXML(response, false, "CustomerDetailResponse", "ApiKey");
	}

	/**
	 * Retrieves ApiKeySecret from the customer detail XML response
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			ApiKeySecret or empty string
	 */
	public static String getApiKeySecret(String response){
		return getValueInXML(response, false, "CustomerDetailResponse", "ApiKeySecret");
	}	
	
	/**
	 * For create device xml response, get the value for "DeviceCode"
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			DeviceCode or empty string
	 */
	public static String getTagcodeForCreateDevice(String response){
		return getValueInXML(response, false, "CreateDeviceResponse", "DeviceCode");
	}
	
	/**
	 * For create/update user xml response, get the value for "DeviceCode"
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			DeviceCode or empty string
	 */
	public static String getTagcodeForCreateUpdateUser(String response){
		return getValueInXML(response, false, "CreateUpdateUserResponse", "DeviceCode");
	}

	/**
	 * For create Registration xml response, get the value for "TagCode"
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			TagCode or empty string
	 */
	public static String getTagcodeForRegApp(String response){
		return getValueInXML(response, false, "RegistrationResponse", "TagCode");
	}
	
	/**
	 * For create device xml response, get the value for "Registered"
	 * 
	 * @param response	XML document in string form
	 * 
	 * @return			Registered or empty string
	 */
	public static String getTagRegistered(String response){
		return getValueInXML(response, false, 
				"CreateDeviceResponse", "Registered");
	}
	
	//Checks to see if the XML document has a value for the specified path
	public static boolean hasPath(String response, String... path){
		// An element that is present but yields no text counts the same as an absent one.
		return !getValueInXML(response, false, path).equals("");
	}
	
	/**
	 * Check whether the response XML contains <errorMessage> or <ErrorResponse>
	 * @param response	XML document in string form 
	 * @return			TRUE if yes, FALSE otherwise
	 */
	public static boolean isErrorResponse(String response){
		// When an error element is missing, getErrorValueInXML hits a caught exception and returns
		// "", so this is false. An error element that yields no text also reads as false.
		return !getErrorValueInXML(response, false, "errorMessage").equals("") || 
			   !getErrorValueInXML(response, false, "ErrorResponse").equals(""); 
	}
	
	/**
	 * Get the error code from <errorMessage> or <ErrorResponse>
	 * @param response
	 * @return
	 */
	public static String getErrorNo(String response){
		// errorMessage takes precedence. ErrorResponse is consulted only when errorMessage yields
		// no text.
		return (!getErrorValueInXML(response, false, "errorMessage").equals("")) ? 
			getErrorValueInXML(response, false, "errorMessage", "errorCode") :
			getErrorValueInXML(response, false, "ErrorResponse", "ErrorNo");
	}
	
	/**
	 * Get the error message from <errorMessage> or <ErrorResponse>
	 * @param response
	 * @return
	 */
	public static String getErrorMessage(String response){
		return (!getErrorValueInXML(response, false, "errorMessage").equals("")) ? 
			getErrorValueInXML(response, false, "errorMessage", "errors") :
			getErrorValueInXML(response, false, "ErrorResponse", "Message");
	}
	 
	/**
	 * For install user xml response, get tagcode value
	 * @param response
	 * @return
	 */
	public static String getTagcodeForInstall(String response){
		return getValueInXML(response, false, "DeviceId", "TagCode");
	}
	
	// Factory with external entity resolution turned off where the parser supports it
	private static DocumentBuilderFactory newXmlFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// External entities are switched off so that parsing a response does not pull in
			// content from outside the body. If the parser rejects the first feature, the second
			// is not set and the factory is returned as it is.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		return dbf;
	}
	
	/**
	 * Starts at the first element named path[0], with its first letter uppercased.
	 * getElementsByTagName searches the whole document, so a path may begin at any element, such
	 * as "Components" instead of "ConfigResponse". Later names match children case-insensitively.
	 * With isAttribute, the last name is read as an attribute rather than a child element.
	 */
	public static String getValueInXML(String body, boolean isAttribute, String... path){
		String value = "";	
		NodeList nl = null; NamedNodeMap nm = null;		
		DocumentBuilderFactory dbf = null; DocumentBuilder db = null;
		Document doc = null;
		
		if (body == null || body.length() <= 0) { return value; }
		
		dbf = newXmlFactory();
		try {
			db = dbf.newDocumentBuilder();
			// getBytes uses the platform default charset, which on Android is UTF-8.
			doc = db.parse(new ByteArrayInputStream(body.getBytes()));
			if (doc != null && doc.getElementsByTagName(capitalize(path[0])) != null &&
					doc.getElementsByTagName(capitalize(path[0])).item(0) != null &&
					doc.getElementsByTagName(capitalize(path[0])).item(0).getChildNodes() != null)
				nl = doc.getElementsByTagName(capitalize(path[0])).item(0).getChildNodes();
			else
				return value;
			
			//traverse through the nodes to go to the node we're searching for
			for (int i = 1; i < path.length-1; i++){
				for (int n = 0; n < nl.getLength(); n++){
					if (nl.item(n).getNodeName().equalsIgnoreCase(path[i])){
						if (!isAttribute){
							nl = nl.item(n).getChildNodes();
						} else {
							// In attribute mode, the element named by the second-to-last path
							// entry is looked for among the children of the matched node's
							// children. If the matched node has no first child, its own attributes
							// are used. nl does not descend in this mode.
							if (nl.item(n).getChildNodes().item(0) != null &&
									nl.item(n).getChildNodes().item(0).getChildNodes() != null){
								for (int c = 0; c < nl.item(n).getChildNodes().getLength() && nm == null; c++){
									NodeList tempNl = nl.item(n).getChildNodes().item(c).getChildNodes();
									for (int t = 0; t < tempNl.getLength(); t++){
										if (tempNl.item(t).getNodeName().equalsIgnoreCase(path[path.length-2])){
											nm = tempNl.item(t).getAttributes();
											break;
										}
									}
								}
							} else {
								nm = nl.item(n).getAttributes();	
							}

							isAttribute = true;
						}
						break;
					}
				}
			}
			
			if (path.length > 1){
				String lastValue = path[path.length-1];
					if (!isAttribute){
						for (int n = 0; n < nl.getLength(); n++){
							// Only the first matching child is read. Several children, or an
							// element child, are joined into a comma list; a single text child is
							// returned trimmed.
							if (nl.item(n).getNodeName().equalsIgnoreCase(lastValue)){
								//if node doesn't have child nodes then retrieve it's value
								if (!nl.item(n).hasChildNodes()){
									value = nl.item(n).getFirstChild().getNodeValue().trim();
								} else {
									//if there are multiple child nodes(i.e. Components node)
									if (nl.item(n).getChildNodes().getLength() > 1 || 
										nl.item(n).getFirstChild().getNodeType() == Node.ELEMENT_NODE)
										//join all the node values into one comma separated string
										value = joinNodeValues(nl.item(n).getChildNodes()).trim();
									else
										value = nl.item(n).getFirstChild().getNodeValue().trim();
								}
								break;
							}
						}
					} else {
						// nm stays null when no attribute owner was found, which leaves value as
						// "".
						if (nm != null){
							for (int i = 0; i < nm.getLength(); i++){
								if (nm.item(i).getNodeName().equalsIgnoreCase(lastValue)){
									value = nm.item(i).getNodeValue().trim();
									break;
								}
							}
						}
					}				
			} else { //path length equals 1, we are searching for a parent node
				// A single-name path returns the joined texts of the element's children, or the
				// text of its only child.
				if (nl.getLength() > 1)
					value = joinNodeValues(nl).trim();
				else if (nl.item(0).hasChildNodes()){
					value = nl.item(0).getFirstChild().getNodeValue() != null ? nl.item(0).getFirstChild().getNodeValue() : "";
				} else
					value = nl.item(0).getNodeValue().trim();	
			}
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "ParserConfigurationException-->" + e.getMessage());
		} catch (SAXException e) {
			Log.e(TAG, "SAXException-->" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException-->" + e.getMessage());
		} catch (Exception e){
			Log.e(TAG, "Exception-->" + e.getMessage());
			e.printStackTrace();			
		} 
		
		return value;
	}
	
	/**
	 * Same walk as getValueInXML, except that path[0] must match case exactly and the attribute
	 * step uses the matched node's own attributes.
	 */
	public static String getErrorValueInXML(String body, boolean isAttribute, String... path){
		String value = "";	
		NodeList nl = null; NamedNodeMap nm = null;
		DocumentBuilderFactory dbf = null; DocumentBuilder db = null;
		Document doc = null;
		
		if (body == null || body.length() <= 0) { return value; }
		
		dbf = newXmlFactory();
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(new ByteArrayInputStream(body.getBytes()));
			// There is no null check here. When path[0] is absent, item(0) is null, the exception
			// is caught and logged at debug level, and "" is returned. The error checks above rely
			// on this outcome.
			nl = doc.getElementsByTagName(path[0]).item(0).getChildNodes();
			
			//traverse through the nodes to go to the node we're searching for
			for (int i = 1; i < path.length-1; i++){
				for (int n = 0; n < nl.getLength(); n++){
					if (nl.item(n).getNodeName().equalsIgnoreCase(path[i])){
						if (!isAttribute){
							nl = nl.item(n).getChildNodes();
						} else {
							nm = nl.item(n).getAttributes();
							isAttribute = true;
						}
						break;
					}
				}
			}
			
			if (path.length > 1){
				String lastValue = path[path.length-1];
					if (!isAttribute){
						for (int n = 0; n < nl.getLength(); n++){
							// An empty element, or one whose first child has no value, leaves
							// value as "".
							if (nl.item(n).getNodeName().equalsIgnoreCase(lastValue)){
								//if there are multiple child nodes(i.e. Components node)
								if (nl.item(n).hasChildNodes() && (nl.item(n).getChildNodes().getLength() > 1 || 
									nl.item(n).getFirstChild().getNodeType() == Node.ELEMENT_NODE))
									//join all the node values into one comma separated string
									value = joinNodeValues(nl.item(n).getChildNodes()).trim();
								else if (nl.item(n).getFirstChild() != null && nl.item(n).getFirstChild().getNodeValue() != null)
									value = nl.item(n).getFirstChild().getNodeValue().trim();
								break;
							}
						}
					} else {
						for (int i = 0; i < nm.getLength(); i++){
							if (nm.item(i).getNodeName().equalsIgnoreCase(lastValue)){
								value = nm.item(i).getNodeValue().trim();
								break;
							}
						}						
					}				
			} else { //path length equals 1, we are searching for a parent node
				if (nl.getLength() > 1)
					value = joinNodeValues(nl).trim();
				else if (nl.item(0).hasChildNodes())
					value = nl.item(0).getFirstChild().getNodeValue() != null ? nl.item(0).getFirstChild().getNodeValue() : "";
				else 
					value = nl.item(0).getNodeValue().trim();
			}
		} catch (ParserConfigurationException e) {
			Log.d(TAG, "ParserConfigurationException-->" + e.getMessage());
		} catch (SAXException e) {
			Log.d(TAG, "SAXException-->" + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "IOException-->" + e.getMessage());
		} catch (Exception e){
			Log.d(TAG, "Exception-->" + e.getMessage());
			e.printStackTrace();
		} 
		
		return value;
	}
	
	/**
	 * Returns every matching leaf under the walked path, in document order. A path of one name
	 * returns an empty list. If an exception occurs, the values collected so far are returned.
	 */
	public static ArrayList<String> getValuesInXML(String body, String... path){
		ArrayList<String> value = new ArrayList<String>();
		NodeList nl = null; Node node = null;
		DocumentBuilderFactory dbf = null; DocumentBuilder db = null;
		Document doc = null;
		
		if (body == null || body.length() <= 0) { return value; }
		
		dbf = newXmlFactory();
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(new ByteArrayInputStream(body.getBytes()));
			nl = doc.getElementsByTagName(path[0]).item(0).getChildNodes();
						
			//traverse through the nodes to go to the node we're searching for
			for (int i = 1; i < path.length-1; i++){
				for (int n = 0; n < nl.getLength(); n++){
					node = nl.item(n);
					if (node.getNodeName().equalsIgnoreCase(path[i])){
						nl = node.getChildNodes();
						break;
					}
				}
			}
			
			//collect the values of all matching leaf nodes
			if (path.length > 1){
				String lastValue = path[path.length-1];
								
				for (int n = 0; n < nl.getLength(); n++){
					node = nl.item(n);
					if (node.getNodeName().equalsIgnoreCase(lastValue)){
						// Reads as "no children, or a single non-element child". Matches whose
						// content is an element or several nodes are skipped.
						if (!node.hasChildNodes() || node.getChildNodes().getLength() <= 1 && 
								node.getFirstChild().getNodeType() != Node.ELEMENT_NODE)
							value.add(node.hasChildNodes() ? node.getFirstChild().getNodeValue().trim() : "");
					}
				}
			} 
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "ParserConfigurationException-->" + e.getMessage());
		} catch (SAXException e) {
			Log.e(TAG, "SAXException-->" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException-->" + e.getMessage());
		} catch (Exception e){
			Log.e(TAG, "Exception-->" + e.getMessage());
		} 
		
		return value;
	}
	
	/**
	 * Given a list of nodes, returns the values joined into a comma separated string
	 * @param nl NodeList
	 * @return String (comma separated list of node values)
	 */
	private static String joinNodeValues(NodeList nl){
		// Each value is followed by a comma, so the result keeps a trailing one: <a>1</a><b>2</b>
		// gives "1,2,". Only each node's first child is read. Nodes without children, such as
		// whitespace text between elements, are skipped.
		String value = "";

		if (nl != null){
			for (int i = 0; i < nl.getLength(); i++){
				Node n = nl.item(i);		
				if (n != null && n.hasChildNodes()){
					String tempVal = n.getFirstChild().getNodeValue();
					if (tempVal != null && tempVal.length() > 0)
						value += tempVal+",";
				}
			}
		}
		
		return value;
	}	
	
	/**
	 * Uppercases only the first character, so "configResponse" becomes "ConfigResponse". An empty
	 * string throws StringIndexOutOfBoundsException, which getValueInXML's catch turns into "".
	 */
	private static String capitalize(String s) {
	    return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
	
	/**
	 * Builds a SettingItems with one lookup per field. Any field missing from the response is set
	 * to "". Paths starting at "Components" reach the same element as those starting at
	 * "ConfigResponse" because the first lookup searches the whole document.
	 */
	public static SettingItems parserSettingXML(String response) {
		SettingItems item = new SettingItems();
		item.setServerNo(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"serverNo"));
		item.setServerURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"serverUrl"));
		item.setBackupURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"backupUrl"));
		item.setMessageURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"messageUrl"));
		item.setFindURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"findUrl"));
		item.setExtBackupURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"extBackupUrl"));
		item.setRestoreURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"restoreUrl"));
		item.setPingURL(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"PingURL"));
		item.setUpsellCardType(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"UpsellCardType"));
		item.setCallCentre(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"callCentreNumber"));
		item.setCountryCode(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"countryCode"));
		item.setURLPassword(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"urlPassword"));
		item.setAlternateEmail(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"alternateEmail"));
		item.setAlternatePhone(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"alternatePhone"));
		item.setShippingAddress(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Settings",
				"shippingAddress"));
		
		item.setRoamingLock(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Components",
				"Antitheft", "settings", "roamingLock"));
		item.setCallPatternLock(ResponseParser.getValueInXML(response, false, "Components", "Antitheft",
				"settings", "callPatternLock"));
		// Passing true selects attribute mode, so numCalls is read as an attribute rather than as
		// a child element.
		String numCalls = ResponseParser.getValueInXML(response, true, "Components", "Antitheft", "settings",
				"callPatternLock", "numCalls");
		Log.d(TAG, "CallPatternLock numCalls: " + numCalls);
		item.setCallPatternLock_Numcalls(numCalls);
		String oc = ResponseParser.getValueInXML(response, true, "Components", "Antitheft", "settings",
				"callPatternLock", "outsideCalls");
		Log.d(TAG, "CallPatternLock outsideCalls: " + oc);
		item.setCallPatternLock_OutsideCalls(oc);
		item.setSimLock(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Components",
				"Antitheft", "settings", "simLock"));
		item.setCountryLock(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Components",
				"Antitheft", "settings", "countryLock"));
		item.setOfflineLock(ResponseParser.getValueInXML(response, false, "Components", "Antitheft",
				"settings", "offlineLock"));
		item.setAutolock(ResponseParser.getValueInXML(response, false, "Components", "Antitheft",
				"settings", "autolock"));
		String interval = ResponseParser.getValueInXML(response, true, "Components", "Antitheft", "settings",
				"autolock", "interval");
		Log.d(TAG, "Autolock Interval: " + interval);
		item.setAutolock_Interval(interval);
		String prefix = ResponseParser.getValueInXML(response, false, "Components", "Antitheft", 
				"settings", "CountryPrefix");
		Log.d(TAG, "countryPrefix: " + prefix);
		item.setPrefix(prefix);
		item.setInternationalPrefix(ResponseParser.getValueInXML(response, false, "Components", "Antitheft",
				"settings", "IntPrefix"));
		item.setPin(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Components",
				"General", "settings", "pin"));
		item.setSafeZoneMonitoring(ResponseParser.getValueInXML(response, false, "ConfigResponse", "Components", 
				"State", "SafeZoneMonitoringState"));
		item
				.setSafeZoneMonitoring_sampleRate(ResponseParser.getValueInXML(response, true, "ConfigResponse",
						"Components", "State", "SafeZoneMonitoringState", "sampleRate"));
		item.setTracking(ResponseParser.getValueInXML(response, false, "ConfigResponse", "ConfigResponse",
				"Components", "State", "TrackState"));
		item
				.setTracking_sampleRate(ResponseParser.getValueInXML(response, true, "ConfigResponse",
						"Components", "State", "TrackState", "sampleRate"));
		return item;
	}

}
