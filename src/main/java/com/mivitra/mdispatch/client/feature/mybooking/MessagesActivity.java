/*
 * Shows one booking's conversation and sends new lines to it over the socket. onCreate asks for
 * the messages once and send posts a line; both replies come back to onSocketResponse, which
 * redraws the whole list.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SocketRequest;

/**
 * The messages between the dispatcher and the driver of a booking ("book"): read with
 * "getMessages" and sent with "sendMessage"; each reply holds the whole conversation.
 */
public class MessagesActivity extends DispatchActivity {

    public ListView lvMessages;
    public EditText edtMessage;
    private ArrayAdapter<String> adapter;
    private String bookId;

    @Override
    public int getLayoutId() {
        return R.layout.messages_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages);
        bookId = getIntent().getStringExtra("book");
        lvMessages = findViewById(R.id.lvMessages);
        edtMessage = findViewById(R.id.edtMessage);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvMessages.setAdapter(adapter);
        findViewById(R.id.btnSendMessage).setOnClickListener(v -> send());
        // message(null) leaves out "message", since putOpt skips a null value, so this request
        // carries only bookId.
        callSocket(new SocketRequest(message(null), "getMessages", this));
    }

    public void send() {
        String text = edtMessage.getText().toString().trim();
        if (!text.isEmpty()) {
            // The field clears before the request is sent; blank or whitespace-only text sends
            // nothing.
            edtMessage.getText().clear();
            callSocket(new SocketRequest(message(text), "sendMessage", this));
        }
    }

    private JSONObject message(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.putOpt("message", text);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Shows the conversation {messages: [{from, message}]}, "from" being "dispatcher" or "driver". */
    @Override
    public void onSocketResponse(String action, Object data) {
        // The action is not checked: any reply holding a messages array replaces the list, and one
        // without it leaves the list as it was.
        JSONArray messages = ((JSONObject) data).optJSONArray("messages");
        if (messages == null) {
            return;
        }
        adapter.clear();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            // Each row reads "from: message", e.g. "driver: On my way".
            adapter.add(message.optString("from") + ": " + message.optString("message"));
        }
    }
}
