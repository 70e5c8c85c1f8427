/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a user name and password. getResult() is 1 when OK closed it.
 */
public class LoginDialog extends JDialog
{
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;

    private final JTextField txtUsername = new JTextField(14);
    private final JPasswordField txtPassword = new JPasswordField(14);
    private int result = RESULT_CANCEL;

    public LoginDialog(Frame owner, boolean modal)
    {
        super(owner, "Login", modal);
        initComponents();
    }

    public LoginDialog(Dialog owner, boolean modal)
    {
        super(owner, "Login", modal);
        initComponents();
    }

    private void initComponents()
    {
        JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        txtUsername.setName("username");
        txtPassword.setName("password");
        fields.add(new JLabel("User Name:"));
        fields.add(txtUsername);
        fields.add(new JLabel("Password:"));
        fields.add(txtPassword);

        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        btnOk.addActionListener(e -> close(RESULT_OK));
        btnCancel.addActionListener(e -> close(RESULT_CANCEL));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOk);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private void close(int result)
    {
        this.result = result;
        dispose();
    }

    /** Centers this dialog on its owner. */
    public void centerParent()
    {
        setLocationRelativeTo(getOwner());
    }

    public int getResult()
    {
        return result;
    }

    public String getUsername()
    {
        return txtUsername.getText();
    }

    public String getPassword()
    {
        return new String(txtPassword.getPassword());
    }
}
