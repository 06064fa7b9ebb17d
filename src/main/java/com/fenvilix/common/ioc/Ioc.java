/*
 * Keeps one process-wide registry that maps a name, usually a class name, to an IocItem. Each item
 * holds either a ready object or a class to create on first get. Items live in a Vector and are
 * found with indexOf, which matches on name alone, so a name is stored at most once. add rejects a
 * name already present while set replaces it. get creates objects lazily, reset clears an object
 * so the next get builds a new one, and remove deletes the entry.
 */
package com.fenvilix.common.ioc;

import java.util.Vector;

public class Ioc
{
    private static Ioc instance = null;
    private Vector items = new Vector();

    private Ioc()
    {
    }

    public void add(Object c)
    {
        if (c != null)
        {
            // A Class is registered under its own name for lazy creation, and an instance is
            // registered under its runtime class name. A null argument is ignored.
            if (c instanceof Class) add((Class) c, c);
            else add(c.getClass(), c);
        }
    }

    public void add(Class c, Object o)
    {
        add(c.getName(), o);
    }

    public synchronized void add(String name, Object o)
    {
        // resolve object
        Object obj = null;
        Class c = null;
        if (o instanceof Class) c = (Class) o;
        else {
            c = o.getClass();
            obj = o;
        }

        // newInstance could never create an interface, so one is rejected at registration instead
        // of failing later in get.
        if (c.isInterface()) throw new IocException("Cannot be an interface");
        IocItem item = new IocItem(name, obj, c);

        if (items.indexOf(item) != -1) throw new IocException("Already exists in container");
        items.addElement(item);
    }

    public void set(Object c)
    {
        if (c != null)
        {
            if (c instanceof Class) set((Class) c, c);
            else set(c.getClass(), c);
        }
    }

    public void set(Class c, Object o)
    {
        set(c.getName(), o);
    }

    public synchronized void set(String name, Object o)
    {
        // resolve object
        Object obj = null;
        Class c = null;
        if (o instanceof Class) c = (Class) o;
        else {
            c = o.getClass();
            obj = o;
        }

        if (c.isInterface()) throw new IocException("Cannot be an interface");
        IocItem item = new IocItem(name, obj, c);

        int index = items.indexOf(item);
        if (index == -1)
        {
            items.addElement(item);
        }
        else
        {
            // overwrite the item
            items.set(index,item);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> c)
    {
        return (T) get(c.getName());
    }

    public synchronized Object get(String name)
    {
        // find the item
        IocItem item = new IocItem(name, null, null);
        int index = items.indexOf(item);
        if (index == -1) throw new IocException("NotFound");

        // return the object
        item =  (IocItem) items.elementAt(index);
        return item.getObject();
    }

    public boolean exists(Class c)
    {
        return exists(c.getName());
    }

    public boolean exists(String name)
    {
        // find the item
        IocItem item = new IocItem(name, null, null);
        int index = items.indexOf(item);
        boolean found = false;
        if (index != -1)
        {
            item = (IocItem) items.elementAt(index);
            // exists is true only while an object is held, so a class registered for lazy creation
            // and never fetched reports false.
            found = item.exists();
        }
        return found;
    }

    public void remove(Class c)
    {
        remove(c.getName());
    }

    public synchronized void remove(String name)
    {
        // find the item
        IocItem item = new IocItem(name, null, null);
        int index = items.indexOf(item);
        if (index != -1) items.remove(index);
    }

    public void reset(Class c)
    {
        reset(c.getName());
    }

    public synchronized void reset(String name)
    {
        IocItem item = new IocItem(name, null, null);
        int index = items.indexOf(item);

        if(index != -1)
        {
            IocItem reset = (IocItem) items.get(index);
            // The entry stays and only its object is cleared. Both class-backed and
            // instance-backed items keep their type, so the next get builds a new instance with
            // the no-arg constructor.
            reset.resetObject();
        }
    }

    public void clear()
    {
        items.clear();
    }


    public static synchronized Ioc getInstance()
    {
        if (instance == null) instance = new Ioc();
        return instance;
    }

}
