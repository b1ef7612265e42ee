/*
 * Decodes protobuf responses: the bytes are parsed as a Common.Respone wrapper, and its Any data
 * field is unpacked into the requested message class. The Base64 helpers use default flags. Null
 * or empty input, or any parse or type mismatch, gives null, or "" when encoding.
 */
package net.ellazo;

import android.text.TextUtils;
import android.util.Base64;

import api.Common;

import com.google.protobuf.Any;
import com.google.protobuf.Message;

public class ProtoCodec {
    public static String encodeBase64(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) return "";
        // Base64.DEFAULT adds line breaks, and decode with the same flag accepts them, so
        // decodeFrom reads what encodeBase64 writes.
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    public static <T extends Message> T parseResponse(Class<T> clazz, byte[] response) {
        if (response == null || response.length <= 0) return null;
        try {
            Common.Respone wrapper = Common.Respone.parseFrom(response);
            Any wrapped = wrapper.getData();
            // unpack throws when the Any's type does not match clazz; the catch turns that into
            // null.
            return wrapped.unpack(clazz);
        } catch (Exception e) {

        }
        return null;
    }

    public static <T extends Message> T decodeFrom(Class<T> clazz, String reponseBase64) {
        if (TextUtils.isEmpty(reponseBase64)) {
            return null;
        }

        try {
            byte[] response = Base64.decode(reponseBase64,Base64.DEFAULT);
            return parseResponse(clazz,response);
        } catch (Exception e) {

        }

        return null;
    }
}
