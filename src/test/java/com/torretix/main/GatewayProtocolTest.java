/*
 * Exercises the local gateway protocol through the app's own classes. TLVServiceImpl builds the
 * request frames, RepeaterContorlUnit sends them to the gateway's port 8006 and filters what comes
 * back, and TLVParseUtils parses the first reply that gets through. The tests check that '~' and
 * '}' survive escaping in both directions and that replies meant for another client are dropped.
 * They also check the owner results the cloud decides, and that both TCP clients report a refused
 * connect to their listeners.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.torretix.main.net.ConnectStatus;
import com.torretix.main.net.ISocketResponse;
import com.torretix.main.net.IWpsSocketResponse;
import com.torretix.main.net.MyTcpClient;
import com.torretix.main.net.Packet;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.net.WpsTcpClient;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.XEncryptByteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.gateway.Frame;
import standin.gateway.Gateway;

/** The local protocol the gateway jobs rest on, through the app's own connection unit, builders and parser. */
@RunWith(RobolectricTestRunner.class)
public class GatewayProtocolTest {

    @Test
    public void framesAreEscapedBothWaysAndForeignRepliesAreDropped() throws Exception {
        GatewayHost.onGatewayWifi();
        Gateway g = GatewayHost.newGateway();
        // The temperature text holds '~' and '}', so the reply carries characters that the framing
        // has to escape.
        g.temperature = "2}~5";
        // a frame for another phone (TLV 0x1F names client 7) and a "cloud" frame come first
        g.pushes.add(new Frame(0x06, 0x01).addInt(1, 5).add(0x1F, new byte[] {7, 9}));
        g.pushes.add(new Frame(0x1E, 0x01).addInt(1, 6).add(0x1F, new byte[] {0, 9}));
        short[] id = XEncryptByteUtil.getInstance().getClientRequestUUID();
        ResultCheckVo reply = exchange(g, TLVServiceImpl.getInstance().toBulderGetTemperature(id[0], id[1]));
        assertEquals(0, reply.getTag1());
        assertEquals("2}~5", reply.getTag61());
        // Tag 31 shifted right by eight bits must equal id[0], which ties the reply to this
        // request's id.
        assertEquals(id[0], reply.getTag31() >> 8);

        // The stored country code is set to "+86" before the owner request, as in
        // setOwnerAnswersTheCloudsResult, where the owner then recorded is "86:" plus the phone.
        SharedPreferencesUtils.getInstance().setStringValByKey("countrycode", "+86");
        AppHost.register("13900007090", "pwd");
        assertEquals(0, setOwner(g, "13900007090", "Home~}").getTag1());
        // The gateway logged the 0x0307 request, and its TLV 0x0D text arrived as "Home~}" with
        // both special characters intact.
        assertEquals("Home~}", g.received(0x0307).get(0).text(0x0D));
    }

    @Test
    public void aRefusedConnectIsReportedToTheListenerAsClosed() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves a port where
        // connects are refused.
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        server.close();
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        new MyTcpClient(new ISocketResponse() {
            public void onSocketResponse(ConnectStatus status, short[] bs, int offset, int length) {
            }

            public void onSocketStateChange(ConnectStatus status) {
                states.add(status.getConnectState());
            }
        }, new Handler(Looper.getMainLooper())).open("127.0.0.1", port);
        WpsTcpClient wps = new WpsTcpClient(new IWpsSocketResponse() {
            public void onSocketResponse(ConnectStatus status, byte[] bs, int offset, int length) {
            }

            public void onSocketStateChange(ConnectStatus status) {
                // WPS states are offset by 10 so that the two clients' reports stay distinct in
                // one list. MyTcpClient is expected to report 2, and WpsTcpClient its STATE_CLOSE.
                states.add(10 + status.getConnectState());
            }
        }, new Handler(Looper.getMainLooper()));
        wps.open("127.0.0.1", port);
        AppHost.waitFor("both clients to report the failed connect", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.size() == 2;
            }
        });
        assertTrue(states.toString(), states.contains(2) && states.contains(10 + wps.STATE_CLOSE));
    }

    @Test
    public void setOwnerAnswersTheCloudsResult() throws Exception {
        GatewayHost.onGatewayWifi();
        SharedPreferencesUtils.getInstance().setStringValByKey("countrycode", "+86");
        AppHost.register("13900007091", "pwd");
        AppHost.register("13900007092", "pwd");
        Gateway g = GatewayHost.newGateway();
        // A phone without an account is answered with 10002 and the gateway stays in setup mode.
        // The first registered phone then becomes owner, and a second one is refused with 10022
        // while the owner stays unchanged.
        assertEquals(10002, setOwner(g, "13900007093", "Home").getTag1());
        assertTrue(g.setupMode);
        assertEquals(0, setOwner(g, "13900007091", "Home").getTag1());
        assertEquals("86:13900007091", g.owner);
        assertEquals(10022, setOwner(g, "13900007092", "Home").getTag1());
        assertEquals("86:13900007091", g.owner);
    }

    private static ResultCheckVo setOwner(Gateway g, String phone, String ssid) throws Exception {
        short[] id = XEncryptByteUtil.getInstance().getClientRequestUUID();
        return exchange(g, TLVServiceImpl.getInstance().toBuilderSetRepeaterMaster(phone, ssid, g.mac, g.ip, 0, 0, id[0], id[1]));
    }

    /** Sends the frame on a connection unit as the app does and returns the first reply that passes its filters. */
    private static ResultCheckVo exchange(Gateway g, Short[] frame) throws Exception {
        final AtomicReference<short[]> answer = new AtomicReference<short[]>();
        RepeaterContorlUnit unit = new RepeaterContorlUnit() {
            @Override
            public void onSocketResponseS(ConnectStatus state, short[] bytes, int len, int sendmodule) {
                // Only the first len shorts are the reply, so just they are copied out;
                // compareAndSet keeps the first reply and ignores any later ones.
                short[] copy = new short[len];
                System.arraycopy(bytes, 0, copy, 0, len);
                answer.compareAndSet(null, copy);
            }
        };
        unit.setRepeaterIp(g.ip);
        unit.setRepeaterPort("8006");
        Packet packet = new Packet();
        packet.setdata(frame);
        unit.sendPacket(packet, 6000, 0);
        AppHost.waitFor("the gateway's reply", () -> answer.get() != null);
        unit.close();
        return TLVParseUtils.getInstance().getSocketResult(answer.get(), answer.get().length, 1, "");
    }
}
