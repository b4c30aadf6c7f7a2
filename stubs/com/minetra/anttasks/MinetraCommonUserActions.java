/*
 * Stand-in for the xDB database engine's federation tasks; the engine is not part of this project.
 * It writes a plain bootstrap file and the journal directory, no database.
 */
package com.minetra.anttasks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MinetraCommonUserActions {

    public MinetraCommonUserActions(int verbosity) {
    }

    /**
     * Writes the bootstrap file with the page size and the journal directory, and creates that
     * directory; a relative journal directory lies under the bootstrap file's directory.
     */
    public void createFederation(String bootstrapFile, String journalDir, int pageSize, String superuserPassword)
            throws IOException {
        File bootstrap = new File(bootstrapFile).getAbsoluteFile();
        File journal = new File(journalDir);
        if (!journal.isAbsolute()) {
            journal = new File(bootstrap.getParentFile(), journalDir);
        }
        if (!journal.isDirectory() && !journal.mkdirs()) {
            throw new IOException("Could not create the journal directory " + journal);
        }
        FileWriter out = new FileWriter(bootstrap);
        try {
            out.write("pagesize=" + pageSize + "\n");
            out.write("journal=" + journal + "\n");
        } finally {
            out.close();
        }
    }
}
