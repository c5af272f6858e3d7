// Stand-in for Brigadier's CommandSyntaxException: a parse or execution failure carrying a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
