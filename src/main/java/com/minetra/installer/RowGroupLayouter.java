/*
 * Lays out a container's components in rows on a Swing GroupLayout. Callers add each row with
 * row(...) and then call build() once, which turns the collected rows into a horizontal group of
 * columns and a vertical sequence of rows. row only records components and the widest row length,
 * so build must come after the last row call. Single-component rows sit in parallel with the
 * column sequence and so span the full width, while in longer rows only the last component may
 * stretch. Gaps between components and at the container edges are created automatically.
 */
package com.minetra.installer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Utility class that lays out the components of a container in rows using a GroupLayout.
 * 
 * The last component in a row will take up the remaining space on the right side.
 * If you want to span the complete width of the panel, just pass the only component
 * in that row. 
 */
public class RowGroupLayouter {
    /**
     * Created in the constructor and filled in by build.
     */
    private final GroupLayout layout;

    /**
     * Installs the layout on the container right away, so the container's previous layout manager
     * is replaced even if build is never called.
     */
    public RowGroupLayouter(Container c) {
        this.layout = new GroupLayout(c);
        this.layout.setAutoCreateGaps(true);
        this.layout.setAutoCreateContainerGaps(true);    
        c.setLayout(this.layout);
    }
    
    /**
     * Rows in the order row was called, each as the array passed in.
     */
    private final ArrayList<Component[]> rows = new ArrayList<Component[]>();
    /**
     * Length of the widest row seen so far, and so the number of columns build creates; for
     * example, rows of 2, 1 and 2 components give 2.
     */
    private int cols;
    
    /**
     * A call with no components adds a row that fills no column and gives an empty vertical group.
     */
    public void row(Component ... components) {
        cols = Math.max(cols, components.length);
        rows.add(components);
    }

    public void build() {
        // The outer parallel group holds the sequence of columns plus every single-component row,
        // so those rows are as wide as all columns together.
        GroupLayout.ParallelGroup outerHorizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup colGroup = layout.createSequentialGroup();
        outerHorizontal.addGroup(colGroup);
        
        // Column i collects the i-th component of every multi-component row, so these components
        // share an x position and a column width.
        for (int i = 0; i < cols; i++) {
            GroupLayout.ParallelGroup layoutColumn =
                layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            for (Component[] row: rows)
            {
                if (row.length == 1) {
                    // row with single component: span the full width, added once, with the first
                    // column
                    if (i == 0) {
                        // Added only while i is 0 so the component joins the horizontal group
                        // once; the Short.MAX_VALUE maximum lets it stretch across the panel.
                        outerHorizontal.addComponent(row[0], GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
                    }
                } else {
                    // Components keep their preferred width unless they are last in their row. In
                    // a row (label, field) the label in column 0 stays at preferred width and the
                    // field in column 1 gets Short.MAX_VALUE and fills the remaining space.
                    int maxSize = GroupLayout.PREFERRED_SIZE;
                    if (i + 1 == row.length) {
                        maxSize = Short.MAX_VALUE;
                    }
                    // Tested before row[i] is read, so a row shorter than cols leaves the later
                    // columns empty instead of indexing past its end.
                    if (i + 1 > row.length)
                        continue; // short row
                    
                    Component component = row[i];
                    // Caps a label's preferred width at 200 while keeping its preferred height, so
                    // a long label cannot widen its column past 200. For example, a preferred
                    // width of 350 becomes 200. The new size is set on the component itself and
                    // stays after build.
                    if (component instanceof JLabel) {
                        Dimension pref = component.getPreferredSize();
                        if (pref.width > 200) {
                            pref.width = 200;
                        }
                        component.setPreferredSize(pref);
                    }
                    layoutColumn.addComponent(component, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, maxSize);
                }
            }
            // Columns are appended left to right in index order.
            colGroup.addGroup(layoutColumn);        
        }
        layout.setHorizontalGroup(outerHorizontal);

        // Vertically each row is a parallel group placed one below the other. Multi-component rows
        // align on the text baseline so a label lines up with its field, and a single component
        // aligns on its leading edge.
        GroupLayout.SequentialGroup rowGroup = layout.createSequentialGroup();
        for (Component[] row: rows) {
            GroupLayout.Alignment alignment = GroupLayout.Alignment.BASELINE;
            if (row.length == 1) {
                alignment = GroupLayout.Alignment.LEADING;
            }
            GroupLayout.ParallelGroup layoutRow =
                layout.createParallelGroup(alignment);
            // Minimum, preferred and maximum sizes are all preferred size, so rows never stretch
            // vertically.
            for (Component c: row)
                layoutRow.addComponent(c,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            rowGroup.addGroup(layoutRow);
        }
        layout.setVerticalGroup(rowGroup);        
    }
    
    /**
     * Demo window with three label/field rows and one opaque red full-width label, laid out at 400
     * by 600 pixels.
     */
    public static void main(String[] args) {
        JFrame window = new JFrame();
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JLabel l1 = new JLabel("<html>Somewhat lengthy explanatory text of totally awesome features ladila</html>");
        JTextField tf1 = new JTextField("Sample Text");
        JLabel l2 = new JLabel("Hello World");
        JTextField tf2 = new JTextField("Sample Text");
        JLabel l3 = new JLabel("<html>Lorem ipsum dolor sit amet, consectetur adipisicing elit, </html>");
        JTextField tf3 = new JTextField("Sample Text");

        RowGroupLayouter layouter = new RowGroupLayouter(window.getContentPane());
        layouter.row(l1, tf1);
        JLabel largeText = new JLabel("<html>Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.</html>");
        largeText.setBackground(Color.RED);
        largeText.setOpaque(true);
        layouter.row(largeText);
        layouter.row(l2, tf2);
        layouter.row(l3, tf3);
        layouter.build();
        
        window.setSize(400, 600);
        window.validate();
        window.doLayout();
        window.setVisible(true);
    }

}
