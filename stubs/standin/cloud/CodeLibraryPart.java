// Part of the cloud stand-in: the infrared code library (code sets by brand, by learned code, by id), read from code-library.json.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torretix.main.util.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The library file maps device type (AC, TV, STB) to brand (the app's *_companys_value) to the
 * brand's code sets {codeid, ctrlcode, codelibery}. Its path is the setting torretix.codelibrary,
 * by default the file next to this one (read from the project directory). Code 10011: a parameter
 * is missing; 10016: no such code set.
 */
final class CodeLibraryPart extends CloudPart {

    private static final int OK = 0;
    private static final int BAD_REQUEST = 10011;
    private static final int NOT_FOUND = 10016;

    private JsonObject library;

    @Override
    boolean serves(String path) throws IOException {
        return path.equals(CloudStandIn.path(Config.URL_GET_CONTROL_CODE_BYDEV_TYPE))
                || path.equals(CloudStandIn.path(Config.URL_QUERY_CODE_LIB_IRCODE))
                || path.equals(CloudStandIn.path(Config.URL_GET_CONTROL_CODEBYID));
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> form) throws IOException {
        if (library == null) {
            String file = System.getProperty("torretix.codelibrary", "stubs/standin/cloud/code-library.json");
            library = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (path.equals(CloudStandIn.path(Config.URL_GET_CONTROL_CODE_BYDEV_TYPE))) {
            return byBrand(form.get("devicetype"), form.get("productor"));
        } else if (path.equals(CloudStandIn.path(Config.URL_QUERY_CODE_LIB_IRCODE))) {
            return byLearnedCode(form.get("devicetype"), form.get("code"));
        }
        return byId(form.get("codeid"));
    }

    /** All code sets of the brand (none for a brand the library lacks), and the brand's control modes. */
    private JsonObject byBrand(String devicetype, String productor) {
        if (CloudStandIn.empty(devicetype) || CloudStandIn.empty(productor)) {
            return failure(BAD_REQUEST);
        }
        JsonArray codeliberys = new JsonArray();
        JsonArray remotecontrol = new JsonArray();
        JsonObject brands = library.getAsJsonObject(devicetype);
        if (brands != null && brands.has(productor)) {
            for (JsonElement e : brands.getAsJsonArray(productor)) {
                JsonObject set = e.getAsJsonObject();
                JsonObject code = new JsonObject();
                code.add("codeid", set.get("codeid"));
                code.add("codelibery", set.get("codelibery"));
                codeliberys.add(code);
                JsonObject mode = new JsonObject();
                mode.add("codeid", set.get("codeid"));
                mode.add("ctrlcode", set.get("ctrlcode"));
                remotecontrol.add(mode);
            }
        }
        JsonObject reply = CloudStandIn.result(OK);
        reply.add("codeliberys", codeliberys);
        reply.add("remotecontrol", remotecontrol);
        return reply;
    }

    /**
     * The code set of this type, of any brand, that begins with the learned code (the gateway's
     * bytes, sent signed; the app pads them with zeros, which are not compared).
     */
    private JsonObject byLearnedCode(String devicetype, String code) {
        if (CloudStandIn.empty(devicetype) || CloudStandIn.empty(code)) {
            return failure(BAD_REQUEST);
        }
        JsonArray learned = JsonParser.parseString(code).getAsJsonArray();
        int length = learned.size();
        while (length > 0 && learned.get(length - 1).getAsInt() == 0) {
            length--;
        }
        JsonObject brands = library.has(devicetype) ? library.getAsJsonObject(devicetype) : new JsonObject();
        for (Map.Entry<String, JsonElement> brand : brands.entrySet()) {
            for (JsonElement e : brand.getValue().getAsJsonArray()) {
                JsonArray set = e.getAsJsonObject().getAsJsonArray("codelibery");
                boolean same = length > 0 && length <= set.size();
                for (int i = 0; same && i < length; i++) {
                    same = (set.get(i).getAsInt() & 0xFF) == (learned.get(i).getAsInt() & 0xFF);
                }
                if (same) {
                    JsonObject reply = CloudStandIn.result(OK);
                    reply.add("codeid", e.getAsJsonObject().get("codeid"));
                    reply.add("codelibery", set);
                    return reply;
                }
            }
        }
        return failure(NOT_FOUND);
    }

    /** A failure still carries the fields the app reads before it looks at the result code. */
    private static JsonObject failure(int code) {
        JsonObject reply = CloudStandIn.result(code);
        reply.add("codeliberys", new JsonArray());
        reply.addProperty("codelibery", "");
        reply.addProperty("codeid", "");
        return reply;
    }

    private JsonObject byId(String codeid) {
        if (CloudStandIn.empty(codeid)) {
            return CloudStandIn.result(BAD_REQUEST);
        }
        for (Map.Entry<String, JsonElement> type : library.entrySet()) {
            for (Map.Entry<String, JsonElement> brand : type.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement e : brand.getValue().getAsJsonArray()) {
                    if (codeid.equals(e.getAsJsonObject().get("codeid").getAsString())) {
                        JsonObject reply = CloudStandIn.result(OK);
                        reply.add("codelibery", e.getAsJsonObject().get("codelibery"));
                        return reply;
                    }
                }
            }
        }
        return CloudStandIn.result(NOT_FOUND);
    }
}
