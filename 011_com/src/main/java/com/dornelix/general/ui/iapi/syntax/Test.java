package com.dornelix.general.ui.iapi.syntax;

import com.dornelix.general.ui.iapi.syntax.rules.DelimiterRule;
import com.dornelix.general.ui.iapi.syntax.rules.RuleScanner;
import com.dornelix.general.ui.iapi.syntax.rules.WordListRule;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class Test {
    /**
     * Creates a new instance of Test
     */
    public Test() {
        super();
    }

    public static void main(String[] argv) {
        // The Swing components are built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JEditorPane area = new JEditorPane();
                area.setEditorKit(new StyledEditorKit());
                area.setText("Now is the time for all good men to come to the aid of their country.");
                RuleScanner scanner = new RuleScanner();
                scanner.addRule(new WordListRule(
                        new String[]{"time", "to"},
                        SyntaxUtilities.createAttributes(Color.red, true, null)));
                scanner.addRule(new DelimiterRule(
                        "/*", "*/",
                        SyntaxUtilities.createAttributes(Color.green, null, true)));

                // While no document is set, the font, colour and scanner setters only record
                // state; setDocument then applies the defaults and runs one full scan.
                SyntaxHighlighter highlighter = new SyntaxHighlighter();
                highlighter.setFont(new Font("Arial", Font.PLAIN, 12));
                highlighter.setForeground(Color.blue);
                highlighter.setScanner(scanner);
                highlighter.setDocument((StyledDocument) area.getDocument());

                JFrame frame = new JFrame();
                frame.setContentPane(new JScrollPane(area));
                frame.setSize(200, 200);
                frame.setVisible(true);
            }
        });
    }
}
