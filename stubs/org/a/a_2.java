// Stand-in for the SOAP client library: one extra HTTP header sent with a call.
package org.a;

public class a_2 {
    public final String key;
    public final String value;

    public a_2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
