// Part of the cloud stand-in: arming and disarming an account's alarm (X2_URL_SETARMSTATUS).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torretix.main.util.Config;

import java.io.IOException;
import java.util.Map;

/**
 * armstatus 0 disarms, 1 arms (away), 2 and 3 arm at home. Arming is refused with 30500 while a
 * zWave sensor (device types 1 to 6) on one of the account's gateways reports a state other than
 * 0 (e.g. a door sensor open); the reply lists those devices in notreadyappliance {name, nuid}.
 */
final class ArmPart extends CloudPart {

    private static final int NOT_READY = 30500;

    @Override
    boolean serves(String path) throws IOException {
        return path.equals(CloudStandIn.path(Config.X2_URL_SETARMSTATUS));
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> form) {
        int armstatus;
        try {
            armstatus = Integer.parseInt(form.get("armstatus"));
        } catch (NumberFormatException e) {
            return CloudStandIn.result(CloudStandIn.BAD_REQUEST);
        }
        JsonArray notReady = new JsonArray();
        // Disarming is never refused.
        for (JsonElement e : armstatus == 0 ? new JsonArray() : account.remote) {
            JsonObject remote = e.getAsJsonObject();
            String deviceid = remote.get("deviceid").getAsString();
            if (!account.gateways.containsKey(deviceid) || !remote.has("appliancelist")) {
                continue;
            }
            for (JsonElement a : remote.getAsJsonArray("appliancelist")) {
                JsonObject appliance = a.getAsJsonObject();
                String nuid = appliance.get("nuid").getAsString();
                Integer status = account.deviceStatus.get(deviceid + "/" + nuid);
                if ("zWave".equals(appliance.get("majortype").getAsString()) && status != null && status != 0
                        && appliance.get("devicetype").getAsString().matches("[1-6]")) {
                    JsonObject device = new JsonObject();
                    device.addProperty("name", appliance.get("name").getAsString());
                    device.addProperty("nuid", nuid);
                    notReady.add(device);
                }
            }
        }
        if (notReady.size() > 0) {
            JsonObject reply = CloudStandIn.result(NOT_READY);
            reply.add("notreadyappliance", notReady);
            return reply;
        }
        account.armstatus = armstatus;
        return CloudStandIn.result(CloudStandIn.OK);
    }
}
