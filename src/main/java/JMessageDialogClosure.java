import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Hands the keys pressed on a message dialog to its owner
class JMessageDialogClosure extends KeyAdapter
{
  jMessageDialog owner;

  JMessageDialogClosure(jMessageDialog owner) {
    this.owner=owner;
  }

  /**
   * Every key pressed is passed on, not only Escape or Enter.
   */
  public void keyPressed(KeyEvent evt) {
    owner.ErrorKeyPressed(evt);
  }
}
