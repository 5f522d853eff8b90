// Part of the cloud stand-in: shares between the accounts it holds, invitations, SMS to a friend and the door-lock user page.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torretix.main.util.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A share runs from an owner account to a phone number; it is pending (status 0) until the other
 * account accepts it (status 1); a rejection or a delete removes it. Codes: 10210 no account for
 * the number, 10211 no such share, 30212 already shared, 30311 the device is not the account's,
 * 30512 no SMS left.
 */
final class SharePart extends CloudPart {

    private static final int NO_ACCOUNT = 10210;
    private static final int NO_SHARE = 10211;
    private static final int ALREADY_SHARED = 30212;
    private static final int NO_DEVICE = 30311;
    private static final int NO_SMS_LEFT = 30512;
    /** SMS an account may send to friends. */
    private static final int SMS_PER_ACCOUNT = 2;

    private static final class Share {
        int id;
        CloudStandIn.Account from;
        String countrycode;
        String phone;
        int type;
        int status;
    }

    private final CloudStandIn cloud;
    private final List<Share> shares = new ArrayList<Share>();
    private final Map<CloudStandIn.Account, Integer> smsSent = new HashMap<CloudStandIn.Account, Integer>();
    private int lastId;

    SharePart(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    @Override
    boolean serves(String path) throws IOException {
        for (String url : new String[] {Config.X2_URL_SET_SHARE_REQUEST, Config.X2_URL_INVITE_TO_REGISTER,
                Config.X2_URL_QUERY_SHARE_REQUEST, Config.X2_URL_RESPONSE_REQUEST, Config.X2_URL_DEL_REQUEST,
                Config.X2_URL_SEND_SMS_TOFRID_REQUEST, Config.URL_LOCKUSER_MANAGER_URL}) {
            if (path.equals(CloudStandIn.path(url))) {
                return true;
            }
        }
        return false;
    }

    @Override
    JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> f) throws IOException {
        if (path.equals(CloudStandIn.path(Config.X2_URL_SET_SHARE_REQUEST))
                || path.equals(CloudStandIn.path(Config.X2_URL_INVITE_TO_REGISTER))) {
            boolean invite = path.equals(CloudStandIn.path(Config.X2_URL_INVITE_TO_REGISTER));
            if (!invite && cloud.account(f.get("countrycode"), f.get("phonenumber")) == null) {
                return CloudStandIn.result(NO_ACCOUNT);
            }
            Share share = find(account, f.get("countrycode"), f.get("phonenumber"));
            if (share != null && share.status == 1) {
                return CloudStandIn.result(ALREADY_SHARED);
            }
            if (share == null) {
                share = new Share();
                share.id = ++lastId;
                share.from = account;
                share.countrycode = f.get("countrycode");
                share.phone = f.get("phonenumber");
                shares.add(share);
            }
            share.type = Integer.parseInt(f.get("type"));
            JsonObject reply = CloudStandIn.result(CloudStandIn.OK);
            reply.addProperty("shareid", share.id);
            return reply;
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_QUERY_SHARE_REQUEST))) {
            JsonArray requests = new JsonArray();
            for (Share share : shares) {
                if (share.status == 0 && to(share) == account) {
                    requests.add(row(share, share.from.countrycode, share.from.phone));
                }
            }
            JsonObject reply = CloudStandIn.result(CloudStandIn.OK);
            reply.add("sharerequest", requests);
            return reply;
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_RESPONSE_REQUEST))) {
            Share share = byId(f.get("shareid"));
            if (share == null || to(share) != account) {
                return CloudStandIn.result(NO_SHARE);
            }
            if ("1".equals(f.get("response"))) {
                share.status = 1;
            } else {
                shares.remove(share);
            }
            return CloudStandIn.result(CloudStandIn.OK);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_DEL_REQUEST))) {
            Share share = byId(f.get("shareid"));
            if (share == null || (share.from != account && to(share) != account)) {
                return CloudStandIn.result(NO_SHARE);
            }
            shares.remove(share);
            return CloudStandIn.result(CloudStandIn.OK);
        } else if (path.equals(CloudStandIn.path(Config.X2_URL_SEND_SMS_TOFRID_REQUEST))) {
            if (!account.gateways.containsKey(f.get("deviceid"))) {
                return CloudStandIn.result(NO_DEVICE);
            }
            int sent = smsSent.containsKey(account) ? smsSent.get(account) : 0;
            if (sent >= SMS_PER_ACCOUNT) {
                return CloudStandIn.result(NO_SMS_LEFT);
            }
            smsSent.put(account, sent + 1);
            System.out.println("cloud stand-in: SMS to +" + f.get("countrycode") + " " + f.get("phonenumber")
                    + ": door lock " + f.get("deviceid") + "/" + f.get("nuid") + " from " + account.phone);
            return CloudStandIn.result(CloudStandIn.OK);
        }
        // The door-lock user page: the session's account and the lock asked for.
        JsonObject page = new JsonObject();
        page.addProperty("html", "<html><body><h3>Door lock users</h3><p>Lock " + f.get("deviceid") + "/" + f.get("nuid")
                + "</p><p>" + account.phone + "</p><a href=\"javascript:JSInterface.back()\">Back</a></body></html>");
        return page;
    }

    @Override
    void addToSync(CloudStandIn.Account account, JsonObject reply) {
        JsonArray rows = new JsonArray();
        for (Share share : shares) {
            if (share.from == account) {
                JsonObject row = row(share, share.countrycode, share.phone);
                row.addProperty("direction", 1);
                row.addProperty("status", share.status);
                rows.add(row);
            } else if (to(share) == account) {
                JsonObject row = row(share, share.from.countrycode, share.from.phone);
                row.addProperty("direction", 0);
                row.addProperty("status", share.status);
                rows.add(row);
            }
        }
        reply.add("shares", rows);
    }

    /** The account the share is made to, or null while that number has none. */
    private CloudStandIn.Account to(Share share) {
        return cloud.account(share.countrycode, share.phone);
    }

    private Share find(CloudStandIn.Account from, String countrycode, String phone) {
        for (Share share : shares) {
            if (share.from == from && share.countrycode.equals(countrycode) && share.phone.equals(phone)) {
                return share;
            }
        }
        return null;
    }

    private Share byId(String id) {
        for (Share share : shares) {
            if (String.valueOf(share.id).equals(id)) {
                return share;
            }
        }
        return null;
    }

    private static JsonObject row(Share share, String countrycode, String phone) {
        JsonObject row = new JsonObject();
        row.addProperty("shareid", share.id);
        row.addProperty("phonenumber", phone);
        row.addProperty("countrycode", countrycode);
        row.addProperty("type", share.type);
        return row;
    }
}
