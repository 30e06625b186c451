/*
 * Asks for a player name after a game and stores the name and score in a record store that holds
 * up to five entries. The constructor shows a form with a four-character name field and OK and
 * Cancel commands, then opens the store. commandAction handles the form's OK and Cancel and the
 * overwrite alert's Confirm and Cancel. The three commands that leave the screen each try to close
 * the store, then return to a new MainMenu on the canvas. Records are UTF-8 text of the form
 * name;score, and compare orders them by the number after the last separator, highest first.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.MainMidlet;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScoreScene implements Screen, CommandListener, RecordComparator {
    private String message = null;
    Form form = null;
    private Alert overwriteAlert;
    private TextField nameField = null;
    private Command okCommand;
    private Command cancelCommand;
    private Command confirmCommand;
    private Command cancelOverwriteCommand;
    private String playerName;
    private int recordId;
    private RecordStore recordStore;
    private long score;
    /**
     * Separates the name from the score in a stored record. Parsing uses the last occurrence, so a
     * name that contains ';' still splits correctly.
     */
    private char separator = ';';

    /**
     * won only picks the message, which serves as the form title and is painted on the canvas.
     */
    public HighScoreScene(boolean won, long score) {
        if (won) {
            this.message = "You get the clearance Albert!";
        } else {
            this.message = "You killed a brave!";
        }
        this.score = score;
        this.form = new Form(this.message);
        // The name is limited to 4 characters of any text.
        this.nameField = new TextField("Enter your name (for rankings):", "", 4, TextField.ANY);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        this.form.append(this.nameField);
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.cancelCommand);
        this.form.setCommandListener(this);
        // The form replaces the canvas on the display until a command calls MainMidlet.showCanvas.
        Display.getDisplay(MainMidlet.midlet).setCurrent(this.form);
        // The store is created if it does not exist. If opening fails, recordStore stays null,
        // each later store call throws inside its try block, and the commands still return to the
        // menu without saving.
        try {
            this.recordStore = RecordStore.openRecordStore("phoenixDancesOrder", true);
        } catch (Exception exception) {
        }
    }

    public final void paint(Graphics g) {
        g.setColor(65280);
        int sh = MainMidlet.mainCanvas.getHeight() >> 1;
        int sw = MainMidlet.mainCanvas.getWidth() >> 1;
        g.drawString(this.message, sw - 80, sh, 20);
    }

    /**
     * No per-frame work; all progress comes from commandAction.
     */
    public final void update() {
    }

    public final void commandAction(Command c, Displayable s) {
        // Cancel leaves without saving.
        if (c == this.cancelCommand) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception exception) {
            }
            MainMidlet.showCanvas();
            MainCanvas.setScreen(null);
            MainCanvas.setScreen(new MainMenu());
            return;
        }
        if (c == this.okCommand) {
            try {
                // Records are enumerated highest score first. A matching name asks for overwrite
                // confirmation; otherwise the loop stops after 5 records, and the last visited id,
                // the lowest of the five, is overwritten unless the new score is lower.
                RecordEnumeration re = this.recordStore.enumerateRecords(null, this, false);
                int count = 0;
                this.playerName = this.nameField.getString();
                while (re.hasNextElement()) {
                    this.recordId = re.nextRecordId();
                    String buffer = new String(this.recordStore.getRecord(this.recordId), "UTF-8");
                    String name = buffer.substring(0, buffer.lastIndexOf(this.separator)).trim();
                    // The stored name is trimmed, but the entered name is compared exactly as
                    // typed.
                    if (this.playerName.equals(name)) {
                        // The alert is built once and reused with new text if a name matches again
                        // after a cancel. FOREVER keeps it up until one of its commands is chosen.
                        // The store stays open meanwhile, since Confirm writes through it.
                        if (this.overwriteAlert == null) {
                            this.overwriteAlert = new Alert("Window Confirm", new StringBuffer().append("The name you entered already exists, Confirm overwrite the original records?\r\nOriginal records:").append(buffer).toString(), null, AlertType.CONFIRMATION);
                            this.overwriteAlert.setTimeout(Alert.FOREVER);
                            // Both alert commands have type CANCEL; commandAction tells them apart
                            // by identity, not by type.
                            this.confirmCommand = new Command("Confirm", Command.CANCEL, 1);
                            this.cancelOverwriteCommand = new Command("Cancel", Command.CANCEL, 1);
                            this.overwriteAlert.addCommand(this.confirmCommand);
                            this.overwriteAlert.addCommand(this.cancelOverwriteCommand);
                            this.overwriteAlert.setCommandListener(this);
                        } else {
                            this.overwriteAlert.setString(new StringBuffer().append("The name you entered already exists, Confirm overwrite the original records?\r\nOriginal records:").append(buffer).toString());
                        }
                        Display.getDisplay(MainMidlet.midlet).setCurrent(this.overwriteAlert);
                        return;
                    }
                    // count counts non-matching records, and the loop stops when it reaches 5,
                    // leaving recordId on the fifth.
                    if (++count <= 4) continue;
                    break;
                }
                String record = new StringBuffer().append(this.playerName).append(this.separator).append(this.score).toString();
                byte[] bytes = record.getBytes("UTF-8");
                // With fewer than five records the new one is added.
                if (count < 5) {
                    this.recordStore.addRecord(bytes, 0, bytes.length);
                } else if (compare(bytes, this.recordStore.getRecord(this.recordId)) <= 0) {
                    this.recordStore.setRecord(this.recordId, bytes, 0, bytes.length);
                }
                this.recordStore.closeRecordStore();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            MainMidlet.showCanvas();
            MainCanvas.setScreen(null);
            MainCanvas.setScreen(new MainMenu());
            return;
        }
        // Confirm overwrites the matched record whatever the scores, then leaves.
        if (c == this.confirmCommand) {
            String record = new StringBuffer().append(this.playerName).append(this.separator).append(this.score).toString();
            try {
                byte[] bytes = record.getBytes("UTF-8");
                this.recordStore.setRecord(this.recordId, bytes, 0, bytes.length);
                this.recordStore.closeRecordStore();
            } catch (Exception exception) {
            }
            MainMidlet.showCanvas();
            MainCanvas.setScreen(null);
            MainCanvas.setScreen(new MainMenu());
            return;
        }
        // Going back to the form lets the player edit the name and press OK again, with the store
        // still open.
        if (c == this.cancelOverwriteCommand) {
            Display.getDisplay(MainMidlet.midlet).setCurrent(this.form);
        }
    }

    /**
     * Ordering for enumerateRecords: it parses the integer after the last ';' in each record. It
     * returns 1 (FOLLOWS) when rec1 scores lower, so higher scores come first; 450 against 300
     * gives -1.
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        String str1 = new String(rec1);
        String str2 = new String(rec2);
        str1 = str1.substring(str1.lastIndexOf(';') + 1, str1.length());
        str2 = str2.substring(str2.lastIndexOf(';') + 1, str2.length());
        int scr1 = Integer.parseInt(str1.trim());
        int scr2 = Integer.parseInt(str2.trim());
        if (scr1 < scr2) {
            return 1;
        }
        if (scr1 > scr2) {
            return -1;
        }
        return 0;
    }
}
