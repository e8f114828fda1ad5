import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Hands the close box of a message dialog to its owner
class JMessageDialogClosure2 extends WindowAdapter
{
  jMessageDialog owner;

  JMessageDialogClosure2(jMessageDialog owner) {
    this.owner=owner;
  }

  /**
   * Only the close box is forwarded; other window events are ignored.
   */
  public void windowClosing(WindowEvent evt) {
    owner.closeDialog(evt);
  }
}
