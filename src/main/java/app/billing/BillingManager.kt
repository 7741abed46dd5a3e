package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.gms.internal.play_billing.zza
import com.jkeasyvoice.recorder.R

import d.a.a.a.a0
import d.a.a.a.b0
import d.a.a.a.c0
import d.a.a.a.c_2
import d.a.a.a.d_2
import d.a.a.a.e_2
import d.a.a.a.f0
import d.a.a.a.f_2
import d.a.a.a.g0
import d.a.a.a.g_2
import d.a.a.a.h_2
import d.a.a.a.j
import d.a.a.a.k
import d.a.a.a.l
import d.a.a.a.m
import d.a.a.a.n
import d.a.a.a.n0
import d.a.a.a.o0
import d.a.a.a.q
import d.a.a.a.u
import d.a.a.a.v
import d.a.a.a.x

import app.media.wave.AppPrefs

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.json.JSONException
import org.json.JSONObject

class BillingManager private constructor(private val context: Context) : e_2, k {

    lateinit var client: c_2

    companion object {
        @Volatile
        private var instance: BillingManager? = null

        private const val BASE64_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAngvQF5jXAtln4QCJtwHTRSGGWCIyM2515FaTr974I/BMzV5zv/T3EQZunKw7+B2NdNjdaaYPlQbRsSfHpAnwDAxPXGBBrIAp9zF1Up3DBRYovv2T7ZiN9GkKv0y6PJ9TPkP80+qx/o5/SaA+ZjOeIEPlWYjYQhq3W/RiDVVFTkgETR5emqYlc6vpec7XWv9nIzhk8WiRvDhAa17ie/ABjm6mc2k+x3NoxLXVaria9lfXY7RUaVPkUCygzoulo0eVflxacFrNS44HjkNHJz7dnOYML92SEiQdu7BLYeaNfCHY7jIfzMAQBtaa0Y1jHKHXlMOh32IR22qQtrs9OJL0dwIDAQAB"

        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            // These loops run on every getInstance call, not just the first, so the shared Sku
            // descriptions are rewritten with the caller's current string resources each time.
            for (sku in minutePackets) {
                sku.setUnit(context.getString(R.string.minutes))
                sku.description = when (sku.amount) {
                    30 -> ""
                    // A 150-minute packet is labelled "+30 <title>" and a 600-minute packet "+150
                    // <title>"; a 30-minute packet gets no label.
                    150 -> "+30 " + sku.title
                    600 -> "+150 " + sku.title
                    else -> ""
                }
            }
            for (sku in subscriptionProducts) {
                sku.setUnit(context.getString(R.string.period_units))
                sku.description = when (sku.amount) {
                    // Monthly and seasonal plans show a limit of 1000 and 2000 in the transcribe
                    // text; the yearly plan shows the no-limit text.
                    1 -> String.format(context.getString(R.string.transcribe_text_limit), 1000)
                    3 -> String.format(context.getString(R.string.transcribe_text_limit), 2000)
                    12 -> context.getString(R.string.transcribe_text_no_limit)
                    else -> ""
                }
            }
            // Double-checked locking on the @Volatile field: the unlocked read is the fast path,
            // and the second read inside synchronized stops two threads from each building an
            // instance.
            return instance ?: synchronized(BillingManager::class.java) {
                // The application context is stored because the singleton outlives any Activity;
                // the passed context is used only if getApplicationContext() returns null.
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
        val allProducts = minutePackets + subscriptionProducts
    }

    private val callbacks: MutableList<PurchaseListener> = ArrayList()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val purchases: MutableList<AugmentedPurchase> = ArrayList()
    private val skuDetails: MutableList<AugmentedSkuDetails> = ArrayList()

    fun startConnection() {
        if (client.a()) {
            Log.w("billing", "Play billing client is connected.")
            return
        }
        val clientImpl = client as d_2
        val result: g_2
        if (clientImpl.a()) {
            zza.zza("BillingClient", "Service connection is valid. No need to re-initialize.")
            result = v.k
        } else {
            val state = clientImpl.a
            if (state == 1) {
                zza.zzb("BillingClient", "Client is already in the process of connecting to billing service.")
                result = v.d
            } else if (state == 3) {
                zza.zzb(
                    "BillingClient",
                    "Client was already closed and can't be reused. Please create another instance."
                )
                result = v.l
            } else {
                // The state is set to 1 before binding, so a second call made while this one is
                // still connecting takes the "already connecting" branch.
                clientImpl.a = 1
                val broadcastManager = clientImpl.d_4
                val receiver = broadcastManager.b
                val receiverContext = broadcastManager.a
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // The receiver flag keeps the purchases-updated receiver from being registered
                // twice over repeated connection attempts.
                if (!receiver.b) {
                    receiverContext.registerReceiver(receiver.c.b, filter)
                    receiver.b = true
                }
                zza.zza("BillingClient", "Starting in-app billing setup.")
                clientImpl.h = u(clientImpl, this)
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                intent.setPackage("com.android.vending")
                val services: List<ResolveInfo>? = clientImpl.f.packageManager.queryIntentServices(intent, 0)
                if (services != null && services.isNotEmpty()) {
                    val info = services[0]
                    val serviceInfo: ServiceInfo? = info.serviceInfo
                    if (serviceInfo != null) {
                        val packageName = serviceInfo.packageName
                        val name: String? = info.serviceInfo.name
                        val message: String
                        // The service is bound only if the first resolved service comes from the
                        // Play Store package and has a class name.
                        if ("com.android.vending" == packageName && name != null) {
                            val component = ComponentName(packageName, name)
                            val bindIntent = Intent(intent)
                            bindIntent.setComponent(component)
                            bindIntent.putExtra("playBillingLibraryVersion", clientImpl.b)
                            if (clientImpl.f.bindService(bindIntent, clientImpl.h, 1)) {
                                zza.zza("BillingClient", "Service was bonded successfully.")
                                // After a successful bind the result arrives later through the
                                // service connection, so a(result) is not called here.
                                return
                            }
                            message = "Connection to Billing service is blocked."
                        } else {
                            message = "The device doesn't have valid Play Store."
                        }
                        zza.zzb("BillingClient", message)
                    }
                }
                // Every path that fails to bind resets the state to 0, so a later startConnection
                // call can try again.
                clientImpl.a = 0
                zza.zza("BillingClient", "Billing service unavailable on device.")
                result = v.c
            }
        }
        // Every outcome except a successful bind reaches the listener here, so callers get
        // onBillingReady or onError.
        a(result)
    }

    fun querySkuDetails() {
        querySkuDetailsAsync("inapp", minutePackets.map { sku -> sku.productId })
        querySkuDetailsAsync("subs", subscriptionProducts.map { sku -> sku.productId })
    }

    fun processPurchases(list: List<j>?, refresh: Boolean) {
        val validPurchases = list?.filter { purchase ->
            val signedData: String = purchase.a
            val signature: String = purchase.b
            // Missing signed data, public key or signature rejects the purchase without throwing.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE64_PUBLIC_KEY) || TextUtils.isEmpty(signature)) {
                Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
                return@filter false
            }

            val key = try {
                val decodedKey = Base64.decode(BASE64_PUBLIC_KEY, 0)
                KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val msg = "Invalid key specification: $e"
                Log.w("IABUtil/Security", msg)
                // A bad public key throws out of the filter and stops processing for the whole
                // list instead of rejecting one purchase.
                throw IOException(msg)
            }

            val signatureBytes = try {
                Base64.decode(signature, 0)
            } catch (e: IllegalArgumentException) {
                Log.w("IABUtil/Security", "Base64 decoding failed.")
                return@filter false
            }

            try {
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(key)
                // The signature covers the exact bytes of the purchase JSON as received, so the
                // string must not be re-serialised before it is checked.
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
            purchase.c.optInt("purchaseState", 1) != 4
        }

        // The list is replaced, not merged, so each call must receive the full set of purchases;
        // an empty or null list clears every stored purchase.
        purchases.clear()
        // 将校验通过的订单转换为自定义订单
        purchases.addAll(
            (validPurchases ?: emptyList()).map { purchase ->
                AugmentedPurchase(
                    purchase.c.optString("orderId"),
                    purchase.c.optString("productId"),
                    purchase.c.optString("token", purchase.c.optString("purchaseToken")),
                    purchase.c.optBoolean("acknowledged", true),
                    purchase.c.optBoolean("autoRenewing"),
                    purchase.a
                )
            }
        )

        // 按订阅/非订阅拆分订单并通知回调
        val callbackList = callbacks.toTypedArray()
        val purchaseChange: (List<AugmentedPurchase>?, List<AugmentedPurchase>?) -> Unit =
            { suggestedPurchases, unrecognizedPurchases ->
                callbackList.forEach { callback ->
                    callback.onPurchasesChanged(
                        suggestedPurchases,
                        unrecognizedPurchases
                    )

                    // onPurchasesUpdated fires only for purchase-flow results; refreshPurchases
                    // passes false, so it gets onPurchasesChanged only.
                    if (refresh) {
                        callback.onPurchasesUpdated(
                            suggestedPurchases,
                            unrecognizedPurchases
                        )
                    }
                }
            }
        // The first list holds subscription purchases and the second holds everything else, minute
        // packets included.
        purchaseChange(
            purchases.filter { purchase ->
                val sku = purchase.sku
                subscriptionProducts.any { it.productId == sku }
            },
            purchases.filter { purchase ->
                val sku = purchase.sku
                subscriptionProducts.none { it.productId == sku }
            }
        )

        // 遍历购买记录，对未确认的订单执行消耗（可消耗商品）或确认（其他商品）
        val (consumables, acknowledgeables) = purchases.partition { purchase ->
            allProducts.first { it.productId == purchase.sku }.consumable
        }
        // Consumable and non-consumable purchases are handled in separate passes, and only the
        // ones not yet acknowledged are sent; a purchase whose JSON has no "acknowledged" field
        // counts as acknowledged and is skipped.
        consumables.filter { purchase -> !purchase.acknowledged }.forEach { purchase ->
            Log.d("billing", "consume ${purchase.sku}")
            // Throws when the purchase has no token.
            val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            val params = h_2()
            params.a = purchaseToken
            val listener = ConsumeCallback(purchase, callbacks.toTypedArray())
            val clientImpl = client as d_2
            val result: g_2
            if (!clientImpl.a()) {
                result = v.l
            } else {
                // A non-null return means the request was queued and the listener will report the
                // outcome, so this purchase is done; on null the client's own result is passed to
                // the listener right away.
                if (clientImpl.a(b0(clientImpl, params, listener), 30000L, c0(listener, params)) != null) {
                    return@forEach
                }
                result = clientImpl.b()
            }
            listener.a(result, params.a)
        }
        acknowledgeables.filter { purchase -> !purchase.acknowledged }.forEach { purchase ->
            Log.d("billing", "acknowledge ${purchase.sku}")
            val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            // Acknowledge also needs a non-empty token and the client flag n; without either, the
            // listener gets an error result and no request is sent.
            val params = d.a.a.a.a()
            params.a = purchaseToken
            val listener = AcknowledgeCallback(purchase, callbacks.toTypedArray())
            val clientImpl = client as d_2
            val result: g_2
            if (!clientImpl.a()) {
                result = v.l
            } else if (TextUtils.isEmpty(params.a)) {
                zza.zzb("BillingClient", "Please provide a valid purchase token.")
                result = v.i
            } else if (!clientImpl.n) {
                result = v.b
            } else {
                if (clientImpl.a(f0(clientImpl, params, listener), 30000L, g0(listener)) != null) {
                    return@forEach
                }
                result = clientImpl.b()
            }
            listener.a(result)
        }
    }

    fun isFeatureSupported(feature: String): Boolean {
        val clientImpl = client as d_2
        val result: g_2
        if (!clientImpl.a()) {
            result = v.l
        } else {
            result = when (feature) {
                "subscriptions" -> if (clientImpl.i) v.k else v.h
                "subscriptionsUpdate" -> if (clientImpl.j) v.k else v.h
                "inAppItemsOnVr" -> clientImpl.b("inapp")
                "subscriptionsOnVr" -> clientImpl.b("subs")
                "priceChangeConfirmation" -> if (clientImpl.m) v.k else v.h
                "bbb" -> if (clientImpl.p) v.k else v.h
                "aaa" -> if (clientImpl.r) v.k else v.h
                "ccc", "ddd" -> if (clientImpl.q) v.k else v.h
                else -> {
                    zza.zzb("BillingClient", "Unsupported feature: $feature")
                    v.q
                }
            }
        }
        // Only response code 0 counts as supported; a disconnected client or an unknown feature
        // name returns false.
        return result.a == 0
    }

    fun launchBillingFlow(
        activity: Activity,
        new: AugmentedSkuDetails,
        oldPurchase: AugmentedPurchase?
    ) {
        // A purchase is refused with onError while the client is not connected; nothing is queued
        // for later.
        if (!client.a()) {
            callbacks.toTypedArray().forEach { it.onError("Play billing client has not ready.") }
            return
        }
        val skuDetailsList = ArrayList<l>()
        skuDetailsList.add(l(new.originalJson))
        val oldSku = oldPurchase?.sku
        val purchaseToken = oldPurchase?.purchaseToken
        if (skuDetailsList.isEmpty()) {
            throw IllegalArgumentException("SkuDetails must be provided.")
        }
        for (detail in skuDetailsList) {
            if (detail == null) {
                throw IllegalArgumentException("SKU cannot be null.")
            }
        }
        if (skuDetailsList.size > 1) {
            val firstDetail = skuDetailsList[0]
            val skuType = firstDetail.c()
            for (detail in skuDetailsList) {
                if (skuType != detail.c()) {
                    throw IllegalArgumentException("SKUs should have the same type.")
                }
            }
            val packageName = firstDetail.d()
            for (detail in skuDetailsList) {
                if (packageName != detail.d()) {
                    throw IllegalArgumentException("All SKUs must have the same package name.")
                }
            }
        }
        val params = f_2()
        // Marks that extra params are present whenever the SKU details carry a package name, which
        // then needs client flag l.
        params.a = skuDetailsList[0].d().isNotEmpty()
        params.b = null
        params.e = null
        params.c = oldSku
        params.d = purchaseToken
        params.f = 0
        params.g = skuDetailsList
        params.h = false

        val clientImpl = client as d_2
        val result: g_2 = run {
            if (!clientImpl.a()) {
                return@run v.l
            }
            val details = params.b()
            val first = details[0]
            val type = first.c()
            if (type == "subs" && !clientImpl.i) {
                zza.zzb("BillingClient", "Current client doesn't support subscriptions.")
                return@run v.n
            }
            val oldSkuParam = params.c
            if (oldSkuParam != null && !clientImpl.j) {
                zza.zzb("BillingClient", "Current client doesn't support subscriptions update.")
                return@run v.o
            }
            // Any of these extra params needs the newer buy-intent API, so an older client is
            // refused with an error.
            val hasExtraParams = params.h || params.b != null || params.e != null || params.f != 0 || params.a
            if (hasExtraParams && !clientImpl.l) {
                zza.zzb("BillingClient", "Current client doesn't support extra params for buy intent.")
                return@run v.g
            }
            if (details.size > 1 && !clientImpl.q) {
                zza.zzb("BillingClient", "Current client doesn't support multi-item purchases.")
                return@run v.p
            }
            var skuNames = ""
            for (index in details.indices) {
                skuNames += details[index]
                if (index < details.size - 1) {
                    skuNames += ", "
                }
            }
            zza.zza("BillingClient", "Constructing buy intent for $skuNames, item type: $type")
            val callable: Callable<*>
            if (clientImpl.l) {
                val bundle = zza.zzg(params, clientImpl.n, clientImpl.s, clientImpl.b)
                val skuDetailsTokens = ArrayList<String>()
                val offerIdTokens = ArrayList<String>()
                val offerIds = ArrayList<String>()
                val offerTypes = ArrayList<Int>()
                var hasOfferIdToken = false
                var hasOfferId = false
                var hasOfferType = false
                for (detail in details) {
                    if (detail.e().isNotEmpty()) {
                        skuDetailsTokens.add(detail.e())
                    }
                    val json = detail.a()
                    var offerIdToken = ""
                    try {
                        offerIdToken = JSONObject(json).optString("offer_id_token")
                    } catch (e: JSONException) {
                        // 解析失败时使用空的 offer_id_token
                    }
                    val offerId = detail.b.optString("offer_id")
                    val offerType = detail.b.optInt("offer_type")
                    offerIdTokens.add(offerIdToken)
                    hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                    offerIds.add(offerId)
                    hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                    offerTypes.add(offerType)
                    hasOfferType = hasOfferType or (offerType != 0)
                }
                if (skuDetailsTokens.isNotEmpty()) {
                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                }
                // Offer id tokens are sent only if at least one SKU has one, and they need client
                // flag q.
                if (hasOfferIdToken) {
                    if (!clientImpl.q) {
                        return@run v.h
                    }
                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                }
                if (hasOfferId) {
                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                }
                if (hasOfferType) {
                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                }
                val hasSkuPackageName: Boolean
                if (!TextUtils.isEmpty(first.d())) {
                    bundle.putString("skuPackageName", first.d())
                    hasSkuPackageName = true
                } else {
                    hasSkuPackageName = false
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountName", null)
                }
                if (details.size > 1) {
                    val additionalSkus = ArrayList<String>(details.size - 1)
                    for (index in 1 until details.size) {
                        additionalSkus.add(details[index].b())
                    }
                    bundle.putStringArrayList("additionalSkus", additionalSkus)
                }
                if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                    val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
                    bundle.putString("proxyPackage", proxyPackage)
                    try {
                        bundle.putString(
                            "proxyPackageVersion",
                            clientImpl.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        bundle.putString("proxyPackageVersion", "package not found")
                    }
                }
                // The request version depends on the client's flags: 15 if r is set and a package
                // name is present, else 9 if n is set, else 7 if params.a() is true, else 6.
                val requestVersion = if (clientImpl.r && hasSkuPackageName) 15
                else if (clientImpl.n) 9
                else if (params.a()) 7
                else 6
                callable = n0(clientImpl, requestVersion, first, type, params, bundle)
            } else {
                callable = if (oldSkuParam != null) o0(clientImpl, params, first) else n(clientImpl, first, type)
            }
            // The buy-intent request waits at most 5000 ms; a timeout or cancellation falls
            // through to the timeout result below.
            val future = clientImpl.a(callable, 5000L, null)
            // 超时或取消时走下方的超时处理
            try {
                val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                val responseCode = zza.zzd(bundle, "BillingClient")
                val debugMessage = zza.zze(bundle, "BillingClient")
                if (responseCode != 0) {
                    zza.zzb("BillingClient", "Unable to buy item, Error response code: $responseCode")
                    val errorResult = g_2()
                    errorResult.a = responseCode
                    errorResult.b = debugMessage
                    clientImpl.a(errorResult)
                    // A non-zero response code goes to the purchase listener as the error result,
                    // and no billing screen is opened.
                    return
                }
                val intent = Intent(activity, ProxyBillingActivity::class.java)
                // The pending intent is started through ProxyBillingActivity, and the result of
                // the purchase comes back through the purchases-updated callback.
                intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                activity.startActivity(intent)
                return
            } catch (e: TimeoutException) {
            } catch (e: CancellationException) {
            } catch (e: Exception) {
                zza.zzb(
                    "BillingClient",
                    "Exception while launching billing flow: ; for sku: $skuNames; try to reconnect"
                )
                return@run v.l
            }
            zza.zzb(
                "BillingClient",
                "Time out while launching billing flow: ; for sku: $skuNames; try to reconnect"
            )
            v.m
        }
        clientImpl.a(result)
    }

    override fun a(result: g_2) {
        val responseCode = result.a
        val debugMessage = result.b

        val callbacks = callbacks.toTypedArray()
        Log.d("billing", "billing setup finished. $responseCode, $debugMessage")
        if (responseCode != 0) {
            // Oh noes, there was a problem.
            callbacks.forEach { it.onError(debugMessage) }
            return
        }
        callbacks.forEach { it.onBillingReady() }
    }

    /**
     * Purchase-flow results arrive here; any non-zero code, user cancellation included, is
     * reported as onError.
     */
    override fun a(result: g_2, purchases: List<j>?) {
        val responseCode = result.a
        val debugMessage = result.b

        val callbacks = callbacks.toTypedArray()
        Log.d("billing", "purchase updated. $responseCode, $debugMessage")
        if (responseCode != 0) {
            callbacks.forEach { it.onError(result.b) }
            return
        }

        processPurchases(purchases, true)
    }

    fun querySkuDetailsAsync(type: String, skus: List<String>) {
        if (!client.a()) {
            callbacks.toTypedArray().forEach { it.onError("Play billing client has not ready.") }
            return
        }
        // The SKU ids are copied, so a caller changing its list later does not alter this request.
        val skuList = ArrayList(skus)
        if (type == null) {
            throw IllegalArgumentException("SKU type must be set")
        }
        val clientImpl = client as d_2
        val listener = object : m {
            override fun a(result: g_2, skuDetailsList: List<l>?) {
                val responseCode = result.a
                val debugMessage = result.b

                val callbacks = callbacks.toTypedArray()
                Log.d("billing", "sku details. $type, $responseCode, $debugMessage")
                if (responseCode != 0) {
                    // Oh noes, there was a problem.
                    callbacks.forEach { it.onError(debugMessage) }
                    return
                }

                val skuDetailsSnapshot = skuDetailsList ?: emptyList()
                val mapped = skuDetailsSnapshot.map { sd ->
                    val product = allProducts.find { it.productId == sd.b() }
                    AugmentedSkuDetails(
                        sd.b(),
                        sd.b.optString("price"),
                        sd.b.optLong("price_amount_micros"),
                        if (sd.b.has("original_price")) sd.b.optString("original_price") else sd.b.optString(
                            "price"
                        ),
                        if (sd.b.has("original_price_micros")) sd.b.optLong("original_price_micros") else sd.b.optLong(
                            "price_amount_micros"
                        ),
                        sd.a,
                        product?.isSubscription ?: false
                    ).apply {
                        // 从产品目录复制属性
                        amount = product?.amount ?: 0
                        mostPopular = product?.mostPopular ?: false
                        description = product?.description ?: ""
                        // Only the catalog's mostPopular flag sets the badge; in the current
                        // catalog that means the 600-minute packet and the yearly plan.
                        badge = if (product != null && product.mostPopular) "most_popular" else ""
                    }
                }
                // Each query replaces the whole cache, so with the separate "inapp" and "subs"
                // queries, the last one to finish decides what is stored.
                skuDetails.clear()
                skuDetails.addAll(mapped)
                // 按是否订阅拆分SKU
                val (subscriptions, minutePackets) = mapped.partition { skuDetail ->
                    skuDetail.isSubscription
                }
                callbacks.forEach { it.onSkuDetailsLoaded(subscriptions, minutePackets) }
            }
        }
        val result: g_2
        if (!clientImpl.a()) {
            result = v.l
        } else if (TextUtils.isEmpty(type)) {
            zza.zzb("BillingClient", "Please fix the input params. SKU type can't be empty.")
            result = v.f
        } else {
            val skuParams = ArrayList<x>()
            for (sku in skuList) {
                if (TextUtils.isEmpty(sku)) {
                    throw IllegalArgumentException("SKU must be set.")
                }
                skuParams.add(x(sku))
            }
            // As with consume, a non-null return means the listener will be called once the
            // request finishes.
            if (clientImpl.a(q(clientImpl, type, skuParams, listener), 30000L, a0(listener)) != null) {
                return
            }
            result = clientImpl.b()
        }
        listener.a(result, null)
    }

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
     * Listeners are kept until removeCallback, so a listener tied to an Activity must be removed
     * to avoid holding it after it ends.
     */
    fun addCallback(callback: PurchaseListener) {
        callbacks.add(callback)
    }

    // 刷新订单
    fun refreshPurchases() {
        if (!client.a()) {
            callbacks.toTypedArray().forEach { it.onError("Play billing client has not ready.") }
            return
        }
        // Purchase queries block, so they run on the single background thread, and listeners are
        // called on that thread rather than on the main thread.
        executor.execute(Runnable {
            val purchasesResult = ArrayList<j>()
            var result: j.a = client.a("inapp")
            // A failed in-app query is skipped silently, so the later processPurchases call then
            // clears the stored in-app purchases.
            if (result.b.a == 0) {
                val inappPurchases = result.a
                purchasesResult.addAll(inappPurchases ?: emptyList())
            }
            if (isFeatureSupported("subscriptions")) {
                result = client.a("subs")
                if (result.b.a == 0) {
                    val subsPurchases = result.a
                    // 没有订阅订单时清除本地的订阅信息
                    if (subsPurchases == null || subsPurchases.isEmpty()) {
                        AppPrefs.getInstance().setSubscription(null, null)
                    } else {
                        purchasesResult.addAll(result.a ?: emptyList())
                    }
                }
            }
            processPurchases(purchasesResult, false)
        })
    }

    fun removeCallback(callback: PurchaseListener) {
        callbacks.remove(callback)
    }

}
