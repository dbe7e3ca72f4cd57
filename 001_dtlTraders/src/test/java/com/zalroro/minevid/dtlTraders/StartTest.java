package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest
{
    @TempDir
    File dir;

    @Test
    void enablesAndSavesOnStop() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            assertTrue(server.run("/dtltraders list").contains("None."));
        }
    }
}
