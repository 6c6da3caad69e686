/*
 * Holds one status text, given back by both getMsg and toString.
 */
package biz.calvovia.ufm.internal.messages;

public class NewStatus
{
	private String _msg;
	
	public NewStatus(String msg) 
	{
		_msg = msg;
	}

	public String getMsg() 
	{
		return _msg;
	}
	
	public String toString()
	{
		return _msg;
	}
    
}
