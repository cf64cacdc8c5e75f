/* Stand-in for the AIR runtime's com.adobe.fre API (see README). */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
