package com.evratia.ledmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.LedTerminateInfoList;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.base.LedApplication;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MultiplyNetServiceTest extends TerminalTestBase {

    private MultiplyNetService service;

    @Before
    public void setUp() throws Exception {
        startTerminal("name=Hall-A", "password=pw");
        service = Robolectric.setupService(MultiplyNetService.class);
        service.setHandler(handler);
    }

    @Test
    public void searchFindsTheTerminalPastAHostThatNeverAnswers() throws Exception {
        pointSearchAtLocalhost();
        // 127.0.0.2 accepts the discovery connection (backlog) but never answers.
        try (ServerSocket silent = new ServerSocket()) {
            silent.bind(new InetSocketAddress("127.0.0.2", 9043));
            service.sendAll(null);

            LedTerminateInfoList list = new Gson().fromJson((String) await(2), LedTerminateInfoList.class);
            assertEquals(1, list.getTerminateList().size());
            LedTerminateInfo info = list.getTerminateList().get(0);
            assertEquals("127.0.0.1", info.getIpAddress());
            assertEquals("Hall-A", info.getStrName());
            assertEquals("pw", info.getPassword());
        }
    }

    @Test
    public void sessionCommandIsAnsweredAsHandlerMessage() throws Exception {
        new File(data, "program/show.vsn").createNewFile();
        service.connect("127.0.0.1");
        await(2011);
        // as the app does on 2011 (TerminalUploadActivity)
        ((LedApplication) service.getApplication()).setConnected(true);

        service.reset("127.0.0.1");
        String answer = (String) await(1002);
        assertTrue(answer, answer.contains("\"programsNames\":[{\"name\":\"show.vsn\",\"type\":\"lan\"}]"));
    }
}
