/* Stand-in for the AIR runtime's com.adobe.fre API (see README): an ActionScript Array. */
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {
    private FREObject[] elements;

    protected FREArray(int length) {
        super(null, "Array");
        elements = new FREObject[length];
    }

    public static FREArray newArray(int numElements) throws FREASErrorException, FRENoSuchNameException,
            FREWrongThreadException {
        return new FREArray(numElements);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return elements.length;
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return elements[(int) index];
    }

    public void setObjectAt(long index, FREObject value) throws FREInvalidObjectException, FRETypeMismatchException,
            FREWrongThreadException {
        if (index >= elements.length) {
            elements = Arrays.copyOf(elements, (int) index + 1);
        }
        elements[(int) index] = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(elements);
    }
}
