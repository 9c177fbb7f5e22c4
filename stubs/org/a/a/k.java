// Stand-in for the SOAP client library: a SOAP envelope holding the outgoing body object
// and, after a call, the parsed response body object in field a.
package org.a.a;

public class k {
    /** 110 means SOAP 1.1, the only version this stand-in speaks. */
    public final int version;
    public Object out;
    /** The response body object, an i, set by the transport. */
    public Object a;

    public k(int version) {
        if (version != 110) {
            throw new IllegalArgumentException("only SOAP 1.1 (110) is supported");
        }
        this.version = version;
    }

    /** Sets the outgoing body object. */
    public void a(Object body) {
        out = body;
    }
}
