package com.cylerix.reflect.annotation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Computes the types in the hierarchy of a class that are assignable to a given bound.
 */
public final class TypeHierarchy {
    public final ConcurrentMap<Class<?>, ConcurrentMap<Class<?>, Set<Class<?>>>> hierarchyCache = new ConcurrentHashMap<>();

    /**
     * <p>Calculates the type hierarchy with a breadth-first search, following only supertypes assignable to the given bound.</p>
     * @param type The type whose hierarchy we are interested in.
     * @param supertype The supertype or interface that bounds the hierarchy.
     * @return A set of supertypes of type assignable to supertype, including type itself.
     */
    public static <C extends S, S> Set<Class<?>> getSupertypes(Class<C> type, Class<S> supertype) {
        // A LinkedList queue makes remove(0) cheap, so the search is breadth-first.
        List<Class<?>> searchQueue = new LinkedList<>();
        // An interface reached by two paths is queued twice; the set keeps it once.
        Set<Class<?>> types = new HashSet<>();
        searchQueue.add(type); //start with our base class

        // Every type is assignable to Object, so this branch skips the assignability checks.
        // Interfaces have no superclass, so Object is reached only through the class chain.
        if (supertype == Object.class) { //special case: every supertype is assignable to Object
            while (!searchQueue.isEmpty()) {
                Class<?> current = searchQueue.remove(0);
                types.add(current);

                Class<?> superclass = current.getSuperclass();

                if (superclass != null) {
                    searchQueue.add(superclass);
                }
                searchQueue.addAll(Arrays.asList(current.getInterfaces()));
            }
        } else {
            while (!searchQueue.isEmpty()) {
                Class<?> current = searchQueue.remove(0); //pop front of queue

                types.add(current); //the current class or interface is by definition assignable to itself

                Class<?> superclass = current.getSuperclass(); //now check that the superclass is assignable to S

                // Pruning loses nothing: if a type is not assignable to the bound, none of its
                // supertypes is. For ArrayList bounded by List, the result is ArrayList,
                // AbstractList and List.
                if (superclass != null && supertype.isAssignableFrom(superclass)) { //provided we're not at the end of the chain (null), and we're assignable to target type
                    searchQueue.add(superclass);
                }

                for (Class<?> iface : current.getInterfaces()) { //loop through all interfaces, if any are assignable to S, add them also to the queue
                    if (supertype.isAssignableFrom(iface)) {
                        searchQueue.add(iface);
                    }
                }
            }
        }

        return types;
    }
}
