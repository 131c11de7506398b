package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * A command to change the language of the messages.
 * 
 */
public class ChangeLangCommand extends AbstractCommand {
    /** The new language ISO code. */
    private String newLangIso;

    /**
     * Instantiates a new change lang command.
     * 
     * @param newLangIso the new lang iso
     */
    public ChangeLangCommand(String newLangIso) {
        // A null code is rejected at construction, so every instance holds a non-null language
        // code.
        if (newLangIso == null) {
            throw new IllegalArgumentException();
        }
        this.newLangIso = newLangIso;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        // The code is passed on as given, with no further check here.
        MessagesRepository.getInstance().setLanguage(newLangIso);
    }
}
