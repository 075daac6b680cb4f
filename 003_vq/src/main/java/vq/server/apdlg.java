/*
 * Modal AWT dialog that asks for the administration server port and, on Ok or Enter in the field,
 * sets console.adminServer's port when the typed number differs; any action closes it.
 */
package vq.server;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class apdlg extends Dialog
{
/* Dialog for setting the administration server port. */

  Frame frame;
  Label portLabel;
  TextField portField;
  Button okButton, cancelButton;

  apdlg( Frame frame, String title)
  { // Constructor.
    super( frame, title, false);

    setModal( true);
    this.frame = frame;
    setLayout( new GridLayout( 2, 1));
    Container panel0 = new Panel();
    add( panel0);
    portLabel = new Label( "Administration server port:");
    panel0.add( portLabel);
    portField = new TextField( 6);
    panel0.add( portField);
    Container panel1 = new Panel();
    add( panel1);
    okButton = new Button( "Ok");
    panel1.add( okButton);
    cancelButton = new Button( "Cancel");
    panel1.add( cancelButton);
    pack();
  }

  public boolean action( Event evt, Object arg)
  { // Handles button and text field actions.
    // An action from the text field, as when Enter is pressed, is treated like Ok.
    if (evt.target==okButton || evt.target instanceof TextField)
    {
      try
      {
        // Non-numeric text throws, the exception is swallowed and the port stays unchanged.
        int i = Integer.parseInt( portField.getText());

        if (console.adminServer.port != i)
          console.adminServer.setPort( i);
      }

      catch(Exception e) {}
    }
    hide();
    return true;
  }
}
