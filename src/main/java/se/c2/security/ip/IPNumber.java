/*
 * Holds an IP address as its trimmed text and its raw bytes. Only text that looks like a literal,
 * containing ":" or only digits and dots, is resolved; any other text, such as a host name, gets
 * no address. bits() and value() let IPRange compare addresses as numbers, and 0 bits marks text
 * that gave no address.
 */
package se.c2.security.ip;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address (IPv4 or IPv6 literal) as a number.
 */
public class IPNumber {

    private final String text;
    private final byte[] address;

    public IPNumber(String ip) {
        this.text = ip.trim();
        byte[] bytes;
        try {
            bytes = isLiteral(text) ? InetAddress.getByName(text).getAddress() : null;
        } catch (UnknownHostException e) {
            // Text that cannot be resolved leaves the address null, so bits() is 0 and value() is
            // zero.
            bytes = null;
        }
        this.address = bytes;
    }

    IPNumber(byte[] address) {
        this.address = address;
        StringBuilder dotted = new StringBuilder();
        for (byte part : address) {
            // Masking with 255 turns a signed byte into the range 0 to 255, so the byte -1 prints
            // as 255 or ff.
            dotted.append(dotted.length() == 0 ? "" : address.length == 4 ? "." : ":").append(
                    address.length == 4 ? String.valueOf(part & 255) : Integer.toHexString(part & 255));
        }
        this.text = dotted.toString();
    }

    private static boolean isLiteral(String ip) {
        return !ip.isEmpty() && (ip.indexOf(':') >= 0 || ip.matches("[0-9.]+"));
    }

    /** Bits in the address: 32 for IPv4, 128 for IPv6, 0 when it is no address. */
    int bits() {
        return address == null ? 0 : address.length * 8;
    }

    BigInteger value() {
        return address == null ? BigInteger.ZERO : new BigInteger(1, address);
    }

    @Override
    public String toString() {
        return text;
    }
}
