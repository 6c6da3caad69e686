/*
 * Has no fields or state, so an instance is told apart only by its type.
 */
package biz.calvovia.ufm.internal.messages;

public class Quit
{
    public Quit() 
    {

    }
    
}
