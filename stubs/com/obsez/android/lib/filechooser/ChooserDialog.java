// Stand-in for the file chooser com.obsez.android.lib.filechooser, which no registry serves: a
// dialog listing a folder's sub-folders and the files with the given extensions; a tap on a folder
// opens it, a tap on a file hands it to the listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly, allowHidden;
    private String[] extensions;
    private File start;
    private int titleRes, cancelRes;
    private Result listener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> files = new ArrayList<>();

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... extensions) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.extensions = extensions;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        start = new File(path);
        return this;
    }

    // There is no OK button: a tap on a file chooses it.
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            // A folder is only opened, never chosen, even with dirOnly; the library can choose
            // one.
            if (file.isDirectory()) {
                open(file);
            } else {
                listener.onChoosePath(file.getAbsolutePath(), file);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context).setTitle(titleRes).setView(list)
                .setNegativeButton(cancelRes, null).create();
        open(start);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    // Lists the folder's sub-folders and matching files, by name; folders end with "/".
    private void open(File folder) {
        // No ".." row leads back up, unlike the library.
        files.clear();
        adapter.clear();
        File[] all = folder.listFiles();
        if (all == null) return;
        Arrays.sort(all);
        for (File file : all) {
            String name = file.getName();
            if (name.startsWith(".") && !allowHidden) continue;
            boolean match = file.isDirectory();
            for (String ext : extensions) {
                match |= !dirOnly && name.toLowerCase(Locale.ROOT).endsWith("." + ext);
            }
            if (match) {
                files.add(file);
                adapter.add(file.isDirectory() ? name + "/" : name);
            }
        }
    }
}
