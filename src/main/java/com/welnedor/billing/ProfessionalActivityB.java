/*
 * Shows a comparison table of subscription products against feature rows and drives a purchase
 * button from the user's choice. The activity registers with BillingManager in onCreate; the SKU
 * details that come back are sorted and built once into columns, rows and click targets by
 * buildTable. Purchase callbacks update selectedPurchase and refresh the button. Selection is
 * stored by setting the freeTrial flag on exactly one product. The click listener,
 * updateActionButton and onBackRequested all read that flag to find the chosen product, so it must
 * be set through selectColumn.
 */
package com.welnedor.billing;

import android.content.res.ColorStateList;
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.BaseActivity;
import com.solvavan.superrecorder.activity.PacketActivity;
import com.solvavan.superrecorder.activity.SignActivity;

import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.data.AnalyticsTracker;
import app.data.EventLogger;
import app.data.sign.OnlineSttAccount;
import app.media.wave.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 表格式的版本说明
 */
public class ProfessionalActivityB extends BaseActivity implements PurchaseListener {
    /**
     * One entry per product in sorted order; null until buildTable runs, which is how buildTable
     * knows it has already built the table.
     */
    public ArrayList<ProductColumn> columns;
    /**
     * Maps a column index to every view drawn for that column (header plus one cell per feature
     * row), so the whole column can be toggled selected together.
     */
    public HashMap<Integer, ArrayList<View>> columnViews;
    /**
     * Index into columns of the highlighted column; -1 means nothing is selected yet.
     */
    public int selectedColumn = -1;

    /**
     * Built lazily on the first back request that finds a selected product, then reused.
     */
    public AlertDialog abandonDialog;
    /**
     * Subscription SKUs from the last accepted onSkuDetails, sorted in place by quantity during
     * buildTable.
     */
    public List<AugmentedSkuDetails> products;
    public Button actionButton;
    public TextView actionDescView;
    /**
     * Set when a billing flow starts while a subscription already exists; onPurchasesRestored
     * consumes it to open the sign-in screen once.
     */
    public boolean awaitingSign;

    /**
     * True when the launching intent passes version_index 2 (default 1); it gates the package
     * view.
     */
    public boolean isVersionTwo;
    /**
     * Every header and cell view carries its column index as its tag, so one listener serves the
     * whole table.
     */
    public View.OnClickListener columnClickListener = v -> {
        int index = (Integer) v.getTag();
        selectColumn(index);
        updateActionButton();
        AnalyticsTracker.getInstance().logProClick();
    };

    /**
     * First subscription reported by onPurchasesChanged, or null when none has been reported.
     */
    public AugmentedPurchase selectedPurchase;
    /**
     * Set in onCreate and cleared in onDestroy; billing callbacks check it before touching views.
     */
    public boolean resumed;
    public View packageView;

    /**
     * One table cell: non-null text renders as a text cell, null text renders as a support icon
     * chosen by supported.
     */
    public static class FunctionCell {
        public FunctionItem function;
        public boolean supported;
        public String text;

        /**
         * Cells start as supported; buildTable never changes this, so every icon cell shows the
         * supported icon.
         */
        public FunctionCell(FunctionItem functionItem, String text) {
            this.function = functionItem;
            this.text = text;
            supported = true;
        }
    }

    /**
     * A product's column: cells is keyed by FunctionItem.type so each feature row can look up its
     * cell.
     */
    public static class ProductColumn {
        public int index;
        public AugmentedSkuDetails product;
        /**
         * Derived from a non-empty currencyCode; highlighted columns get the recommended
         * background and tinted text.
         */
        public boolean highlighted;
        public HashMap<Integer, FunctionCell> cells = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before showPackageView at the end of onCreate.
        isVersionTwo = getIntent().getIntExtra("version_index", 1) == 2;
        setContentView(R.layout.activity_professional_table_b);

        actionButton = findViewById(R.id.professional_action);
        actionDescView = findViewById(R.id.professional_action_desc);
        actionDescView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackRequested());

        setTitle(AppUtils.getStringRes(R.string.app_name));

        // Stays disabled until updateActionButton finds a selected product after SKU details
        // arrive.
        actionButton.setEnabled(false);
        // The callback is registered before querying so the onSkuDetails result reaches this
        // activity.
        BillingManager billingManager = BillingManager.getInstance(this);
        billingManager.addCallback(this);
        billingManager.querySkuDetails();

        resumed = true;
        showPackageView();
        AnalyticsTracker.getInstance().logViewPro();
    }

    /**
     * resumed is cleared first so callbacks arriving during teardown skip UI work; the callback is
     * then unregistered.
     */
    @Override
    public void onDestroy() {
        resumed = false;
        super.onDestroy();
        BillingManager.getInstance(this).removeCallback(this);
    }

    /**
     * Runs on every start, so purchases made elsewhere are reflected in the button when the screen
     * returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        BillingManager.getInstance(this).refreshPurchases();
    }

    @Override
    public boolean shouldUseSlideTransition() {
        return false;
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Re-queries SKU details when the billing connection drops, which again ends in onSkuDetails.
     */
    @Override
    public void onDisconnected() {
        BillingManager.getInstance(this).querySkuDetails();
    }

    /**
     * Only subscriptions are used; an empty list or a destroyed screen is ignored. The table is
     * built on the UI thread because callbacks may arrive on another thread.
     */
    @Override
    public void onSkuDetails(List<AugmentedSkuDetails> subscriptions, List<AugmentedSkuDetails> inApps) {
        if (!subscriptions.isEmpty() && resumed) {
            products = subscriptions;
            runOnUiThread(this::buildTable);
        }
    }

    /**
     * Takes the first subscription as the current one, saves its order id and token in preferences
     * and logs it, then refreshes the button and package view if the screen is alive.
     */
    @Override
    public void onPurchasesChanged(List<AugmentedPurchase> subs, List<AugmentedPurchase> inApps) {
        if (!subs.isEmpty()) {
            selectedPurchase = subs.get(0);
            AppPrefs.getInstance().setSubscription(selectedPurchase.orderId, selectedPurchase.token);
            EventLogger.logPurchase(selectedPurchase.orderId, selectedPurchase.sku, selectedPurchase.token);
            if (resumed) {
                runOnUiThread(() -> {
                    updateActionButton();
                    showPackageView();
                });
            }
        }
    }

    /**
     * Acts only when subscriptions are restored with no in-app purchases; it opens SignActivity
     * when an account openId is pending and clears it so the screen opens once.
     */
    @Override
    public void onPurchasesRestored(List<AugmentedPurchase> subs, List<AugmentedPurchase> inApps) {
        if (!subs.isEmpty() && inApps.isEmpty()) {
            runOnUiThread(() -> {
                if (resumed && awaitingSign) {
                    if (OnlineSttAccount.getInstance().openId != null) {
                        SignActivity.start(this, 1);
                        OnlineSttAccount.getInstance().openId = null;
                    }
                    awaitingSign = false;
                }
            });
        }
    }

    @Override
    public void onPurchased(AugmentedPurchase purchase) {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * Opens the store's subscription page for the current subscription's SKU, or with a null id
     * when no subscription is known.
     */
    public void onPayClick(View v) {
        String productId = selectedPurchase == null ? null : selectedPurchase.sku;
        BillingManager.getInstance(this).openSubscriptionsPage(this, productId);
    }

    /**
     * The existing purchase, possibly null, is passed along with the new product to
     * launchBillingFlow.
     */
    public void purchaseProduct(final AugmentedSkuDetails product, View v) {
        BillingManager.getInstance(this).launchBillingFlow(this, product, selectedPurchase);
        AnalyticsTracker.getInstance().logPayProClick();
        // 先订阅，再登录
        awaitingSign = selectedPurchase != null;
    }

    /**
     * Moves the selection marker: the previous product's freeTrial is cleared and the new one's
     * set, keeping at most one product flagged through this method.
     */
    public final void selectColumn(int index) {
        if (selectedColumn == index) {
            return;
        }
        if (selectedColumn != -1) {
            columns.get(selectedColumn).product.freeTrial = false;
            setColumnSelected(selectedColumn, false);
        }
        // Index must be a valid position in columns; buildTable passes the index of a product
        // whose freeTrial was already set.
        columns.get(index).product.freeTrial = true;
        setColumnSelected(index, true);
        selectedColumn = index;
    }

    /**
     * Leaves at once when a subscription exists or no product is flagged; otherwise shows a dialog
     * offering to buy the flagged product before leaving.
     */
    public final void onBackRequested() {
        AugmentedSkuDetails selected = null;
        // With a subscription present the search is skipped, so selected stays null and the screen
        // finishes.
        if (selectedPurchase == null && products != null) {
            for(AugmentedSkuDetails p : products) {
                if (p.freeTrial) {
                    selected = p;
                    break;
                }
            }
        }
        if (selected == null) {
            finish();
            return;
        }
        // The product and the positive button text are captured when the dialog is first built;
        // later back presses reuse them even if the selection changed.
        if (abandonDialog == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.layout_professional_abandon, null);
            abandonDialog = new MaterialAlertDialogBuilder(this, R.style.MdDialog)
                    .setTitle(R.string.professional_abandon_title)
                    .setMessage(R.string.professional_description)
                    .setView(content)
                    .create();
            Button giveUpButton = content.findViewById(R.id.negative_button);
            giveUpButton.setText(R.string.give_up);
            giveUpButton.setOnClickListener(v -> {
                abandonDialog.dismiss();
                finish();
            });

            // Uses the main action button's current text so the dialog's offer matches the screen.
            Button actionButton = content.findViewById(R.id.positive_button);
            actionButton.setText(this.actionButton.getText());
            final AugmentedSkuDetails product = selected;
            actionButton.setOnClickListener(v -> {
                BillingManager.getInstance(this).launchBillingFlow(this, product, null);
                AnalyticsTracker.getInstance().logPayProClick();
            });
        }
        abandonDialog.show();
    }

    /**
     * type doubles as the key into ProductColumn.cells and the row identity; titleRes is the row
     * title.
     */
    public static class FunctionItem {
        public int type;
        public int titleRes;

        public FunctionItem(int type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }

    /**
     * Runs at most once: it returns without work when there are no products or columns already
     * exists.
     */
    public final void buildTable() {
        if (products == null || products.isEmpty() || columns != null) {
            return;
        }
        updateActionButton();
        // Sorting ascending by quantity makes products.get(0) the smallest plan, which serves as
        // the price baseline for discounts.
        Collections.sort(products, (o1, o2) -> Integer.compare(o1.quantity, o2.quantity));
        String unit = AppUtils.getStringRes(R.string.minutes);
        String month = AppUtils.getStringRes(R.string.period_unit);
        ArrayList<FunctionItem> functions = new ArrayList<>();
        FunctionItem duration = new FunctionItem(0, R.string.professional_function_0);
        FunctionItem size = new FunctionItem(1, R.string.professional_function_1);
        FunctionItem category = new FunctionItem(2, R.string.professional_function_4);
        FunctionItem internal = new FunctionItem(3, R.string.professional_function_internal_recording);
        FunctionItem hifi = new FunctionItem(4, R.string.professional_function_hifi);
        FunctionItem voice = new FunctionItem(5, R.string.voice_change);
        FunctionItem audioLock = new FunctionItem(6, R.string.professional_function_lock_audio);
        FunctionItem logoRemove = new FunctionItem(7, R.string.professional_function_3);
        FunctionItem edit = new FunctionItem(8, R.string.professional_function_2);
        FunctionItem keyword = new FunctionItem(9, R.string.professional_function_7);
        functions.add(duration);
        functions.add(size);
        functions.add(category);
        // The internal recording row is added only on Android 10 (Q) and later, so row count
        // depends on the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            functions.add(internal);
        }
        functions.add(hifi);
        functions.add(voice);
        functions.add(audioLock);
        functions.add(logoRemove);
        functions.add(edit);
        functions.add(keyword);


        // Text for the first two feature rows, chosen by column position: column 0 gets the 1000
        // value, column 1 the 2000 value, column 2 the no-limit string.
        String [] trials = {
                "1000 " + unit + "/" + month,
                "2000 " + unit + "/" + month,
                AppUtils.getStringRes(R.string.transcribe_text_no_limit)
        };

        columns = new ArrayList<>();
        columnViews = new HashMap<>();
        int freeSelect = -1;

        // Baseline product for the per-unit price ratio below.
        AugmentedSkuDetails p0 = products.get(0);
        for (int i = 0; i < products.size();i++) {
            AugmentedSkuDetails product = products.get(i);
            // Price per unit relative to the baseline. Example: baseline 10,000,000 micros for
            // quantity 1, product 60,000,000 micros for quantity 12 gives 60e6 / (10e6 × 12) =
            // 0.5.
            product.rating = (float) product.priceMicros / (p0.priceMicros * product.quantity);
            ProductColumn column = new ProductColumn();
            column.index = i;
            column.product = product;
            column.highlighted = !TextUtils.isEmpty(product.currencyCode);

            // The first two feature rows hold text; the loop below fills every later row with a
            // null-text icon cell.
            FunctionCell cell = new FunctionCell(duration, trials[i]);
            column.cells.put(cell.function.type, cell);

            cell = new FunctionCell(size, trials[i]);
            column.cells.put(cell.function.type, cell);

            for (int j = 2, N = functions.size(); j < N; j++) {
                cell = new FunctionCell(functions.get(j), null);
                column.cells.put(cell.function.type, cell);
            }

            columns.add(column);
            // If several products arrive flagged, the last one in sorted order wins the initial
            // selection.
            if (product.freeTrial) {
                freeSelect = column.index;
            }
            ArrayList<View> cellViews = new ArrayList<>();
            columnViews.put(column.index, cellViews);
        }
        // Row backgrounds alternate by bi parity; bi starts at 1, so the header row gets the
        // in-box color and the first feature row the normal one.
        int[] bgs = new int[] {
            R.color.colorNormalBg,
            R.color.colorInBoxBg,
        };
        TableLayout root = findViewById(R.id.tableLayout);
        int bi = 1;
        TableRow row = new TableRow(this);
        row.setWeightSum(4f);
        row.setBackgroundResource(bgs[bi % 2]);
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView cell = (TextView) inflater.inflate(R.layout.layout_pro_function_title_text, row, false);
        cell.setText("");
        row.addView(cell);
        // The header row has an empty title cell followed by one product title per column, in
        // sorted order.
        for (ProductColumn column : columns) {
            View result = inflater.inflate(R.layout.layout_pro_product_title_b, row, false);
            TextView quantity = result.findViewById(R.id.tv_number);
            quantity.setText(column.product.quantity +"");
            // A quantity of 1 replaces the unit label with the period unit.
            if (column.product.quantity == 1) {
                TextView unitView = result.findViewById(R.id.tv_unit);
                unitView.setText(R.string.period_unit);
            }
            TextView price = result.findViewById(R.id.produce_price);
            TextView discount = result.findViewById(R.id.produce_discount);
            price.setText(column.product.price);
            // A ratio of exactly 1 (the baseline at quantity 1) gets no discount text.
            if (column.product.rating != 1) {
                // With rating 0.5 this gives (1 − 0.5) × 100 = 50; the int cast truncates, so
                // 0.333 yields 66.
                int rate = (int) ((1 - column.product.rating) * 100);
                discount.setText(String.format(AppUtils.getStringRes(R.string.subs_discount_description), rate));
            }
            if (column.highlighted) {
                result.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                result.setBackgroundResource(R.drawable.ic_professional_produce_recommended_bg);
                ColorStateList textColor = AppCompatResources.getColorStateList(this, R.color.selector_select_tab1);
                quantity.setTextColor(textColor);
                price.setTextColor(textColor);
                discount.setTextColor(textColor);
                TextView tvUnit = result.findViewById(R.id.tv_unit);
                tvUnit.setTextColor(textColor);
            }
            result.setTag(column.index);
            result.setOnClickListener(columnClickListener);
            row.addView(result);
            ArrayList<View> cellViews = columnViews.get(column.index);
            if (cellViews != null) {
                cellViews.add(result);
            }
        }
        root.addView(row);
        bi++;
        // One row per feature, in the order built above, each with a title cell and one cell per
        // column.
        for (FunctionItem functionItem : functions) {
            row = new TableRow(this);
            row.setWeightSum(4f);
            row.setBackgroundResource(bgs[bi % 2]);
            cell = (TextView) inflater.inflate(R.layout.layout_pro_function_title_text, row, false);
            cell.setText(functionItem.titleRes);
            row.addView(cell);
            for (ProductColumn column : columns) {
                FunctionCell functionCell = column.cells.get(functionItem.type);
                View child;
                // The duration and size rows take the text branch; all other rows take the icon
                // branch.
                if (functionCell.text != null) {
                    child = inflater.inflate(R.layout.layout_pro_function_desc_text, row, false);
                    TextView desc = (TextView) child;
                    child.setTag(column.index);
                    desc.setText(functionCell.text);
                    if (column.highlighted) {
                        desc.setTextColor(AppCompatResources.getColorStateList(this, R.color.selector_select_tab1));
                    }
                    child.setOnClickListener(columnClickListener);
                } else {
                    boolean supported = functionCell.supported;
                    child = inflater.inflate(R.layout.layout_pro_function_desc_image, row, false);
                    ImageView desc = (ImageView) child;
                    child.setTag(column.index);
                    desc.setImageResource(supported ? R.drawable.ic_support : R.drawable.ic_unsupport);
                    if (column.highlighted) {
                        desc.setImageTintList(AppCompatResources.getColorStateList(this, R.color.selector_select_tab1));
                    }
                    child.setOnClickListener(columnClickListener);
                }

                row.addView(child);
                // Registering each cell lets setColumnSelected flip the whole column.
                ArrayList<View> cellViews = columnViews.get(column.index);
                if (cellViews == null) {
                    continue;
                }
                cellViews.add(child);
            }

            root.addView(row);
            bi++;
        }

        // Marks the flagged product's column selected once every view exists, since
        // setColumnSelected needs the registered views.
        selectColumn(freeSelect);
    }

    /**
     * Does nothing when the index has no registered views, such as -1.
     */
    public final void setColumnSelected(int index, boolean selected) {
        ArrayList<View> cellViews = columnViews.get(index);
        if (cellViews == null) {
            return;
        }
        for (View view : cellViews) {
            view.setSelected(selected);
        }
    }

    /**
     * Finds the flagged product and the product matching the current subscription's SKU, then
     * either offers a free trial or shows a disabled thank-you state.
     */
    public final void updateActionButton() {
        if (products == null) {
            return;
        }
        AugmentedSkuDetails selected = null;
        AugmentedSkuDetails sub = null;
        // Both searches scan the whole list; for several flagged products the last one is used.
        for (AugmentedSkuDetails product : products) {
            if (product.freeTrial) {
                selected = product;
            }
            if (selectedPurchase != null && selectedPurchase.sku.equals(product.id)) {
                sub = product;
            }
        }
        // Before any selection the button keeps its previous state, disabled after onCreate.
        if (selected == null) {
            return;
        }
        // No product matches the subscription, either because there is none or its SKU is absent
        // from the list, so the trial offer is shown.
        if (sub == null) {
            actionButton.setEnabled(true);
            actionButton.setText(R.string.subs_free_trail);
            actionDescView.setText(R.string.subs_free_trial_description);
            AugmentedSkuDetails product = selected;
            // The product is captured now; selectColumn is followed by another updateActionButton
            // call so the listener tracks the latest choice.
            actionButton.setOnClickListener(v -> {
                BillingManager.getInstance(this).launchBillingFlow(this, product, selectedPurchase);
                AnalyticsTracker.getInstance().logPayProClick();
                awaitingSign = selectedPurchase != null;
            });
            return;
        }
        boolean subscribe = selected.id.equals(sub.id);
        boolean renewal = selectedPurchase.isRenewing();
        actionButton.setEnabled(false);
        actionButton.setText(R.string.thank_for_subscribe);
        actionDescView.setText("");
    }

    /**
     * Shown only for version 2 with a known account order id; the stub is inflated once and its
     * more link opens PacketActivity.
     */
    public final void showPackageView() {
        if (!isVersionTwo || OnlineSttAccount.getInstance().orderId == null) {
            return;
        }
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (packageView == null) {
            ViewStub viewStub = findViewById(R.id.vs_package);
            packageView = viewStub.inflate();
            packageView.findViewById(R.id.tv_more).setOnClickListener(v -> PacketActivity.start(this));
        }
    }
}
