// Stands in for the camera module's FileOperateUtil (com.geekwfcamera), which no registry serves:
// our own code, written from how the album and the camera container call it.
package com.geekwfcamera;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album's folders under external storage. For the root "DCIM/WF": photos IMG_*.jpg lie in
 * DCIM/WF itself (type 1), video thumbnails VID_*.jpg in DCIM/WF/cached (type 2) and their videos
 * VID_*.mp4 in DCIM/WF/WFVideo (type 3); a thumbnail and its video share the name.
 */
public class FileOperateUtil {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_THUMBNAIL = 2;
    public static final int TYPE_VIDEO = 3;

    private static final String THUMBNAIL_FOLDER = "cached";
    private static final String VIDEO_FOLDER = "WFVideo";

    public enum SourceType { SOURCE_IMAGE, SOURCE_VIDEO, SOURCE_VIDEO_CACHED, SOURCE_UNKNOWN }

    /** The absolute folder of the given type under external storage; it may not exist yet. */
    public static String getFolderPath(Context context, int type, String root) {
        File folder = new File(Environment.getExternalStorageDirectory(), root);
        if (type == TYPE_THUMBNAIL) {
            folder = new File(folder, THUMBNAIL_FOLDER);
        } else if (type == TYPE_VIDEO) {
            folder = new File(folder, VIDEO_FOLDER);
        }
        return folder.getAbsolutePath();
    }

    /** The files directly in the folder whose names end with the suffix, or null without the folder. */
    public static List<File> listFiles(String folderPath, final String suffix) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
                list.add(file);
            }
        }
        return list;
    }

    /** Sorts by modification time, then by name (which holds the time), newest last when ascending. */
    public static void sortList(List<File> list, final boolean ascending) {
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified(), b.lastModified());
                if (order == 0) {
                    order = a.getName().substring(4).compareTo(b.getName().substring(4));
                }
                return ascending ? order : -order;
            }
        });
    }

    public static SourceType getSourceType(String path) {
        String name = path == null ? "" : path.toLowerCase();
        if (name.endsWith(".mp4")) {
            return SourceType.SOURCE_VIDEO;
        }
        if (name.endsWith(".jpg")) {
            return path.contains("/" + THUMBNAIL_FOLDER + "/")
                    ? SourceType.SOURCE_VIDEO_CACHED : SourceType.SOURCE_IMAGE;
        }
        return SourceType.SOURCE_UNKNOWN;
    }

    /** Deletes the file; a video goes together with its thumbnail, whichever of the two is given. */
    public static boolean deleteSourceFile(String path, Context context) {
        SourceType type = getSourceType(path);
        File file = new File(path);
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        File root = file.getParentFile().getParentFile();
        File video = null;
        if (type == SourceType.SOURCE_VIDEO_CACHED) {
            video = new File(new File(root, VIDEO_FOLDER), name + ".mp4");
        } else if (type == SourceType.SOURCE_VIDEO) {
            video = file;
            file = new File(new File(root, THUMBNAIL_FOLDER), name + ".jpg");
        }
        boolean deleted = file.delete();
        if (video != null) {
            deleted = video.delete() | deleted;
        }
        return deleted;
    }
}
