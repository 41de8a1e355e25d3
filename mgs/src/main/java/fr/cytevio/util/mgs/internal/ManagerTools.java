/*
 * Tells whether a manager's runtime class or one of its superclasses declares a method with the
 * given name and exact parameter types. The search climbs the hierarchy until it finds a match,
 * runs out of superclasses, or reaches a class in a mode subpackage, which counts as no match.
 */
package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.Manager;

import java.lang.reflect.Method;

/**
 *  Tools for inspecting manager implementations.
 *
 */
public final class ManagerTools {


    private final static String MODE_PACKAGE = "fr.cytevio.util.mgs.mode.";

    private ManagerTools(){
    }




    public static boolean hasImplementedMethod(final Manager manager, String name, Class[] params ) {
        if (manager == null) return false;
         Class cl = manager.getClass();
         return hasImplementedMethod(cl, name,params);
    }

    private static boolean hasImplementedMethod(final Class cl, final String name, final Class[] params) {
        if (cl == null) return false;
        //check if class is a data mode
        final Package p = cl.getPackage();
        // The trailing dot means only subpackages of the mode package match, e.g. a class in
        // fr.cytevio.util.mgs.mode.sgs ends the search with false.
        if (p!= null &&  p.getName().startsWith(MODE_PACKAGE)) return false;
        try {
             Method m = cl.getDeclaredMethod(name, params);
             if (m!= null) return true;
         }
         catch (NoSuchMethodException e) {
          //noop
        }
        //not found look in superclass
        Class superClass = cl.getSuperclass();
        return hasImplementedMethod(superClass, name,params);

    }


}
