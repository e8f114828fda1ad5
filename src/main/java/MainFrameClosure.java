import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Hands the close box of the main window to its owner
class MainFrameClosure extends WindowAdapter
{
  MainFrame owner;

  MainFrameClosure(MainFrame owner) {
    this.owner=owner;
  }

  /**
   * Only the close box is forwarded; other window events are ignored.
   */
  public void windowClosing(WindowEvent evt) {
    owner.exitForm(evt);
  }
}
