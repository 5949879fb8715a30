/*
 * Asks the user for a file name inside a given directory and reports the full output path once a
 * name is accepted. The caller passes the directory and extension, may chain setDefaultName and
 * setOnNameConfirmedListener, and then calls show(). show() proposes a name that clashes with no
 * existing file and re-checks the field on every edit. The positive button closes the dialog only
 * when the name passes. validateName is the one check used by all three steps, and each call also
 * sets or clears the error shown under the field.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sydetor.videoeditor.R;

import java.io.File;

public class FileNameDialog {

    private Context context;
    /**
     * Listed on every validation, and used as the prefix of the reported path.
     */
    private File directory;
    private OnNameConfirmedListener listener;
    /**
     * Added to any name that does not already end with it, both when checking for clashes and in
     * the reported path.
     */
    private String extension;
    /**
     * When null or empty, show() starts from the current time in milliseconds instead.
     */
    private String defaultName;

    public FileNameDialog(Context context, File directory, String extension) {
        this.context = context;
        this.directory = directory;
        this.extension = extension;
    }

    public FileNameDialog setDefaultName(String defaultName) {
        this.defaultName = defaultName;
        return this;
    }

    public FileNameDialog setOnNameConfirmedListener(OnNameConfirmedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {

        // The positive button gets a null listener here and its real handler after show(). That
        // lets a click with an invalid name return without the dialog closing by itself.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.menu_edit_filename)
                .setView(R.layout.dialog_file_name)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).show();

        // These views are looked up only after show(), once the dialog has inflated
        // dialog_file_name.
        TextInputLayout layout = dialog.findViewById(R.id.layoutInputFileName);
        EditText text = dialog.findViewById(R.id.inputFileName);

        String name = TextUtils.isEmpty(defaultName) ? System.currentTimeMillis() + "" : defaultName;

        // Append a counter until the name no longer clashes with an existing file
        String newName = name;
        // Take defaultName "clip" and extension ".mp4", with clip.mp4 and "clip 1.mp4" present.
        // The loop tries "clip", then "clip 1", and settles on "clip 2". Each failed try sets an
        // error, which the final passing call clears.
        int i = 1;
        while (!validateName(newName, layout)) {
            newName = name + " " + i++;
        }

        // Putting the cursor at the end lets typing continue the proposed name.
        text.setText(newName);
        text.setSelection(newName.length());

        // Typing checks the raw, untrimmed text so the error updates live. Only the positive
        // button checks the trimmed name.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateName(s.toString(), layout);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the trimmed text back shows the user exactly the name being checked.
                // This setText also fires the watcher, which validates once more.
                String s = text.getText().toString().trim();
                text.setText(s);
                text.setSelection(s.length());

                // An invalid name returns early, so the dialog stays open with its error.
                if (!validateName(s, layout))
                    return;

                dialog.dismiss();

                // The path is the directory, a slash and the name, with the extension added only
                // if it is missing. For extension ".mp4", the name "clip" becomes dir/clip.mp4.
                if (listener != null) listener.onNameConfirmed(directory + "/" + (!s.endsWith(extension) ? s + extension : s));
            }
        });
    }

    /**
     * Returns true only when s is non-empty and no entry in directory matches it, ignoring case,
     * once the extension is added.
     */
    private boolean validateName(String s, TextInputLayout layout) {
        if (TextUtils.isEmpty(s)) {
            layout.setError(context.getString(R.string.file_name_invalid));
            return false;
        }

        File[] files = directory.listFiles();
        // listFiles() returns null when the directory cannot be listed, and then no clash is
        // reported.
        if (files != null)
            for (File file : files) {
                // endsWith is case-sensitive, so with extension ".mp4" the name "Clip.MP4" is
                // compared as "Clip.MP4.mp4".
                if (s.endsWith(extension)) {
                    if (file.getName().equalsIgnoreCase(s)) {
                        layout.setError(context.getString(R.string.file_name_existed));
                        return false;
                    }
                } else {
                    if (file.getName().equalsIgnoreCase(s + extension)) {
                        layout.setError(context.getString(R.string.file_name_existed));
                        return false;
                    }
                }
            }

        // This removes any message left by an earlier failing call, such as one from the naming
        // loop in show().
        layout.setError(null);
        return true;
    }

    public interface OnNameConfirmedListener {
        /**
         * outputPath is the full path built by the positive button handler.
         */
        void onNameConfirmed(String outputPath);
    }
}
