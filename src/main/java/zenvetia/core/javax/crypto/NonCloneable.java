/*
 * Base class whose clone always throws CloneNotSupportedException, so subclasses cannot be copied
 * through clone unless they override it.
 */
package zenvetia.core.javax.crypto;


public abstract class NonCloneable
{
	
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
    
}
