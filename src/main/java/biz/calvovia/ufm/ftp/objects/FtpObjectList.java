/*
 * Pairs two name lists, files and directories, both null until assigned.
 */
package biz.calvovia.ufm.ftp.objects;

import java.util.ArrayList;

public class FtpObjectList
{
	public ArrayList<String> files = null;
	public ArrayList<String> directories = null;
}
