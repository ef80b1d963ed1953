// Stand-in for the TNK ad SDK's Utils (com.tnkfactory.ad), which no registry serves.
// Only what com.tnkfactory.ad.addon.Identifier calls: the reflection specs for the device id and
// the Wi-Fi MAC address, reflective invoke, and encode (a SHA-1 hex digest of the device id).
package com.tnkfactory.ad;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /** method on the context | method on its result | argument of the first. */
    public static String deviceIdSpec() {
        return "getSystemService|getDeviceId|phone";
    }

    /** service name | method on the context | method on the service | method on its result. */
    public static String macAddressSpec() {
        return "wifi|getSystemService|getConnectionInfo|getMacAddress";
    }

    /** Calls the public method of that name taking these arguments; null when the target is null or the call fails. */
    public static Object invoke(Object target, String name, Object[] args) {
        if (target == null) {
            return null;
        }
        Object[] values = args == null ? new Object[0] : args;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && takes(method.getParameterTypes(), values)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, values);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean takes(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    public static String encode(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
