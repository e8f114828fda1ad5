import java.io.File;

import javax.swing.filechooser.FileFilter;

// Shows the folders, and the .exe files when not on the Mac
// (on the Mac the ArrayMiner application is a folder)
class AppFilter extends FileFilter
{
  MainFrame owner;

  AppFilter(MainFrame owner) {
    this.owner=owner;
  }

  public boolean accept(File f) {
    // Folders always pass, so the Mac application folder and the path to it can be opened.
    if (f.isDirectory()) return true;
    return !owner.ismac && f.getName().endsWith(".exe");
  }

  public String getDescription() {
    return "ArrayMiner application";
  }
}
