/*
 * Runs MinetraTextModeSetup's main in a child JVM with the user's answers piped to standard input,
 * then checks its printed prompts, error messages and exit code. The three arguments are the
 * installation home, the default Java home offered in the prompt, and an empty string.
 */
package com.minetra.installer;

import static com.minetra.installer.TestSupport.runJava;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console setup as a user runs it, with its answers piped in.
 */
public class MinetraTextModeSetupTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void setupAsksForJavaHomeAndLicenseUntilTheInputEnds() throws Exception {
        File home = new File(temp.getRoot(), "xdb");
        // Answers in order: a Java home that does not exist, an empty line taking the bracketed
        // default, an empty licence key, and a key that is refused; then the input ends.
        Object[] run = runJava("/no/such/dir\n\n\nABCD-1234\n",
                "com.minetra.installer.MinetraTextModeSetup", home.getPath(), "stubs/jdk", "");
        String output = run[1].toString();
        // Running out of input ends the setup with exit code 1 before the superuser password is
        // asked and before the installation home is created.
        assertEquals(output, 1, run[0]);
        assertTrue(output.contains("* Welcome to the installation of xDB 10.0 *"));
        assertTrue(output.contains("Please enter your Java home-directory [stubs/jdk]"));
        assertTrue(output.contains("ERROR: The Java directory given is incorrect: The entered path is not a valid directory"));
        assertTrue(output.contains("ERROR: The license-key is incorrect: missing license key"));
        assertTrue(output.contains("ERROR: The license-key is incorrect: The license key is not valid"));
        assertTrue(output.contains("Installation failed: Unexpected end of input"));
        assertFalse(output.contains("superuser password"));
        assertFalse(home.exists());
    }

    @Test
    public void setupNeedsThreeArguments() throws Exception {
        Object[] run = runJava("", "com.minetra.installer.MinetraTextModeSetup", "only-one");
        // With one argument instead of three, the process prints its usage and its exit code shows
        // as 255.
        assertEquals(255, run[0]);
        assertTrue(run[1].toString().startsWith("Usage: MinetraTextModeSetup"));
    }
}
