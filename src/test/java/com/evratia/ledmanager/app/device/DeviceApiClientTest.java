package com.evratia.ledmanager.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratia.ledmanager.TerminalTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceApiClientTest extends TerminalTestBase {

    @Test
    public void setVolumeIsReadBack() throws Exception {
        startTerminal("musicvolume=50");
        DeviceApiClient client = new DeviceApiClient(RuntimeEnvironment.getApplication());

        client.setVolume("127.0.0.1", "30");

        assertEquals("30", terminal.getVolume());
        String volume = client.fetchVolume("127.0.0.1");
        assertTrue(volume, volume.contains("\"musicvolume\":\"30\""));
    }
}
