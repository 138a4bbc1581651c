package com.evratia.ledmanager.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UploadWorkerTest extends TerminalTestBase {

    /** A program "show" whose one item plays a picture, set up for upload as VsnFileHelper.createUploadProgram does. */
    private UploadProgram program(File picture) throws Exception {
        ProgramForGson.Item item = new ProgramForGson.Item();
        item.FileSource = new ProgramForGson.FileSourceInfo("0", picture.getPath(), picture.getName());
        ProgramForGson.Region region = new ProgramForGson.Region("1", "r", "", "1", "1",
                new ProgramForGson.RegionRect("0", "0", "64", "32"), new ArrayList<>(Arrays.asList(item)));
        ProgramForGson.VsnBody body = new ProgramForGson.VsnBody();
        body.pages = new ArrayList<>(Arrays.asList(new ProgramForGson.Page("1", "p", "", "", "", "", null, null,
                new ArrayList<>(Arrays.asList(region)))));
        File vsn = folder.newFile("show.vsn");
        Files.write(vsn.toPath(), "<root/>".getBytes());

        UploadProgram program = new UploadProgram();
        program.setVsnFileTask(new UploadTask(vsn, "/program/"));
        program.setRemoteDirtory("/program/show.files/");
        program.addFileTasks("/program/show.files/", new ProgramForGson(new ProgramForGson.VsnRoot(body)));
        return program;
    }

    @Test
    public void uploadsTheFilesAndTheVsnThatTheTerminalThenLists() throws Exception {
        startTerminal();
        File picture = folder.newFile("logo.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4, 5});

        assertEquals(1, new UploadWorker(program(picture)).upload("127.0.0.1", null));

        assertEquals(Arrays.asList("show.vsn"), terminal.getPrograms());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(data, "program/show.files/logo.png").toPath()));
    }

    @Test
    public void refusedLoginGivesResult2() throws Exception {
        startTerminal("ftp.password=another");

        assertEquals(2, new UploadWorker(program(folder.newFile("logo.png"))).upload("127.0.0.1", null));
    }
}
