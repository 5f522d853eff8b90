// Part of the cloud stand-in: the notification log (query by day, page and type; delete; clear) and the reminder settings, kept per account.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torretix.main.util.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Notifications arise when a device reports (record); the log answers newest first, PAGE_SIZE a
 * page, with reporttime in the account's time zone. Deleting a notification the account does not
 * have answers 10022. Settings are one row per notificationtype.
 */
final class NotificationPart extends CloudPart {

    static final int PAGE_SIZE = 20;

    private final Map<CloudStandIn.Account, List<JsonObject>> logs = new IdentityHashMap<CloudStandIn.Account, List<JsonObject>>();
    private final Map<CloudStandIn.Account, Map<String, JsonObject>> settings =
            new IdentityHashMap<CloudStandIn.Account, Map<String, JsonObject>>();
    private int lastId;

    @Override
    boolean serves(String path) throws IOException {
        return path.equals(CloudStandIn.path(Config.X2_URL_QUERY_NOTIFY))
                || path.equals(CloudStandIn.path(Config.X2_URL_DELETE_NOTIFY))
                || path.equals(CloudStandIn.path(Config.X2_URL_CLEARNOTIFICATION))
                || path.equals(CloudStandIn.path(Config.X2_URL_GET_NOTIFYSET))
                || path.equals(CloudStandIn.path(Config.X2_URL_SET_NOTIFYSET))
                || path.equals(CloudStandIn.path(Config.X2_URL_DELETE_NOTIFYSET));
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> f) throws IOException {
        List<JsonObject> log = log(account);
        Map<String, JsonObject> set = settings(account);
        if (path.equals(CloudStandIn.path(Config.X2_URL_QUERY_NOTIFY))) {
            return query(account, log, f);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_DELETE_NOTIFY))) {
            for (JsonObject n : log) {
                if (n.get("notificationid").getAsString().equals(f.get("notificationid"))) {
                    log.remove(n);
                    return CloudStandIn.result(CloudStandIn.OK);
                }
            }
            return CloudStandIn.result(10022);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_CLEARNOTIFICATION))) {
            log.clear();
            return CloudStandIn.result(CloudStandIn.OK);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_GET_NOTIFYSET))) {
            JsonObject reply = CloudStandIn.result(CloudStandIn.OK);
            JsonArray rows = new JsonArray();
            for (JsonObject row : set.values()) {
                rows.add(row);
            }
            reply.add("notificationsetting", rows);
            return reply;
        }
        String type = f.get("notificationtype");
        if (CloudStandIn.empty(type)) {
            return CloudStandIn.result(CloudStandIn.BAD_REQUEST);
        }
        if (path.equals(CloudStandIn.path(Config.X2_URL_DELETE_NOTIFYSET))) {
            set.remove(type);
            return CloudStandIn.result(CloudStandIn.OK);
        }
        if (CloudStandIn.empty(f.get("starttime")) || CloudStandIn.empty(f.get("endtime"))) {
            return CloudStandIn.result(CloudStandIn.BAD_REQUEST);
        }
        JsonObject row = new JsonObject();
        row.addProperty("notificationtype", Integer.parseInt(type));
        row.addProperty("athome", "1".equals(f.get("athome")) ? 1 : 0);
        row.addProperty("starttime", f.get("starttime"));
        row.addProperty("endtime", f.get("endtime"));
        set.put(type, row);
        return CloudStandIn.result(CloudStandIn.OK);
    }

    /** Adds a notification to the account's log, newest first, and returns its id. */
    int record(CloudStandIn.Account account, String deviceid, int nuid, String majortype, String devicetype, String name,
               String message, Date time) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationid", ++lastId);
        n.addProperty("deviceid", deviceid);
        n.addProperty("nuid", nuid);
        n.addProperty("majortype", majortype);
        n.addProperty("devicetype", devicetype);
        n.addProperty("name", name);
        n.addProperty("message", message);
        n.addProperty("reporttime", format(account, time, "yyyy-MM-dd'T'HH:mm:ss"));
        n.addProperty("unalarmphonenumber", "");
        n.addProperty("appendmessage", "");
        log(account).add(0, n);
        return lastId;
    }

    private JsonObject query(CloudStandIn.Account account, List<JsonObject> log, Map<String, String> f) {
        int page;
        try {
            page = Integer.parseInt(f.get("page"));
        } catch (NumberFormatException e) {
            return CloudStandIn.result(CloudStandIn.BAD_REQUEST);
        }
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject n : log) {
            if (matches(n.get("reporttime").getAsString(), f.get("day"))
                    && matches(n.get("majortype").getAsString(), f.get("majortype"))
                    && matches(n.get("devicetype").getAsString(), f.get("devicetype"))) {
                hits.add(n);
            }
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < hits.size() && i < page * PAGE_SIZE; i++) {
            rows.add(hits.get(i));
        }
        JsonObject reply = CloudStandIn.result(CloudStandIn.OK);
        reply.add("notifications", rows);
        return reply;
    }

    /** An empty filter matches all; a day matches the start of the report time. */
    private static boolean matches(String value, String filter) {
        return CloudStandIn.empty(filter) || value.equals(filter) || value.startsWith(filter + "T");
    }

    private static String format(CloudStandIn.Account account, Date time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", account.timezone)));
        return format.format(time);
    }

    private List<JsonObject> log(CloudStandIn.Account account) {
        if (!logs.containsKey(account)) {
            logs.put(account, new ArrayList<JsonObject>());
        }
        return logs.get(account);
    }

    private Map<String, JsonObject> settings(CloudStandIn.Account account) {
        if (!settings.containsKey(account)) {
            settings.put(account, new LinkedHashMap<String, JsonObject>());
        }
        return settings.get(account);
    }
}
