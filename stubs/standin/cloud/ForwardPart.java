// Part of the cloud stand-in: relays a control command from the app to the account's gateway (URL_FORWARD_CONTROLCODE).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import standin.gateway.Frame;

/**
 * The command's TLVs ("[b,b,...]" signed bytes) go to the gateway as a frame of its own: an
 * infrared code (the value of TLV 0x28) as 04 01, a Z-Wave command as 1E 07. The gateway's remote
 * password, when one is set, must match (10007); a gateway that is offline or does not answer
 * gives 10004. The gateway's result is the reply's.
 */
final class ForwardPart extends CloudPart {

    static final int OFFLINE = 10004;
    private static final int WRONG_REMOTE_PASSWORD = 10007;
    private static final int BAD_REQUEST = 10011;
    private static final int NOT_OWNER = 10022;

    @Override
    boolean serves(String path) throws IOException {
        return path.equals(CloudStandIn.path(Config.URL_FORWARD_CONTROLCODE));
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> form) throws IOException {
        JsonObject row = account.gateways.get(form.get("deviceid"));
        String ir = form.get("infraredcode");
        String zwave = form.get("zwavecommand");
        if (CloudStandIn.empty(form.get("password")) || (ir == null) == (zwave == null)) {
            return CloudStandIn.result(BAD_REQUEST);
        } else if (row == null) {
            return CloudStandIn.result(NOT_OWNER);
        }
        byte[] remotePassword = account.remotePasswords.get(form.get("deviceid"));
        if (remotePassword != null && !Arrays.equals(remotePassword, EncryptPassword.encrypt(form.get("password")))) {
            return CloudStandIn.result(WRONG_REMOTE_PASSWORD);
        }
        Frame request;
        if (ir != null) {
            request = new Frame(0x04, 0x01).add(0x28, bytes(ir));
        } else {
            byte[] tlvs = bytes(zwave);
            byte[] sdu = new byte[4 + tlvs.length];
            sdu[0] = 0x1E;
            sdu[1] = 0x07;
            sdu[2] = (byte) (tlvs.length >> 8);
            sdu[3] = (byte) tlvs.length;
            System.arraycopy(tlvs, 0, sdu, 4, tlvs.length);
            request = Frame.parse(sdu);
        }
        Frame reply = relay(row, request);
        return CloudStandIn.result(reply == null ? OFFLINE : reply.number(1));
    }

    /** Sends the frame to the gateway and returns its reply, or null when it is offline or silent. */
    static Frame relay(JsonObject row, Frame request) {
        if (row.get("status").getAsInt() == 0) {
            return null;
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(row.get("ip").getAsString(), 8006), 2000);
            s.setSoTimeout(5000);
            s.getOutputStream().write(request.wire());
            byte[] sdu = Frame.read(s.getInputStream());
            return sdu == null ? null : Frame.parse(sdu);
        } catch (IOException e) {
            return null;
        }
    }

    /** "[1,-2,3]" as bytes. */
    private static byte[] bytes(String list) {
        JsonArray items = JsonParser.parseString(list).getAsJsonArray();
        byte[] out = new byte[items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) items.get(i).getAsInt();
        }
        return out;
    }
}
