/*
 * Host, port and credential settings for a named connection. checkObject validates them,
 * printValues logs them, and toStringArray renders them as one XML element per line. The which
 * argument labels the connection and is upper-cased in every message, so it must not be null.
 */
package biz.calvovia.ufm.objects;

import biz.calvovia.ufm.UFM;

import java.util.ArrayList;

public class ConnectionObject
{
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public String 	hostname = null;
	/**
	 * -1 marks an unset port; checkObject does not validate it.
	 */
	public int 		port     = -1;
	public String 	userID   = null;
	public String 	password = null;
	
	/**
	 * Check object.
	 */
	public void checkObject(String which)
	{
		// Fields are checked in the order hostname, user ID, password, and the first null one
		// throws; empty strings pass because only null is tested.
		if (this.hostname == null)
		{
			throw new IllegalArgumentException("Error: The " + which.toUpperCase() + " host name cannot be blank.");
		}

		if (this.userID == null)
		{
			throw new IllegalArgumentException("Error: The " + which.toUpperCase() + " UserID cannot be blank.");
		}
		
		if (this.password == null)
		{
			throw new IllegalArgumentException("Error: The " + which.toUpperCase() + " Password cannot be blank.");
		}
	}
    
	/**
	 * Print values.
	 * 
	 * @param which String
	 */
	public void printValues(String which)
	{
		UFM.logger.info("Values used for " + which.toUpperCase() + " connection:");

        UFM.logger.info("     Hostname             = " + this.hostname);

        UFM.logger.info("     Port                 = " + this.port);

        UFM.logger.info("     UserID               = " + this.userID);

        // The password's length is logged instead of its text; a null password is logged as
        // "null".
        UFM.logger.info("     Password Length      = " + ((this.password == null) ? this.password : this.password.length()));
	}

	/**
	 * toStringArray.
	 * 
	 * @return ArrayList String
	 */
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> response = new ArrayList<String>();
		
		// Each field is written in its element exactly as stored, so a null field appears as the
		// text null.
		response.add("<" + CWConstants.HOSTNAME_ELEMENT + ">" + this.hostname + "</" + CWConstants.HOSTNAME_ELEMENT + ">" + LINE_SEPARATOR);
		
		response.add("<" + CWConstants.PORT_ELEMENT + ">" + this.port + "</" + CWConstants.PORT_ELEMENT + ">" + LINE_SEPARATOR);
		
		response.add("<" + CWConstants.USERID_ELEMENT + ">" + this.userID + "</" + CWConstants.USERID_ELEMENT + ">" + LINE_SEPARATOR);
		
		response.add("<" + CWConstants.PASSWORD_ELEMENT + ">" + this.password + "</" + CWConstants.PASSWORD_ELEMENT + ">" + LINE_SEPARATOR);
		
		return response;
	}
}
