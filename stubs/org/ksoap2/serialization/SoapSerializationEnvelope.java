// Stand-in for the ksoap2 SOAP client library: a SOAP envelope holding the outgoing body object
// and, after a call, the parsed response body object in bodyIn.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
    public final int version;
    public Object bodyOut;
    /** The response body object, a SoapObject, set by the transport. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 (110) is supported");
        }
        this.version = version;
    }

    /** Sets the outgoing body object. */
    public void setOutputSoapObject(Object body) {
        bodyOut = body;
    }
}
