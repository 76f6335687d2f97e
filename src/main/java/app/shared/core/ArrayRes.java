/*
 * Names the string array of recovery questions by its resource id.
 */
package app.shared.core;

import valnonix.apps.torrent.R;

public final class ArrayRes {
    public static final int recoveryQuestions = R.array.recoveryQuestions;
}
