/*
 * Provides a standalone Swing window for editing, loading, saving and running script text. The
 * constructor builds File, Edit and Run menus whose actions call the private open, save and run
 * steps. The current file lives in the field file, which setFile updates together with the window
 * title. Running compiles the editor text through XGroovyFactory, binds it, and runs it outside a
 * transaction with its output sent to a byte buffer, then shows that output or a plain completion
 * message. The static sLastBounds is shared by all instances, so each new window takes the bounds
 * of the last one closed.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptPreferences;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.scripting.ui.iapi.QScriptFileEditor;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ThreadSpecificOutput;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class ScriptFileEditor implements QScriptFileEditor {
    /**
     * Seeded at class load with the preferred script frame size at origin 0,0, then replaced by
     * each editor window's bounds as it closes; only the size goes back into preferences.
     */
    private static Rectangle sLastBounds;
    final JFrame frame;
    final GroovyTextArea editor = new GroovyTextArea();
    
    static {
        // Runs once per class load, so only the first window in a session starts at the top-left
        // corner with the stored size.
        Dimension size = QScriptPreferences.cFactory.getInstance().getScriptFrameSize();
        sLastBounds = new Rectangle(0, 0, size.width, size.height);
    }
    
    public ScriptFileEditor() {
        JMenuBar menu = new JMenuBar();
        JMenu fileMenu = new JMenu(Messages.getString("ScriptFileEditor_File")); //$NON-NLS-1$
        menu.add(fileMenu);
        
        // New clears the text and forgets the current file through open(null), so a later Save
        // asks for a location.
        fileMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_New")) { //$NON-NLS-1$
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        open(null);
                    }
            }, KeyEvent.VK_N
        ));
        
        fileMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_OpenEllipsis")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                open();
            }
        }, KeyEvent.VK_O));
        
        // Built as a plain JMenuItem rather than through createMenuItem, so Save As has no
        // keyboard accelerator.
        fileMenu.add(new JMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_SaveAsEllipsis")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        }));
        
        fileMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_SaveEllipsis")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                // With no file yet, Save behaves like Save As; otherwise it overwrites the current
                // file.
                if (file == null) {
                    saveAs();
                } else {
                    save(file);
                }
            }
        }, KeyEvent.VK_S));
        
        fileMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_Close")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                // Disposing fires windowClosed, which records the bounds; the process exits only
                // if a caller switched the close operation from the DISPOSE_ON_CLOSE set below to
                // EXIT_ON_CLOSE.
                frame.dispose();
                if (frame.getDefaultCloseOperation() == JFrame.EXIT_ON_CLOSE) {
                    System.exit(0);
                }
            }
        }, KeyEvent.VK_W));
        
        JMenu editMenu = new JMenu(Messages.getString("ScriptFileEditor_Edit")); //$NON-NLS-1$
        menu.add(editMenu);
        
        editMenu.add(new JMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_Cut")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                editor.cut();
            }
        }));
        
        editMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_Copy")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                editor.copy();
            }
        }, KeyEvent.VK_C));
        
        editMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_Paste")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                editor.paste();
            }
        }, KeyEvent.VK_V));
        
        JMenu runMenu = new JMenu(Messages.getString("ScriptFileEditor_Run")); //$NON-NLS-1$
        menu.add(runMenu);
        
        runMenu.add(createMenuItem(new AbstractAction(Messages.getString("ScriptFileEditor_RunEllipsis")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                try {

                    // Compiles the whole editor text with the null adaptable as context; compile
                    // or instantiation errors go to the catch below and are shown as a script
                    // error.
                    final Script script = (Script) XGroovyFactory.cInstance.compileScript(IAdaptable.cNullAdaptable, editor.getText()).newInstance();
                    XGroovyFactory.cInstance.getGroovyContext(IAdaptable.cNullAdaptable).createBindingOn(script);
                    
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    final PrintStream out = new PrintStream(bos);
                    
                    // The script runs outside any transaction, and out is handed to
                    // ThreadSpecificOutput.perform so that what the script prints there ends up in
                    // bos.
                    CurrentSession.performInsecurelyOutsideTransaction(new VoidOperation() {
                        @Override
                        public void execute() {
                            ThreadSpecificOutput.perform(new VoidOperation() {
                                public void execute() {
                                    script.run();
                                }
                            }, out, null);
                        }
                    });
                    
                    // Closing flushes the PrintStream so every byte is in bos before bos is read
                    // back as text.
                    out.close();
                    String output = read(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray())));

                    // Empty output gives a simple completion message; any output is wrapped in pre
                    // tags so its line breaks and spacing show in the details dialog.
                    if (output.length() > 0) {
                        SubxOptionPane.showNotifyWithDetailsDialog(frame, 
                                Messages.getString("ScriptFileEditor_ScriptCompletedWithOutput"), //$NON-NLS-1$
                                Messages.getString("ScriptFileEditor_ScriptOutput"), //$NON-NLS-1$
                                "<pre>" + output + "</pre>", false );
                    } else {
                    JOptionPane.showMessageDialog(frame, Messages.getString("ScriptFileEditor_ScriptCompletedBody"), Messages.getString("ScriptFileEditor_ScriptCompletedTitle"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } catch (Exception ex) {
                    // Catches any Exception, including runtime errors thrown by the script itself,
                    // prints the stack trace and shows only the message to the user.
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(frame, Printf.format(Messages.getString("ScriptFileEditor_ErrorRunningScript"), new Object[]{ex.getMessage()}), Messages.getString("ScriptFileEditor_ScriptError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }, KeyEvent.VK_ENTER));
        
        // The frame is created after the menus, which is fine because the actions read frame only
        // when triggered.
        frame = new JFrame();
        frame.setJMenuBar(menu);
        frame.setContentPane(editor.createScroller());
        frame.setBounds(sLastBounds);
        // DISPOSE_ON_CLOSE means closing through the window decoration also disposes the frame, so
        // windowClosed runs and the bounds are saved either way.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                sLastBounds = frame.getBounds();
                QScriptPreferences.cFactory.getInstance().setScriptFrameSize(frame.getSize());
            }
        });
        
        // Needs frame to exist, because setFile sets the title; this gives a new window its
        // untitled title and empty text.
        open(null);
    }

    private JMenuItem createMenuItem(AbstractAction action, int key) {
        JMenuItem item = new JMenuItem(action);
        // Uses the Command key on macOS and Control elsewhere, so for example VK_S becomes Cmd+S
        // or Ctrl+S.
        item.setAccelerator(KeyStroke.getKeyStroke(key, Platform.isOSX() ? Event.META_MASK : Event.CTRL_MASK));
        return item;
    }
    
    /**
     * Shared by open and saveAs; when a file is already loaded the chooser starts on it.
     */
    private JFileChooser configureChooser() {
        JFileChooser chooser = new JFileChooser();
        if (file != null) {
            chooser.setSelectedFile(file);
        }
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can browse; the suffix test is
                // case-sensitive, so a name ending in .QSCRIPT is hidden.
                if (f.isDirectory() || f.getName().endsWith(".qscript")) //$NON-NLS-1$
                    return true;
                return false;
            }
            public String getDescription() {
                return Printf.format(Messages.getString("ScriptFileEditor_SytalinScriptFiles"), new Object[]{"(*.qscript)"}); //$NON-NLS-1$
            }
        });
        return chooser;
    }
    
    private void open() {
        JFileChooser chooser = configureChooser();
        // Cancelling the dialog leaves the text and the current file unchanged.
        if (UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, frame) == JFileChooser.APPROVE_OPTION) {
            open(chooser.getSelectedFile());
        }
    }

    private void saveAs() {
        JFileChooser chooser = configureChooser();
        if (UIUtilities.showFileChooser(chooser, JFileChooser.SAVE_DIALOG, frame) == JFileChooser.APPROVE_OPTION) {
            save(chooser.getSelectedFile());
        }
    }
    
    /**
     * Adds the suffix when it is missing, so "foo" is saved as "foo.qscript" and "foo.txt" as
     * "foo.txt.qscript". setFile runs only after a successful write, so on an IOException the
     * current file stays as it was.
     */
    private void save(File file) {
        if (!file.getName().endsWith(".qscript")) //$NON-NLS-1$
            file = new File(file.getParentFile(), file.getName() + ".qscript"); //$NON-NLS-1$
        try {
            FileWriter writer = new FileWriter(file);
            try {
                String value = editor.getText();
                writer.write(value);
            } finally {
                writer.close();
            }
            
            setFile(file);
        } catch (IOException e) {
            error(e);
        }
    }
    
    /**
     * A null file resets to an empty untitled buffer. When reading fails, read has already shown
     * the error and returns null, so the current file and text are kept.
     */
    private void open(File file) {
        if (file == null) {
            setFile(null);
            editor.setText(""); //$NON-NLS-1$
        } else {
            String value = read(file);
            if (value != null) {
                setFile(file);
                editor.setText(value);
            }
        }
    }
    
    /**
     * Keeps the window title and the file field in step; the titled form puts only the file name,
     * not the path, into the title.
     */
    private void setFile(File file) {
        if (file == null) {
            frame.setTitle(Messages.getString("ScriptFileEditor_SytalinScriptEditor")); //$NON-NLS-1$
            this.file = null;
        } else {
            frame.setTitle(Printf.format(Messages.getString("ScriptFileEditor_SytalinScriptEditorHyphen"), new Object[]{file.getName()})); //$NON-NLS-1$
            this.file = file;
        }
    }

    File file;
    
    /**
     * Decodes with the platform default charset, as FileWriter in save does. On an IOException it
     * shows the error dialog and returns null instead of throwing.
     */
    public String read(File file) {
        try {
            FileReader reader = new FileReader(file);
            try {
                return read(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            error(e);
            return null;
        }
    }

    /**
     * Copies 2048-char chunks until read returns -1, then closes the reader. It returns an empty
     * string for empty input, never null.
     */
    private String read(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[2048];
        for (int len; (len = reader.read(buffer)) >= 0;) {
            writer.write(buffer, 0, len);
        }
        reader.close();
        writer.close();
        return writer.toString();
    }

    /**
     * Used for failures in both reading and writing. The dialog is modal over the frame and shows
     * only the exception message.
     */
    private void error(IOException e) {
        JOptionPane.showMessageDialog(frame, Printf.format(Messages.getString("ScriptFileEditor_ErrorReadingFile"), new Object[]{e.getMessage()}), Messages.getString("ScriptFileEditor_FileError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The constructor never shows the window, so callers must call this after construction.
     */
    public void setVisible(boolean visible) {
        frame.setVisible(visible);
    }
}
