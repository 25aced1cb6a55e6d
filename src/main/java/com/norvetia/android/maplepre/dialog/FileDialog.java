/*
 * Browses the device's file tree in a list dialog, one directory per dialog. The constructor walks
 * up to the nearest existing directory and loads its sorted entries into fileList, with ".." first
 * whenever the directory has a parent. A tap on a directory reloads the list and shows a fresh
 * dialog. A tap on a file goes to each registered listener in the order added, so listeners must
 * be added before the user picks.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// A plain file chooser over a directory: ".." goes up, a folder opens, a file is handed to the listeners
public class FileDialog {

    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity activity;
    private File currentPath;
    private String[] fileList;
    private final ArrayList<FileSelectedListener> fileListenerList = new ArrayList<>();

    public FileDialog(Activity activity, File startDir) {
        this.activity = activity;
        // A folder that does not exist yet opens at its nearest existing parent
        while (startDir != null && !startDir.isDirectory()) {
            startDir = startDir.getParentFile();
        }
        // If no ancestor exists, startDir ends as null; the dialog then has "/" as its title and
        // an empty list.
        loadFileList(startDir);
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListenerList.add(listener);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentPath == null ? "/" : currentPath.getPath());
        builder.setItems(fileList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ".." maps to the parent and any other name to a child of currentPath; ".." is
                // listed only when a parent exists, so currentPath is non-null here.
                File chosenFile = getChosenFile(fileList[which]);
                dialog.dismiss();
                if (chosenFile.isDirectory()) {
                    loadFileList(chosenFile);
                    showDialog();
                } else {
                    for (FileSelectedListener listener : fileListenerList) {
                        listener.fileSelected(chosenFile);
                    }
                }
            }
        });
        builder.show();
    }

    private void loadFileList(File path) {
        currentPath = path;
        ArrayList<String> names = new ArrayList<>();
        if (path != null && path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        // list() gives null when the path cannot be read, which leaves at most the ".." entry.
        String[] children = path == null ? null : path.list();
        if (children != null) {
            Arrays.sort(children);
            names.addAll(Arrays.asList(children));
        }
        fileList = names.toArray(new String[0]);
    }

    private File getChosenFile(String fileChosen) {
        if (fileChosen.equals(PARENT_DIR)) {
            return currentPath.getParentFile();
        }
        return new File(currentPath, fileChosen);
    }
}
