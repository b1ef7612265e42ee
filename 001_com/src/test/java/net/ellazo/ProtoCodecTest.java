/*
 * Round-trips a one-group, one-channel Plist through ProtoCodec. Packed as an Any inside a
 * Common.Respone, it must come back equal from parseResponse on the raw bytes and from decodeFrom
 * on their Base64 form. Asking for the wrong message type must yield null.
 */
package net.ellazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import api.Common;
import api.live.Channel;

import com.google.protobuf.Any;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoCodecTest {

    @Test
    public void unpacksChannelListFromResponse() {
        Channel.Plist plist = Channel.Plist.newBuilder()
                .setTid("t1")
                .addList(Channel.PGroup.newBuilder().setGId("g1").setGName("CCTV")
                        .addPs(Channel.PinDao.newBuilder().setPid("p1").setPName("CCTV-1").setPNumber(1)))
                .build();
        // The response's data field is an Any, which stores the packed message's type URL along
        // with its bytes, so the packed type can be checked when unpacking.
        byte[] bytes = Common.Respone.newBuilder().setData(Any.pack(plist)).build().toByteArray();

        assertEquals(plist, ProtoCodec.parseResponse(Channel.Plist.class, bytes));
        // encodeBase64 followed by decodeFrom must recover the same Plist as parsing the raw
        // response bytes.
        assertEquals(plist, ProtoCodec.decodeFrom(Channel.Plist.class, ProtoCodec.encodeBase64(bytes)));
        // a response carrying another type yields null, not an exception
        assertNull(ProtoCodec.parseResponse(Channel.PGroup.class, bytes));
    }
}
