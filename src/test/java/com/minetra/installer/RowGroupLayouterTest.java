/*
 * Runs RowGroupLayouter's demo window through its main method and checks its geometry. All labels
 * share one left edge, the red label reaches the right edge of the first text field while the
 * other labels are at most 200 wide, and all fields share x and width, the first above the red
 * label and the rest below. The window is disposed in finally.
 */
package com.minetra.installer;

import static com.minetra.installer.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class RowGroupLayouterTest {

    @Test
    public void demoWindowLaysOutRowsAndAFullWidthLabel() throws Exception {
        RowGroupLayouter.main(new String[0]);
        JFrame window = null;
        // Takes the last showing JFrame among all frames as the demo window.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isShowing()) {
                window = (JFrame) frame;
            }
        }
        try {
            List<JLabel> labels = find(window.getContentPane(), JLabel.class);
            List<JTextField> fields = find(window.getContentPane(), JTextField.class);
            JLabel wide = null;
            for (JLabel label : labels) {
                // The demo gives its full-width label a red background, which is how it is found.
                if (Color.RED.equals(label.getBackground())) {
                    wide = label;
                }
            }
            JTextField first = fields.get(0);
            // The red label's right edge lines up with the first field's right edge, so it spans
            // the label and field columns.
            assertEquals(first.getX() + first.getWidth(), wide.getX() + wide.getWidth());
            for (JLabel label : labels) {
                assertEquals(wide.getX(), label.getX());
                assertTrue(label == wide || label.getWidth() <= 200);
            }
            for (JTextField field : fields) {
                assertEquals(first.getX(), field.getX());
                assertEquals(first.getWidth(), field.getWidth());
                assertTrue(field == first ? field.getY() < wide.getY() : field.getY() > wide.getY());
            }
        } finally {
            window.dispose();
        }
    }
}
