/*
 * Shows a comparison table of subscription products and drives the purchase, upgrade and exit
 * flows through the shared BillingManager. onCreate registers the activity as a billing callback
 * and asks for product details. The first non-empty subscription list is stored and built into a
 * table on the UI thread, with one clickable column per product. Clicking a column moves the
 * selection, which lives in each product's freeTrial flag, and refreshProductSelection then sets
 * the action button by comparing that product with the current purchase. Purchase updates are
 * saved and logged, and they refresh the button and package view while isActive is true.
 */
package com.welnedor.billing;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.BaseActivity;
import com.solvavan.superrecorder.activity.PacketActivity;
import com.solvavan.superrecorder.activity.SignActivity;

import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.config.RemoteConfigManager;
import app.data.AnalyticsTracker;
import app.data.EventLogger;
import app.data.sign.OnlineSttAccount;
import app.media.wave.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProfessionalActivity extends BaseActivity implements PurchaseListener {

    public Button actionButton;
    public TextView actionDesc;
    public View packageView;

    /**
     * Built once by buildTable, and a non-null value is its guard against building the table
     * twice; index i matches skus after sorting.
     */
    public ArrayList<ProductRow> rows;
    /**
     * Index into rows of the selected column, or -1 before any selection; changed only through
     * selectIndex.
     */
    public int selectedIndex = -1;
    /**
     * First purchase from the latest onPurchasesChanged; null means no subscription, which gives
     * the trial button and lets confirmExit show the abandon dialog.
     */
    public AugmentedPurchase currentPurchase;
    /**
     * Maps a product index to every view in its column (header cell plus one cell per feature), so
     * a selection can toggle the whole column at once.
     */
    public HashMap<Integer, ArrayList<View>> rowViews;
    /**
     * True between onCreate and onDestroy; billing callbacks check it so they don't build or
     * update views after the activity is gone.
     */
    public boolean isActive;
    /**
     * Set when a billing flow starts while a purchase already exists; read and cleared by
     * onPurchasesRestored.
     */
    public boolean pendingSignIn;

    /**
     * Built lazily on the first exit attempt and reused afterwards.
     */
    public AlertDialog abandonDialog;
    /**
     * Subscription details from the first non-empty onSkuDetails; null until then, and sorted in
     * place by buildTable.
     */
    public List<AugmentedSkuDetails> skus;

    /**
     * Opens the subscriptions page for the current purchase's sku, or with null when there is no
     * purchase.
     */
    public void onSignClick(View view) {
        BillingManager manager = BillingManager.getInstance(this);
        manager.openSubscriptionsPage(this, currentPurchase == null ? null : currentPurchase.sku);
    }

    /**
     * One product column; cells is keyed by FeatureItem id so each feature row can look up this
     * product's cell.
     */
    public static class ProductRow {
        public int index;
        public AugmentedSkuDetails sku;
        public boolean discounted;
        public HashMap<Integer, FeatureCell> cells = new HashMap<>();
    }

    /**
     * A null text is drawn as a support icon in buildTable; non-null text is drawn as a label.
     */
    public static class FeatureCell {
        public FeatureItem item;
        public String text;
        public boolean checkable;

        public FeatureCell(FeatureItem item, String text) {
            this.item = item;
            this.text = text;
            checkable = true;
        }
    }

    public View.OnClickListener cellClickListener = v -> {
        // buildTable tags every header and feature cell with its product index, so the cast
        // recovers which column was clicked.
        int index = (int) v.getTag();
        selectIndex(index);
        refreshProductSelection();
        AnalyticsTracker.getInstance().logProClick();
    };

    // The selected product is tracked through its freeTrial flag.
    public final void selectIndex(int newIndex) {
        // Clicking the already selected column changes nothing.
        if (selectedIndex == newIndex) return;
        // The old flag is cleared first so that only one sku has freeTrial set, which
        // refreshProductSelection and confirmExit rely on to find the choice.
        if (selectedIndex != -1) {
            ProductRow old = rows.get(selectedIndex);
            old.sku.freeTrial = false;
            setRowSelected(selectedIndex, false);
        }
        ProductRow now = rows.get(newIndex);
        now.sku.freeTrial = true;
        setRowSelected(newIndex, true);
        selectedIndex = newIndex;
    }

    public final void confirmExit() {
        // Leaves at once when a purchase exists, when products have not loaded, or when no product
        // is selected.
        if (currentPurchase == null && skus != null) {
            AugmentedSkuDetails optionSku = null;
            for (AugmentedSkuDetails detail : skus) {
                if (detail.freeTrial) {
                    optionSku = detail;
                    break;
                }
            }
            if (optionSku != null) {
                // Built once; the positive button keeps the action button's text and the sku that
                // were selected when the dialog was first shown.
                if (abandonDialog == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_professional_abandon, null);
                    abandonDialog = new MaterialAlertDialogBuilder(this, R.style.MdDialog)
                            .setTitle(R.string.professional_abandon_title)
                            .setMessage(R.string.professional_description)
                            .setView(view)
                            .create();
                    Button negativeButton = view.findViewById(R.id.negative_button);
                    negativeButton.setText(R.string.give_up);
                    negativeButton.setOnClickListener(v -> {
                        abandonDialog.dismiss();
                        finish();
                    });
                    Button positiveButton = view.findViewById(R.id.positive_button);
                    positiveButton.setText(actionButton.getText());
                    final AugmentedSkuDetails selectedSku = optionSku;
                    positiveButton.setOnClickListener(v -> {
                        BillingManager manager = BillingManager.getInstance(this);
                        manager.launchBillingFlow(this, selectedSku, null);
                        AnalyticsTracker.getInstance().logPayProClick();
                    });
                }
                abandonDialog.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public final void buildTable() {
        if (skus == null || skus.isEmpty()) return;
        // A non-null rows means the table is already in the layout, so a second call would
        // duplicate it.
        if (rows != null) return;

        // Runs before sorting, so the button reflects whichever sku billing delivered with
        // freeTrial set.
        refreshProductSelection();
        // Sorts by quantity in descending order: index 0 is the largest product and the last entry
        // is the smallest, which the rating below divides by.
        Collections.sort(skus, (d1, d2) -> Integer.compare(d2.quantity, d1.quantity));
        String minuteUnit = AppUtils.getStringRes(R.string.minutes);
        String monthUnit = AppUtils.getStringRes(R.string.period_unit);
        ArrayList<FeatureItem> functions = new ArrayList<>();
        FeatureItem itemOne = new FeatureItem(0, R.string.professional_function_0);
        FeatureItem itemTwo = new FeatureItem(1, R.string.professional_function_1);
        FeatureItem itemThree = new FeatureItem(2, R.string.professional_function_4);
        FeatureItem itemFour = new FeatureItem(4, R.string.professional_function_hifi);
        FeatureItem itemFive = new FeatureItem(5, R.string.voice_change);
        FeatureItem itemSix = new FeatureItem(6, R.string.professional_function_lock_audio);
        FeatureItem itemSeven = new FeatureItem(7, R.string.professional_function_3);
        FeatureItem itemEight = new FeatureItem(8, R.string.professional_function_2);
        FeatureItem itemNine = new FeatureItem(9, R.string.professional_function_7);
        functions.add(itemOne);
        functions.add(itemTwo);
        functions.add(itemThree);
        // The internal recording row (id 3) is added only on Android 10 and above, right after the
        // first three rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            functions.add(new FeatureItem(3, R.string.professional_function_internal_recording));
        }
        functions.add(itemFour);
        functions.add(itemFive);
        functions.add(itemSix);
        functions.add(itemSeven);
        functions.add(itemEight);
        functions.add(itemNine);

        // Indexed by product position after sorting: the largest product gets the unlimited text,
        // the next 2000 and the next 1000 minutes per month.
        final String[] services = new String[]{
                AppUtils.getStringRes(R.string.transcribe_text_no_limit),
                "2000" + " " + minuteUnit + "/" + monthUnit,
                "1000" + " " + minuteUnit + "/" + monthUnit};

        rows = new ArrayList<>();
        rowViews = new HashMap<>();
        // After the descending sort this is the smallest-quantity product, the baseline for every
        // rating.
        AugmentedSkuDetails detail = skus.get(skus.size() - 1);
        int selectedIndex = -1;
        for (int i = 0; i < skus.size(); i++) {
            final AugmentedSkuDetails sku = skus.get(i);
            // Price per unit relative to the last (smallest) product
            sku.rating = ((float) sku.priceMicros) / (detail.priceMicros * sku.quantity);
            ProductRow row = new ProductRow();
            row.index = i;
            row.sku = sku;
            // A non-empty currencyCode marks the row as discounted, which shows the icon in its
            // header cell.
            row.discounted = !TextUtils.isEmpty(sku.currencyCode);
            // The first two feature rows show the same per-product text; the loop starts at 2
            // because functions begins with these two items, and the remaining cells get null text
            // and are drawn as icons.
            row.cells.put(itemOne.id, new FeatureCell(itemOne, services[i]));
            row.cells.put(itemTwo.id, new FeatureCell(itemTwo, services[i]));
            int cellSize = functions.size();
            for (int j = 2; j < cellSize; j++) {
                FeatureItem item = functions.get(j);
                FeatureCell cell = new FeatureCell(item, null);
                row.cells.put(cell.item.id, cell);
            }

            rows.add(row);

            // The last row whose sku arrived flagged becomes the initial selection; it is applied
            // only at the end, because setRowSelected needs rowViews filled with views.
            if (sku.freeTrial) {
                selectedIndex = row.index;
            }
            rowViews.put(row.index, new ArrayList<>());
        }
        TableLayout tableLayout = findViewById(R.id.tableLayout);
        // Header row: a blank title cell, then one head cell per product in sorted order.
        TableRow header = new TableRow(this);
        header.setWeightSum(4f);
        TextView funTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_pro_function_title_text, header, false);
        funTitle.setText("");
        header.addView(funTitle);
        for (ProductRow row : rows) {
            View headCell = LayoutInflater.from(this).inflate(R.layout.layout_pro_product_title, header, false);
            TextView tvNumber = headCell.findViewById(R.id.tv_number);
            tvNumber.setText(row.sku.quantity + "");
            // Only quantity 1 changes the unit label; other quantities keep the layout's own
            // label.
            if (row.sku.quantity == 1) {
                TextView tvUnit = headCell.findViewById(R.id.tv_unit);
                tvUnit.setText(R.string.period_unit);
            }
            TextView priceTv = headCell.findViewById(R.id.produce_price);
            TextView discountTv = headCell.findViewById(R.id.produce_discount);
            final AugmentedSkuDetails sku = row.sku;
            priceTv.setText(sku.price);
            // The discount is (int)((1 - rating) × 100): a rating of 0.5 shows 50 and 0.75 shows
            // 25, with the cast truncating fractions; a rating of exactly 1 leaves the label
            // unset.
            if (sku.rating != 1) {
                String remove = AppUtils.getStringRes(R.string.subs_discount_description);
                discountTv.setText(String.format(remove, (int) ((1 - sku.rating) * 100)));
            }
            if (row.discounted) {
                View icon = headCell.findViewById(R.id.icon);
                icon.setVisibility(View.VISIBLE);
            }
            headCell.setTag(row.index);
            headCell.setOnClickListener(cellClickListener);

            header.addView(headCell);
            ArrayList<View> arrayList = rowViews.get(row.index);
            if (arrayList == null) {
                continue;
            }
            arrayList.add(headCell);
        }
        tableLayout.addView(header);
        // One table row per feature, in the order of functions; each product cell is tagged, made
        // clickable and added to its column's list in rowViews.
        for (FeatureItem item : functions) {
            TableRow row = new TableRow(this);
            row.setWeightSum(4f);
            int titleRes = item.titleRes;
            TextView functionTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_pro_function_title_text, row, false);
            functionTitle.setText(titleRes);
            row.addView(functionTitle);
            for (ProductRow product : rows) {
                FeatureCell c = product.cells.get(item.id);
                View child;
                if (c.text == null) {
                    ImageView support = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_pro_function_desc_image, row, false);
                    support.setTag(product.index);
                    support.setImageResource(R.drawable.ic_support);
                    support.setOnClickListener(cellClickListener);
                    child = support;
                    row.addView(child);
                } else {
                    TextView text = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_pro_function_desc_text, row, false);
                    text.setTag(product.index);
                    text.setText(c.text);
                    text.setOnClickListener(cellClickListener);
                    child = text;
                    row.addView(child);
                }

                ArrayList<View> arrayList = rowViews.get(product.index);
                if (arrayList == null) {
                    continue;
                }
                arrayList.add(child);
            }

            tableLayout.addView(row);
        }
        // Uses the local index found above; the field is updated by selectIndex itself.
        selectIndex(selectedIndex);
    }

    public final synchronized void refreshProductSelection() {
        if (skus == null) {
            return;
        }
        // Scans every sku: the last flagged one counts as selected, and the active one is found by
        // comparing the purchase's sku string with each id.
        AugmentedSkuDetails freeTrailRow = null, activeRow = null;
        for (AugmentedSkuDetails row : skus) {
            if (row.freeTrial) {
                freeTrailRow = row;
            }

            if (currentPurchase != null && currentPurchase.sku.equals(row.id)) {
                activeRow = row;
            }
        }

        // With no selected product the button keeps its previous state, which is disabled as set
        // in onCreate.
        if (freeTrailRow == null) {
            return;
        }

        updateActionButton(freeTrailRow, activeRow);
    }

    public final void showPackageView() {
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        // Only accounts with an orderId get the view; the null check matters because a ViewStub
        // can be inflated only once.
        if (account.orderId == null || packageView != null) {
            return;
        }
        packageView = ((ViewStub) findViewById(R.id.vs_package)).inflate();
        View tvMore = packageView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(v -> PacketActivity.start(this));

    }

    public final void updateActionButton(final AugmentedSkuDetails freeTrailRow, AugmentedSkuDetails activeRow) {
        View.OnClickListener onClickListener;
        // Four cases: the selected product is the purchased one (disabled thanks), the purchase
        // has a smaller quantity (upgrade), it has a larger one (disabled), or there is no
        // purchase (free trial).
        if (activeRow != null) {
            if (freeTrailRow.id.equals(activeRow.id)) {
                boolean autoRenew = currentPurchase.renewing;
                actionButton.setEnabled(false);
                actionButton.setText(R.string.thank_for_subscribe);
                actionDesc.setText("");
                return;
            } else if (activeRow.quantity < freeTrailRow.quantity) {
                actionButton.setEnabled(true);
                actionButton.setText(R.string.upgrade);
                actionDesc.setText("");
                onClickListener = v -> {
                    BillingManager manager = BillingManager.getInstance(this);
                    // The current purchase is passed along with the target product for the
                    // upgrade.
                    manager.launchBillingFlow(this, freeTrailRow, currentPurchase);
                    AnalyticsTracker.getInstance().logPayProClick();
                    // Records whether a subscription already existed when the flow started, for
                    // onPurchasesRestored.
                    pendingSignIn = currentPurchase != null;
                };
            } else {
                actionButton.setEnabled(false);
                actionButton.setText(R.string.professional_title);
                actionDesc.setText("");
                return;
            }
        } else {
            actionButton.setEnabled(true);
            actionButton.setText(R.string.subs_free_trail);
            actionDesc.setText(R.string.subs_free_trial_description);
            onClickListener = v -> {
                BillingManager manager = BillingManager.getInstance(this);
                manager.launchBillingFlow(this, freeTrailRow, currentPurchase);
                AnalyticsTracker.getInstance().logPayProClick();
                pendingSignIn = currentPurchase != null;
            };
        }

        actionButton.setOnClickListener(onClickListener);
    }

    public final void setRowSelected(int position, boolean select) {
        // Toggles the selected state on the header and feature cells of one column; an unknown
        // index does nothing.
        ArrayList<View> cells = rowViews.get(position);
        if (cells == null) {
            return;
        }
        for (View cell : cells) {
            cell.setSelected(select);
        }
    }

    public static void start(Activity context) {
        // A remote config value of 0 opens this activity; any other value opens
        // ProfessionalActivityB, with that value passed as version_index.
        int pageVersion = (int) RemoteConfigManager.instance.remoteConfig.getLong("pro_page_version");
        Intent intent;
        if (pageVersion == 0) {
            intent = new Intent(context, ProfessionalActivity.class);
        } else {
            intent = new Intent(context, ProfessionalActivityB.class);
            intent.putExtra("version_index", pageVersion);
        }
        context.startActivity(intent);
    }

    @Override
    public void onPurchased(AugmentedPurchase purchase) {
    }

    @Override
    public void onFailed(String msg) {
    }

    @Override
    public void onSkuDetails(List<AugmentedSkuDetails> subscriptions, List<AugmentedSkuDetails> minutePackets) {
        // Ignores empty lists and any delivery that comes after onDestroy.
        if (subscriptions.isEmpty() || !isActive) {
            return;
        }
        // Only the first list is kept, so later deliveries don't rebuild the table; buildTable
        // touches views and is posted to the UI thread.
        if (skus == null) {
            skus = subscriptions;
            runOnUiThread(this::buildTable);
        }
    }

    @Override
    public void onPurchasesRestored(List<AugmentedPurchase> purchases, List<AugmentedPurchase> consumablePurchases) {
        // Reacts only when subscriptions were restored and no consumable purchases came with them.
        if (purchases.isEmpty() || !consumablePurchases.isEmpty()) {
            return;
        }
        runOnUiThread(() -> {
            if (!isActive) return;
            if (pendingSignIn) {
                // After a flow launched while already subscribed, opens SignActivity once when the
                // account has an openId, and clears the openId so it won't open again.
                if (OnlineSttAccount.getInstance().openId != null) {
                    SignActivity.start(this, 1);
                    OnlineSttAccount.getInstance().openId = null;
                }
                pendingSignIn = false;
            }
        });
    }

    @Override
    public void onPurchasesChanged(List<AugmentedPurchase> updatedPurchases, List<AugmentedPurchase> consumables) {
        if (updatedPurchases.isEmpty()) {
            return;
        }
        runOnUiThread(() -> {
            // The first updated purchase becomes current and is saved and logged even when the
            // activity is inactive; views are refreshed only while it is active.
            currentPurchase = updatedPurchases.get(0);
            AppPrefs.getInstance().setSubscription(currentPurchase.orderId, currentPurchase.token);
            EventLogger.logPurchase(currentPurchase.orderId, currentPurchase.sku, currentPurchase.token);
            if (isActive) {
                refreshProductSelection();
                showPackageView();
            }
        });
    }

    @Override
    public void onDisconnected() {
        BillingManager manager = BillingManager.getInstance(this);
        // Asks for product details again after the billing connection drops.
        manager.querySkuDetails();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit check as the toolbar's navigation button.
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_table);
        actionButton = findViewById(R.id.professional_action);
        actionDesc = findViewById(R.id.professional_action_desc);
        actionDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> confirmExit());
        setTitle(AppUtils.getStringRes(R.string.app_name));
        // Stays disabled until refreshProductSelection finds a selected product.
        actionButton.setEnabled(false);

        BillingManager manager = BillingManager.getInstance(this);
        manager.addCallback(this);
        manager.querySkuDetails();
        // Set after querySkuDetails; onSkuDetails ignores any result that arrives while this is
        // still false.
        isActive = true;
        showPackageView();
        AnalyticsTracker.getInstance().logViewPro();
    }

    @Override
    public void onDestroy() {
        // Cleared before the callback is removed, so work already posted to the UI thread skips
        // view updates.
        isActive = false;
        super.onDestroy();
        BillingManager manager = BillingManager.getInstance(this);
        manager.removeCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        BillingManager manager = BillingManager.getInstance(this);
        // Asks for purchases on every start, so changes made while the activity was hidden can
        // reach onPurchasesChanged.
        manager.refreshPurchases();
    }

    /**
     * A feature row: id keys the cells in each ProductRow, and titleRes is the string shown in the
     * row's first column.
     */
    public static class FeatureItem {
        public int id;
        public int titleRes;

        public FeatureItem(int id, int titleRes) {
            this.id = id;
            this.titleRes = titleRes;
        }
    }
}
