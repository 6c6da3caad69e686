package biz.calvovia.ufm.other;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.objects.CWConstants;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	GeneralInfo class is responsible for listing the all the general information of
 *	a UFM process
 */
public class GeneralInfo {

	/**
	 * Constructor (static utility class, not instantiable)
	 */
	private GeneralInfo(){}
	
	/**
	 * gather the UFM general running information and write it to the log
	 */
	public static void DumpHeader() {
		UFM.logger.info("----------------------------------------------------------------------");
		UFM.logger.info("UFM version 1.0.1 is now starting.");
		UFM.logger.info("System Information:");
		try {
			UFM.logger.info("     JVM                  = " + System.getProperty("java.vendor") + " v" + System.getProperty("java.version"));
			UFM.logger.info("     OS                   = " + System.getProperty("os.name"));
			UFM.logger.info("     user.name            = " + System.getProperty("user.name"));
			UFM.logger.info("     user.home            = " + System.getProperty("user.home"));
			UFM.logger.info("     user.dir             = " + System.getProperty("user.dir"));			
			UFM.logger.info("     java.io.tmpdir       = " + System.getProperty("java.io.tmpdir"));
			UFM.logger.info("     Hostname             = " + InetAddress.getLocalHost().getHostName());
			UFM.logger.info("     HostAddress          = " + InetAddress.getLocalHost().getHostAddress());
			UFM.logger.info("     CanonicalHostname    = " + InetAddress.getLocalHost().getCanonicalHostName());
			UFM.logger.info("     UseFileLocking       = " + UFM.useFileLocking);			
		}
		catch (Exception e) {			
			// Any failure here, such as the local host name not resolving, ends the dump with one
			// fatal entry; the lines already written stay in the log.
			UFM.logger.fatal("Exception: " + e);						
		}
	}

	/**
	 * gather the UFM of user global values running information and write it to the log
	 * @param globalValues user global values keyed by name
	 */
	public static void GlobalValues(Hashtable<String, String> globalValues) {
		UFM.logger.info("User Global Values:");
		// An empty table logs only the heading. "<None>" appears only when every key present is
		// one of the two built-in names.
		if (!globalValues.isEmpty()) {
			Enumeration<String> keys = globalValues.keys(); 
			Vector<String> sortedKeys = new Vector<String>();
			while ( keys.hasMoreElements() ) { 
				String key = keys.nextElement();
				// the built-in host name and IP address values are not listed
				if (!CWConstants.HOSTNAME_TOKEN.equals(key) && !CWConstants.IPADDRESS_TOKEN.equals(key)) {
					sortedKeys.add(key);
				}
			}
			// The keys are sorted so the listing order does not depend on the hash table's
			// iteration order.
			Collections.sort(sortedKeys);
			if (sortedKeys.isEmpty()) {
				UFM.logger.info("     <None>");
			}
			else {
				Enumeration<String> eSortedKeys = sortedKeys.elements();
				while (eSortedKeys.hasMoreElements()) {
					String key = eSortedKeys.nextElement(); 
					// Names are padded to 21 characters so the "=" lines up with the system
					// information lines, e.g. "JVM" plus 18 spaces.
					UFM.logger.info("     " + StringUtilities.padRight(key, " ", 21) + "= " + globalValues.get(key));
				}
			}
		}
	}
}
