// Stand-in for ksoap2's HttpTransportSE, written for this project: posts a SOAP 1.1 envelope to
// a URL with java.net.HttpURLConnection and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** timeout: connect and read timeout in milliseconds. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope.bodyOut and sets envelope.bodyIn from the reply. A fault reply (HTTP 500)
     * becomes a SoapFault in bodyIn; connection failures and other HTTP errors throw IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = code == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " without a body from " + url);
            }
            try (InputStream body = in) {
                envelope.parse(body);
            }
        } finally {
            connection.disconnect();
        }
    }
}
