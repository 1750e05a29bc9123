package com.games.gp.sdks.shell;

/**
 * Type of ShellMainActivity.adapter; the launcher declares the field and nothing sets or reads it,
 * so it has no members.
 */
public class ShellAdapter {
}
