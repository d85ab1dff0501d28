/*
 * Shows a text-entry form in one of four modes and returns the entered values through public
 * fields. showMode fills the form from SaveStore and shows it: modes 1 and 4 get name and password
 * fields, mode 5 a single name field and mode 6 a 100-character message field, each with an OK and
 * a back command. commandAction then stores the result, empties the form and returns to the
 * canvas. Each showMode call must therefore be followed by one command before the next call.
 * SaveStore.formShown and active mark the form as showing from showMode until commandAction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
  /**
   * Set by showMode and read again by commandAction and itemStateChanged to pick the branch.
   */
  private int mode;
  private MIDlet midlet = null;
  private Canvas returnCanvas = null;
  private TextField firstField;
  /**
   * name and password are reloaded from SaveStore each time the form is shown. enteredName and
   * messageText are set only by a confirmed mode 5 or 6 entry. All four are nulled on back.
   */
  public String name;
  private TextField secondField;
  public String password;
  public String enteredName;
  public String messageText;
  private Command okCommand;
  private Command cancelCommand;
  /**
   * Tracks whether okCommand is currently removed, so itemStateChanged removes or re-adds it only
   * once per change.
   */
  private boolean okHidden;
  /**
   * 1 while the form is showing, 0 otherwise.
   */
  public int active = 0;

  public SettingsForm(MIDlet midlet, Canvas canvas) {
    // The title comes from the SaveStore text table; fields and commands are built later, by
    // showMode.
    super(SaveStore.texts.getString(1));

    this.midlet = midlet;
    returnCanvas = canvas;

    name = null;
    password = null;
    enteredName = null;
    messageText = null;

    okCommand = null;
    cancelCommand = null;

    active = 0;
    okHidden = false;
  }

  public final void showMode(int mode, String prompt) {
    SaveStore.formShown = true;
    this.mode = mode;

    name = SaveStore.playerName;
    password = SaveStore.password;

    switch (this.mode) {
      case 1:
        // Both fields accept at most 6 characters and start from the stored name and password;
        // modes 1 and 4 differ only in the OK label.
        firstField = new TextField(SaveStore.texts.getString(27) + ":", name, 6, TextField.ANY);
        secondField = new TextField(SaveStore.texts.getString(28) + ":", password, 6, TextField.ANY);
        this.append(prompt);
        this.append(firstField);
        this.append(secondField);

        okCommand = new Command(SaveStore.texts.getString(25), Command.OK, 1);
        cancelCommand = new Command(SaveStore.texts.getString(45), Command.BACK, 2);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);

        break;

      case 4:
        firstField = new TextField(SaveStore.texts.getString(27) + ":", name, 6, TextField.ANY);
        secondField = new TextField(SaveStore.texts.getString(28) + ":", password, 6, TextField.ANY);
        this.append(prompt);
        this.append(firstField);
        this.append(secondField);

        okCommand = new Command(SaveStore.texts.getString(26), Command.OK, 1);
        cancelCommand = new Command(SaveStore.texts.getString(45), Command.BACK, 2);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);

        break;

      case 5:
        // Starts empty; itemStateChanged compares its text with the stored name.
        firstField = new TextField(SaveStore.texts.getString(27) + ":", null, 6, TextField.ANY);
        this.append(prompt);
        this.append(firstField);

        okCommand = new Command(SaveStore.texts.getString(65), Command.OK, 1);
        cancelCommand = new Command(SaveStore.texts.getString(45), Command.BACK, 2);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);

        // The OK command was just added, so the hidden flag starts false.
        okHidden = false;
        break;

      case 6:
        firstField = new TextField(SaveStore.texts.getString(88) + ":", null, 100, TextField.ANY);
        this.append(prompt);
        this.append(firstField);

        okCommand = new Command(SaveStore.texts.getString(89), Command.OK, 1);
        cancelCommand = new Command(SaveStore.texts.getString(45), Command.BACK, 2);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);

        okHidden = false;
        break;

      default:
        break;
    }

    // setCurrent is skipped when the form is already current.
    if (Display.getDisplay(midlet).getCurrent() != this)
      Display.getDisplay(midlet).setCurrent(this);
    active = 1;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == okCommand) {
      switch (this.mode) {
        case 1:
          // If either field is blank after trimming, the values loaded in showMode are kept, and
          // the save is written anyway.
          if (firstField.getString().trim().length() > 0 && secondField.getString().trim().length
                  () > 0) {
            name = firstField.getString();
            password = secondField.getString();
          }

          SaveStore.playerName = name;
          SaveStore.password = password;
          SaveStore.writeSave();
          break;

        case 4:
          if (firstField.getString().trim().length() > 0 && secondField.getString().trim().length
                  () > 0) {
            name = firstField.getString();
            password = secondField.getString();
          }

          SaveStore.playerName = name;
          SaveStore.password = password;
          SaveStore.writeSave();
          break;

        case 5:
          // A blank entry leaves enteredName at any earlier value.
          if (firstField.getString().trim().length() > 0)
            enteredName = firstField.getString();
          break;

        case 6:
          if (firstField.getString().trim().length() > 0)
            messageText = firstField.getString();
          break;

        default:
          break;
      }
    } else {
      // Any other command, here the back command, clears all four results so callers see null.
      name = null;
      password = null;
      enteredName = null;
      messageText = null;
    }


    // Teardown runs for both outcomes. Fields and commands are dropped and deleteAll empties the
    // form, so the next showMode starts from a blank form.
    secondField = null;
    firstField = null;


    this.removeCommand(okCommand);
    this.removeCommand(cancelCommand);


    cancelCommand = null;
    okCommand = null;

    this.deleteAll();

    // Returns to the canvas given to the constructor.
    if (Display.getDisplay(midlet).getCurrent() != returnCanvas)
      Display.getDisplay(midlet)
              .setCurrent(returnCanvas);
    active = 0;
    SaveStore.formShown = false;
  }

  public final void itemStateChanged(Item item) {
    switch (mode) {
      case 5:
        // the OK command is hidden while the input equals the player's own name
        if (firstField == item) {
          // The comparison ignores case. Example: with the name "abc", typing "ABC" removes OK,
          // and changing it to "ABCD" adds OK back.
          if (firstField.getString().toLowerCase().compareTo(name.toLowerCase
                  ()) ==
                  0 && !okHidden) {
            okHidden = true;
            this.removeCommand(okCommand);
          }
          if (firstField.getString().toLowerCase().compareTo(name.toLowerCase
                  ()) != 0 && okHidden) {
            okHidden = false;
            this.addCommand(okCommand);
          }
        }
        break;

      default:
        break;
    }
  }
}
