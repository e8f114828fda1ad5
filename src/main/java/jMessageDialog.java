/*
 * Shows a fixed-size dialog with a bold message line, a text line and an Ok button, closed by the
 * button, Escape, Enter or the window close. The constructor lays out components at absolute
 * positions, then sets the caller's texts and title and places the dialog 40 pixels right and down
 * from the parent.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

public class jMessageDialog extends javax.swing.JDialog {

	private JButton jButton1;

	private JLabel jText;

	private JLabel jMessage;

	public jMessageDialog(java.awt.Frame parent, boolean modal,
			String thetitle, String thetext,
			String themessage) {
		super(parent, modal);
		initComponents();
		pack();
		jText.setText(thetext);
		jMessage.setText(themessage);
		setTitle(thetitle);
		// Parent must be non-null; for example, a parent at (100,100) puts the dialog at
		// (140,140).
		Rectangle rect = parent.getBounds();
		rect.translate(40, 40);
		setBounds(rect);
		// Runs after setBounds, so only the size becomes 400 by 120 and the shifted location
		// stays.
		resize(400, 120);
	}

	private void initComponents() {

		jButton1 = new JButton();
		jText = new JLabel();
		jMessage = new JLabel();

		getContentPane().setLayout(null);
		setTitle("Error");
		setResizable(false);
		addKeyListener(new JMessageDialogClosure(this));

		addWindowListener(new JMessageDialogClosure2(this));

		jButton1.setText("Ok");
		jButton1.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		getContentPane().add(jButton1);
		jButton1.setBounds(150, 60, 110, 30);

		jText.setText("Coucou");
		getContentPane().add(jText);
		// Height comes from the placeholder text, fixed before the caller's text replaces it.
		jText.setBounds(15, 30, 370, jText.getPreferredSize().height);

		jMessage.setText("Message");
		jMessage.setForeground(Color.black);
		jMessage.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(jMessage);
		jMessage.setBounds(5, 5, 300, jMessage.getPreferredSize().height);

	}

	final void ErrorKeyPressed(java.awt.event.KeyEvent evt) {
		// Escape and Enter close the dialog just as Ok does.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			jButton1ActionPerformed(null);
		}
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			jButton1ActionPerformed(null);
		}
	}

	private void jButton1ActionPerformed(
			java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	final void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	public static void main(String args[]) {
		new jMessageDialog(new javax.swing.JFrame(), true, "Error Title", "Error",
				"Message").show();
	}
}
