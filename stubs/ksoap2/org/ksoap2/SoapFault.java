// Stand-in for ksoap2's SoapFault, written for this project: a SOAP fault reply, put in
// SoapSerializationEnvelope.bodyIn instead of a SoapObject (it is not thrown).
package org.ksoap2;

public class SoapFault {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault " + faultcode + ": " + faultstring;
    }
}
