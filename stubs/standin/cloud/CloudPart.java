// Part of the cloud stand-in: a group of the cloud's session calls, kept in a file of its own.
package standin.cloud;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/** Calls of one kind (e.g. shares, notifications) that need the session cookie; CloudStandIn lists them. */
abstract class CloudPart {

    /** Whether the request path is one of this part's calls (read the paths from Config on each request). */
    abstract boolean serves(String path) throws IOException;

    /** The reply to a call by a logged-in account; runs with the stand-in locked. */
    abstract JsonObject answer(CloudStandIn.Account account, String path, Map<String, String> form) throws IOException;

    /** Adds this part's rows to the account's SYNCHRONIZE2 reply. */
    void addToSync(CloudStandIn.Account account, JsonObject reply) {
    }
}
