/*
 * Resolves host names for OkHttp by combining the system resolver's answers, with loopback
 * addresses removed, and one extra address parsed from alternativeIp when that is set. System
 * results come first in the list, so they are tried before the extra address.
 */
package com.alravo.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Dns;

public final class AlternativeDns implements Dns {
    public final String alternativeIp;

    public AlternativeDns(String alternativeIp) {
        this.alternativeIp = alternativeIp;
    }

    @Override 
    public List<InetAddress> lookup(String hostname) {
        List<InetAddress> systemAddresses;
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        List<InetAddress> addresses = new ArrayList<>();
        try {
            // An unresolvable host is logged and treated as having no system answers, so the list
            // can still hold just the extra address.
            systemAddresses = Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            systemAddresses = null;
        }
        if (!(systemAddresses == null || systemAddresses.isEmpty())) {
            for (InetAddress inetAddress : systemAddresses) {
                if (!inetAddress.isLoopbackAddress()) {
                    addresses.add(inetAddress);
                }
            }
        }
        if (this.alternativeIp != null) {
            try {
                // A failure to parse or resolve the extra address is only logged. When neither
                // source yields an address, an empty list is returned.
                InetAddress byName = InetAddress.getByName(this.alternativeIp);
                Intrinsics.checkNotNullExpressionValue(byName, "getByName(alternativeIp)");
                addresses.add(byName);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return addresses;
    }
}
