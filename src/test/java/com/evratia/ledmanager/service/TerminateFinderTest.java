package com.evratia.ledmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evratia.commondata.LedTerminateInfo;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TerminateFinderTest {

    @Test
    public void sweepReportsTheTerminalThatAnswersTheDiscoveryLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(localhost);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        final ServerSocket terminal = new ServerSocket(0, 50, localhost);
        new Thread(() -> {
            try (Socket s = terminal.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                if (JsonParser.parseString(line).getAsJsonObject().get("mType").getAsInt() == 71) {
                    new PrintWriter(s.getOutputStream(), true).println(
                            "{\"mType\":72,\"terminateName\":\"Hall\",\"password\":\"pw\",\"errorCode\":0}");
                }
            } catch (Exception e) {
            }
        }).start();

        final List<LedTerminateInfo> found = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        TerminateFinder finder = new TerminateFinder(context, terminal.getLocalPort());
        finder.setListener(new TerminateFinder.ScanListener() {
            @Override
            public void onTerminateFound(LedTerminateInfo info) {
                found.add(info);
            }

            @Override
            public void onScanDone() {
                done.countDown();
            }
        });
        finder.start();

        assertTrue(done.await(60, TimeUnit.SECONDS));
        terminal.close();
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).getIpAddress());
        assertEquals("Hall", found.get(0).getStrName());
        assertEquals("pw", found.get(0).getPassword());
    }
}
