/*
 * Runs an Android service that advertises this device over Bluetooth LE and hosts a GATT server,
 * so a nearby scanner can read an identifier and a payload and write back a presence result. The
 * companion's start and stop helpers and the notification's stop action all deliver intents to
 * onStartCommand. That method either tears everything down, or swaps in a new PresenceLocator,
 * activates it through FlyBuy.presence, then starts advertising and the foreground notification.
 * The locator is the shared state: GATT callbacks read its UUIDs and data, advertising uses its
 * callbacks, and it is cleared only after stopAdvertising has used it. Write results are decoded
 * into LocatorState values and forwarded to FlyBuy.presence.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSetParameters
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R

import java.util.Arrays

import timber.log.Timber

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PresenceService : Service() {
    /**
     * Opened in startAdvertising and closed and nulled in stopAdvertising; the GATT callbacks
     * answer requests through it, so no response is sent while it is null.
     */
    private var gattServer: BluetoothGattServer? = null

    /**
     * The locator currently being advertised, replaced in onStartCommand and set to null at the
     * end of stopAdvertising. GATT callbacks compare request UUIDs against it, so with no locator
     * every request falls to the default handlers.
     */
    private var locator: PresenceLocator? = null

    companion object {
        /**
         * Passes the locator as a parcelable extra; onStartCommand stops any earlier locator
         * before adopting this one.
         */
        fun startPresenceService(context: Context, locator: PresenceLocator) {
            val intent = Intent(context, PresenceService::class.java)
            intent.putExtra("extra_presence_service_locator", locator)
            context.startService(intent)
        }

        /**
         * Uses startService rather than stopService so the intent reaches onStartCommand, which
         * stops advertising before the service stops itself.
         */
        fun stopPresenceService(context: Context) {
            val intent = Intent(context, PresenceService::class.java)
            intent.putExtra("extra_presence_service_stop_advertising", true)
            context.startService(intent)
        }

        /**
         * Carries the same stop extra as stopPresenceService, so tapping the notification's stop
         * action runs the same teardown path.
         */
        private fun buildStopPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, PresenceService::class.java)
            intent.putExtra("extra_presence_service_stop_advertising", true)
            return PendingIntent.getService(context, 0, intent, 0)
        }
    }

    /**
     * Built lazily on first use in startForegroundNotification, after onCreate has created the
     * channel with this same id on Android O and later.
     */
    private val notificationDelegate = lazy {
        NotificationCompat.Builder(this, "notification_channel_flybuy_presence").apply {
            setSmallIcon(R.drawable.ic_stat_presence_service)
            setColor(ContextCompat.getColor(this@PresenceService, R.color.ic_stat_presence_service))
            setContentTitle(getString(R.string.notif_flybuy_presence_service_title))
            setContentText(getString(R.string.notif_flybuy_presence_service_content))
            setStyle(
                NotificationCompat.BigTextStyle().run { // Style has a member apply(); run gives the style
                    bigText(getString(R.string.notif_flybuy_presence_service_content))
                    setBigContentTitle(getString(R.string.notif_flybuy_presence_service_title))
                }
            )
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setWhen(System.currentTimeMillis())

            // The launcher intent is null if the app has no launcher activity, and then the
            // notification has no content intent; otherwise its action is replaced with the SDK's
            // launcher action.
            val launchIntent = packageManager.getLaunchIntentForPackage(applicationContext.packageName)
            launchIntent?.let {
                it.action = FlyBuyNotificationChannel.LAUNCHER_INTENT_ACTION
                setContentIntent(PendingIntent.getActivity(this@PresenceService, 0, it, PendingIntent.FLAG_UPDATE_CURRENT))
            }

            addAction(
                R.drawable.ic_action_stop_flybuy_presence_service,
                applicationContext.getString(R.string.notif_flybuy_presence_service_action_stop),
                buildStopPendingIntent(this@PresenceService)
            )
        }.build()
    }
    private val notification by notificationDelegate

    /**
     * LocalBinder adds nothing to Binder, so binding gives callers no access to service methods.
     */
    private val binder = LocalBinder()

    private val gattServerCallback = object : BluetoothGattServerCallback() {
        // Identifier reads return the whole advertisingBytes at offset 0 whatever offset is
        // requested. Payload reads honour the offset, so a client can fetch a long payload in
        // pieces; for example, a 30-byte payload read at offset 22 returns bytes 22 to 29. Any
        // other UUID goes to the default handler.
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic
        ) {
            when (characteristic.uuid) {
                locator?.identifierCharUUID -> {
                    locator?.advertisingBytes?.let {
                        gattServer?.sendResponse(
                            device,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            0,
                            it
                        )
                    }
                }
                locator?.payloadCharUUID -> {
                    locator?.payload?.toByteArray()?.let {
                        gattServer?.sendResponse(
                            device,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            offset,
                            it.copyOfRange(offset, it.size)
                        )
                    }
                }
                else -> super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
            }
        }

        // When the client asks for a response, a write to the identifier characteristic is
        // acknowledged with the single byte 0x01 before the value is examined, so even a write
        // decoded as ERROR gets GATT_SUCCESS. Writes to any other characteristic go to the default
        // handler.
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            if (characteristic.uuid == locator?.identifierCharUUID) {
                val confirmationByteArray = byteArrayOf(0x01)
                if (responseNeeded) {
                    gattServer?.sendResponse(
                        device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        0,
                        confirmationByteArray
                    )
                    Timber.d("Write value is sent")
                }
                Timber.d("Write value is: %s", value.toString(charset = Charsets.UTF_8))
                // A single byte reports the result: 1 confirms, 3 marks presence
                notifyPresence(
                    if (value.size == 1) {
                        // Any other single byte, such as 0x02, or a value of any other length,
                        // such as two bytes, maps to ERROR.
                        when (value[0]) {
                            1.toByte() -> LocatorState.CONFIRMED
                            3.toByte() -> LocatorState.PRESENT
                            else -> LocatorState.ERROR
                        }
                    } else {
                        LocatorState.ERROR
                    }
                )
            } else {
                super.onCharacteristicWriteRequest(
                    device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value
                )
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            Timber.d("new state = %s", newState)
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            Timber.d("Service has started")
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * On Android O and later the channel must exist before startForeground posts the notification;
     * low importance and no badge keep it unobtrusive.
     */
    override fun onCreate() {
        super.onCreate()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                "notification_channel_flybuy_presence",
                getString(R.string.notif_flybuy_presence_service_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                setShowBadge(false)
            }.also {
                notificationManager.createNotificationChannel(it)
            }
        }
    }

    /**
     * A stop request takes precedence over any locator in the same intent. For a new locator, the
     * previous one is stopped first, which also reports it stopped and clears this.locator, and
     * only then is the new one stored. Advertising and the foreground notification start only when
     * FlyBuy.presence and its active value are both non-null. An intent with neither extra, or a
     * null intent, does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getBooleanExtra("extra_presence_service_stop_advertising", false) == true) {
            stopAdvertising()
            stopService()
        } else {
            val locator = intent?.getParcelableExtra<PresenceLocator?>("extra_presence_service_locator")
            if (locator != null) {
                if (this.locator != null) {
                    stopAdvertising()
                }

                this.locator = locator

                FlyBuy.presence?.apply {
                    activateLocator()
                }

                FlyBuy.presence?.active?.run {
                    startAdvertising()
                    startForegroundNotification()
                }
            }
        }

        // Not sticky: if the system kills the service it is not recreated, so advertising resumes
        // only on a new start request.
        return START_NOT_STICKY
    }

    private fun startForegroundNotification() {
        // The three-argument startForeground with type 0 is used only when both the app's target
        // SDK and the device are Q or later; both branches use notification id 1.
        return if (applicationContext.applicationInfo.targetSdkVersion < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(1, notification)
        } else {
            startForeground(1, notification, 0)
        }
    }

    private fun notifyPresence(state: LocatorState) {
        Looper.getMainLooper()
        // Does nothing when FlyBuy.presence is null.
        FlyBuy.presence?.notifyLocatorUpdate(state)
    }

    // 0-100
    private fun getBatteryLevel(): Int {
        // Reads the BatteryManager capacity property on Lollipop and later. Otherwise it scales
        // the sticky battery broadcast's level by its scale; for example, level 45 of scale 200
        // gives 22.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = registerReceiver(null, iFilter)

            val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

            (level / scale.toDouble() * 100).toInt()
        }
    }

    /**
     * Lays out 24 bytes: two fixed leading bytes, the locator's advertisingBytes from index 2,
     * referenceRssi at index 22 and the battery percent at index 23. copyInto throws if
     * advertisingBytes is longer than 22 bytes, and the last two fields overwrite anything past
     * its 20th byte. Returns null when there is no locator.
     */
    private fun buildAdvertisingBytes(): ByteArray? {
        return this.locator?.run {
            ByteArray(24).apply {
                this[0] = 0xBE.toByte()
                this[1] = 0xAC.toByte()
                advertisingBytes.copyInto(this, 2)
                // toByte keeps the low 8 bits, so an RSSI of -59 is stored as the signed byte -59.
                this[22] = referenceRssi.toByte()
                // Masking with 0xFF leaves a 0-100 percentage unchanged; for example, 87 stays 87.
                this[23] = getBatteryLevel().and(0xFF).toByte()
            }
        }
    }

    /**
     * Null whenever bluetoothManager is null, which is the case when Bluetooth permissions are
     * missing.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        bluetoothManager?.adapter
    }

    /**
     * Evaluated once without synchronization. If permissions are missing on first access it stays
     * null for the life of this service instance, even if they are granted later.
     */
    private val bluetoothManager: BluetoothManager? by lazy(LazyThreadSafetyMode.NONE) {
        if (hasBluetoothPermissions()) {
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        } else {
            null
        }
    }

    /**
     * True only on Jelly Bean MR2 or later with both BLUETOOTH and BLUETOOTH_ADMIN granted.
     */
    private fun hasBluetoothPermissions(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && PermissionChecker.checkSelfPermission(
            applicationContext,
            Manifest.permission.BLUETOOTH
        ) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(
            applicationContext,
            Manifest.permission.BLUETOOTH_ADMIN
        ) == PermissionChecker.PERMISSION_GRANTED

    /**
     * Sets up the GATT server first so the presence service exists when a connectable
     * advertisement draws a connection. Advertising still proceeds if the server could not be
     * opened. It is skipped with a log when the adapter is missing or lacks multiple-advertisement
     * support.
     */
    private fun startAdvertising() {

        locator?.let { locator ->
            gattServer = bluetoothManager?.openGattServer(this, gattServerCallback)
            // Removes any services left on the server before the presence service is added.
            gattServer?.clearServices()

            val presenceService = BluetoothGattService(locator.gattUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // The identifier characteristic is readable and writable and the payload one is
            // read-only; both take their UUIDs from the same locator the callbacks compare
            // against.
            val identifierCharacteristic = BluetoothGattCharacteristic(
                locator.identifierCharUUID,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
            )
            val payloadCharacteristic = BluetoothGattCharacteristic(
                locator.payloadCharUUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ
            )
            presenceService.addCharacteristic(identifierCharacteristic)
            presenceService.addCharacteristic(payloadCharacteristic)

            gattServer?.addService(presenceService)
        }

        val adapter = bluetoothAdapter
        if (adapter != null && adapter.isMultipleAdvertisementSupported) {
            Timber.d("starting connectable")

            // Manufacturer data carries the 24 bytes from buildAdvertisingBytes under a fixed id;
            // the scan response is empty and has no device name.
            val data: AdvertiseData = AdvertiseData.Builder()
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(280, buildAdvertisingBytes()?.run { Arrays.copyOf(this, this.size) })
                .build()
            val response: AdvertiseData = AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .build()

            // On O and later a legacy, connectable, scannable advertising set is used; duration 0
            // and max events 0 keep it running until stopAdvertisingSet is called with the same
            // locator callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val parameters =
                    AdvertisingSetParameters.Builder()
                        .setLegacyMode(true)
                        .setIncludeTxPower(false)
                        .setConnectable(true)
                        .setScannable(true)
                        .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_HIGH)
                        .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                        .build()

                bluetoothAdapter?.bluetoothLeAdvertiser?.startAdvertisingSet(
                    parameters,
                    data,
                    response,
                    null,
                    null,
                    0,
                    0,
                    locator?.advSetCallback
                )
            } else {
                // Older devices use the legacy advertiser in low-latency mode; the locator's
                // advertiseCallback identifies this advertisement when stopAdvertising runs.
                val settings = AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(true)
                    .build()

                bluetoothAdapter?.bluetoothLeAdvertiser
                    ?.startAdvertising(
                        settings, data, response,
                        locator?.advertiseCallback
                    )
            }
        } else {
            Timber.d("could not start connectable")
        }
    }

    private fun stopService() {
        Timber.d("Stopping location service...")
        // Passing true also removes the notification before the service stops.
        stopForeground(true)
        stopSelf()
    }

    /**
     * The advertiser is stopped with the locator's own callback objects and the locator is told it
     * stopped, so the locator may be cleared only afterwards. With no locator, this only closes
     * any GATT server.
     */
    private fun stopAdvertising() {
        gattServer?.clearServices()
        gattServer?.close()
        gattServer = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locator?.let { locator ->
                bluetoothAdapter?.bluetoothLeAdvertiser?.stopAdvertisingSet(locator.advSetCallback)
            }
        } else {
            locator?.let { locator ->
                bluetoothAdapter?.bluetoothLeAdvertiser
                    ?.stopAdvertising(locator.advertiseCallback)
            }
        }

        locator?.run {
            sendLocatorStopped()
        }

        this.locator = null
    }

    inner class LocalBinder : Binder()
}
