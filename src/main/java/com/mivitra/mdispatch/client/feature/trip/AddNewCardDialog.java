/*
 * Runs the add-card request off the main thread and handles its reply on the main thread,
 * registering the subscription with the host DispatchActivity. Bad input, a non-200 or card-less
 * reply, and network errors each end in a toast and keep the dialog open. Only a successful add
 * dismisses it.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiClient;
import unnamed.CreditCard;
import unnamed.DialogUtils;
import unnamed.PassengerDbHelper;
import unnamed.PaymentApi;

/**
 * Adds a card: its number, holder, expiry and CVV go to the server, which keeps it; the card is
 * then made the default (setCardDefault), the card list is reloaded and the booking shows it.
 * "Cards" opens the stored cards (CardEditActivity) to pick one or cash instead.
 */
public class AddNewCardDialog extends AppCompatDialog {
    /**
     * The booking screen that receives the new card; its host activity must be a DispatchActivity,
     * since the request is registered there.
     */
    private final NewBookFragment fragment;
    private final String zoneId;
    public final EditText edtCardNumber;
    public final EditText edtCardHolder;
    public final EditText edtExpiry;
    public final EditText edtCvv;

    /**
     * The public key is only forwarded to CardEditActivity; this dialog never uses it itself.
     */
    public AddNewCardDialog(NewBookFragment fragment, String stripePublicKey, String zoneId) {
        super(fragment.requireContext());
        this.fragment = fragment;
        this.zoneId = zoneId;
        setTitle(R.string.add_card);
        setContentView(R.layout.dialog_add_card);
        edtCardNumber = findViewById(R.id.edtCardNumber);
        edtCardHolder = findViewById(R.id.edtCardHolder);
        edtExpiry = findViewById(R.id.edtExpiry);
        edtCvv = findViewById(R.id.edtCvv);
        Button add = findViewById(R.id.btnAddCard);
        add.setOnClickListener(this::onAddClick);
        findViewById(R.id.btnCards).setOnClickListener(button -> {
            fragment.startActivity(CardEditActivity.getIntent(getContext(), stripePublicKey, zoneId));
            dismiss();
        });
    }

    public void onAddClick(View button) {
        String number = edtCardNumber.getText().toString().replace(" ", "");
        // Spaces are removed before the length check, so 1234 5678 9012 3456 counts as 16 digits
        // and passes. Eleven digits, an empty expiry or a two-digit CVV stop here.
        if (number.length() < 12 || edtExpiry.length() == 0 || edtCvv.length() < 3) {
            DialogUtils.showToast(getContext(), R.string.error_card_fields, false);
            return;
        }
        // The id map is copied, so the card fields are added to a new map.
        Map<String, Object> body = new HashMap<>(PassengerDbHelper.getInstance(getContext()).getUserIdAndFleetId());
        body.put("zoneId", zoneId);
        body.put("cardNumber", number);
        body.put("cardHolder", edtCardHolder.getText().toString());
        body.put("expiredDate", edtExpiry.getText().toString());
        body.put("cvv", edtCvv.getText().toString());
        ((DispatchActivity) fragment.requireActivity()).addDisposable(ApiClient.createApi(getContext(), PaymentApi.class)
                .addCard(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    // A 200 without a card is treated the same as a failure.
                    if (reply.getReturnCode() != 200 || reply.getCard() == null) {
                        DialogUtils.showToast(getContext(), R.string.error_card_fields, false);
                        return;
                    }
                    CreditCard card = reply.getCard();
                    // Order: store the card, mark it default locally by its local token, notify
                    // the socket, reload the list, then select it in the booking.
                    PassengerDbHelper.getInstance(getContext()).addCreditCard(card);
                    PassengerDbHelper.getInstance(getContext()).updateCreditCardDefault(card.getLocalToken());
                    fragment.callSocketSetDefaultCard(card.getLocalToken());
                    fragment.fetchCardList();
                    fragment.setSelectedCard(card);
                    dismiss();
                }, error -> DialogUtils.showToast(getContext(), R.string.error_connection, false)));
    }
}
