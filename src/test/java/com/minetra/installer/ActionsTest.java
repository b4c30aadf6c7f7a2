/*
 * Tests the installer's custom actions by calling install or uninstall directly on a HashMap
 * wrapped in an InstallerProxy or UninstallerProxy, then reading the results back from that map.
 * One test runs SaveSettingsAction in a child JVM hosted by StandInInstaller instead, so that its
 * printed variable list and the files it writes and removes can be checked. Each test gets a fresh
 * map and temporary folder. USER_INSTALL_DIR or the data paths point into that folder, so all file
 * work stays inside it.
 */
package com.minetra.installer;

import static com.minetra.installer.TestSupport.read;
import static com.minetra.installer.TestSupport.runJava;
import static com.minetra.installer.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer's actions, called with proxies onto the variables as the installer hands them in.
 */
public class ActionsTest {

    /**
     * Each test method gets its own directory, removed after the test, which serves as the install
     * directory or holds the data and federation directories.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit creates a new test object per method, so every test starts with an empty variable map;
     * the values are Objects because the proxy constructors take a Map<String, Object>.
     */
    private final Map<String, Object> vars = new HashMap<String, Object>();

    @Test
    public void setDefaultsFillsEmptyVariablesAndKeepsSetOnes() throws Exception {
        // A value already set must survive, while an empty string counts as unset: port 2000
        // stays, and the empty log directory becomes "log".
        vars.put("MINETRA_SERVER_PORT", "2000");
        vars.put("MINETRA_LOGDIR", "");
        new SetDefaults().install(new InstallerProxy(vars));
        assertEquals("2000", vars.get("MINETRA_SERVER_PORT"));
        assertEquals("log", vars.get("MINETRA_LOGDIR"));
        // Keys absent from the map get their defaults as well, so both missing and empty entries
        // are filled.
        assertEquals("/var/local/xdb/MinetraDatabase.bootstrap", vars.get("MINETRA_FEDERATION"));
        assertEquals("1280", vars.get("MINETRA_WEBSERVER_PORT"));
        assertEquals("4096", vars.get("MINETRA_PAGESIZE"));
        assertEquals("256M", vars.get("MINETRA_SERVER_MAX_MEMORY"));
        assertEquals("-server", vars.get("MINETRA_OPTS"));
    }

    @Test
    public void readCurrentSettingsPrefersTheOldFileAndDetectsAnUpgrade() throws Exception {
        File install = temp.getRoot();
        File federation = write(new File(install, "data/MinetraDatabase.bootstrap"), "");
        // The settings file in the install root says port 1300 and conf/xdb.properties says 1400,
        // so the expected 1300 shows the root file wins; the federation path is quoted there, and
        // the reader must strip the quotes for the file to be found.
        write(new File(install, "xdb.properties"), "MINETRA_FEDERATION=\"" + federation + "\"\nMINETRA_SERVER_PORT=1300\n");
        write(new File(install, "conf/xdb.properties"), "MINETRA_SERVER_PORT=1400\n");
        vars.put("USER_INSTALL_DIR", install.getPath());
        new ReadCurrentSettings().install(new InstallerProxy(vars));
        assertEquals("1300", vars.get("MINETRA_SERVER_PORT"));
        // The federation file exists, which marks the run as an upgrade; the database path is its
        // parent with slashes turned into backslashes, e.g. /tmp/junit1/data becomes
        // \tmp\junit1\data.
        assertEquals("true", vars.get("MINETRA_UPGRADE"));
        assertEquals(federation.getParent().replace('/', '\\'), vars.get("MINETRA_DATABASE_PATH"));
    }

    @Test
    public void readCurrentSettingsWithoutFederationFileOrReadableFile() throws Exception {
        File install = temp.getRoot();
        // Only the conf file exists here, so its port 1400 is used, and because
        // /nowhere/x.bootstrap does not exist, MINETRA_UPGRADE stays unset.
        write(new File(install, "conf/xdb.properties"), "MINETRA_FEDERATION=/nowhere/x.bootstrap\nMINETRA_SERVER_PORT=1400\n");
        vars.put("USER_INSTALL_DIR", install.getPath());
        new ReadCurrentSettings().install(new InstallerProxy(vars));
        assertEquals("1400", vars.get("MINETRA_SERVER_PORT"));
        assertNull(vars.get("MINETRA_UPGRADE"));

        // The root path now exists but is a directory, so the action tries to read it rather than
        // the conf file and fails with a FatalInstallException.
        new File(install, "xdb.properties").mkdir();
        try {
            new ReadCurrentSettings().install(new InstallerProxy(vars));
            fail("a directory is no readable xdb.properties");
        } catch (FatalInstallException e) {
            assertTrue(e.getMessage().startsWith("Could not read settings from"));
        }
    }

    @Test
    public void saveSettingsInTheInstallerWritesAndRemovesTheConfiguration() throws Exception {
        File install = temp.getRoot();
        File oldProperties = write(new File(install, "xdb.properties"), "MINETRA_SERVER_PORT=1300\n");
        // Variables are passed as NAME=value arguments; run[0] is the exit code and run[1] is the
        // child's standard output and error together, which holds each variable under its comment
        // heading, even the empty USER_ADVANCED_SETUP.
        Object[] run = runJava("", "com.zerog.ia.api.pub.StandInInstaller", "install",
                "USER_INSTALL_DIR=" + install, "MINETRA_SERVER_PORT=1400", "com.minetra.installer.SaveSettingsAction");
        // The child's output is the assertion message, so a failing run shows what it printed.
        assertEquals(run[1].toString(), 0, run[0]);
        assertTrue(run[1].toString().contains("# xDB server port\nMINETRA_SERVER_PORT=1400\n"));
        assertTrue(run[1].toString().contains("# Advanced Setup toggle\nUSER_ADVANCED_SETUP=\n"));
        assertTrue(read(new File(install, "conf/xdb.properties")).contains("MINETRA_BOOTSTRAP=minetra://localhost:1400"));
        assertFalse(oldProperties.exists());

        // Uninstall given only the install directory removes the whole conf directory, not just
        // the file in it.
        run = runJava("", "com.zerog.ia.api.pub.StandInInstaller", "uninstall",
                "USER_INSTALL_DIR=" + install, "com.minetra.installer.SaveSettingsAction");
        assertEquals(0, run[0]);
        assertFalse(new File(install, "conf").exists());
    }

    @Test
    public void deleteDataDirRemovesTheDataAndFederationDirectories() throws Exception {
        // The nested a/b/file makes the deletion recursive, and the federation file lies in a
        // separate fed directory, so both trees must be removed on their own.
        File data = temp.newFolder("data");
        write(new File(data, "a/b/file"), "x");
        File federation = write(new File(temp.getRoot(), "fed/MinetraDatabase.bootstrap"), "");
        vars.put("MINETRA_DATABASE_PATH", data.getPath());
        vars.put("MINETRA_FEDERATION", federation.getPath());
        new DeleteDataDirAction().uninstall(new UninstallerProxy(vars));
        assertFalse(data.exists());
        assertFalse(federation.getParentFile().exists());
    }
}
