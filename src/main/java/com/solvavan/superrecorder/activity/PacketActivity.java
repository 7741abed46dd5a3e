/*
 * Shows the speech-to-text minute packages for sale and runs a purchase from the user's choice to
 * the account credit. On creation it shows the remaining time. After the account resumes any
 * pending purchase, it registers with the billing manager and queries products. onSkuDetails then
 * builds one row per subscription product and preselects flagged rows. Submit sends the user to
 * the upgrade or sign-in screen when the account lacks an order id or open id; otherwise it starts
 * the billing flow. onPurchased shows a progress dialog and hands the purchase to the account,
 * whose onSuccess or onFailed callback closes the dialog. The active flag, cleared in onDestroy
 * with the billing callback, keeps the dialog from being shown after the screen is gone.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;

import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.data.EventLogger;
import app.data.sign.OnlineSttAccount;
import app.dialog.ProgressDialog;
import app.media.wave.HtmlTextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PacketActivity extends BaseActivity implements PurchaseListener,
        OnlineSttAccount.PurchaseCallback {

    /**
     * Index of the chosen row, used for both products and productViews; -1 means nothing is
     * chosen, which keeps submit inert and lets onSkuDetails build rows.
     */
    public int selectedIndex = -1;
    public LinearLayout productContainer;
    public ArrayList<View> productViews;
    public TextView surplusText;
    public Button submitButton;
    /**
     * Subscription products from the accepted onSkuDetails call, sorted by ascending quantity;
     * null until then.
     */
    public List<AugmentedSkuDetails> products;
    /**
     * Built afresh each time showPayDialog gets past its guard.
     */
    public ProgressDialog payDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_packet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.stt_package);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        productContainer = findViewById(R.id.ll_group);
        surplusText = findViewById(R.id.tv_surplus);
        submitButton = findViewById(R.id.btn_submit);
        final TextView descView = findViewById(R.id.tv_desc);
        refreshSurplus();

        // Enabled only once onSkuDetails delivers a non-empty subscription list.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> {
            // Ignores taps that come before products load or that carry an index past the list.
            if (selectedIndex == -1 || products == null || selectedIndex >= products.size()) {
                return;
            }
            // A purchase needs an order id first and then a signed-in open id; each missing value
            // redirects to its screen instead of billing.
            if (OnlineSttAccount.getInstance().orderId == null) {
                ProfessionalActivity.start(this);
                return;
            }
            if (OnlineSttAccount.getInstance().openId == null) {
                SignActivity.start(this, 0);
                return;
            }

            BillingManager billingManager = BillingManager.getInstance(this);
            billingManager.launchBillingFlow(this, products.get(selectedIndex), null);
        });
        // Set before the billing callback is registered, so purchase callbacks can already show
        // the pay dialog.
        active = true;

        // Billing registration and the product query wait until the account has handled any
        // pending purchase, and run only inside its callback.
        OnlineSttAccount.getInstance().resumePendingPurchase(() -> {
            BillingManager billingManager = BillingManager.getInstance(this);
            billingManager.addCallback(this);
            billingManager.querySkuDetails();
        });

        // Builds a numbered HTML list of nine lines joined by <br/>; the ninth line formats in a
        // URL chosen by the saved locale's language.
        String desc = "1. " + AppUtils.getStringRes(R.string.stt_packet_description0) +
                "<br/>2. " + AppUtils.getStringRes(R.string.stt_packet_description1)  +
                "<br/>3. " + AppUtils.getStringRes(R.string.stt_packet_description2)  +
                "<br/>4. " + AppUtils.getStringRes(R.string.stt_packet_description3)  +
                "<br/>5. " + AppUtils.getStringRes(R.string.stt_packet_description4)  +
                "<br/>6. " + AppUtils.getStringRes(R.string.stt_packet_description5)  +
                "<br/>7. " + AppUtils.getStringRes(R.string.stt_packet_description6)  +
                "<br/>8. " + AppUtils.getStringRes(R.string.stt_packet_description7)  +
                "<br/>9. " + String.format(AppUtils.getStringRes(R.string.stt_packet_description8),
                EventLogger.getUrl(AppUtils.getSavedLocale().getLanguage(), 15));
        new HtmlTextHelper().setHtmlText(descView, desc);
    }

    public final void showPayDialog() {
        // Prevents stacking a second dialog while one is still showing.
        if (payDialog != null && payDialog.createDialog().isShowing()) {
            return;
        }
        payDialog = new ProgressDialog(this);
        payDialog.negativeTextRes = -1;
        showDialog(payDialog.createDialog());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onSkuDetails(List<AugmentedSkuDetails> inAppDetails,
                             List<AugmentedSkuDetails> subDetails) {
        // Returns early on an empty subscription list, and also once a row is selected.
        if (subDetails.isEmpty() || selectedIndex != -1) {
            return;
        }
        // Sorts in place by quantity, so index i means the same product in products and
        // productViews; e.g. quantities 60, 30, 120 become 30, 60, 120.
        Collections.sort(subDetails, (o1, o2) -> Integer.compare(o1.quantity, o2.quantity));
        products = subDetails;
        submitButton.setEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        productViews = new ArrayList<>(subDetails.size());
        for (int i = 0; i < subDetails.size(); i++) {
            AugmentedSkuDetails detail = subDetails.get(i);
            View view = inflater.inflate(R.layout.layout_packet_product,
                    productContainer, false);
            TextView priceText = view.findViewById(R.id.tv_price);
            TextView durationText = view.findViewById(R.id.tv_duration);
            TextView giveAwayText = view.findViewById(R.id.tv_give_away);
            priceText.setText(detail.price);
            durationText.setText(detail.quantity + " " + AppUtils.getStringRes(R.string.minutes));
            giveAwayText.setText(detail.introductoryPrice);
            // The tag holds the row's index for itemClickListener.
            view.setTag(i);
            view.setOnClickListener(itemClickListener);
            // Each row is inserted at child index 1, so later rows land above earlier ones: sorted
            // 30, 60, 120 display as 120, 60, 30 after the container's first child, which must
            // exist for index 1 to be valid.
            productContainer.addView(view, 1);
            productViews.add(view);

            // 带标记的商品显示热门图标并默认选中
            if (!TextUtils.isEmpty(detail.currencyCode)) {
                view.findViewById(R.id.ic_hot).setVisibility(View.VISIBLE);
                // With several flagged rows, each call moves the selection, so the last flagged
                // row ends up selected.
                selectProduct(i);
            }
        }
    }

    public final void refreshSurplus() {
        long length = OnlineSttAccount.getInstance().getTimeoutMillis();
        // At or below 10 minutes (600000 ms) the text turns colorRebBoxBg; e.g. 540000 ms left
        // picks colorRebBoxBg, 660000 ms picks colorAccent.
        int color = getResources().getColor(length <= 10 * 60 * 1000L
                ? R.color.colorRebBoxBg : R.color.colorAccent);
        surplusText.setTextColor(color);
        surplusText.setText(String.format(AppUtils.getStringRes(R.string.transcribe_text_surplus),
                OnlineSttAccount.getInstance().getRemainingText()));
    }

    @Override
    public void onFailed() {
        if (payDialog != null) {
            // Closes the pay dialog when the account reports that submitting the purchase failed,
            // then shows a network error toast.
            dismissWhenResumed(payDialog.createDialog());
        }
        AppUtils.showToastRes(R.string.net_error);
    }

    @Override
    public void onSuccess() {
        // On confirmed submission the dialog closes and the remaining-time text is read again from
        // the account.
        if (payDialog != null) {
            dismissWhenResumed(payDialog.createDialog());
        }
        refreshSurplus();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PacketActivity.class));
    }

    @Override
    public void onPurchasesChanged(List<AugmentedPurchase> inAppPurchaseList,
                                   List<AugmentedPurchase> subPurchaseList) {
        // Only subscription purchases matter, and only while the screen is alive; the dialog is
        // posted to the UI thread because billing callbacks may arrive elsewhere.
        if (subPurchaseList.isEmpty() || !active) {
            return;
        }
        runOnUiThread(this::showPayDialog);
    }

    @Override
    public void onPurchased(final AugmentedPurchase purchase) {
        // Only the dialog depends on active; the purchase is submitted to the account even after
        // the screen is gone.
        runOnUiThread(() -> {
            if (active) {
                showPayDialog();
            }

            // Passes this activity as the account's PurchaseCallback, so the result returns
            // through onSuccess or onFailed().
            OnlineSttAccount.getInstance().submitPurchase(purchase.orderId,
                    purchase.sku, purchase.token, this);
        });
    }

    @Override
    public void onPurchasesRestored(List<AugmentedPurchase> inAppPurchaseList,
                                    List<AugmentedPurchase> subPurchaseList) {
    }

    @Override
    public void onFailed(String message) {
    }

    /**
     * True from onCreate until onDestroy; it gates the pay dialog in billing callbacks.
     */
    public boolean active;
    /**
     * Views without a tag are ignored; rows built in onSkuDetails carry their index.
     */
    public View.OnClickListener itemClickListener = v -> {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        selectProduct((int) tag);
    };

    public final void selectProduct(int index) {
        // Does nothing when the row is already selected or the index is past the last row.
        // Otherwise it deselects the old row first, so at most one row is selected; e.g. with 0
        // selected, tapping 2 clears row 0, marks row 2 and sets selectedIndex to 2. productViews
        // must already be built by onSkuDetails.
        if (selectedIndex != index && index < productViews.size()) {
            if (selectedIndex != -1) {
                productViews.get(selectedIndex).setSelected(false);
            }
            selectedIndex = index;
            productViews.get(selectedIndex).setSelected(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.to_bill_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item selected here opens the bill list.
        BillActivity.start(this, true);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing active and removing the billing callback keeps later billing events away from
        // the destroyed screen.
        active = false;
        BillingManager billingManager = BillingManager.getInstance(this);
        billingManager.removeCallback(this);
        super.onDestroy();
    }
}
