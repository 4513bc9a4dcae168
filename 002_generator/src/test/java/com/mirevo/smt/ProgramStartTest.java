package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.mainDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.view.PageView;
import com.mirevo.smt.core.view.SheetView;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramStartTest {

    @TempDir
    static File home;

    @Test
    void startsWithTheDefaultGeneratorsSheetDrawn() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);

        assertTrue(mainDialog().isShowing());
        assertEquals("Single notes (treble and bass clef)", wApplication.getSheetResource().toString());
        SheetView wSheetView = mainDialog().getSheetRenderer().getSheetView();
        List<PageView> wPages = wSheetView.getPageViews();
        assertFalse(wPages.isEmpty());
        assertFalse(wPages.get(0).getRowViews().get(0).getMeasuresViews().isEmpty());
        assertTrue(new File(home, ".smt").isDirectory());
    }
}
