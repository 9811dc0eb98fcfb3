/*
 * Lists the passenger's stored cards as a single-choice list and reports the choice through the
 * bus. Cards come from PassengerDbHelper once in onCreate, and list positions index cards
 * directly. A tap and the add button each post a CreditCard on the bus and finish, so the screen
 * handles one choice per visit.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CreditCard;
import unnamed.PassengerDbHelper;
import unnamed.SocketRequest;

/**
 * The stored cards; a tapped card becomes the default, on the server ("setCardDefault") and on the
 * device, and the booking screen is told (the card on the bus with action 3). "Add a card" asks the
 * booking screen for its add-card dialog (a card with action 0).
 */
public class CardEditActivity extends DispatchActivity {

    public ListView lvCards;
    public final List<CreditCard> cards = new ArrayList<>();

    /**
     * Builds the intent that opens this screen, with the stripePublicKey and zoneId extras.
     */
    public static Intent getIntent(Context context, String stripePublicKey, String zoneId) {
        return new Intent(context, CardEditActivity.class)
                .putExtra("stripePublicKey", stripePublicKey)
                .putExtra("zoneId", zoneId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_edit_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cards);
        lvCards = findViewById(R.id.lvCards);
        List<CreditCard> stored = PassengerDbHelper.getInstance(this).getCreditCards();
        // A null list from the helper leaves the screen empty.
        if (stored != null) {
            cards.addAll(stored);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        for (int i = 0; i < cards.size(); i++) {
            CreditCard card = cards.get(i);
            // A card of type 1 shows the cash label instead of a mask.
            adapter.add(card.getType() == 1 ? getString(R.string.text_cash) : card.getCardMask());
        }
        // Single choice must be set before the rows are checked, since setItemChecked records
        // nothing without a choice mode. In this mode each checked row unchecks the others, so if
        // several cards are default the last one stays checked.
        lvCards.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvCards.setAdapter(adapter);
        for (int i = 0; i < cards.size(); i++) {
            lvCards.setItemChecked(i, cards.get(i).isDefault());
        }
        lvCards.setOnItemClickListener((parent, view, position, id) -> makeDefault(cards.get(position)));
        findViewById(R.id.btnAddCard).setOnClickListener(button -> {
            CreditCard add = new CreditCard();
            add.setAction(0);
            BUS.post(add);
            finish();
        });
    }

    public void makeDefault(CreditCard card) {
        // The device's default changes first, then the server is told with setCardDefault; both
        // are keyed by the card's local token.
        PassengerDbHelper.getInstance(this).updateCreditCardDefault(card.getLocalToken());
        JSONObject data = new JSONObject();
        try {
            data.put("cardId", card.getLocalToken());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SocketRequest request = new SocketRequest(data, "setCardDefault", this);
        request.setMode(7);
        callSocket(request);
        card.setAction(3);
        BUS.post(card);
        finish();
    }
}
