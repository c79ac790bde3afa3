/*
 * Records text messages instead of sending them, keeping each as "number|text" in SENT.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Device stand-in: the phone's SMS sending, which MicroEmulator does not provide (its own sms://
 * connection is null). Installed with MicroEmulator's option "--impl unnamed.SmsStandIn", it
 * accepts every text message and prints its number and text; SENT keeps "number|text".
 */
public final class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {
    public static final Vector SENT = new Vector();

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new Sms(name);
    }

    private static final class Sms implements MessageConnection, TextMessage {
        private String address;
        private String text;

        Sms(String address) {
            this.address = address;
        }

        /**
         * Returns the connection itself, unlike JSR 120, which makes a new message each call, so
         * every message shares one text.
         */
        public Message newMessage(String type) {
            return this;
        }

        public Message newMessage(String type, String address) {
            this.address = address;
            return this;
        }

        public void send(Message message) {
            String number = address.substring(6, address.lastIndexOf(':') > 5 ? address.lastIndexOf(':') : address.length());
            SENT.addElement(number + "|" + text);
            System.out.println("SMS to " + number + ": " + text);
        }

        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("receiving is not supported");
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
