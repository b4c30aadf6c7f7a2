/*
 * Tests the static helpers of MinetraInstallUtils directly: number and port checks, JDK
 * validation, locating java on a Unix path, memory size parsing, and reading and writing
 * xdb.properties. The helpers take a MinetraVariableListIf, given here as an anonymous adapter
 * over a plain HashMap, so the tests set inputs and read results through the map itself. The JDK
 * checks build fake JDK directories whose bin/java is a shell script, made by TestSupport.jdk, so
 * they need a Unix shell with yes and head.
 */
package com.minetra.installer;

import static com.minetra.installer.TestSupport.jdk;
import static com.minetra.installer.TestSupport.read;
import static com.minetra.installer.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinetraInstallUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Map<String, String> map = new HashMap<String, String>();
    /**
     * Forwards get and put straight to the map, with no defaulting or conversion, so the
     * assertions see exactly what the helpers stored.
     */
    private final MinetraVariableListIf vars = new MinetraVariableListIf() {
        public String get(String name) {
            return map.get(name);
        }

        public void put(String name, String value) {
            map.put(name, value);
        }
    };

    @Test
    public void checkNumberKeepsBoundsAndIgnoresTrailingText() {
        // checkNumber(min, max, text) keeps both bounds inclusive and returns -1 outside them or
        // for text with no leading digits, yet parses a leading number and drops the rest: "12abc"
        // gives 12.
        assertEquals(1025, MinetraInstallUtils.checkNumber(1025, 65536, "1025"));
        assertEquals(65536, MinetraInstallUtils.checkNumber(1025, 65536, "65536"));
        assertEquals(-1, MinetraInstallUtils.checkNumber(1025, 65536, "1024"));
        assertEquals(-1, MinetraInstallUtils.checkNumber(1025, 65536, "65537"));
        assertEquals(-1, MinetraInstallUtils.checkNumber(0, 100, "abc"));
        assertEquals(12, MinetraInstallUtils.checkNumber(0, 100, "12abc"));
    }

    /**
     * The timeout stops the test if a child java process hangs. Each case hits one refusal in
     * order: no directory, no bin/java, a non-zero exit (3) despite a good version line, output
     * without "java version", and version 1.4.2 below 1.5.
     */
    @Test(timeout = 30000)
    public void checkJDKPathChecksInOrder() throws Exception {
        assertEquals("The entered path is not a valid directory",
                MinetraInstallUtils.checkJDKPath(new File(temp.getRoot(), "none").getPath()));
        assertEquals("A java command could not be found in the given directory",
                MinetraInstallUtils.checkJDKPath(temp.newFolder("empty").getPath()));
        assertEquals("Could not execute the java command in the given directory",
                MinetraInstallUtils.checkJDKPath(jdk(temp.newFolder("fails"), "echo 'java version \"1.6.0_20\"'; exit 3")));
        assertEquals("The Java-directory given does not seem to have a correct JDK installed",
                MinetraInstallUtils.checkJDKPath(jdk(temp.newFolder("other"), "echo 'version 1.6'")));
        assertEquals("xDB requires JDK 1.5, the given JDK is incorrect",
                MinetraInstallUtils.checkJDKPath(jdk(temp.newFolder("old"), "echo 'java version \"1.4.2\"' >&2")));
        // A relative directory is accepted, resolved against the working directory of the test
        // run.
        assertNull(MinetraInstallUtils.checkJDKPath("stubs/jdk"));
        // A version printed on standard error with an "openjdk" prefix and a major number of 11 is
        // accepted.
        assertNull(MinetraInstallUtils.checkJDKPath(jdk(temp.newFolder("new"), "echo 'openjdk version \"11.0.2\"' >&2")));
        // About 100000 bytes go to standard error; a child writing that much blocks once its pipe
        // is full unless the output is read, so this case with the timeout checks that all of it
        // is drained.
        assertNull(MinetraInstallUtils.checkJDKPath(jdk(temp.newFolder("talkative"),
                "yes 'java version \"1.6.0_20\"' | head -c 100000 >&2")));
    }

    @Test
    public void findJavaOnUnixTakesJavaHomeOrTheLastJavaOnThePath() throws Exception {
        String first = jdk(temp.newFolder("first"), "");
        String second = jdk(temp.newFolder("second"), "");
        // Both first/bin and second/bin hold a java, the middle entry holds none, and the last
        // entry ends in a slash.
        String path = first + "/bin:" + temp.newFolder("nojava") + ":" + second + "/bin/";
        assertEquals("/given", MinetraInstallUtils.findJavaOnUnix("/given", path));
        // With no given home, the last path entry holding java wins, and the result is the JDK
        // directory above bin, even with the trailing slash.
        assertEquals(second, MinetraInstallUtils.findJavaOnUnix(null, path));
        // The temporary root holds no java directly, only inside subfolders, so nothing is found
        // and the result is the empty string.
        assertEquals("", MinetraInstallUtils.findJavaOnUnix(null, temp.getRoot().getPath()));
    }

    @Test
    public void findAvailablePortSkipsAPortInUse() throws Exception {
        // Port 0 lets the OS pick a free port, which stays bound until the finally block, so it is
        // certainly in use during the checks.
        ServerSocket taken = new ServerSocket(0);
        try {
            String port = String.valueOf(taken.getLocalPort());
            assertFalse(MinetraInstallUtils.portAvailable(taken.getLocalPort()));
            String found = MinetraInstallUtils.findAvailablePort(port, false);
            // The search starts at the taken port and must return a higher one that is actually
            // free.
            assertTrue(Integer.parseInt(found) > taken.getLocalPort());
            assertTrue(MinetraInstallUtils.portAvailable(Integer.parseInt(found)));
        } finally {
            taken.close();
        }
    }

    @Test
    public void memorySizes() {
        assertEquals(0, MinetraInstallUtils.getMemory(""));
        // M means 2^20 bytes, so 256M is 268435456, and a lowercase g means 2^30, so 2g is
        // 2147483648, past the int range, hence long results; a bare number is bytes and an empty
        // string is 0.
        assertEquals(268435456L, MinetraInstallUtils.getMemory("256M"));
        assertEquals(2147483648L, MinetraInstallUtils.getMemory("2g"));
        assertEquals(20000000L, MinetraInstallUtils.getMemory("20000000"));
        try {
            MinetraInstallUtils.getMemory("512K");
            fail("an unknown unit is no number");
        } catch (NumberFormatException e) {
            // the caller shows the format message
        }
        // With 4096 and 65536, whose product is 268435456 bytes (256M), the result is the bare
        // string "512" with no unit.
        assertEquals("512", MinetraInstallUtils.determineServerXmx(4096, 65536));
    }

    @Test
    public void xdbPropertiesRoundTrip() throws Exception {
        // Comment and blank lines are skipped, a quoted value loses its quotes, a lowercase key is
        // ignored, and an empty value leaves the variable as it was, so MINETRA_OPTS keeps
        // "-server".
        File file = write(new File(temp.getRoot(), "xdb.properties"), "# comment\n\nMINETRA_SERVER_PORT=\"1300\"\n"
                + "lower_case=skipped\nMINETRA_OPTS=\nMINETRA_DATABASE=db\n");
        map.put("MINETRA_OPTS", "-server");
        MinetraInstallUtils.readXDBProperties(vars, file);
        assertEquals("1300", map.get("MINETRA_SERVER_PORT"));
        assertEquals("-server", map.get("MINETRA_OPTS"));
        assertEquals("db", map.get("MINETRA_DATABASE"));
        assertFalse(map.containsKey("lower_case"));

        map.put("MINETRA_FEDERATION", "C:\\xdb\\data\\MinetraDatabase.bootstrap");
        MinetraInstallUtils.writeXDBProperties(vars, file);
        String written = read(file);
        // Writing doubles each backslash, and the assertions start with "\n" so every key must
        // begin its own line.
        assertTrue(written.contains("\nMINETRA_FEDERATION=C:\\\\xdb\\\\data\\\\MinetraDatabase.bootstrap\n"));
        assertTrue(written.contains("\nMINETRA_BOOTSTRAP=minetra://localhost:1300\n"));
        assertTrue(written.contains("\nMINETRA_DATABASE=db\n"));
        // After clearing, reading the file back must undo the doubling, since writing it again
        // yields the same single-escaped federation line; MINETRA_OPTS comes back as "-server", so
        // the kept value was written too.
        map.clear();
        MinetraInstallUtils.readXDBProperties(vars, file);
        MinetraInstallUtils.writeXDBProperties(vars, file);
        assertTrue(read(file).contains("\nMINETRA_FEDERATION=C:\\\\xdb\\\\data\\\\MinetraDatabase.bootstrap\n"));
        assertEquals("-server", map.get("MINETRA_OPTS"));
    }
}
