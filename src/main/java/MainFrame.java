/*
 * Runs a Swing window that passes a host program's data through an external application and back.
 * process reads the input stream into a buffer, PrepareFiles writes it to a numbered temporary
 * file beside the application, LaunchArrayMiner runs the application through a shell and waits for
 * it, and LoadOutput copies the non-empty lines of the rewritten file to the output stream before
 * CleanFile deletes the file. The application's location is kept as the first line of a text file
 * in the current directory. CheckPath2App reads and validates it into the static path2exe, and
 * SelectTarget lets the user pick and save a new one. Static widget pointers let the static
 * helpers update the most recently built frame, and the abortrequest flag set by the Cancel button
 * makes the later steps return early.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Each instance is one run, numbered by semaphore; that number is built into its temporary file
 * name, so frames open at the same time use different files.
 */
public class MainFrame extends JFrame
{
  //Stt0 == SpringID
  //Stt1 == SpringID with classification
  //Stt2 == SpringView
  //Stt3 == Populate Annotation
  final int wrapper = 3;

  /**
   * Fixed at 0, so the constructor always validates the stored application path.
   */
  final int issetupapp = 0; //0 no setup release
  final String version="v 1.3c";

  /**
   * Static copies of this frame's widgets, reassigned by every constructor, so the static setters
   * below always act on the most recently built frame.
   */
  static JTextField   datainptr;
  static JTextField   datapathptr;
  static JLabel       taskptr;
  static JLabel       typetextptr;
  static JButton      but1ptr;
  static JButton      but2ptr;
  static JButton      but3ptr;

  /**
   * Absolute path of the chosen application. It stays null until CheckPath2App validates the
   * stored path or SelectTarget picks one, and process leaves the window open for Setup while it
   * is null.
   */
  static String       path2exe;
  /**
   * Canonical current directory; the path file is looked up here.
   */
  static String       globpath;
  /**
   * ininame and filename begin with a separator, so they are appended directly onto a directory
   * path.
   */
  static String       ininame;
  /**
   * Appended to path2exe when launching; on Mac-style systems it reaches the executable inside the
   * chosen bundle directory.
   */
  static String       endofpath;
  static String       filename;
  static String       fileext;

  /**
   * Set by process from whether the input and output streams are non-null.
   */
  boolean         hasinput;
  boolean         hasoutput;
  /**
   * The whole input text, each line ending in "\n", written unchanged into the temporary file.
   */
  StringBuffer    inbuf;
  /**
   * Shared count of open frames: process numbers each new frame as this count plus one and then
   * increments it, and exitForm(null) decrements it, so numbers are reused after windows close.
   */
  static int stsemaphore;
  int             semaphore;
  /**
   * Length of the temporary file just after PrepareFiles writes it; LoadOutput treats an unchanged
   * length as "no result returned".
   */
  long            orgfilesize;
  OutputStream    outputptr;
  boolean         iswin9x;
  boolean         ismac;
  /**
   * Set by Cancel or by an input read error; it is checked by process every 10 lines, and at the
   * start of PrepareFiles, LoadOutput, CleanFile and LaunchArrayMiner.
   */
  boolean         abortrequest;

    public MainFrame(int sem) {
    initComponents();
    pack();
    abortrequest=false;

    //specify version
    jLabelVersion.setText(version);

    String osName = System.getProperty("os.name");
    // Matches the 9x-family names; on those systems CleanFile does nothing, command.com replaces
    // cmd, and LaunchArrayMiner skips LoadOutput.
    iswin9x=osName.startsWith("Windows 9") || osName.startsWith("Windows M"); // M [e|s|s]
    // Linux is grouped with Mac, so both use '/' paths, "rm" for deletion, ".app" validation and
    // the Mac file names below.
    ismac=osName.startsWith("Mac") || osName.startsWith("Linux");

    //associate text field with static pointer
    datainptr=jTextDataIn;
    // These must be assigned before SetTypeText, SetButState and CheckPath2App run below, because
    // those static methods reach the widgets only through the pointers.
    taskptr=jCurTask;
    typetextptr=jLabelType;
    but1ptr=jBut1;
    but2ptr=jBut2;
    but3ptr=jBut3;
    datapathptr=jTextAMPath;

    // The Windows look and feel is tried on every non-Mac/Linux system; if it is unavailable, only
    // a console message is printed and the default stays.
    if (!ismac) {
      try {
        // Set System L&F
        UIManager.setLookAndFeel(
                "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch (Exception e) {
        //handle exception
        System.out.println("Unable to swith to windows look and feel");
      }
    }

    //the log file is empty in the beginning
    orgfilesize=0;

    //store the running list number
    semaphore=sem;
    // The run number in the title tells apart windows opened together, e.g. the second open frame
    // reads "(2)".
    this.setTitle(new StringBuffer("Optimal Design (").append(semaphore).append(")").toString());

    // Depending on requested mode
    if (ismac) {
      // With wrapper 3 and run 1, the temporary file is shortpath + "/GSComTMPAnnot1.ann".
      endofpath = new String("/Contents/MacOS/ArrayMiner");
      ininame    = new String("/AMPath.txt");
      switch(wrapper) {
        case 0:
          filename  = new String("/GSComTMP");
          fileext   = new String(".amd");
          break;
        case 1:
          filename  = new String("/GSComTMPC");
          fileext   = new String(".ame");
          break;
        case 2:
          filename  = new String("/GSComTMPV");
          fileext   = new String(".amf");
          break;
        case 3:
          filename  = new String("/GSComTMPAnnot");
          fileext   = new String(".ann");
          break;
        default:
          break;
      }
    }
    else {
      // Windows names use backslashes; with wrapper 3 and run 1 the file becomes shortpath +
      // "\GSComTMPAnnot1.ann".
      endofpath = new String("");
      ininame   = new String("\\AMPath.txt");
      switch(wrapper) {
        case 0:
          filename = new String("\\GAMtmp");
          fileext = new String(".csv");
          break;
        case 1:
          filename = new String("\\GAMtmpGSClass");
          fileext = new String(".csv");
          break;
        case 2:
          filename = new String("\\GAMtmpView");
          fileext = new String(".csv");
          break;
        case 3:
          filename = new String("\\GSComTMPAnnot");
          fileext   = new String(".ann");
          break;
        default:
          break;
      }
    }
    globpath    = new String("");

    //path2exe=null until SelectTarget has been run or CheckPath2App is true
    path2exe = null;

    // Overrides the 430x250 size set in initComponents, so the final window is 430x205; the button
    // panel ends at y = 185.
    this.resize(430, 205);

    //configure the gui depending on the loaded plugin
    SetButState(true, true, false);
    // Only the label text depends on the mode; the buttons start as Setup and Cancel enabled and
    // Start disabled.
    switch(wrapper) {
      case 0:
        SetTypeText("ArrayMiner analysis");
        break;
      case 1:
        SetTypeText("Analysis and classification comparison");
        break;
      case 2:
        SetTypeText("Classification viewer");
        break;
      case 3:
        SetTypeText("Populate annotations database");
        break;
      default:
        break;
    }

    //the ini file is looked up in the current directory
    File dir1 = new File (".");
    // If the canonical path cannot be resolved, globpath stays empty and the path file is looked
    // up as "\AMPath.txt" or "/AMPath.txt".
    try {
      System.out.println ("Current dir : "+dir1.getCanonicalPath());
      globpath=new String(dir1.getCanonicalPath());
      System.out.println(globpath);
    }
    catch (Exception e) {e.printStackTrace();}

    // Generate and check arrayminer path
    jBut3.setVisible(false);
    // CheckPath2App returns 0 only for a valid stored path, so Setup is hidden only when the
    // application is already known.
    if (issetupapp==0) {
      if (CheckPath2App(this, true)<=0)
        jBut1.setVisible(false);
    }
  }

  /**
   * Drops the last separator and everything after it, e.g. "C:\Tools\app.exe" becomes "C:\Tools"
   * and "/Applications/X.app" becomes "/Applications". It needs path2exe to be set and to contain
   * that separator; otherwise new String or substring throws.
   */
  public String shortPath2exe() {
    String tmp=new String(path2exe);
    if (this.ismac)
    {
      // TODO Find better method to truncate
      int index=tmp.lastIndexOf('/');
      tmp=tmp.substring(0,index);
    }
    else
    {
      // TODO Find better method to truncate
      int index=tmp.lastIndexOf('\\');
      tmp=tmp.substring(0,index);
    }
    return tmp;
  }

  // Deletes the given temporary file
  public void CleanFile(String AMinputFile)
  {
    // no delete call on abort
    if (abortrequest) return;

    // The whole command is one string, and Runtime.exec(String) splits it on whitespace, which is
    // why the Windows form quotes the path and SelectTarget rejects Mac paths containing spaces.
    StringBuffer thecmddel=new StringBuffer();

    try
    {
      // On 9x-family Windows no command is built or run, so the file is left in place.
      if (!this.iswin9x)
      {
        // TODO Find a cross-platform delete command
        if (!ismac) {
          thecmddel.append("cmd /C ");
          thecmddel.append(new StringBuffer("del \"").append(AMinputFile).append("\" ").toString());
        }
        else
          thecmddel.append(new StringBuffer("rm ").append(AMinputFile).toString());
        SetTaskText("Cleaning", true);
        Process delodarrayminer = Runtime.getRuntime().exec(thecmddel.toString());
        try {
          // Blocks until deletion finishes; an interruption is ignored and the method simply
          // returns.
          delodarrayminer.waitFor();
        }
        catch (InterruptedException e) {}
      }
    }
    catch (IOException e) {}
  }

  /**
   * Writes inbuf to the numbered temporary file beside the application and returns 0 on success or
   * when aborted, 1 when writing fails, and 2 when there was no input stream. Callers treat any
   * non-zero value as failure.
   */
  public char PrepareFiles()
  {
    if (abortrequest) return 0;
    SetTaskText("Saving", true);
    if (hasinput) {
      // Open input in temporary location
      String shortpath=shortPath2exe();

      System.out.println(new StringBuffer("Saving ").append(shortpath).append(filename).append(semaphore).append(fileext).toString());
      // For example, shortpath "C:\Data", run 1 and wrapper 3 give "C:\Data\GSComTMPAnnot1.ann".
      File   AMoutputFile = new File (new StringBuffer(shortpath).append(filename).append(semaphore).append(fileext).toString());
      try {
        //output file stream
        FileWriter     outstd = new FileWriter(AMoutputFile);
        PrintWriter    pw = new PrintWriter(outstd);

        // Add specific command for Gene Spring
        if (ismac)
        {
          // Header lines are written only on Mac/Linux and only for modes 0 to 2; in mode 3 the
          // file holds just the input text.
          switch(wrapper) {
            case 0:
              pw.println("Cmd1 :-p16 -t01");
              pw.println("Cmd2 :GSPRING");
              break;
            case 1:
              pw.println("Cmd1 :-p16 -t01");
              pw.println("Cmd2 :GSPRINGC");
              break;
            case 2:
              pw.println("Cmd1 :-p1 -t01");
              pw.println("Cmd2 :GSPRINGV");
              break;
          }
        }
        pw.print(inbuf.toString());

        //close the stream
        outstd.close();

        // Recorded after closing, so the length includes everything written; LoadOutput compares
        // against it to see whether the application changed the file.
        orgfilesize=AMoutputFile.length();

        new jMessageDialog(this,true, "Message","Annotations will be updated on next ArrayMiner run.","Database updated").show();

      }
      catch (IOException e) {
        // The message joins path2exe with filename, not the shortened directory actually written
        // to.
        new jMessageDialog(this,true, "Error",new StringBuffer("Path ").append(path2exe).append(filename).toString(),"Cannot save output file (0)").show();
        System.out.println(new StringBuffer("Path ").append(path2exe).append(filename).toString());
        SetTaskText("Waiting", true);
        return 1;
      }
    }
    else {
      new jMessageDialog(this,true, "Error",new StringBuffer("Path ").append(path2exe).append(filename).toString(),"Cannot save output file (1)").show();
      System.out.println(new StringBuffer("Path ").append(path2exe).append(filename).toString());
      // Setup is disabled and Cancel stays enabled, so the user can only close this run.
      SetButState(false, true, false);
      SetTaskText("Waiting", true);
      return 2;
    }
    SetTaskText("Waiting", true);
    return 0;
  }

  /**
   * Reads the application's result from the temporary file and returns 0 after copying, 1 when the
   * file is missing or its length is unchanged, and 2 on a read or write error while copying. The
   * file is deleted in both the unchanged and the copied cases.
   */
  public char LoadOutput()
  {
    if (abortrequest) return 0;

    SetTaskText("Loading", true);
    //open output file
    String shortpath=shortPath2exe();
    File     AMinputFile = new File(new StringBuffer(shortpath).append(filename).append(semaphore).append(fileext).toString());
    try {
      FileReader   AMin       = new FileReader(AMinputFile);
      // An unchanged length means the application wrote nothing, so the file is closed and removed
      // without sending anything.
      if (orgfilesize==AMinputFile.length()) {
        // nothing has been returned
        AMin.close();
        this.CleanFile(new StringBuffer(shortpath).append(filename).append(semaphore).append(fileext).toString());
        return 1;
      }
      else {
        StringBuffer tmpstrb   = new StringBuffer();
        int          newcount  = 0;
        int          bytecount2= 0;
        try {
          // Closing this writer at the end also closes outputptr, so LoadOutput can send output
          // only once per frame.
          PrintWriter togs     = new PrintWriter(outputptr);

          // Copy each non-empty line to the output stream
          int readc=0;
          // Treats CR and LF both as line ends and skips runs of them, so blank lines and CRLF
          // pairs produce no output lines; each remaining line is sent with println.
          while (readc!=-1)
          { // file loop
            readc=AMin.read();
            tmpstrb.setLength(0);
            // skip newlines
            while ((readc==10 || readc==13) && readc!=-1) {bytecount2++;readc=AMin.read();}
            if (readc==-1) break;
            if (readc!=10 && readc!=13 && readc!=-1) tmpstrb.append((char)readc);
            while (readc!=10 && readc!=13 && readc!=-1)
            {
              bytecount2++;
              readc=AMin.read();
              if (readc!=10 && readc!=13 && readc!=-1) tmpstrb.append((char)readc);
            }
            // send to GS
            togs.println(tmpstrb.toString());
            newcount++;
            // The byte display is refreshed once every 10 lines, so short outputs of fewer than 10
            // lines leave it at "0".
            if ((newcount%10)==0) {
              // update GUI
              jTextDataOut.setText(new StringBuffer("").append(bytecount2).append(" B").toString());
            }
          }

          togs.close();
          AMin.close();
          // Runs only after both streams are closed, so the file is no longer held open when the
          // delete command runs.
          this.CleanFile(new StringBuffer(shortpath).append(filename).append(semaphore).append(fileext).toString());

        }
        catch (IOException e) {
          AMin.close();
          new jMessageDialog(this,true, "Setup","Communication Error (4)","Error").show();
          return 2;
        }
      }
    }
    catch (IOException e) {
      new jMessageDialog(this,true, "Setup","Output not found","Error").show();
      return 1;
    }
    return 0;
  }

  // Launches the ArrayMiner application
  public void LaunchArrayMiner()
  {
    // An abort skips every step but still reaches exitForm(null) below, which closes and disposes
    // the window.
    if (abortrequest) {System.out.println("Abort Launch");}
    else {

      // disable all buttons while running
      SetButState(false, false, false);

      // Create an input file
      if (PrepareFiles()!=0) {
        // Launching failed
        SetTaskText("Aborting", true);
        SetButState(false, true, false);
        return;
      }

      SetTaskText("Running", true);

      // Drops the leading separator, e.g. "\GAMtmp" becomes "GAMtmp"; modes 0 to 2 pass this bare
      // name with the run number and extension.
      String modfilename=new String(filename.substring(1));

      // Launch GAM
      Process odarrayminer = null;
      try
      {
        // force a repaint
        this.repaint();
        if (ismac)
        {
          // path2exe names the bundle directory here, and endofpath extends it to the executable
          // inside it.
          odarrayminer = Runtime.getRuntime().exec(new StringBuffer(path2exe).append(endofpath).append(" -p32 GSPRING").append(filename).append(semaphore).append(fileext).toString());
        }
        else
        {
          String pccommand;
          if (this.iswin9x)
          {
            // Call command.com
            pccommand=new String("command.com");
          }
          else
          {
            // Call cmd
            pccommand=new String("cmd");
          }
          // Each case first prints the exact command it runs. Mode 3, the one selected by wrapper,
          // passes filename with its leading separator instead of modfilename.
          switch(wrapper) {
            case 0:
              System.out.println(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p16 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRING").toString());
              odarrayminer = Runtime.getRuntime().exec(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p16 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRING").toString());
              break;
            case 1:
              System.out.println(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p16 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRINGC").toString());
              odarrayminer = Runtime.getRuntime().exec(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p16 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRINGC").toString());
              break;
            case 2:
              System.out.println(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p1 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRINGV").toString());
              odarrayminer = Runtime.getRuntime().exec(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -w -i -p1 -t01 -l").append(modfilename).append(semaphore).append(fileext).append(" @ GSPRINGV").toString());
              break;
            case 3:
              System.out.println(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -p32 GSPRING").append(filename).append(semaphore).append(fileext).toString());
              odarrayminer = Runtime.getRuntime().exec(new StringBuffer(pccommand).append(" /C \"").append(path2exe).append(endofpath).append("\" -p32 GSPRING").append(filename).append(semaphore).append(fileext).toString());
              break;
          }
        }
        try {
          // The frame waits here until the application exits, so the result file is complete
          // before LoadOutput reads it.
          odarrayminer.waitFor();
          SetTaskText("Finishing", true);
        }
        catch (InterruptedException e) {
          new jMessageDialog(this,true, "ArrayMiner","ArrayMiner has generated errors.(0)","Message").show();
          SetButState(false, true, false);
          SetTaskText("Aborting", true);
          return;
        }
      }
      catch (IOException e) {
        new jMessageDialog(this,true, "ArrayMiner","ArrayMiner has generated errors.(1)","Message").show();
        System.out.println("Running failed\n");
        SetTaskText("Aborting", true);
        SetButState(false, true, false);
        return;
      }

      System.out.println("Running finished\n");

      // Output is read back only when the host supplied an output stream and the system is not
      // 9x-family.
      if (!iswin9x && hasoutput)
        // Read results back from temporary file
        this.LoadOutput();
    }
    this.exitForm(null);
  }

  /**
   * Reads the first line of the path file into the AM Path field and accepts it only if it exists
   * and ends in ".app" on Mac/Linux or ".exe" elsewhere. It returns 0 when the path is accepted
   * and path2exe is set, 2 when it is rejected, and 1 when the file cannot be read. Start is
   * enabled only on acceptance.
   */
  public static int CheckPath2App(MainFrame owner, boolean showmessage)
  {
    int result=1;

    // check the AMPaths binary for a path to the log
    StringBuffer theAMpath = new StringBuffer();

    //enable all buttons while checking
    SetButState(true, true, true );

    File INIinputFile = new File(new StringBuffer(globpath).append(ininame).toString());
    try {
      //open an input stream
      FileReader   INIin      = new FileReader(INIinputFile);

      //read the exe path, might be the empty string
      int readc=0;
      // Stops at the first CR, LF or end of file, so an empty file yields an empty path, which
      // fails the existence check and returns 2.
      while (readc!=10 && readc!=13 && readc!=-1)
      {
        readc=INIin.read();
        if (readc!=10 && readc!=13 && readc!=-1) theAMpath.append((char)readc);
      }
      System.out.println(new StringBuffer("Find AMPath #").append(theAMpath).append("#").toString());

      datapathptr.setText(theAMpath.toString());

      // Check path validity
      File testpath= new File(theAMpath.toString());
      boolean extok;
      if (owner.ismac)
        extok=theAMpath.toString().endsWith(".app");
      else
        extok=theAMpath.toString().endsWith(".exe");
      // A rejected path leaves path2exe unchanged rather than clearing it.
      if (testpath.exists() && extok)
      {
        path2exe=new String(theAMpath.toString());
        //enable use of SpringID
        SetButState(true,true,true);
        result=0;
      }
      else
      {
        //disable use of SpringID
        SetButState(true,true,false);
        if (showmessage)
          new jMessageDialog(owner,true, "Setup","The ArrayMiner path is no longer valid.","Error.").show();
        result=2;
      }

      //close the stream
      INIin.close();
    }
    catch (IOException e) {
      // A missing or unreadable path file gives no message; result keeps its initial value 1.
      SetButState(true,true,false );
    }
    return result;
  }

  /**
   * Overwrites the path file with path2exe and a newline, the same first-line format CheckPath2App
   * reads back.
   */
  public void SetPath2App()
  {
    // specify path on INI file
    File INIinputFile = new File(new StringBuffer(globpath).append(ininame).toString());

    try {
      //write the new exe path
      FileWriter   outlog  = new FileWriter(INIinputFile);

      //output the new name
      outlog.write(new StringBuffer(path2exe).append("\n").toString());

      //close the stream
      outlog.close();
      new jMessageDialog(this,true, "Setup","Application selected successfully.","Message").show();
    }
    catch (IOException e)
    {
      new jMessageDialog(this,true, "Error",new StringBuffer("Path ").append(globpath).append(ininame).toString(),"Cannot save ini file").show();
    }
  }

  /**
   * The leading space pads the text inside its label; SetTaskText does the same.
   */
  public static void SetTypeText(String text) {
    typetextptr.setText(new StringBuffer(" ").append(text).toString());
  }

  public static void SetTaskText(String text, boolean busy) {
    taskptr.setText(new StringBuffer(" ").append(text).toString());
    // Red marks a step in progress and black marks idle, e.g. "Waiting" after input is read.
    if (busy) taskptr.setForeground(Color.red);
    else taskptr.setForeground(Color.black);
  }

  public static void SetButState(boolean but1, boolean but2, boolean but3) {
    but1ptr.setEnabled(but1);
    but2ptr.setEnabled(but2);
    but3ptr.setEnabled(but3);
  }

  public static void SetDataInText(String text) {
    datainptr.setText(text);
  }

  /**
   * Entry point for one run. It builds and numbers a frame, reads all of is into the frame's
   * buffer, then writes the temporary file and closes the window. If input arrived but no
   * application path is known yet, it returns early and leaves the window open for Setup.
   */
  public static void process(InputStream is, OutputStream os) {

    // Create and display gui
    MainFrame thisptr=new MainFrame(stsemaphore+1);
    // stsemaphore is incremented only after construction, so the constructor sees the new run
    // number through its argument, not through the static count.
    thisptr.show();
    stsemaphore++;

    //result from execution must be sent back to GS unless running dubug mode
    thisptr.hasinput=(is != null);
    thisptr.hasoutput=(os != null);
    thisptr.outputptr=os;

    //get io streams
    thisptr.inbuf = new StringBuffer();

    // Read in data processing
    SetTaskText("Waiting for in", true);
    if (is != null)
    {
      int    bytecount  = 0;
      int    count      = 0;
      String thestd     = new String();
      try
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        // Line terminators are dropped by readLine and replaced with "\n", so CRLF input is stored
        // with LF endings.
        while ((thestd=in.readLine()) != null)
        { //input loop
          if (count==0) {
            //on first line of input, update task
            SetTaskText("Reading in", true);
          }

          //store input line in the buffer
          thisptr.inbuf.append(new StringBuffer(thestd).append("\n").toString());

          //count returned lines
          count++;
          bytecount+=thestd.length();

          //display line number to keep user informed
          if ((count%10)==0) {
            // Shows thousands of characters, rounded down, e.g. 2500 characters shows "2 K". Abort
            // is checked only here, so reading stops only at a multiple of 10 lines.
            SetDataInText(new StringBuffer("").append(bytecount/1000).append(" K").toString());
            if (thisptr.abortrequest)
              break;
          }
        }
      }
      catch (IOException e) {SetDataInText("Error"); thisptr.abortrequest=true;}
      // A character with code 255 and a newline are appended as the last line of the buffer
      // whenever an input stream was given, even after a read error.
      thisptr.inbuf.append(new StringBuffer().append((char)255).append("\n").toString());
    }
    else {
      SetDataInText("None");
    }

    // GENESPRING is done sending data

    // Update state boxes
    SetTaskText("Waiting", false);

    // re-enable buttons
    SetButState(true, true, false);

    //no ArrayMiner path yet, the Setup button finishes the job
    if (thisptr.hasinput && path2exe==null) return;

    //write all temporary files
    thisptr.PrepareFiles();

    // close
    thisptr.exitForm(null);
  }

  /**
   * Lets the user choose the application, saves its path, validates it, and starts a ProcessThread
   * on this frame only when validation returns 0. Any other outcome leaves a prompt in the path
   * field or shows a message.
   */
  public void SelectTarget()
  {
    new jMessageDialog(this,true, "Setup","Browse your folders to find ArrayMiner.","Message").show();
    // Create a file chooser
    JFileChooser chooser = new JFileChooser();
    if (this.ismac)
    {
      AppFilter filter = new AppFilter(this);
      chooser.setFileFilter(filter);
      // Mac applications are bundle directories, so only directories can be selected there.
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    else
    {
      AppFilter filter = new AppFilter(this);
      chooser.setFileFilter(filter);
    }
    chooser.setDialogTitle("Select ArrayMiner Application");
    int returnVal = chooser.showDialog(this, "Select ArrayMiner Application");
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File f = chooser.getSelectedFile();
      if (this.ismac)
      {
        // The chosen bundle must have exactly this name, compared case-sensitively.
        if (f.getName().compareTo("ArrayMiner.app")==0)
        {
          // No space characters in native call allowed
          if (f.getAbsolutePath().indexOf(' ')!=-1)
          {
            new jMessageDialog(this,true, "Setup","Spaces are not allowed in ArrayMiner path.","The path to ArrayMiner is incorrect").show();
            new jMessageDialog(this,true, "Setup","Remove any space characters in the path.","The path to ArrayMiner is incorrect").show();
            return;
          }
          else
          {
            path2exe=new String(f.getAbsolutePath());
            System.out.println(new StringBuffer("Path 2 exe ").append(path2exe).toString());
            // commit selected path, give user feedback on screen
            SetPath2App();
            // path2exe is already set by this point, so these calls can only confirm it; the
            // second call decides whether processing starts.
            CheckPath2App(this, false);
            if (CheckPath2App(this, false)==0) {
              //read in genespring data
              new ProcessThread(this);
            }
            else
              datapathptr.setText("Click the Setup button to specify path");
          }
        }
        else
        {
          new jMessageDialog(this,true, "Setup","You did not choose the correct application.","Error").show();
        }
      }
      else
      {
        // On Windows any chosen file is accepted here, and the ".exe" check happens in
        // CheckPath2App.
        path2exe=new String(f.getAbsolutePath());
        System.out.println(new StringBuffer("Path 2 exe ").append(path2exe).toString());
        // commit selected path, give user feedback on screen
        SetPath2App();
        CheckPath2App(this, false);
        if (CheckPath2App(this, false)==0) {
          //read in genespring data
          new ProcessThread(this);
        }
        else
          datapathptr.setText("Click the Setup button to specify path");

      }
    }
    else
    {
      new jMessageDialog(this,true, "Setup","You did not select the ArrayMiner application.","Help").show();
    }
  }

  //-----------------------------------------------------------------------------


  private void initComponents() {
    jPanel4 = new JPanel();
    jPanel5 = new JPanel();
    jLabel5 = new JLabel();
    jLabelHide1 = new JLabel();
    jLabelHide2 = new JLabel();
    jLabel8 = new JLabel();
    jTextAMPath = new JTextField();
    jTextDataIn = new JTextField();
    jTextDataOut = new JTextField();
    jCurTask = new JLabel();
    jPanel6 = new JPanel();
    jLabelType = new JLabel();
    jLabelVersion = new JLabel();
    jPanel7 = new JPanel();
    jBut1 = new JButton();
    jBut2 = new JButton();
    jBut3 = new JButton();

    // All panels use null layouts, so every widget is placed by the fixed bounds below; moving one
    // means editing its numbers.
    getContentPane().setLayout(null);

    setTitle("Optimal Design");
    setResizable(false);
    // The closing listener is given this frame so it can act on it.
    addWindowListener(new MainFrameClosure(this));

    jPanel4.setLayout(null);

    jPanel5.setLayout(null);

    jPanel5.setBackground(Color.orange);
    jLabel5.setText("ArrayMiner for GeneSpring");
    jLabel5.setForeground(Color.black);
    jLabel5.setFont(new Font("Dialog", Font.BOLD, 14));
    jPanel5.add(jLabel5);
    // The width is fixed and the height comes from the preferred size, so font changes alter only
    // vertical space.
    jLabel5.setBounds(5, 5, 260, jLabel5.getPreferredSize().height);

    jLabelHide1.setText("Data In");
    jPanel5.add(jLabelHide1);
    jLabelHide1.setBounds(5, 40, 400, jLabelHide1.getPreferredSize().height);

    jLabelHide2.setText("Data Out");
    jPanel5.add(jLabelHide2);
    jLabelHide2.setBounds(240, 40, 60, jLabelHide2.getPreferredSize().height);

    jLabel8.setText("AM Path");
    jPanel5.add(jLabel8);
    jLabel8.setBounds(5, 70, 60, jLabel8.getPreferredSize().height);

    // The path field starts as "None" and is rewritten by CheckPath2App and SelectTarget.
    jTextAMPath.setDisabledTextColor(Color.white);
    jTextAMPath.setEditable(false);
    jTextAMPath.setText("None");
    jTextAMPath.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel5.add(jTextAMPath);
    jTextAMPath.setBounds(65, 70, 350, jTextAMPath.getPreferredSize().height);

    jTextDataIn.setEditable(false);
    jTextDataIn.setText("0");
    jTextDataIn.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel5.add(jTextDataIn);
    jTextDataIn.setBounds(65, 40, 100, jTextDataIn.getPreferredSize().height);

    jTextDataOut.setEditable(false);
    jTextDataOut.setText("0");
    jTextDataOut.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel5.add(jTextDataOut);
    jTextDataOut.setBounds(315, 40, 100, jTextDataOut.getPreferredSize().height);

    jCurTask.setText("Starting");
    jCurTask.setForeground(Color.red);
    jPanel5.add(jCurTask);
    jCurTask.setBounds(320, 5, 90, jCurTask.getPreferredSize().height);

    jPanel4.add(jPanel5);
    // The panels sit at y 0, 105 and 135 and slightly overlap, with later panels drawn over
    // earlier ones.
    jPanel5.setBounds(0, 0, 430, 110);

    jPanel6.setLayout(null);

    jPanel6.setBackground(Color.lightGray);
    jLabelType.setText("ArrayMiner");
    jLabelType.setForeground(Color.black);
    jLabelType.setFont(new Font("Dialog", Font.BOLD, 14));
    jPanel6.add(jLabelType);
    jLabelType.setBounds(5, 10, 350, jLabelType.getPreferredSize().height);

    jLabelVersion.setText("v");
    jPanel6.add(jLabelVersion);
    jLabelVersion.setBounds(365, 10, 50, jLabelVersion.getPreferredSize().height);

    jPanel4.add(jPanel6);
    jPanel6.setBounds(0, 105, 430, 35);

    jPanel7.setLayout(null);

    jPanel7.setBackground(new Color(51, 153, 0));
    jBut1.setToolTipText("Use his button to specify where is ArrayMiner");
    jBut1.setText("Setup");
    jBut1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBut1ActionPerformed(e);
      }
    }
    );

    jPanel7.add(jBut1);
    jBut1.setBounds(5, 10, 120, jBut1.getPreferredSize().height);

    jBut2.setToolTipText("Use this button to quit");
    jBut2.setText("Cancel");
    jBut2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBut2ActionPerformed(e);
      }
    }
    );

    jPanel7.add(jBut2);
    jBut2.setBounds(150, 10, 120, jBut2.getPreferredSize().height);

    jBut3.setToolTipText("Use this button to start ArrayMiner");
    jBut3.setText("Start");
    jBut3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBut3ActionPerformed(e);
      }
    }
    );

    jPanel7.add(jBut3);
    jBut3.setBounds(295, 10, 120, jBut3.getPreferredSize().height);

    jPanel4.add(jPanel7);
    jPanel7.setBounds(0, 135, 430, 50);

    getContentPane().add(jPanel4);
    jPanel4.setBounds(0, 0, 430, 250);

    pack();
    // Centers a 430x250 window, e.g. on a 1920x1080 screen it is placed at (745, 415); the
    // constructor later shrinks the height to 205 without moving it.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setSize(new Dimension(430, 250));
    this.setLocation((screenSize.width-430)/2, (screenSize.height-250)/2);
  }

  /**
   * Start is hidden by the constructor and is enabled only after CheckPath2App accepts a path.
   */
  private void jBut3ActionPerformed(ActionEvent e) {
    //read in genespring data
    new ProcessThread(this);
  }

  /**
   * Setup opens the chooser; a valid choice starts processing directly from SelectTarget.
   */
  private void jBut1ActionPerformed(ActionEvent e) {
    // Launch app selection dialog
    this.SelectTarget();
  }

  /**
   * Cancel only sets the flag; steps already running finish, and the flag takes effect at the next
   * check. The button disables itself so the request is sent once.
   */
  private void jBut2ActionPerformed(ActionEvent e) {
    SetTaskText("Aborting", true);
    abortrequest=true;
    System.out.println("Abort request.");
    jBut2.setEnabled(false);
  }

  /**
   * Any call hides the window, but only a null event disposes it and frees its run number by
   * decrementing stsemaphore, so every internal close passes null.
   */
  final void exitForm(WindowEvent evt) {
    this.hide();
    if (evt==null) {
      this.dispose();
      stsemaphore--;
    }
  }

  // Variables declaration - do not modify
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JLabel jLabel5;
  private JLabel jLabelHide1;
  private JLabel jLabelHide2;
  private JLabel jLabel8;
  private JTextField jTextAMPath;
  private JTextField jTextDataIn;
  private JTextField jTextDataOut;
  private JLabel  jCurTask;
  private JPanel  jPanel6;
  private JLabel  jLabelType;
  private JLabel  jLabelVersion;
  private JPanel jPanel7;
  private JButton jBut1;
  private JButton jBut2;
  private JButton jBut3;
  // End of variables declaration

  public static void main(String[] args)
  {
    // Runs with no streams: the input field shows "None", and because hasinput is false, process
    // goes straight on to PrepareFiles and closes the window.
    process(null,null);
  }
}
