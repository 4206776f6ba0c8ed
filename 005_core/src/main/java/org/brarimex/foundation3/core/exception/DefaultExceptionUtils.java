package org.brarimex.foundation3.core.exception;

public class DefaultExceptionUtils {

    /**
     * Get first class from stack trace, which is below referenceClazz
     * in stack trace.
     * 
     * @param exception
     *            Some exception.
     * @param referenceClazz
     *            Reference class.
     * @return Found class.
     */
    public static <T> Class<T> getClassFromStackTrace(Exception exception, Class<T> referenceClazz) {
        Class<T> clazz = null;
        StackTraceElement[] trace = exception.getStackTrace();
        // have we found Reference Class?
        boolean foundReferenceClazz = false;
        // iterate over stack trace
        int i = 0;
        // With a null referenceClazz the top frame's class is returned.
        String className = trace[0].getClassName();
        if (referenceClazz != null) {
            String referenceClazzName = referenceClazz.getName();
            // Keeps stepping while the reference is unseen or still the current frame.
            while (!foundReferenceClazz || referenceClazzName.equals(className)) {
                className = trace[i++].getClassName();
                if (referenceClazzName.equals(className)) {
                    foundReferenceClazz = true;
                }
            }
        }
        try {
            clazz = (Class<T>) Class.forName(className);
        }
        catch (ClassNotFoundException e1) {
            // should not occur
            throw new RuntimeException(e1);
        }
        return clazz;
    }
}
