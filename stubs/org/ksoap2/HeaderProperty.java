// Stand-in for the ksoap2 SOAP client library: one extra HTTP header sent with a call.
package org.ksoap2;

public class HeaderProperty {
    public final String key;
    public final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
