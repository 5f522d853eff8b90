// Part of the cloud stand-in: the Z-Wave devices' reported statuses, alarm clearing, enable/disable, and the gateway's room temperature.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torretix.main.util.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.gateway.Frame;

/**
 * The states the gateways report (CloudStandIn.reportDeviceStatus) go to the owner's sync as
 * appliancestatus rows, with the enable status kept here (1 blocks a device, 0 lets it report
 * again). Clearing an alarm sets the state to 0. The temperature is asked of the gateway (400004,
 * TLV 0x3D). A gateway of another account gives 10022, an offline one 10004, a device the gateway
 * never reported 10001.
 */
final class DevicePart extends CloudPart {

    private static final int NOT_OWNER = 10022;
    private static final int NO_DEVICE = 10001;

    /** Enable status by "deviceid/nuid". */
    private final Map<String, Integer> enabled = new HashMap<String, Integer>();

    @Override
    boolean serves(String path) throws IOException {
        return path.equals(CloudStandIn.path(Config.X2_URL_GETREMOTETEMPERATURE))
                || path.equals(CloudStandIn.path(Config.X2_URL_UNALARMNOTIFICATION))
                || path.equals(CloudStandIn.path(Config.X2_URL_SETENABLESTATUS));
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> form) throws IOException {
        JsonObject gateway = account.gateways.get(form.get("deviceid"));
        if (gateway == null) {
            return CloudStandIn.result(NOT_OWNER);
        }
        if (path.equals(CloudStandIn.path(Config.X2_URL_GETREMOTETEMPERATURE))) {
            Frame reply = ForwardPart.relay(gateway, new Frame(0x06, 0x01));
            if (reply == null) {
                return CloudStandIn.result(ForwardPart.OFFLINE);
            }
            JsonObject result = CloudStandIn.result(reply.number(1));
            result.addProperty("temperature", reply.text(0x3D));
            return result;
        }
        String key = form.get("deviceid") + "/" + form.get("nuid");
        if (!account.deviceStatus.containsKey(key)) {
            return CloudStandIn.result(NO_DEVICE);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_UNALARMNOTIFICATION))) {
            account.deviceStatus.put(key, 0);
        } else {
            enabled.put(key, Integer.valueOf(form.get("enablestatus")));
        }
        return CloudStandIn.result(CloudStandIn.OK);
    }

    @Override
    void addToSync(CloudStandIn.Account account, JsonObject reply) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : account.deviceStatus.isEmpty() ? new JsonArray() : account.remote) {
            String deviceid = e.getAsJsonObject().get("deviceid").getAsString();
            JsonArray appliances = e.getAsJsonObject().getAsJsonArray("appliancelist");
            for (int i = 0; account.gateways.containsKey(deviceid) && appliances != null && i < appliances.size(); i++) {
                JsonObject appliance = appliances.get(i).getAsJsonObject();
                String key = deviceid + "/" + (appliance.has("nuid") ? appliance.get("nuid").getAsString() : "");
                if (account.deviceStatus.containsKey(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("deviceid", deviceid);
                    row.add("devicetype", appliance.get("devicetype"));
                    row.add("nuid", appliance.get("nuid"));
                    row.addProperty("status", account.deviceStatus.get(key));
                    row.addProperty("enablestatus", enabled.containsKey(key) ? enabled.get(key) : 0);
                    rows.add(row);
                }
            }
        }
        reply.add("appliancestatus", rows);
    }
}
