/*
 * A mutable box around one object reference, read with getValue and replaced with setValue.
 */
package unnamed;

public class ObjectHolder
{

    public ObjectHolder(Object obj)
    {
        value = obj;
    }

    public final Object getValue()
    {
        return value;
    }

    public final void setValue(Object obj)
    {
        value = obj;
    }

    private Object value;
}
