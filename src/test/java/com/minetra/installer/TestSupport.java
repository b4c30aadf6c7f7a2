package com.minetra.installer;

import static org.junit.Assert.assertFalse;

import com.zerog.ia.api.pub.CustomCodePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: child java processes, files, components and the error dialog.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs a java main class on target/classes with the given standard input, and returns its exit
     * code followed by its standard output and error.
     */
    static Object[] runJava(String input, String... mainAndArgs) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes"));
        command.addAll(Arrays.asList(mainAndArgs));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        OutputStream in = process.getOutputStream();
        in.write(input.getBytes("UTF-8"));
        in.close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream out = process.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = out.read(buffer)) != -1;) {
            output.write(buffer, 0, n);
        }
        return new Object[] {process.waitFor(), output.toString("UTF-8")};
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    /**
     * A JDK directory whose bin/java is the given shell script body.
     */
    static String jdk(File dir, String script) throws IOException {
        File java = write(new File(dir, "bin/java"), "#!/bin/sh\n" + script + "\n");
        java.setExecutable(true);
        return dir.getPath();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * The components of the given type below the container, in container order.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Presses Next on a panel that must refuse: runs okToContinue on the event dispatch thread, as
     * the installer's Next button does, and returns the message of the error dialog that it shows,
     * closing it from another thread.
     */
    static String refusal(final CustomCodePanel panel) throws Exception {
        final String[] message = new String[1];
        Thread closer = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 500 && message[0] == null; i++) {
                    for (final Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            message[0] = String.valueOf(find(window, JOptionPane.class).get(0).getMessage());
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    window.dispose();
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
        final boolean[] next = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                next[0] = panel.okToContinue();
            }
        });
        closer.join();
        assertFalse(next[0]);
        return message[0];
    }
}
