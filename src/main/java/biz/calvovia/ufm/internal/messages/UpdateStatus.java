/*
 * Pairs an exit code string with a message text; getStatus returns the code, while getMsg and
 * toString both return only the text.
 */
package biz.calvovia.ufm.internal.messages;

public class UpdateStatus
{
	private String _msg;
	private String _exitCode;

    public UpdateStatus(String exitCode, String msg) 
    {
    	_exitCode = exitCode;
    	_msg = msg;
    }
    
    public String getStatus()
    {
    	return _exitCode;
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
