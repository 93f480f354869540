package com.ti.eps.nav.host.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps weakly referenced listeners of one listener class and fires
 * events to them by method name.
 *
 * @see EventListener
 */
public class ListenerList {
    private static final Logger log = Logger.getLogger(ListenerList.class.getName());

    /**
     * Caches the event methods for all listener classes.
     */
    private static Map classCache = Collections.synchronizedMap(new HashMap());

    private static final ReferenceQueue collected = new ReferenceQueue();

    // Background thread that drops references to collected listeners from their lists.
    static {
        Runnable task = new Runnable() {
            public void run() {
                while (true) {
                    try {
                        ListenerReference ref;
                        // Blocks until a listener is collected; the reference then removes itself
                        // under its own list's lock.
                        ref = (ListenerReference) collected.remove();
                        ref.removeFromList();
                    }
                    catch (InterruptedException e) {
                        // Interrupts are ignored so the cleanup loop keeps running for the life of
                        // the JVM.
                        continue;
                    }
                }
            }
        };

        Thread thread = new Thread(task);
        // Daemon status keeps this endless thread from holding the JVM open.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private List listeners;

    private Class listenerClass;

    private Map methods;

    /**
     * Create {@code ListenerList} for specified class of listener.
     * Listeners added to the list must be instances of this class.
     * @param listenerClass Class of listener.
     */
    public ListenerList(Class listenerClass) {

        this.listenerClass = listenerClass;

        this.listeners = new LinkedList();

        methods = getMethodCache(this.listenerClass);
    } // ListenerList()

    /**
     * Add given listener to list of listeners.
     * @param listener listener to be added.
     */
    public synchronized void add(EventListener listener) {
        if (!listenerClass.isInstance(listener)) {
            throw new IllegalArgumentException();
        }
        // Listeners are held weakly, so one that is not referenced elsewhere may be collected and
        // silently stop receiving events.
        listeners.add(new ListenerReference(listener));
    }

    /**
     * Remove given listener from list of listeners.
     * @param listener listener to be removed.
     */
    public synchronized void remove(EventListener listener) {
        Iterator iter;
        iter = listeners.iterator();

        while (iter.hasNext()) {
            Reference ref;
            ref = (Reference) iter.next();

            // Compares by identity and removes only the first match, so a listener added twice
            // stays registered once.
            if (ref.get() == listener) {
                iter.remove();

                break;
            }
        }
    }

    /**
     * Fire an event to all listeners of this
     * class with the specified method name and the specified argument.
     *
     * @param functionName name of function to be called in all listeners.
     * @param event event to be delivered to listeners.
     */
    public synchronized void fire(String functionName, EventObject event) {
        Method method;
        method = (Method) methods.get(functionName);

        if (method == null) {
            throw new IllegalArgumentException("No such method: " + functionName);
        }

        // Only the first parameter is checked, since the method cache keeps just one-argument
        // methods.
        if (!method.getParameterTypes()[0].isInstance(event)) {
            throw new IllegalArgumentException("Wrong parameter type: " + event.getClass());
        }

        Object[] args = { event };
        Iterator iter;

        // Iterates over a copy so a listener may add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        iter = new ArrayList(listeners).iterator();

        while (iter.hasNext()) {
            EventListener listener;
            // A collected listener yields null here until the cleanup thread drops its reference,
            // so null is skipped.
            listener = (EventListener) ((Reference) iter.next()).get();

            if (listener != null) {
                try {
                    method.invoke(listener, args);
                }
                catch (Exception e) {
                    // One failing listener does not stop delivery to the rest.
                    onException(e);
                }
            }
        }
    }

    /**
     * Subclasses can override it.
     */
    protected void onException(Exception e) {
        log.log(Level.WARNING, "Exception in event dispatching", e);
    }

    // utility routines
    private static Map getMethodCache(Class listenerClass) {
        Map classMethods;
        // Get and put are separate calls, so two threads may both build the map; the later put
        // wins, and both maps hold the same methods.
        classMethods = (Map) classCache.get(listenerClass);

        if (classMethods == null) {
            classMethods = new HashMap();

            Method[] methods;
            methods = listenerClass.getMethods();

            for (int i = 0; i < methods.length; i++) {
                Method method;
                method = methods[i];

                if (method.getParameterTypes().length == 1) {
                    // Overloads with the same name overwrite each other, so only one method per
                    // name is kept, whichever getMethods returns last.
                    classMethods.put(method.getName(), method);
                }
            }

            classCache.put(listenerClass, classMethods);
        }

        return classMethods;
    }

    /**
     * Weak reference to a listener, registered with the queue of collected listeners.
     *
     * @see java.lang.ref.WeakReference
     */
    private class ListenerReference extends WeakReference {
        /**
         * Create a {@code ListenerReference} object.
         * @param listener
         */
        public ListenerReference(EventListener listener) {
            super(listener, ListenerList.collected);
        }

        /**
         * Remove itself from the {@code ListenerList}.
         *
         * @see ListenerList#remove(EventListener)
         */
        public void removeFromList() {
            synchronized (ListenerList.this) {
                listeners.remove(this);
            }
        }
    }
}
