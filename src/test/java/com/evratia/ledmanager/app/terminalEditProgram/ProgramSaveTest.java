/*
 * Builds a one-page, one-region program with a single text item in memory and saves it with
 * VsnFileHelper.saveVsnFile. It then parses the written file into a new ProgramForGson and
 * compares the two as Gson JSON. Any field the save drops or the parse changes makes the JSON
 * differ.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;

import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.VsnFileHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A program saved to its .vsn file parses back to the same model. */
@RunWith(RobolectricTestRunner.class)
public class ProgramSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedProgramParsesBackEqual() throws Exception {
        // a new 128 x 64 program, as ProgramEditorFragment.initProgram makes it
        ProgramForGson program = new ProgramForGson(new ProgramForGson.VsnRoot(new ProgramForGson.VsnBody()));
        // The model holds sizes as strings, like every value set here.
        program.root.body.info.width = "128";
        program.root.body.info.height = "64";
        ArrayList<ProgramForGson.Region> regions = new ArrayList<>();
        // One region covering the whole 128 x 64 page, with a fresh id and an empty, mutable item
        // list that the text is added to below.
        regions.add(new ProgramForGson.Region(CommonUtils.generateUuid(), "", "", "1", "1",
                new ProgramForGson.RegionRect("0", "0", "128", "64"), new ArrayList<ProgramForGson.Item>()));
        ArrayList<ProgramForGson.Page> pages = new ArrayList<>();
        pages.add(new ProgramForGson.Page("", "page", "1", "3600000", "1", "0xFF000000", null, null, regions));
        program.root.body.pages = pages;
        // with one single-line text item
        ProgramForGson.Item text = new ProgramForGson.Item();
        text.Type = "4";
        text.Text = "Hello";
        text.TextColor = "0xFFFF0000";
        text.setBackColor("0xFF000000");
        text.inEffect = new ProgramForGson.InEffect("0", "500");
        text.LogFont = new ProgramForGson.LogFontInfo();
        text.LogFont.height = "16";
        text.LogFont.faceName = "default";
        // The item is added after the page is built; the region holds this same list, so the
        // program includes the item.
        regions.get(0).items.add(text);

        File vsn = VsnFileHelper.saveVsnFile(program, new File(folder.getRoot(), "Program-1.vsn").getPath());
        ProgramForGson parsed = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            // The parsed root replaces whatever the file constructor set, so the JSON below
            // compares what parse read.
            parsed.root = parsed.parse(in);
        }

        // the editor compares programs by their JSON (isProgramChanged)
        assertEquals(new Gson().toJson(program), new Gson().toJson(parsed));
    }
}
