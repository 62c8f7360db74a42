/*
 * Parses the list into closed spans of low and high IPNumber pairs. Patterns and networks are
 * first reduced to spans, and single addresses become spans with equal ends. isNumberInRange
 * returns true when the address falls within any span of the same bit width.
 */
package se.c2.security.ip;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of IP addresses written as a list (separated by commas, semicolons or blanks) of single
 * addresses, networks "a.b.c.d/n", spans "a.b.c.d-e.f.g.h" and patterns with "*" parts.
 */
public class IPRange {

    private final List<IPNumber[]> spans = new ArrayList<>();

    public IPRange(String ranges) {
        // Splits on runs of separators; a leading separator yields an empty first entry, which is
        // skipped.
        for (String entry : ranges.split("[,;\\s]+")) {
            if (!entry.isEmpty()) {
                add(entry);
            }
        }
    }

    private void add(String entry) {
        if (entry.contains("*")) {
            add(entry.replace("*", "0") + "-" + entry.replace("*", "255"));
        } else if (entry.contains("-")) {
            // With a limit of 2, everything after the first "-" is the high end.
            String[] ends = entry.split("-", 2);
            spans.add(new IPNumber[] {new IPNumber(ends[0]), new IPNumber(ends[1])});
        } else if (entry.contains("/")) {
            String[] parts = entry.split("/", 2);
            IPNumber base = new IPNumber(parts[0]);
            int bits = base.bits();
            int prefix = Integer.parseInt(parts[1].trim());
            BigInteger hostMask = BigInteger.ONE.shiftLeft(bits - prefix).subtract(BigInteger.ONE);
            BigInteger low = base.value().andNot(hostMask);
            spans.add(new IPNumber[] {number(low, bits), number(low.or(hostMask), bits)});
        } else {
            IPNumber single = new IPNumber(entry);
            spans.add(new IPNumber[] {single, single});
        }
    }

    private static IPNumber number(BigInteger value, int bits) {
        byte[] raw = value.toByteArray();
        byte[] address = new byte[bits / 8];
        for (int i = 0; i < address.length && i < raw.length; i++) {
            address[address.length - 1 - i] = raw[raw.length - 1 - i];
        }
        return new IPNumber(address);
    }

    public boolean isNumberInRange(IPNumber number) {
        // An address that did not resolve never matches any span.
        if (number.bits() == 0) {
            return false;
        }
        for (IPNumber[] span : spans) {
            // A span's width is judged by its low end, so an IPv4 address is never compared with
            // an IPv6 span; both ends are inclusive.
            if (span[0].bits() == number.bits() && span[0].value().compareTo(number.value()) <= 0
                    && span[1].value().compareTo(number.value()) >= 0) {
                return true;
            }
        }
        return false;
    }
}
