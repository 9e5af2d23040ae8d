/*
 * Fetches the trailer list with one network request, parses the JSON reply into a PrevueList and
 * reports either the list or an error code through ListCallback. Requests are tracked in
 * pendingRequests from sending until their result arrives or release() cancels them. Results are
 * processed only while a listener is set, so release() also stops late replies from being handled.
 * openPrevueVideo and getPrevueAt read the last parsed list.
 */
package com.alvilin.prevue.controller;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.network.client.RequestClient;
import com.alvilin.network.parser.JsonParser;
import com.alvilin.network.request.Request;
import com.alvilin.network.request.RequestCallback;
import com.alvilin.network.request.Response;
import com.alvilin.prevue.PrevueVideoActivity;
import com.alvilin.prevue.model.PrevueItem;
import com.alvilin.prevue.model.PrevueList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrevueListController implements RequestCallback {
    /**
     * release() may set this to null, which is why requestPrevues checks it and onResult wraps its
     * remove in a try.
     */
    private List<Request> pendingRequests = new ArrayList<Request>();
    private Activity activity;
    private ListCallback listener;
    private PrevueList prevueList;
    /**
     * onNotifyData is called with type 1 and the PrevueList; onNotifyError receives 2 or 3.
     */
    public interface ListCallback {
        void onNotifyData(int requestType, Object data);
        void onNotifyError(int errorCode);
    }

    public PrevueListController(Activity activity) {
        this.activity = activity;
    }

    private void handleResponse(Request request, Response response) {
        // A reply counts only if its status is 1 and it has data; otherwise the error code depends
        // on connectivity.
        if (request == null || response == null || response.getStatus() != 1 || response.getData() == null) {
            notifyNetworkError();
            return;
        }
        String data = (String) response.getData();
        JsonParser parser = new JsonParser(PrevueList.class);
        prevueList = (PrevueList) parser.parse(data);
        try {
            // The two source fields have no JSON mapping on PrevueItem, so they are copied from
            // the raw "items" array by index. This assumes the array order matches the parsed
            // items. A missing array or an item count mismatch throws and is reported as error 3.
            // org.json optString gives "" for a missing key.
            JSONArray jsonArray = new JSONObject(data).optJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                prevueList.getItems().get(i).setPrimarySource(jsonArray.optJSONObject(i).optString("primary_source"));
                prevueList.getItems().get(i).setBackupSource(jsonArray.optJSONObject(i).optString("backup_source"));
            }
        }  catch (Exception e) {
            e.printStackTrace();
            notifyError(3);
            return;
        }

        Logger.info("PrevueListController", "notifyData, type = 1, data not null: " + (prevueList != null));
        if (listener != null) {
            listener.onNotifyData(1, prevueList);
        }
    }

    // 3 when the network is available but the data could not be used, 2 otherwise
    private void notifyNetworkError() {
        if (activity != null && SystemUtil.isNetworkConnected(activity)) {
            notifyError(3);
        } else {
            notifyError(2);
        }
    }

    private void notifyError(int errType) {
        Logger.info("PrevueListController", "notifyData, type = " + errType);
        if (listener != null) {
            listener.onNotifyError(errType);
        }
    }

    public final void requestPrevues() {
        Request request = new Request();

        // If sending fails, the error is reported at once and the request is not tracked.
        boolean result = RequestClient.send(request, this);
        if (!result) {
            notifyNetworkError();
        } else if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }

    public final void openPrevueVideo(int index) {
        // The bound comes from getCount while the item comes from getItems, so this relies on the
        // two agreeing.
        if (prevueList != null && index >= 0 && index < prevueList.getCount() && prevueList.getItems() != null) {
            PrevueItem item = prevueList.getItems().get(index);
            if (item != null) {
                Intent intent = new Intent(activity, PrevueVideoActivity.class);
                // The item travels as Gson JSON under this extra key, and PrevueVideoActivity must
                // parse it back.
                intent.putExtra("intent.extra.EXTRA_PREVUE", new Gson().toJson(item));
                activity.startActivity(intent);
            }
        }
    }


    @Override
    public final void onResult(Request request, int requestType, Response response) {
        Logger.info("test", "response result: " + (response != null ? response.getData() : null));
        // With no listener, the reply is neither removed from pendingRequests nor handled.
        if (listener != null) {
            try {
                pendingRequests.remove(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only request type 1 is handled; other types are ignored.
            switch (requestType) {
                case 1:
                    handleResponse(request, response);
                    break;
            }
        }
    }

    public final void setListener(ListCallback cb) {
        listener = cb;
    }

    public final PrevueItem getPrevueAt(int index) {
        PrevueItem item = null;
        // Unlike openPrevueVideo, this does not check getItems for null.
        if (prevueList != null && index >= 0 && index < prevueList.getCount()) {
            item = prevueList.getItems().get(index);
        }
        return item;
    }

    public final void release() {
        listener = null;
        try {
            // The list is set to null only when it held requests; an empty list is kept, so later
            // requestPrevues calls still track their requests.
            if (!pendingRequests.isEmpty()) {
                for (Request request : pendingRequests) {
                    request.cancel();
                }
                pendingRequests = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
