/*
 * Tests drive the ArrayMiner plug-in window from outside, with no one at the screen. A daemon
 * thread runs answer on the Swing event thread about every 50 ms: it presses Ok on each showing
 * jMessageDialog, recording its label texts in seen, and answers each file chooser with the next
 * File queued in picks. Each test then checks the dialog texts in order, the contents of
 * AMPath.txt and the annotation files beside the app. seen and AMPath.txt are reset before each
 * test, so picks must be queued before the call that opens a chooser.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs in target/test-run, where AMPath.txt is read and written
class MainFrameTest
{
  /**
   * Resolved against the basedir property; its parent folder is where annotations.db and the
   * GSComTMPAnnot files are looked for.
   */
  static final File app = new File(System.getProperty("basedir"), "stubs/ArrayMiner.app");
  /**
   * Compared by identity in answer, so only this object cancels a chooser; another File named
   * cancel would be selected like any file.
   */
  static final File cancel = new File("cancel");
  /**
   * Three tab-separated lines, header first; the tests compare files and buffers with this exact
   * text.
   */
  static final String lines = "Gene\tDescription\nACT1\tActin\nGAL1\tGalactokinase\n";

  // texts of the message dialogs seen, and what to pick in the file choosers to come
  static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Filled on the test thread and polled on the event thread; when empty, poll gives null and that
   * null is what gets selected.
   */
  static final ConcurrentLinkedQueue<File> picks = new ConcurrentLinkedQueue<File>();

  static {
    // The loop never ends; invokeAndWait keeps all Swing access on the event thread, and any
    // exception from one pass is swallowed so the next pass still runs.
    Thread answerer = new Thread(() -> {
      while (true) {
        try {
          SwingUtilities.invokeAndWait(MainFrameTest::answer);
          Thread.sleep(50);
        }
        catch (Exception e) {}
      }
    });
    // Daemon, so the endless loop does not keep the JVM alive after the tests end.
    answerer.setDaemon(true);
    answerer.start();
  }

  // Presses Ok on each message dialog shown and answers each file chooser
  static void answer() {
    for (Window w : Window.getWindows()) {
      // getWindows also returns hidden and disposed windows, which must not be answered again.
      if (!w.isShowing()) continue;
      if (w instanceof jMessageDialog) {
        String text = "";
        JButton ok = null;
        // Each label text is followed by "|", so a dialog with labels A and B is recorded as
        // "A|B|"; the component that is not a label is taken as the Ok button.
        for (Component c : ((jMessageDialog) w).getContentPane().getComponents()) {
          if (c instanceof JLabel) text += ((JLabel) c).getText() + "|";
          else ok = (JButton) c;
        }
        // Ok closes the dialog at once, so each dialog is recorded once.
        seen.add(text);
        ok.doClick();
      }
      else if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
        JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
        File pick = picks.poll();
        if (pick == cancel) chooser.cancelSelection();
        else {
          chooser.setSelectedFile(pick);
          // Approving closes the chooser dialog just as the user's Open button would.
          chooser.approveSelection();
        }
      }
    }
  }

  @BeforeEach
  void clean() {
    // Without a saved path MainFrame takes its first-run setup route, which most tests rely on.
    new File("AMPath.txt").delete();
    seen.clear();
  }

  /**
   * Writes the path plus a newline, the same form the setup test expects MainFrame to save.
   */
  static void setPath(String path) throws IOException {
    FileWriter w = new FileWriter("AMPath.txt");
    w.write(path + "\n");
    w.close();
  }

  static File ann(int n) {
    // n is the file number, e.g. 7 gives GSComTMPAnnot7.ann beside the app.
    return new File(app.getParentFile(), "GSComTMPAnnot" + n + ".ann");
  }

  static final String saved = "Annotations will be updated on next ArrayMiner run.|Database updated|";
  static final String browse = "Browse your folders to find ArrayMiner.|Message|";

  @Test
  void pluginRunWritesTheHostLinesBesideArrayMiner() throws Exception {
    setPath(app.getPath());
    // Read before process, since the file written is expected to carry the next value of
    // stsemaphore.
    int n = MainFrame.stsemaphore + 1;
    MainFrame.process(new ByteArrayInputStream(lines.getBytes()), new ByteArrayOutputStream());
    assertArrayEquals((lines + "\u00ff\n").getBytes(), Files.readAllBytes(ann(n).toPath()));
    ann(n).delete();
    assertEquals(Arrays.asList(saved), seen);
    assertFalse(MainFrame.but1ptr.isVisible());
    assertFalse(MainFrame.but1ptr.isDisplayable());
  }

  @Test
  void firstRunWaitsForSetupThenRunsArrayMiner() throws Exception {
    File db = new File(app.getParentFile(), "annotations.db");
    // Kept so the later check shows the lines were appended rather than the file rewritten.
    String before = db.exists() ? new String(Files.readAllBytes(db.toPath())) : "";
    int n = MainFrame.stsemaphore + 1;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    MainFrame.process(new ByteArrayInputStream(lines.getBytes()), out);
    assertEquals("None", MainFrame.datapathptr.getText());
    assertTrue(MainFrame.but1ptr.isShowing());

    // Queued before the click because the click leads to the browse message and then the chooser.
    picks.add(app);
    MainFrame.but1ptr.doClick();
    // Waits up to 600 × 50 ms, 30 s, for the window to be disposed after the launch.
    for (int i = 0; i < 600 && MainFrame.but1ptr.isDisplayable(); i++) Thread.sleep(50);
    assertFalse(MainFrame.but1ptr.isDisplayable());
    assertEquals(app.getPath() + "\n", new String(Files.readAllBytes(new File("AMPath.txt").toPath())));
    assertEquals(before + lines, new String(Files.readAllBytes(db.toPath())));
    assertFalse(ann(n).exists());
    // Nothing comes back on the output stream on this first run.
    assertEquals(0, out.size());
    assertEquals(Arrays.asList(browse, "Application selected successfully.|Message|", saved), seen);
  }

  @Test
  void setupRefusesCancelAnotherFolderAndSpaces() throws Exception {
    MainFrame frame = new MainFrame(1);
    File spaced = new File("a b/ArrayMiner.app").getAbsoluteFile();
    spaced.mkdirs();
    // One pick for each SelectTarget call, in order: cancel, the parent folder instead of the app,
    // then a path with a space, which yields two messages.
    picks.addAll(Arrays.asList(cancel, app.getParentFile(), spaced));
    frame.SelectTarget();
    frame.SelectTarget();
    frame.SelectTarget();
    frame.dispose();
    assertEquals(Arrays.asList(browse, "You did not select the ArrayMiner application.|Help|",
                               browse, "You did not choose the correct application.|Error|",
                               browse, "Spaces are not allowed in ArrayMiner path.|The path to ArrayMiner is incorrect|",
                               "Remove any space characters in the path.|The path to ArrayMiner is incorrect|"), seen);
    assertFalse(new File("AMPath.txt").exists());
  }

  @Test
  void pathCheckAtStart() throws Exception {
    MainFrame frame = new MainFrame(1);
    // Expected codes: 1 with no saved path, 2 with a saved path that is not the app, 0 with a
    // valid one; the setup button shows for both nonzero codes.
    assertEquals(1, MainFrame.CheckPath2App(frame, false));
    assertTrue(MainFrame.but1ptr.isVisible());
    frame.dispose();

    // The saved path names the folder rather than the app, so the constructor is expected to
    // report it invalid.
    setPath(app.getParent());
    frame = new MainFrame(1);
    assertEquals(Arrays.asList("The ArrayMiner path is no longer valid.|Error.|"), seen);
    assertEquals(2, MainFrame.CheckPath2App(frame, false));
    assertTrue(MainFrame.but1ptr.isVisible());
    frame.dispose();

    setPath(app.getPath());
    frame = new MainFrame(1);
    assertEquals(0, MainFrame.CheckPath2App(frame, false));
    assertFalse(MainFrame.but1ptr.isVisible());
    assertEquals(app.getPath(), MainFrame.datapathptr.getText());
    frame.dispose();
  }

  @Test
  void cancelStopsReadingAtTheTenthLineAndWritesNothing() throws Exception {
    setPath(app.getPath());
    int n = MainFrame.stsemaphore + 1;
    String many = "";
    for (int i = 0; i < 100; i++) many += "G" + i + "\tx\n";
    // Every read first clicks the cancel button, so cancel is pressed before any data arrives.
    InputStream in = new ByteArrayInputStream(many.getBytes()) {
      public synchronized int read(byte[] b, int off, int len) {
        MainFrame.but2ptr.doClick();
        return super.read(b, off, len);
      }
    };
    MainFrame.process(in, new ByteArrayOutputStream());
    // The frame is reached as the root of but2ptr; 11 newline-separated pieces must be in inbuf,
    // not all 100, with no annotation file written and no dialog shown.
    assertEquals(11, ((MainFrame) SwingUtilities.getRoot(MainFrame.but2ptr)).inbuf.toString().split("\n").length);
    assertFalse(ann(n).exists());
    assertEquals(0, seen.size());
  }

  @Test
  void closeBoxHidesTheMainWindow() {
    MainFrame frame = new MainFrame(1);
    frame.setVisible(true);
    // The close event should only hide the frame and leave it displayable.
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    assertFalse(frame.isVisible());
    assertTrue(frame.isDisplayable());
    frame.dispose();
  }

  @Test
  void debugStartHasNoInputAndCloses() {
    // With a null argument and no saved path, the expected error names a null path, and the window
    // is disposed afterwards.
    MainFrame.main(null);
    assertEquals("None", MainFrame.datainptr.getText());
    assertEquals(Arrays.asList("Path null/GSComTMPAnnot|Cannot save output file (1)|"), seen);
    assertFalse(MainFrame.datainptr.isDisplayable());
  }

  // A key pressed on the dialog itself (its Ok button holds the focus when it is shown)
  static void press(jMessageDialog dialog, int code) {
    // Listeners are called directly, so the test does not depend on which component holds the
    // focus.
    for (KeyListener l : dialog.getKeyListeners())
      l.keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  @Test
  void messageDialogClosesOnOkCloseBoxEscapeAndEnterOnly() {
    JFrame parent = new JFrame();
    jMessageDialog dialog = new jMessageDialog(parent, true, "Title", "Text", "Message");
    // A plain letter must leave the dialog open; Escape, Enter, the close box and Ok each dispose
    // it, hence a new dialog for each check.
    press(dialog, KeyEvent.VK_A);
    assertTrue(dialog.isDisplayable());
    press(dialog, KeyEvent.VK_ESCAPE);
    assertFalse(dialog.isDisplayable());

    dialog = new jMessageDialog(parent, true, "Title", "Text", "Message");
    press(dialog, KeyEvent.VK_ENTER);
    assertFalse(dialog.isDisplayable());

    dialog = new jMessageDialog(parent, true, "Title", "Text", "Message");
    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    assertFalse(dialog.isDisplayable());

    dialog = new jMessageDialog(parent, true, "Title", "Text", "Message");
    ((JButton) dialog.getContentPane().getComponent(0)).doClick();
    assertFalse(dialog.isDisplayable());
    parent.dispose();
  }

  @Test
  void resultsWrittenByArrayMinerGoBackToTheHost() throws Exception {
    setPath(app.getPath());
    // Built with 7, the frame is expected to use ann(7), which the test then fills with results.
    MainFrame frame = new MainFrame(7);
    frame.hasinput = true;
    frame.inbuf = new StringBuffer(lines);
    frame.PrepareFiles();
    FileWriter w = new FileWriter(ann(7));
    // A blank line and a CRLF ending check that empty lines are dropped and each line ends with
    // the platform separator.
    w.write("Result A\n\nResult B\r\n");
    w.close();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    frame.outputptr = out;
    frame.LoadOutput();
    frame.dispose();
    String nl = System.lineSeparator();
    assertEquals("Result A" + nl + "Result B" + nl, out.toString());
    assertFalse(ann(7).exists());
  }

  @Test
  void windowsLaunchOfTheAnnotationWrapperCallsCmd() {
    MainFrame frame = new MainFrame(8);
    // Forced off the Mac so the Windows launch branch runs with a backslash path2exe.
    frame.ismac = false;
    frame.hasinput = true;
    frame.inbuf = new StringBuffer(lines);
    MainFrame.path2exe = app.getParent() + "\\ArrayMiner.exe";
    frame.LaunchArrayMiner();
    frame.dispose();
    // delete returns true only if the file was there, so this checks the input was written before
    // the launch.
    assertTrue(ann(8).delete());
    // there is no cmd here: the launch is tried and its failure shown
    assertEquals(Arrays.asList(saved, "ArrayMiner has generated errors.(1)|Message|"), seen);
  }

  @Test
  void appFilterShowsFoldersAndExeOffTheMac() {
    MainFrame frame = new MainFrame(1);
    AppFilter filter = new AppFilter(frame);
    // Neither file needs to exist: accept looks only at isDirectory and the name, and a missing
    // file is no directory.
    File exe = new File("ArrayMiner.exe");
    File other = new File("notes.txt");
    // The app is a folder, so it is shown whether or not ismac is set.
    assertTrue(filter.accept(app));
    assertFalse(filter.accept(exe));
    assertFalse(filter.accept(other));
    frame.ismac = false;
    assertTrue(filter.accept(app));
    assertTrue(filter.accept(exe));
    assertFalse(filter.accept(other));
    frame.dispose();
  }
}
