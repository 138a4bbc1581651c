/*
 * Fetches the current terminal's sending-card JSON on a new thread once the activity is created,
 * formats it and posts the text to the TextView on the UI thread. formatCardInfo turns each
 * top-level key into a line, falling back to the raw response when it is not a JSON object.
 */
package com.evratia.ledmanager.app.terminalHandle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.base.LedApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 发送卡页签: the sending-card info of the current terminal, one "key: value" line per entry of its
 * /api/sendingcard.json (or DeviceApiClient's failure text).
 */
public class SenderCardFragment extends Fragment {

    private TextView cardInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sender_card, container, false);
        cardInfoText = (TextView) view.findViewById(R.id.tv_sending_card);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final DeviceApiClient deviceApi = new DeviceApiClient(getActivity());
        final String ip = LedApplication.getInstance().terminateInfo.getIpAddress();
        // fetchSendingCard returns its answer synchronously, so it runs on a plain thread, and the
        // text goes back through post because views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final String cardInfo = formatCardInfo(deviceApi.fetchSendingCard(ip));
                cardInfoText.post(new Runnable() {
                    @Override
                    public void run() {
                        cardInfoText.setText(cardInfo);
                    }
                });
            }
        }.start();
    }

    private static String formatCardInfo(String json) {
        try {
            JSONObject card = new JSONObject(json);
            StringBuilder lines = new StringBuilder();
            for (Iterator<String> keys = card.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString renders numbers and nested values as text: {"a":1} gives the line "a:
                // 1".
                lines.append(key).append(": ").append(card.getString(key)).append('\n');
            }
            return lines.toString();
        } catch (JSONException e) {
            // A failure text from DeviceApiClient, or JSON that is not an object, is shown as it
            // is.
            return json;
        }
    }
}
