/*
 * Drives BluetoothLeService against a Robolectric-shadowed gimbal and checks the broadcasts each
 * GATT step sends. A receiver registered in setUp for six service actions collects every Intent
 * into heard, and actions() drains that list as action names. The connect-path tests follow the
 * order the service needs: initialize, connect, connection accepted, discoverServices,
 * setServices, then data, RSSI and disconnect. RSSI reads and chunked writes run on their own
 * timer threads, so await polls while idling the main looper. Other tests cover discovery retries,
 * binding through BluetoothLeSender, reconnect cleanup and the manifest-declared bond receiver.
 */
package com.belsavex.weifeng.bluetoothle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belsavex.weifeng.FakeGimbal;
import com.belsavex.weifeng.bluetoothle.BluetoothLeService.BLEState;
import com.belsavex.weifeng.bluetoothle.msghandler.BluetoothLeSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver got, in arrival order; tests read it directly or drain it with
     * actions().
     */
    private final List<Intent> heard = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { heard.add(intent); }
    };
    private FakeGimbal gimbal;
    private BluetoothLeService service;

    @Before
    public void setUp() {
        gimbal = new FakeGimbal("WF-Gimbal", "00:11:22:33:44:55");
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{BluetoothLeService.ACTION_GATT_CONNECTED, BluetoothLeService.ACTION_GATT_DISCONNECTED,
                BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED, BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED_FAIL,
                BluetoothLeService.ACTION_DATA_AVAILABLE, BluetoothLeService.ACTION_BLUETOOTH_RSSI}) {
            filter.addAction(a);
        }
        app.registerReceiver(receiver, filter);
        // setupService creates the service and runs its onCreate before each test.
        service = Robolectric.setupService(BluetoothLeService.class);
    }

    @After
    public void tearDown() {
        service.disconnect(); // stops the RSSI timer thread
        app.unregisterReceiver(receiver);
    }

    /**
     * Returns the actions heard so far and clears heard, so the next check sees only broadcasts
     * sent after this call.
     */
    private List<String> actions() {
        List<String> a = new ArrayList<>();
        for (Intent i : heard) a.add(i.getAction());
        heard.clear();
        return a;
    }

    /** Runs the main looper until the condition holds (the RSSI and send timers run on their own threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, before the final assertion
        // fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void boundServiceConnectsFindsServiceEnablesNotifyAndBroadcastsEachStep() throws Exception {
        // The LocalBinder from onBind yields the same service instance a bound client would get.
        BluetoothLeService bound = ((BluetoothLeService.LocalBinder) service.onBind(new Intent())).getService();
        assertTrue(bound.initialize());
        assertTrue(bound.connect(gimbal.device.getAddress()));
        // heard is read right after without idling, so the connected callback and its broadcast
        // happen within acceptConnection.
        gimbal.acceptConnection();
        // The connected broadcast carries the device address in BLESERVICE_SEND_ADDRESS.
        assertEquals(heard.get(0).getStringExtra(BluetoothLeService.BLESERVICE_SEND_ADDRESS), gimbal.device.getAddress());
        assertEquals(Arrays.asList(BluetoothLeService.ACTION_GATT_CONNECTED), actions());

        bound.discoverServices();
        ShadowLooper.idleMainLooper();
        // A status of 0 in BLESERVICE_SEND_STATUS marks a successful discovery.
        assertEquals(0, heard.get(0).getIntExtra(BluetoothLeService.BLESERVICE_SEND_STATUS, -1));
        assertEquals(Arrays.asList(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED), actions());
        // Advancing the looper 300 ms checks that no delayed discovery retry fires after a
        // success.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // a discovery that started is not run again
        assertTrue(actions().isEmpty());
        // Discovery stores the found service in the static currentServiceUUID, which setServices
        // then reads.
        assertEquals(BluetoothLeService.SERVICE_UUID, BluetoothLeService.currentServiceUUID);

        // setServices looks up the write and notify characteristics under that service and writes
        // ENABLE_NOTIFICATION_VALUE into the notify characteristic's client-config descriptor.
        bound.setServices(UUID.fromString(BluetoothLeService.currentServiceUUID));
        assertEquals(UUID.fromString(BluetoothLeService.WRITE_UUID), bound.mWriteCharateristic.getUuid());
        BluetoothGattDescriptor cccd = bound.mNotifyCharateristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());

        // The RSSI timer reads from the shadowed gatt on its own thread, so await waits until a
        // broadcast carrying −58 arrives.
        shadowOf(gimbal.gatt).setRssi(-58);
        await(() -> heard.stream().anyMatch(i -> i.getIntExtra(BluetoothLeService.DATA_BLUETOOTH_RSSI, 0) == -58));
        heard.clear();

        byte[] data = {0x55, (byte) 0xAA, 0x03};
        bound.mNotifyCharateristic.setValue(data); // as the platform does before the callback
        // Bytes from the notify characteristic are rebroadcast as ACTION_DATA_AVAILABLE with the
        // same bytes in EXTRA_DATA.
        gimbal.send(data);
        assertEquals(BluetoothLeService.ACTION_DATA_AVAILABLE, heard.get(0).getAction());
        assertArrayEquals(data, heard.get(0).getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
        heard.clear();

        gimbal.dropConnection();
        // Only the last action is checked, because RSSI broadcasts from the timer can arrive
        // before the disconnect one.
        List<String> last = actions();
        assertEquals(BluetoothLeService.ACTION_GATT_DISCONNECTED, last.get(last.size() - 1));
    }

    @Test
    public void discoveryFailureRetriesTwiceThenBroadcastsFail() {
        // A bare remote device with no FakeGimbal behind it; the interceptor captures the
        // BluetoothGatt the service opens so the test can drive its callback by hand.
        BluetoothDevice bare = FakeGimbal.adapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        shadowOf(bare).setGattConnectionInterceptor(g -> gatt[0] = g);
        assertTrue(service.initialize());
        service.connect(bare.getAddress());
        shadowOf(gatt[0]).notifyConnection(bare.getAddress());
        ShadowLooper.idleMainLooper();
        // Drains the connected broadcast so only discovery results remain in heard.
        actions();
        // The first two failed discoveries broadcast nothing, which shows the service retries
        // instead of reporting at once.
        for (int i = 0; i < 2; i++) {
            // Calls the service's callback directly with a nonzero, failing status.
            shadowOf(gatt[0]).getGattCallback().onServicesDiscovered(gatt[0], 129);
            ShadowLooper.idleMainLooper();
            assertTrue(actions().isEmpty());
        }
        // The third failure in a row ends the retries with ACTION_GATT_SERVICES_DISCOVERED_FAIL.
        shadowOf(gatt[0]).getGattCallback().onServicesDiscovered(gatt[0], 129);
        ShadowLooper.idleMainLooper();
        assertEquals("", heard.get(0).getStringExtra(BluetoothLeService.BLESERVICE_SEND_ADDRESS));
        assertEquals(Arrays.asList(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED_FAIL), actions());
    }

    @Test
    public void senderBindsServiceReportsStatesAndWritesTwentyByteChunks() throws Exception {
        // The service has to be declared in the manifest, or the sender's bindService would not
        // resolve it.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, BluetoothLeService.class), 0));
        // Makes the shadow application return this service's binder for any bindService on that
        // component, so the sender binds to the instance made in setUp.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        // getInstance starts the bind; idling the looper delivers the connection, after which the
        // sender holds the same service.
        BluetoothLeSender sender = BluetoothLeSender.getInstance(app);
        List<BLEState> states = new ArrayList<>();
        sender.registerObserver(states::add);
        ShadowLooper.idleMainLooper();
        assertSame(service, sender.mBluetoothLeService);

        sender.connectToBLE(gimbal.device.getAddress());
        gimbal.acceptConnection();
        // One accepted connection moves the sender's observer through three states in order: GATT
        // connected, service found, then connected.
        assertEquals(Arrays.asList(BLEState.STATE_GATTCONNECTED, BLEState.STATE_SERVICEFOUND, BLEState.STATE_CONNECTED), states);
        assertTrue(sender.getConnectionState());

        // The send timer splits 45 bytes into writes of at most 20 bytes each, so the gimbal sees
        // 20, 20 and then the remaining 5.
        sender.sendbyteArrayQueue(new byte[45]);
        await(() -> gimbal.writes.size() == 3);
        assertEquals(Arrays.asList(20, 20, 5), Arrays.asList(gimbal.writes.get(0).length, gimbal.writes.get(1).length, gimbal.writes.get(2).length));

        gimbal.dropConnection();
        assertEquals(BLEState.STATE_DISCONNECTED, states.get(states.size() - 1));
        assertFalse(sender.getConnectionState());
        // releaseAllBLEResource reports STATE_HAND_DISCONNECTED and drops the singleton, so the
        // next getInstance builds a new sender, which the test releases as well.
        sender.releaseAllBLEResource(app);
        assertEquals(BLEState.STATE_HAND_DISCONNECTED, states.get(states.size() - 1));
        BluetoothLeSender next = BluetoothLeSender.getInstance(app); // binds and registers again
        assertNotSame(sender, next);
        next.releaseAllBLEResource(app);
    }

    @Test
    public void reconnectReleasesTheDroppedClientAndDestroyStopsRssiReads() throws Exception {
        assertTrue(service.initialize());
        service.connect(gimbal.device.getAddress());
        gimbal.acceptConnection();
        gimbal.dropConnection();
        // Holds the client of the dropped link so it can be checked after reconnecting.
        BluetoothGatt dropped = gimbal.gatt;
        assertTrue(service.connect(gimbal.device.getAddress()));
        // Connecting again closes the previous BluetoothGatt instead of reusing it.
        assertTrue(shadowOf(dropped).isClosed());

        gimbal.acceptConnection();
        heard.clear();
        service.discoverServices();
        // Waits until the RSSI timer has produced at least one broadcast, so it is known to be
        // running.
        await(() -> heard.stream().anyMatch(i -> BluetoothLeService.ACTION_BLUETOOTH_RSSI.equals(i.getAction())));
        service.onDestroy();
        heard.clear();
        // After onDestroy, 1.1 s with no RSSI broadcast shows the timer has stopped.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertTrue(actions().isEmpty());
    }

    @Test
    public void pairingRequestReachesBondReceiverFromManifest() {
        Intent pairing = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, gimbal.device);
        // The bond receiver is declared in the manifest for ACTION_PAIRING_REQUEST, so the shadow
        // finds it without any runtime registration.
        assertTrue(shadowOf(app).getReceiversForIntent(pairing).stream().anyMatch(r -> r instanceof BLEBondStatusReceiver));
    }
}
