/*
 * Declares a class in the dialog package with no fields or methods.
 */
package com.teltavo.poipocket.dialog;

public class Dialog_TagFilter {
}
