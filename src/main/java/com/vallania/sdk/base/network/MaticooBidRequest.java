/*
 * Parses a bid server reply into a MaticooBidResponse for the request pipeline that MaticooRequest
 * drives. The raw payload is logged and converted to text, and the bid_result object is read into
 * the response, which is paired with the value f.a derives from the same network response. Every
 * failure is returned as an error result rather than thrown.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.a_2;
import com.vallania.sdk.base.network.volley.b_2;
import com.vallania.sdk.base.network.volley.j_2;
import com.vallania.sdk.base.network.volley.y_2;
import com.vallania.sdk.base.network.volley.toolbox.f;

import org.json.JSONObject;

public class MaticooBidRequest
        extends MaticooRequest<MaticooBidResponse> {
    public MaticooBidRequest(Context context, a_2 parameter,
                             MaticooRequest.Listener<MaticooBidResponse> listener) {
        super(context, parameter, listener);
    }

    @Override
    public y_2 parseNetworkResponse(j_2 networkResponse) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + new String(networkResponse.b));
            String response = l_2.a(networkResponse);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject bidResultObj = jsonObject.optJSONObject("bid_result");
            // A reply with no bid_result object, for example {}, yields an error result instead of
            // an empty response.
            if (bidResultObj == null) {
                z_2 exception = new z_2("not bid result in response", 8);
                return new y_2(exception);
            }

            MaticooBidResponse maticooBidResponse = new MaticooBidResponse();
            // optString and optDouble never throw on missing keys: {"bid_result":{"ecpm":1.5}}
            // gives an empty request id, an empty nurl and an ecpm of 1.5f, and a missing ecpm
            // becomes 0.
            maticooBidResponse.setRequestId(bidResultObj.optString("request_id"));
            maticooBidResponse.setEcpm((float) bidResultObj.optDouble("ecpm",0));
            maticooBidResponse.setNurl(bidResultObj.optString("nurl"));
            b_2 cache = f.a(networkResponse);
            return new y_2(maticooBidResponse,cache);

        } catch (Exception e) {
            // Errors that are already a z_2 are returned unchanged so their details are kept;
            // anything else, such as a JSONException from malformed text, is wrapped in a new z_2.
            if (e instanceof z_2) {
                return new y_2((z_2) e);
            }
            return new y_2(new z_2(e));
        }
    }
}
