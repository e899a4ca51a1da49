/*
 * Creates one instance of each manager class on first request, through its no-argument
 * constructor, and returns that same instance from then on. synchronized means two callers asking
 * for the same class at once get the same object.
 */
package com.weltaria.common.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one instance of each manager class.
 */
public class DBTClient {

    private static final Map<Class<?>, Object> managers = new ConcurrentHashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.newInstance();
            } catch (Exception e) {
                // A class without an accessible no-argument constructor, or whose constructor
                // throws, ends in IllegalArgumentException with the cause attached.
                throw new IllegalArgumentException("can't create " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return (T) manager;
    }
}
