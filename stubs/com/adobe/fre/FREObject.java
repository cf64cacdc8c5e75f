/*
 * Stand-in for the AIR runtime's com.adobe.fre API (see README): an ActionScript value seen from
 * Java. It holds a String, an Integer, a Double or a Boolean, or an object of an ActionScript class
 * with its properties.
 */
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {
    private final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

    protected FREObject(Object value, String className) {
        this.value = value;
        this.className = className;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, "int");
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, "Number");
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, "Boolean");
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, "String");
    }

    /** An object of the given class; a flash.geom.Rectangle takes x, y, width and height. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        // Only flash.geom.Rectangle gets properties in this stub, with missing arguments set to
        // int 0. Any other class comes back empty, its constructor arguments ignored, whereas the
        // AIR runtime runs the ActionScript constructor of the named class.
        FREObject object = new FREObject(null, className);
        if ("flash.geom.Rectangle".equals(className)) {
            String[] names = { "x", "y", "width", "height" };
            for (int i = 0; i < names.length; i++) {
                object.properties.put(names[i], constructorArgs != null && i < constructorArgs.length
                        ? constructorArgs[i] : new FREObject(0, "int"));
            }
        }
        return object;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).intValue();
        }
        throw new FRETypeMismatchException("not an int: " + this);
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        throw new FRETypeMismatchException("not a Number: " + this);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new FRETypeMismatchException("not a Boolean: " + this);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new FRETypeMismatchException("not a String: " + this);
    }

    public FREObject getProperty(String propertyName) throws FRETypeMismatchException, FREInvalidObjectException,
            FREASErrorException, FRENoSuchNameException, FREWrongThreadException {
        if (!properties.containsKey(propertyName)) {
            throw new FRENoSuchNameException(propertyName);
        }
        return properties.get(propertyName);
    }

    public void setProperty(String propertyName, FREObject propertyValue) throws FRETypeMismatchException,
            FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREReadOnlyException,
            FREWrongThreadException {
        properties.put(propertyName, propertyValue);
    }

    @Override
    public String toString() {
        return value != null || "String".equals(className) ? String.valueOf(value) : className + properties;
    }
}
