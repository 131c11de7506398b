/*
 * Asks for confirmation in a Yes/No dialog on the main shell. The JVM ends with status 0 only when
 * the first button is chosen.
 */
package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * A command to exit the program. Prompts the user for confirmation.
 * 
 */
public class ExitCommand extends AbstractCommand {
    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        MessagesRepository rep = MessagesRepository.getInstance();
        String[] buttons = { rep.getLabel("dialog.yes"), rep.getLabel("dialog.no") };
        String msg = rep.getMessage("confirmExit");
        MyDialog dlg = new MyDialog(ViewManager.getInstance().getShell(), msg, MyDialog.ICON_QUESTION, buttons, 1);
        // Index 0 is the Yes label in buttons. Any other return value, including No, leaves the
        // program running.
        if (dlg.open() == 0) {
            System.exit(0);
        }
    }
}
