/*
 * Wraps the Play Billing client in a process-wide singleton that sells a fixed catalog of minute
 * packets and subscriptions, and reports every outcome to registered PurchaseListener callbacks.
 * Construction starts the connection. Callers register with addCallback, then query SKU details,
 * refresh purchases or launch a purchase, and each of these reports onFailed if the client is not
 * yet ready. Results from the purchase flow and from refreshPurchases both go through
 * processPurchases. It verifies signatures, replaces the cached purchase list, notifies callbacks
 * split into subscriptions and everything else, then consumes or acknowledges any purchase not yet
 * acknowledged.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.jkeasyvoice.recorder.R

import app.media.wave.AppPrefs

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors


/**
 * The private constructor means instances come only from getInstance, which keeps one shared
 * manager and client per process.
 */
class BillingManager private constructor(private val context: Context) : BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Built while the object is constructed, with this manager as the purchase listener, so
     * purchase-flow results land in onPurchasesUpdated.
     */
    var client: BillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()

    companion object {
        // Volatile, so the double-checked locking in getInstance sees a fully built instance from
        // any thread.
        @Volatile
        private var instance: BillingManager? = null

        private const val BASE64_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAngvQF5jXAtln4QCJtwHTRSGGWCIyM2515FaTr974I/BMzV5zv/T3EQZunKw7+B2NdNjdaaYPlQbRsSfHpAnwDAxPXGBBrIAp9zF1Up3DBRYovv2T7ZiN9GkKv0y6PJ9TPkP80+qx/o5/SaA+ZjOeIEPlWYjYQhq3W/RiDVVFTkgETR5emqYlc6vpec7XWv9nIzhk8WiRvDhAa17ie/ABjm6mc2k+x3NoxLXVaria9lfXY7RUaVPkUCygzoulo0eVflxacFrNS44HjkNHJz7dnOYML92SEiQdu7BLYeaNfCHY7jIfzMAQBtaa0Y1jHKHXlMOh32IR22qQtrs9OJL0dwIDAQAB"

        // Every call first rewrites the titles and descriptions of the shared catalog entries from
        // the given context's strings, and only then returns or creates the singleton.
        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            for (sku in minutePackets) {
                sku.setTitle(context.getString(R.string.minutes))
                // Packets get a bonus line built from the localized title; for example, period 150
                // becomes "+30 " followed by the minutes string, and 30 gets an empty description.
                sku.description = when (sku.period) {
                    30 -> ""
                    150 -> "+30 " + sku.title
                    600 -> "+150 " + sku.title
                    else -> ""
                }
            }
            for (sku in subscriptionProducts) {
                sku.setTitle(context.getString(R.string.period_units))
                // Period 1 fills the text-limit template with 1000 and period 3 with 2000; period
                // 12 uses the no-limit string, and any other period gets an empty description.
                sku.description = when (sku.period) {
                    1 -> String.format(context.getString(R.string.transcribe_text_limit), 1000)
                    3 -> String.format(context.getString(R.string.transcribe_text_limit), 2000)
                    12 -> context.getString(R.string.transcribe_text_no_limit)
                    else -> ""
                }
            }
            return instance ?: synchronized(BillingManager::class.java) {
                // Holds the application context when there is one, so the long-lived singleton
                // does not keep an Activity alive.
                instance ?: BillingManager(context.applicationContext ?: context).also {
                    instance = it
                }
            }
        }

        val minutePackets = arrayOf(
            Sku("packet_30m", true, false, true, false, 30),
            Sku("packet_150m", true, false, true, false, 150),
            Sku("packet_600m", true, false, true, true, 600)
        )
        val subscriptionProducts = arrayOf(
            Sku("pro.sub.month.v1", true, true, false, false, 1),
            Sku("pro.sub.season.v1", true, true, false, false, 3),
            Sku("pro.sub.year.v1", true, true, false, true, 12)
        )
        // Packets followed by subscriptions; purchase and SKU-detail lookups search this combined
        // array by SKU id.
        val allProducts = minutePackets + subscriptionProducts
    }

    /**
     * Listeners are notified through array snapshots, so a listener that adds or removes itself
     * during a callback does not disturb the loop.
     */
    private val callbacks: MutableList<PurchaseListener> = ArrayList()
    /**
     * Single thread, so refreshPurchases runs the blocking queryPurchases calls off the caller's
     * thread and one refresh at a time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Replaced wholesale by each processPurchases call; it is never merged with earlier results.
     */
    private val purchases: MutableList<AugmentedPurchase> = ArrayList()
    private val skuDetails: MutableList<AugmentedSkuDetails> = ArrayList()

    // After the fields above: the setup result may arrive during startConnection.
    init {
        startConnection()
    }

    /**
     * Safe to call again after onBillingServiceDisconnected, because a ready client returns early
     * instead of starting a second connection.
     */
    fun startConnection() {
        if (client.isReady) {
            Log.w("billing", "Play billing client is connected.")
            return
        }
        // The outcome reaches onBillingSetupFinished, so callers get onDisconnected or onFailed.
        client.startConnection(this)
    }

    fun querySkuDetails() {
        // Two separate requests, one for in-app products and one for subscriptions, so
        // onSkuDetails fires once for each response.
        querySkuDetailsAsync("inapp", minutePackets.map { sku -> sku.sku })
        querySkuDetailsAsync("subs", subscriptionProducts.map { sku -> sku.sku })
    }

    /**
     * Keeps only purchases whose original JSON verifies against the bundled RSA key and that are
     * not pending. A null list behaves like an empty one and clears the cached purchases. refresh
     * is true when called from the purchase flow and false from refreshPurchases.
     */
    fun processPurchases(list: List<Purchase>?, refresh: Boolean) {
        val validPurchases = list?.filter { purchase ->
            val signedData: String = purchase.originalJson
            val signature: String = purchase.signature
            // Any missing piece rejects just this purchase and leaves the rest of the list intact.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE64_PUBLIC_KEY) || TextUtils.isEmpty(signature)) {
                Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
                return@filter false
            }

            val key = try {
                // The key is decoded and rebuilt for every purchase, using Base64 flag 0, the
                // default alphabet.
                val decodedKey = Base64.decode(BASE64_PUBLIC_KEY, 0)
                KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val msg = "Invalid key specification: $e"
                Log.w("IABUtil/Security", msg)
                // Unlike the other failures, a bad key spec does not just drop one purchase: the
                // exception leaves processPurchases before the cache or any callback is touched.
                throw IOException(msg)
            }

            val signatureBytes = try {
                // A malformed signature drops only this purchase.
                Base64.decode(signature, 0)
            } catch (e: IllegalArgumentException) {
                Log.w("IABUtil/Security", "Base64 decoding failed.")
                return@filter false
            }

            try {
                // The signature covers the exact bytes of the original JSON, so the string must be
                // passed through unchanged.
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(key)
                sig.update(signedData.toByteArray())
                if (!sig.verify(signatureBytes)) {
                    Log.w("IABUtil/Security", "Signature verification failed...")
                    return@filter false
                }
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                Log.w("IABUtil/Security", "Invalid key specification.")
                return@filter false
            } catch (e: SignatureException) {
                Log.w("IABUtil/Security", "Signature exception.")
                return@filter false
            }
            // 只保留已购买状态的订单
            purchase.purchaseState != Purchase.PurchaseState.PENDING
        }

        purchases.clear()
        // 将校验通过的订单转换为自定义订单
        purchases.addAll(
            (validPurchases ?: emptyList()).map { purchase ->
                AugmentedPurchase(
                    purchase.orderId,
                    purchase.skus[0],
                    purchase.purchaseToken,
                    purchase.isAcknowledged,
                    purchase.isAutoRenewing,
                    purchase.originalJson
                )
            }
        )

        // 按订阅/非订阅拆分订单并通知回调
        val callbackList = callbacks.toTypedArray()
        // Each listener gets onPurchasesChanged, plus onPurchasesRestored when refresh is set,
        // with the same two lists.
        val purchaseChange: (List<AugmentedPurchase>?, List<AugmentedPurchase>?) -> Unit =
            { suggestedPurchases, unrecognizedPurchases ->
                callbackList.forEach { callback ->
                    callback.onPurchasesChanged(
                        suggestedPurchases,
                        unrecognizedPurchases
                    )

                    if (refresh) {
                        callback.onPurchasesRestored(
                            suggestedPurchases,
                            unrecognizedPurchases
                        )
                    }
                }
            }
        // Purchases whose SKU is a subscription go first, and every other purchase, packets
        // included, goes second.
        purchaseChange(
            purchases.filter { purchase ->
                val sku = purchase.sku
                subscriptionProducts.any { it.sku == sku }
            },
            purchases.filter { purchase ->
                val sku = purchase.sku
                subscriptionProducts.none { it.sku == sku }
            }
        )

        // 遍历购买记录，对未确认的订单执行消耗（可消耗商品）或确认（其他商品）
        val (consumables, acknowledgeables) = purchases.partition { purchase ->
            allProducts.first { it.sku == purchase.sku }.consumable
        }
        // Consumable packets that are not yet acknowledged are consumed, which lets the same
        // packet be bought again.
        consumables.filter { purchase -> !purchase.acknowledged }.forEach { purchase ->
            Log.d("billing", "consume ${purchase.sku}")
            // A purchase without a token stops the loop with an exception, and later purchases are
            // not handled.
            val purchaseToken = purchase.token ?: throw IllegalArgumentException("Purchase token must be set")
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            val listener = ConsumeResultListener(purchase, callbacks.toTypedArray())
            client.consumeAsync(params, listener)
        }
        // Everything not consumable, such as subscriptions, is acknowledged instead.
        acknowledgeables.filter { purchase -> !purchase.acknowledged }.forEach { purchase ->
            Log.d("billing", "acknowledge ${purchase.sku}")
            val purchaseToken = purchase.token ?: throw IllegalArgumentException("Purchase token must be set")
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            val listener = AcknowledgeResultListener(purchase, callbacks.toTypedArray())
            client.acknowledgePurchase(params, listener)
        }
    }

    fun isFeatureSupported(feature: String): Boolean {
        // Zero is the OK response code; any other code counts as unsupported.
        return client.isFeatureSupported(feature).responseCode == 0
    }

    fun launchBillingFlow(
        activity: Activity,
        new: AugmentedSkuDetails,
        oldPurchase: AugmentedPurchase?
    ) {
        // A purchase is refused with onFailed while the client is not connected; nothing is queued
        // for later.
        if (!client.isReady) {
            callbacks.toTypedArray().forEach { it.onFailed("Play billing client has not ready.") }
            return
        }
        val skuDetailsList = ArrayList<SkuDetails>()
        // The SkuDetails are rebuilt from the JSON kept in AugmentedSkuDetails, so that JSON must
        // be the unmodified originalJson.
        skuDetailsList.add(SkuDetails(new.json))
        val oldSku = oldPurchase?.sku
        val purchaseToken = oldPurchase?.token
        val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0])
        // Replacing a subscription passes the old purchase, so Play switches plans instead of
        // adding a second one.
        if (oldSku != null && purchaseToken != null) {
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(purchaseToken).build()
            )
        }
        val result = client.launchBillingFlow(activity, builder.build())
        // A refused request is reported like a failed purchase, and no billing screen is opened.
        if (result.responseCode != 0) {
            onPurchasesUpdated(result, null)
        }
    }

    /**
     * The setup outcome is delivered here. A non-zero code sends the debug message to onFailed,
     * and success is announced as onDisconnected.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        val responseCode = result.responseCode
        val debugMessage = result.debugMessage

        val callbacks = callbacks.toTypedArray()
        Log.d("billing", "billing setup finished. $responseCode, $debugMessage")
        if (responseCode != 0) {
            // Oh noes, there was a problem.
            callbacks.forEach { it.onFailed(debugMessage) }
            return
        }
        callbacks.forEach { it.onDisconnected() }
    }

    /**
     * Only logs; nothing reconnects, so the client stays unready until startConnection is called
     * again.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("billing", "billing service disconnected")
    }

    /**
     * Purchase-flow results arrive here; any non-zero code, user cancellation included, is
     * reported as onFailed.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val responseCode = result.responseCode
        val debugMessage = result.debugMessage

        val callbacks = callbacks.toTypedArray()
        Log.d("billing", "purchase updated. $responseCode, $debugMessage")
        if (responseCode != 0) {
            callbacks.forEach { it.onFailed(result.debugMessage) }
            return
        }

        processPurchases(purchases, true)
    }

    /**
     * Callers pass "inapp" or "subs" as the product type. The request is refused with onFailed
     * while the client is not ready.
     */
    fun querySkuDetailsAsync(type: String, skus: List<String>) {
        if (!client.isReady) {
            callbacks.toTypedArray().forEach { it.onFailed("Play billing client has not ready.") }
            return
        }
        val skuList = ArrayList(skus)
        val listener = object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: List<SkuDetails>?) {
                val responseCode = result.responseCode
                val debugMessage = result.debugMessage

                val callbacks = callbacks.toTypedArray()
                Log.d("billing", "sku details. $type, $responseCode, $debugMessage")
                if (responseCode != 0) {
                    // Oh noes, there was a problem.
                    callbacks.forEach { it.onFailed(debugMessage) }
                    return
                }

                // A null list is treated as empty, so listeners still receive onSkuDetails, with
                // two empty lists.
                val skuDetailsSnapshot = skuDetailsList ?: emptyList()
                val mapped = skuDetailsSnapshot.map { sd ->
                    val product = allProducts.find { it.sku == sd.sku }
                    AugmentedSkuDetails(
                        sd.sku,
                        sd.price,
                        sd.priceAmountMicros,
                        sd.originalPrice,
                        sd.originalPriceAmountMicros,
                        sd.originalJson,
                        product?.subscription ?: false
                    ).apply {
                        // 从产品目录复制属性
                        quantity = product?.period ?: 0
                        // These fields carry catalog values: freeTrial holds the recommended flag
                        // and introductoryPrice holds the description set in getInstance. For
                        // example, the 600 packet gets "+150 " followed by the minutes title.
                        freeTrial = product?.recommended ?: false
                        introductoryPrice = product?.description ?: ""
                        // Only the catalog's recommended flag sets the badge; in the current
                        // catalog that means the 600-minute packet and the yearly plan.
                        currencyCode = if (product != null && product.recommended) "most_popular" else ""
                    }
                }
                // Each response replaces the cached details, so after querySkuDetails the list
                // holds whichever response arrived last.
                skuDetails.clear()
                skuDetails.addAll(mapped)
                // 按是否订阅拆分SKU
                val (subscriptions, minutePackets) = mapped.partition { skuDetail ->
                    skuDetail.subscription
                }
                callbacks.forEach { it.onSkuDetails(subscriptions, minutePackets) }
            }
        }
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(skuList).build(), listener)
    }

    /**
     * With a SKU, opens the store's subscription page for that SKU and this app's package; with
     * null, opens the general subscriptions page.
     */
    fun openSubscriptionsPage(activity: Activity, sku: String?) {
        val url = if (sku != null) {
            String.format(
                "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                sku, activity.packageName
            )
        } else {
            "https://play.google.com/store/account/subscriptions"
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        })
    }

    /**
     * Nothing checks for duplicates, so a listener added twice is notified twice until it is
     * removed twice.
     */
    fun addCallback(callback: PurchaseListener) {
        callbacks.add(callback)
    }

    // 刷新订单
    fun refreshPurchases() {
        if (!client.isReady) {
            callbacks.toTypedArray().forEach { it.onFailed("Play billing client has not ready.") }
            return
        }
        // Callbacks from this refresh, including those from processPurchases, run on the executor
        // thread, not the caller's.
        executor.execute(Runnable {
            val purchasesResult = ArrayList<Purchase>()
            var result: Purchase.PurchasesResult = client.queryPurchases("inapp")
            // A failed in-app query is skipped without notice, and the subscription result is
            // still processed.
            if (result.responseCode == 0) {
                val inappPurchases = result.purchasesList
                purchasesResult.addAll(inappPurchases ?: emptyList())
            }
            // Subscriptions are queried only on devices that report the subscriptions feature.
            if (isFeatureSupported("subscriptions")) {
                result = client.queryPurchases("subs")
                if (result.responseCode == 0) {
                    val subsPurchases = result.purchasesList
                    // 没有订阅订单时清除本地的订阅信息
                    if (subsPurchases == null || subsPurchases.isEmpty()) {
                        // A successful query with no subscriptions passes nulls to
                        // AppPrefs.setSubscription; a failed query leaves the stored value alone.
                        AppPrefs.getInstance().setSubscription(null, null)
                    } else {
                        purchasesResult.addAll(result.purchasesList ?: emptyList())
                    }
                }
            }
            // Passes refresh false, so listeners get onPurchasesChanged but not
            // onPurchasesRestored.
            processPurchases(purchasesResult, false)
        })
    }

    /**
     * Removes only the first matching registration.
     */
    fun removeCallback(callback: PurchaseListener) {
        callbacks.remove(callback)
    }

}
