package com.cylerix.reflect.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class AnnotationValidator {
    /**
     * Used to validate that a specified method meets the criteria of a given annotation.
     * The method must be public, and must accept exactly the given number of arguments, each assignable to the given type.
     * If these properties are not met, then an {@link IllegalArgumentException} will be thrown.
     * @param annotationClass A given annotation type.
     * @param method The method that may or may not contain the given annotation.
     * @param argTypes The argument types that the method is required to have.
     */
    public static void validate(Class<? extends Annotation> annotationClass, Method method, Class<?>... argTypes) {
        // Only the modifiers, count and parameter types are checked; the annotation itself is not
        // looked up here.
        if (!Modifier.isPublic(method.getModifiers())) { //method should be public
            throw new IllegalArgumentException("Method " + method + " has annotation " + annotationClass + ", but the method is not public." +
                    " Methods with annotation " + annotationClass + " must be declared public.");
        }

        int expectedNumArgs = argTypes.length; //how many arguments must the annotated method have?
        Class<?>[] methodArgTypes = method.getParameterTypes(); //actual type arguments to the method
        int actualNumArgs = methodArgTypes.length; //actual number of arguments of the method

        // The count is checked first, so the loop below never indexes past either array. With no
        // argTypes, the method must take no parameters.
        if (actualNumArgs != expectedNumArgs) {
            throw new IllegalArgumentException("Method " + method + " has annotation " + annotationClass + " which requires " + expectedNumArgs + " arguments" +
                    ", but instead the method has " + actualNumArgs + " arguments.");
        }

        for (int i = 0; i < argTypes.length; i++) { //check that each of the arguments is correctly typed
            // The declared parameter must be the required type or a subtype: if Object is
            // required, a String parameter passes, but if String is required, an Object parameter
            // fails.
            if (!argTypes[i].isAssignableFrom(methodArgTypes[i])) {
                throw new IllegalArgumentException("Method " + method + " has annotation " + annotationClass + " which requires argument " + i +
                        " to be of type that's assignable to " + argTypes[i] + ", but instead the method argument " + i + " is of the" +
                        " non-assignable type " + methodArgTypes[i]);
            }
        }
    }
}
