/*
 * Holds one registry entry: a name, an optional object and the class used to create that object on
 * demand. getObject fills in the object lazily, and equality and hashing depend on the name alone,
 * which lets Ioc find entries with a name-only probe.
 */
package com.fenvilix.common.ioc;

public class IocItem
{
    private String name;
    private Object object;
    private Class type;


    public IocItem(String name, Object object, Class type)
    {
        this.name = name;
        this.object = object;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public boolean exists()
    {
        return (object != null);
    }

    public Object getObject()
    {
        if (object == null && type != null)
        {
            try {
                // newInstance needs an accessible no-arg constructor, and access or instantiation
                // failures are wrapped in IocException.
                object = type.newInstance();
            } catch (IllegalAccessException ex1) {
                throw new IocException("CreationError", ex1);
            } catch (InstantiationException ex1) {
                throw new IocException("CreationError", ex1);

            }
        }
        return object;
    }

    public void resetObject()
    {
        object = null;
    }

    @Override
    public int hashCode()
    {
        // The hash uses only the name, which is consistent with equals, and a null name hashes to
        // 21.
        return (this.name == null ? 0 : this.name.hashCode()) + 21;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        final IocItem other = (IocItem) obj;
        if (this.getName() == null)
        {
            if (other.getName() != null) return false;
        }
        else if (!this.getName().equals(other.getName()))
        {
            return false;
        }

        return true;
    }
}
